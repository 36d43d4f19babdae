/*
 * Registers the player-facing /faction command tree and the permission-gated /devfaction tree, and
 * implements each subcommand against FactionData, which every handler fetches per call through
 * FactionData.get. Handlers check membership and role through FactionData and Faction, reply in
 * chat, and return 1 on success or 0 on refusal. Every state change goes through FactionData calls
 * such as createFaction, setMember, removeMember, rename and disband. Pending invites live only in
 * the static INVITES map in this class, keyed by invitee UUID. An invite must be issued before
 * accept or decline can succeed, and each of those consumes it.
 */
package me.garsato.eggfrysclaimblock.faction;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FactionCommands
{
    /**
     * Upper bound on name length in chars, applied after trimming, so a 51-char name is rejected
     * while a 50-char one passes.
     */
    private static final int MAX_FACTION_NAME_LENGTH = 50;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300,000.
     */
    private static final long INVITE_DURATION_MILLIS = 5L * 60L * 1000L;
    /**
     * One pending invite per invitee UUID; a second invite to the same player replaces the first
     * with put.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    private FactionCommands()
    {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // Faction names use greedyString, which takes the rest of the input, so names containing
        // spaces work; player names use word(), a single token.
        dispatcher.register(Commands.literal("faction")
                .then(Commands.literal("create")
                        .then(Commands.argument("team_name", StringArgumentType.greedyString())
                                .executes(context -> create(context.getSource(),
                                        StringArgumentType.getString(context, "team_name")))))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player_name", StringArgumentType.word())
                                .executes(context -> invite(context.getSource(),
                                        StringArgumentType.getString(context, "player_name")))))
                .then(Commands.literal("promote")
                        .then(Commands.argument("player_name", StringArgumentType.word())
                                .executes(context -> promote(context.getSource(),
                                        StringArgumentType.getString(context, "player_name")))))
                .then(Commands.literal("demote")
                        .then(Commands.argument("player_name", StringArgumentType.word())
                                .executes(context -> demote(context.getSource(),
                                        StringArgumentType.getString(context, "player_name")))))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("player_name", StringArgumentType.word())
                                .executes(context -> transfer(context.getSource(),
                                        StringArgumentType.getString(context, "player_name")))))
                .then(Commands.literal("rename")
                        .then(Commands.argument("new_name", StringArgumentType.greedyString())
                                .executes(context -> rename(context.getSource(),
                                        StringArgumentType.getString(context, "new_name")))))
                .then(Commands.literal("leave")
                        .executes(context -> leave(context.getSource())))
                .then(Commands.literal("disband")
                        .executes(context -> disband(context.getSource())))
                .then(Commands.literal("list")
                        .executes(context -> list(context.getSource())))
                .then(Commands.literal("members")
                        .then(Commands.argument("team_name", StringArgumentType.greedyString())
                                .executes(context -> members(context.getSource(),
                                        StringArgumentType.getString(context, "team_name")))))
                .then(Commands.literal("help")
                        .executes(context -> help(context.getSource())))
                .then(Commands.literal("accept")
                        .then(Commands.argument("team_name", StringArgumentType.greedyString())
                                .executes(context -> accept(context.getSource(),
                                        StringArgumentType.getString(context, "team_name")))))
                .then(Commands.literal("decline")
                        .then(Commands.argument("team_name", StringArgumentType.greedyString())
                                .executes(context -> decline(context.getSource(),
                                        StringArgumentType.getString(context, "team_name")))))
        );

        // Permission level 2 is required for the whole devfaction tree, so neither subcommand is
        // available to sources below that level.
        dispatcher.register(Commands.literal("devfaction")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("create")
                        .then(Commands.argument("team_name", StringArgumentType.greedyString())
                                .executes(context -> devCreate(context.getSource(),
                                        StringArgumentType.getString(context, "team_name")))))
                .then(Commands.literal("delete")
                        .then(Commands.argument("team_name", StringArgumentType.greedyString())
                                .executes(context -> devDelete(context.getSource(),
                                        StringArgumentType.getString(context, "team_name"))))));
    }

    /**
     * Checks run in order: caller already in a faction, then name format, then name availability;
     * the first failure sends its message and returns 0.
     */
    private static int create(CommandSourceStack source, String teamName) throws CommandSyntaxException
    {
        ServerPlayer player = source.getPlayerOrException();
        teamName = normalizeInputName(teamName);
        FactionData data = FactionData.get(source.getServer());

        // A player may belong to at most one faction, so creating while in one is refused.
        if (data.getFactionForPlayer(player.getUUID()).isPresent())
        {
            send(player, "You are already in a faction.");
            return 0;
        }

        if (!isValidFactionName(teamName))
        {
            send(player, "Faction names must be 1-50 printable standard keyboard characters.");
            return 0;
        }

        if (!isFactionNameAvailable(source.getServer(), data, teamName))
        {
            send(player, "That faction name is already taken.");
            return 0;
        }

        // Records the creator's UUID together with the current profile name, which later name
        // lookups such as findMemberId match against.
        data.createFaction(teamName, player.getUUID(), player.getGameProfile().getName());
        send(player, "Created " + teamName);
        return 1;
    }

    /**
     * Needs no player, so it can run from the console; only format and availability are checked
     * because no membership is involved.
     */
    private static int devCreate(CommandSourceStack source, String teamName)
    {
        teamName = normalizeInputName(teamName);
        FactionData data = FactionData.get(source.getServer());

        if (!isValidFactionName(teamName))
        {
            source.sendSuccess(() -> Component.literal("Faction names must be 1-50 printable standard keyboard characters."), false);
            return 0;
        }

        if (!isFactionNameAvailable(source.getServer(), data, teamName))
        {
            source.sendSuccess(() -> Component.literal("That faction name is already taken."), false);
            return 0;
        }

        data.createEmptyFaction(teamName);
        // teamName is reassigned above, so the lambda needs this effectively final copy to capture
        // it.
        String createdName = teamName;
        source.sendSuccess(() -> Component.literal("Created empty faction " + createdName), false);
        return 1;
    }

    private static int devDelete(CommandSourceStack source, String teamName)
    {
        teamName = normalizeInputName(teamName);
        FactionData data = FactionData.get(source.getServer());

        if (!isValidFactionName(teamName))
        {
            source.sendSuccess(() -> Component.literal("Faction names must be 1-50 printable standard keyboard characters."), false);
            return 0;
        }
        Optional<Faction> faction = data.getFaction(teamName);
        if (faction.isEmpty())
        {
            source.sendSuccess(() -> Component.literal("Faction does not exist."), false);
            return 0;
        }
        // Only factions with an empty roles map can be deleted here; any faction that still has
        // members is refused.
        if (!faction.get().getRoles().isEmpty())
        {
            source.sendSuccess(() -> Component.literal("Dev delete only removes empty factions."), false);
            return 0;
        }

        // Reports the name stored on the faction rather than the typed argument, and reads it
        // before disband runs.
        String deletedName = faction.get().getName();
        data.disband(faction.get());
        source.sendSuccess(() -> Component.literal("Deleted empty faction " + deletedName), false);
        return 1;
    }

    private static int invite(CommandSourceStack source, String playerName) throws CommandSyntaxException
    {
        ServerPlayer inviter = source.getPlayerOrException();
        FactionData data = FactionData.get(source.getServer());
        Optional<Faction> faction = data.getFactionForPlayer(inviter.getUUID());
        // canInvite handles a null role, and the missing-faction case shares the same refusal
        // message.
        if (faction.isEmpty() || !canInvite(faction.get(), inviter))
        {
            send(inviter, "Only leaders and officers can invite players.");
            return 0;
        }

        // Lookup is by exact online player list only, so offline players cannot be invited.
        ServerPlayer invitee = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (invitee == null)
        {
            send(inviter, "Player not online.");
            return 0;
        }

        if (data.getFactionForPlayer(invitee.getUUID()).isPresent())
        {
            send(inviter, "Player is already in a faction.");
            return 0;
        }

        // Stores an absolute expiry, e.g. an invite sent at 1,000,000 ms expires at 1,300,000 ms;
        // the faction name is captured now and not updated later.
        INVITES.put(invitee.getUUID(), new Invite(faction.get().getName(), System.currentTimeMillis() + INVITE_DURATION_MILLIS));
        // The Accept and Decline buttons run the accept and decline commands with the faction name
        // appended; because those arguments are greedy, names with spaces survive the round trip.
        invitee.sendSystemMessage(Component.literal("You are invited to join " + faction.get().getName() + " ")
                .append(Component.literal("Accept").withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/faction accept " + faction.get().getName()))))
                .append(Component.literal(" "))
                .append(Component.literal("Decline").withStyle(style -> style.withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/faction decline " + faction.get().getName())))));
        send(inviter, "Invited " + invitee.getGameProfile().getName() + " to " + faction.get().getName());
        return 1;
    }

    private static int accept(CommandSourceStack source, String teamName) throws CommandSyntaxException
    {
        ServerPlayer player = source.getPlayerOrException();
        teamName = normalizeInputName(teamName);
        // getValidInvite returns null and discards the entry when there is no invite, the name
        // differs ignoring case, or it has expired, so all three cases report "Invite expired."
        Invite invite = getValidInvite(player, teamName);
        if (invite == null)
        {
            send(player, "Invite expired.");
            return 0;
        }
        FactionData data = FactionData.get(source.getServer());
        // If no faction is found under the name stored in the invite, for example after a disband,
        // the invite is dropped and treated as expired.
        Optional<Faction> faction = data.getFaction(invite.teamName());
        if (faction.isEmpty())
        {
            INVITES.remove(player.getUUID());
            send(player, "Invite expired.");
            return 0;
        }
        // The player may have joined another faction since the invite was sent, so membership is
        // checked again here.
        if (data.getFactionForPlayer(player.getUUID()).isPresent())
        {
            INVITES.remove(player.getUUID());
            send(player, "You are already in a faction.");
            return 0;
        }
        // Joins as MEMBER, then removes the invite so it cannot be reused.
        data.setMember(faction.get(), player.getUUID(), player.getGameProfile().getName(), FactionRole.MEMBER);
        INVITES.remove(player.getUUID());
        send(player, "Joined " + faction.get().getName());
        return 1;
    }

    private static int decline(CommandSourceStack source, String teamName) throws CommandSyntaxException
    {
        ServerPlayer player = source.getPlayerOrException();
        // Normalized the same way as at accept, so trailing spaces do not break the
        // case-insensitive match.
        teamName = normalizeInputName(teamName);
        Invite invite = getValidInvite(player, teamName);
        if (invite == null)
        {
            send(player, "Invite expired.");
            return 0;
        }
        INVITES.remove(player.getUUID());
        send(player, "Declined " + invite.teamName());
        return 1;
    }

    private static int promote(CommandSourceStack source, String playerName) throws CommandSyntaxException
    {
        // Only a current MEMBER can be promoted, and only to OFFICER; promotion never reaches
        // LEADER through this path.
        return setRole(source, playerName, FactionRole.MEMBER, FactionRole.OFFICER, "Promoted ");
    }

    private static int demote(CommandSourceStack source, String playerName) throws CommandSyntaxException
    {
        // Only a current OFFICER can be demoted, and only to MEMBER; a leader cannot be demoted
        // here.
        return setRole(source, playerName, FactionRole.OFFICER, FactionRole.MEMBER, "Demoted ");
    }

    private static int transfer(CommandSourceStack source, String playerName) throws CommandSyntaxException
    {
        ServerPlayer leader = source.getPlayerOrException();
        FactionData data = FactionData.get(source.getServer());
        Optional<Faction> faction = requireLeaderFaction(data, leader);
        if (faction.isEmpty())
        {
            return 0;
        }

        Optional<UUID> targetId = findMemberId(faction.get(), playerName);
        // Leadership may only pass to an existing officer; ordinary members and unknown names are
        // refused with the same message.
        if (targetId.isEmpty() || faction.get().getRole(targetId.get()) != FactionRole.OFFICER)
        {
            send(leader, "Player must be an officer in your faction.");
            return 0;
        }

        // The caller is set to OFFICER before the target becomes LEADER, so the old leader stays
        // in the faction one rank down.
        data.setMember(faction.get(), leader.getUUID(), leader.getGameProfile().getName(), FactionRole.OFFICER);
        // Uses the target's stored name because the target need not be online.
        data.setMember(faction.get(), targetId.get(), faction.get().getPlayerNames().get(targetId.get()), FactionRole.LEADER);
        send(leader, "Transferred leadership to " + faction.get().getPlayerNames().get(targetId.get()));
        return 1;
    }

    private static int rename(CommandSourceStack source, String newName) throws CommandSyntaxException
    {
        ServerPlayer leader = source.getPlayerOrException();
        newName = normalizeInputName(newName);
        FactionData data = FactionData.get(source.getServer());
        // Leadership is checked before the new name is validated, so non-leaders only ever see the
        // leader refusal.
        Optional<Faction> faction = requireLeaderFaction(data, leader);
        if (faction.isEmpty())
        {
            return 0;
        }

        if (!isValidFactionName(newName))
        {
            send(leader, "Faction names must be 1-50 printable standard keyboard characters.");
            return 0;
        }

        if (!isFactionNameAvailable(source.getServer(), data, newName))
        {
            send(leader, "That faction name is already taken.");
            return 0;
        }

        // The old name is read before data.rename, which may change what getName returns.
        String oldName = faction.get().getName();
        data.rename(faction.get(), newName);
        send(leader, "Renamed " + oldName + " to " + newName);
        return 1;
    }

    private static int leave(CommandSourceStack source) throws CommandSyntaxException
    {
        ServerPlayer player = source.getPlayerOrException();
        FactionData data = FactionData.get(source.getServer());
        Optional<Faction> faction = data.getFactionForPlayer(player.getUUID());
        if (faction.isEmpty())
        {
            send(player, "You are not in a faction.");
            return 0;
        }

        // A leader leaving while others remain must hand over first; a sole leader is simply
        // removed.
        if (faction.get().getRole(player.getUUID()) == FactionRole.LEADER && faction.get().getRoles().size() > 1)
        {
            // findSuccessor prefers an officer and falls back to a member, taking the first in
            // roles-map iteration order.
            Optional<UUID> successor = findSuccessor(faction.get());
            if (successor.isEmpty())
            {
                // Reached when no remaining entry holds OFFICER or MEMBER; the leader then stays
                // in the faction.
                send(player, "No successor found.");
                return 0;
            }
            data.setMember(faction.get(), successor.get(), faction.get().getPlayerNames().get(successor.get()), FactionRole.LEADER);
        }

        // The name is captured before removeMember, since the faction is not read again
        // afterwards.
        String factionName = faction.get().getName();
        data.removeMember(faction.get(), player.getUUID());
        send(player, "Left " + factionName);
        return 1;
    }

    private static int disband(CommandSourceStack source) throws CommandSyntaxException
    {
        ServerPlayer leader = source.getPlayerOrException();
        FactionData data = FactionData.get(source.getServer());
        // requireLeaderFaction has already messaged the caller when it returns empty.
        Optional<Faction> faction = requireLeaderFaction(data, leader);
        if (faction.isEmpty())
        {
            return 0;
        }

        String factionName = faction.get().getName();
        data.disband(faction.get());
        send(leader, "Disbanded " + factionName);
        return 1;
    }

    private static int list(CommandSourceStack source)
    {
        List<Faction> factions = FactionData.get(source.getServer()).getFactions();
        // An empty list is not a failure, so both branches return 1.
        if (factions.isEmpty())
        {
            source.sendSuccess(() -> Component.literal("No factions exist."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Factions: " + String.join(", ", factions.stream().map(Faction::getName).toList())), false);
        return 1;
    }

    private static int members(CommandSourceStack source, String teamName)
    {
        teamName = normalizeInputName(teamName);
        // Any source may view members, including the console, since no player is resolved.
        Optional<Faction> faction = FactionData.get(source.getServer()).getFaction(teamName);
        if (faction.isEmpty())
        {
            source.sendSuccess(() -> Component.literal("Faction does not exist."), false);
            return 0;
        }

        // Each role gets its own line, with names sorted and "None" when the role is empty.
        source.sendSuccess(() -> Component.literal("Leader: " + namesForRole(faction.get(), FactionRole.LEADER)), false);
        source.sendSuccess(() -> Component.literal("Officer: " + namesForRole(faction.get(), FactionRole.OFFICER)), false);
        source.sendSuccess(() -> Component.literal("Member: " + namesForRole(faction.get(), FactionRole.MEMBER)), false);
        return 1;
    }

    private static int help(CommandSourceStack source)
    {
        // Prints a fixed set of usage lines and always returns 1.
        source.sendSuccess(() -> Component.literal("/faction create {team_name} - Create a faction."), false);
        source.sendSuccess(() -> Component.literal("/faction invite {player_name} - Invite an online player."), false);
        source.sendSuccess(() -> Component.literal("/faction promote|demote {player_name} - Change member/officer role."), false);
        source.sendSuccess(() -> Component.literal("/faction transfer {player_name} - Transfer leadership to an officer."), false);
        source.sendSuccess(() -> Component.literal("/faction rename {new_name} - Rename your faction."), false);
        source.sendSuccess(() -> Component.literal("/faction leave - Leave your faction."), false);
        source.sendSuccess(() -> Component.literal("/faction disband - Delete your faction."), false);
        source.sendSuccess(() -> Component.literal("/faction list - List factions."), false);
        source.sendSuccess(() -> Component.literal("/faction members {team_name} - List faction members."), false);
        return 1;
    }

    /**
     * Shared by promote and demote: the caller must lead a faction, and the target must be found
     * by stored name and currently hold requiredRole before being set to newRole.
     */
    private static int setRole(CommandSourceStack source, String playerName, FactionRole requiredRole, FactionRole newRole, String message) throws CommandSyntaxException
    {
        ServerPlayer leader = source.getPlayerOrException();
        FactionData data = FactionData.get(source.getServer());
        Optional<Faction> faction = requireLeaderFaction(data, leader);
        if (faction.isEmpty())
        {
            return 0;
        }

        // The match is against stored names, so offline members can be targeted; the leader
        // targeting themself fails the role check because their role is LEADER.
        Optional<UUID> targetId = findMemberId(faction.get(), playerName);
        if (targetId.isEmpty())
        {
            send(leader, "Player is not in your faction.");
            return 0;
        }

        if (faction.get().getRole(targetId.get()) != requiredRole)
        {
            // The message depends on which transition was requested: MEMBER for promote, OFFICER
            // for demote.
            send(leader, requiredRole == FactionRole.MEMBER ? "Player must currently be a member." : "Player must currently be an officer.");
            return 0;
        }

        // Reuses the stored name so the role change keeps the recorded spelling, which also
        // appears in the reply.
        String storedName = faction.get().getPlayerNames().get(targetId.get());
        data.setMember(faction.get(), targetId.get(), storedName, newRole);
        send(leader, message + storedName);
        return 1;
    }

    /**
     * Sends the refusal itself when the caller has no faction or is not LEADER, so callers just
     * return 0 on empty.
     */
    private static Optional<Faction> requireLeaderFaction(FactionData data, ServerPlayer player)
    {
        Optional<Faction> faction = data.getFactionForPlayer(player.getUUID());
        if (faction.isEmpty() || faction.get().getRole(player.getUUID()) != FactionRole.LEADER)
        {
            send(player, "Only leaders can run this command.");
            return Optional.empty();
        }
        return faction;
    }

    private static boolean canInvite(Faction faction, ServerPlayer player)
    {
        FactionRole role = faction.getRole(player.getUUID());
        // getRole may return null for a UUID without a role, so that case is guarded before
        // isOfficerOrBetter is called.
        return role != null && role.isOfficerOrBetter();
    }

    /**
     * A name is free only if no faction has it and FactionClaimAccess.getKnownPlayer finds no
     * player by that name, so faction names cannot collide with known player names.
     */
    private static boolean isFactionNameAvailable(MinecraftServer server, FactionData data, String teamName)
    {
        return !data.hasFaction(teamName)
                && FactionClaimAccess.getKnownPlayer(server, teamName).isEmpty();
    }

    /**
     * Turns null into "" and trims, e.g. "  Red Team " becomes "Red Team"; the empty result is
     * then rejected by isValidFactionName.
     */
    private static String normalizeInputName(String name)
    {
        return name == null ? "" : name.trim();
    }

    private static boolean isValidFactionName(String teamName)
    {
        // A blank name such as "" fails here, as does anything longer than 50 chars.
        if (teamName.isBlank() || teamName.length() > MAX_FACTION_NAME_LENGTH)
        {
            return false;
        }

        for (int index = 0; index < teamName.length(); index++)
        {
            char character = teamName.charAt(index);
            // Allows only codes 32 to 126 inclusive, space through tilde, so a name with an
            // accented letter such as é (233) or a tab (9) is rejected.
            if (character < 32 || character > 126)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Case-insensitive match against stored names; if two entries match, the first in map
     * iteration order wins.
     */
    private static Optional<UUID> findMemberId(Faction faction, String playerName)
    {
        return faction.getPlayerNames().entrySet().stream()
                .filter(entry -> entry.getValue().equalsIgnoreCase(playerName))
                .map(Map.Entry::getKey)
                .findFirst();
    }

    /**
     * Two passes over the roles map: the first OFFICER found, otherwise the first MEMBER,
     * otherwise empty.
     */
    private static Optional<UUID> findSuccessor(Faction faction)
    {
        Optional<UUID> officer = faction.getRoles().entrySet().stream()
                .filter(entry -> entry.getValue() == FactionRole.OFFICER)
                .map(Map.Entry::getKey)
                .findFirst();
        if (officer.isPresent())
        {
            return officer;
        }

        return faction.getRoles().entrySet().stream()
                .filter(entry -> entry.getValue() == FactionRole.MEMBER)
                .map(Map.Entry::getKey)
                .findFirst();
    }

    /**
     * Collects names of players holding the given role, falling back to the UUID string when no
     * name is stored.
     */
    private static String namesForRole(Faction faction, FactionRole role)
    {
        List<String> names = new ArrayList<>();
        faction.getRoles().forEach((playerId, playerRole) ->
        {
            if (playerRole == role)
            {
                names.add(faction.getPlayerNames().getOrDefault(playerId, playerId.toString()));
            }
        });
        // Natural String order is case-sensitive, so "Zed" sorts before "alice".
        names.sort(Comparator.naturalOrder());
        return names.isEmpty() ? "None" : String.join(", ", names);
    }

    /**
     * Expiry is inclusive, so an invite is still valid at exactly expiresAtMillis; any failed
     * check, including a name mismatch, removes the stored invite.
     */
    private static Invite getValidInvite(ServerPlayer player, String teamName)
    {
        Invite invite = INVITES.get(player.getUUID());
        if (invite != null && invite.teamName().equalsIgnoreCase(teamName) && invite.expiresAtMillis() >= System.currentTimeMillis())
        {
            return invite;
        }

        INVITES.remove(player.getUUID());
        return null;
    }

    /**
     * Sends plain unstyled text to a single player as a system message.
     */
    private static void send(ServerPlayer player, String message)
    {
        player.sendSystemMessage(Component.literal(message));
    }

    /**
     * Holds the faction name as it was at invite time and the absolute expiry in epoch
     * milliseconds.
     */
    private record Invite(String teamName, long expiresAtMillis)
    {
    }
}
