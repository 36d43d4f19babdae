/*
 * Shows each player a boss bar while they stand inside an active claim. The bar shows the anchor's
 * display title, is filled by the anchor's stored fuel, and turns blue when the owning team is
 * offline. updatePlayer keeps one bar per player UUID and refreshes it on each call. When the
 * player is outside every active claim, the bar is removed through removePlayer.
 */
package me.garsato.eggfrysclaimblock.protection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.faction.FactionClaimAccess;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

public final class ClaimAnchorBossBarManager {
    /**
     * A full bar is 576 fuel items, nine stacks of 64.
     */
    private static final int MAX_FUEL_ITEMS = 64 * 9;
    private static final Map<UUID, ServerBossEvent> ACTIVE_BARS = new HashMap<>();

    private ClaimAnchorBossBarManager() {
    }

    public static void updatePlayer(ServerPlayer player) {
        ClaimAnchorBlockEntity anchorBE = ClaimProtection.getActiveProtectorAt(player.level(), player.blockPosition());

        if (anchorBE == null) {
            removePlayer(player);
            return;
        }

        ServerBossEvent bossBar = ACTIVE_BARS.computeIfAbsent(player.getUUID(), ignored -> createBossBar());
        bossBar.setName(anchorBE.getDisplayTitle());
        bossBar.setProgress(getFuelProgress(anchorBE));
        bossBar.setColor(getBossBarColor(anchorBE));

        // A bar that holds other viewers but not this player object is emptied first, so after
        // addPlayer it shows only to this player.
        if (!bossBar.getPlayers().contains(player) && !bossBar.getPlayers().isEmpty()) {
            bossBar.removeAllPlayers();
        }
        bossBar.addPlayer(player);
    }

    public static void removePlayer(ServerPlayer player) {
        ServerBossEvent bossBar = ACTIVE_BARS.remove(player.getUUID());
        if (bossBar != null) {
            bossBar.removeAllPlayers();
        }
    }

    private static ServerBossEvent createBossBar() {
        return new ServerBossEvent(
                Component.literal("Claim Anchor"),
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.PROGRESS);
    }

    private static BossEvent.BossBarColor getBossBarColor(ClaimAnchorBlockEntity anchorBE) {
        // Blue when FactionClaimAccess reports the owning team offline, red otherwise.
        return FactionClaimAccess.isOwnerOffline(anchorBE.getBookTeamName())
                ? BossEvent.BossBarColor.BLUE
                : BossEvent.BossBarColor.RED;
    }

    private static float getFuelProgress(ClaimAnchorBlockEntity anchorBE) {
        // For example, 144 stored items give 144/576 = 0.25. Counts above 576 are clamped to a
        // full bar and negative counts to empty.
        return Math.max(0.0f, Math.min(1.0f, anchorBE.getStoredFuelCount() / (float) MAX_FUEL_ITEMS));
    }
}
