/*
 * Resolves team names through the teams API and turns a player's rank in the named team into
 * permission answers. A name is matched first through the manager's name lookup and then by
 * comparing each valid team's display name. Blank names, an unloaded manager, unknown teams and
 * non-server players all yield empty or false.
 */
package me.garsato.eggfrysclaimblock.compat;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class FtbTeamsClaimAccess {
    private FtbTeamsClaimAccess() {
    }

    public static Optional<Team> getTeamByExactName(String teamName) {
        if (teamName.isBlank() || !FTBTeamsAPI.api().isManagerLoaded()) {
            return Optional.empty();
        }

        TeamManager manager = FTBTeamsAPI.api().getManager();
        // The direct lookup is tried first; teams that are no longer valid are dropped, so the
        // code falls through to the display-name scan.
        Optional<Team> shortNameMatch = manager.getTeamByName(teamName)
                .filter(Team::isValid);
        if (shortNameMatch.isPresent()) {
            return shortNameMatch;
        }

        // The first valid team whose display string equals the name exactly wins, and case must
        // match.
        return manager.getTeams().stream()
                .filter(Team::isValid)
                .filter(team -> team.getName().getString().equals(teamName))
                .findFirst();
    }

    public static boolean isValidTeamName(String teamName) {
        return getTeamByExactName(teamName).isPresent();
    }

    public static boolean canOpenAnchor(String teamName, Player player) {
        // Opening an anchor needs officer rank or higher, while chunk edits below need only member
        // rank.
        return getRank(teamName, player)
                .map(TeamRank::isOfficerOrBetter)
                .orElse(false);
    }

    public static boolean canModifyProtectedChunks(String teamName, Player player) {
        return getRank(teamName, player)
                .map(TeamRank::isMemberOrBetter)
                .orElse(false);
    }

    private static Optional<TeamRank> getRank(String teamName, Player player) {
        // Client-side players have no team data here, so the check always denies on the client.
        if (!(player instanceof ServerPlayer)) {
            return Optional.empty();
        }

        return getTeamByExactName(teamName)
                .map(team -> team.getRankForPlayer(player.getUUID()));
    }
}
