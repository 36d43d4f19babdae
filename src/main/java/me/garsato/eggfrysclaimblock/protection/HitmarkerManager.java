/*
 * Shows floating damage numbers above attacked blocks. Attacks recorded during a tick are merged
 * per level, adding up their damage ticks and keeping the highest position. Once per server tick,
 * each merged attack becomes one text display whose colour, size and lifetime grow with the
 * damage. Spawned markers go into a shared static list, and each server level's tick discards its
 * own markers once they expire. Recording is skipped while the explosion flag is set.
 */
package me.garsato.eggfrysclaimblock.protection;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.garsato.eggfrysclaimblock.mixin.DisplayAccessor;
import me.garsato.eggfrysclaimblock.mixin.TextDisplayAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

public class HitmarkerManager {
    private record HitmarkerEntry(Display.TextDisplay entity, long expiryTime) {}
    private static class PendingAttack {
        BlockPos highestPos;
        int damageTicks;
        PendingAttack(BlockPos pos, int damageTicks) {
            this.highestPos = pos;
            this.damageTicks = damageTicks;
        }
    }
    private static final List<HitmarkerEntry> ACTIVE_HITMARKERS = new ArrayList<>();
    private static final Map<ServerLevel, PendingAttack> PENDING_ATTACKS = new HashMap<>();
    /**
     * While true, recordAttack ignores every call; it stays set until
     * setInExplosionProcessing(false) is called.
     */
    private static boolean inExplosionProcessing = false;

    public static void setInExplosionProcessing(boolean in) {
        inExplosionProcessing = in;
    }

    public static void recordAttack(ServerLevel level, BlockPos pos, int damageTicks) {
        if (inExplosionProcessing) return;
        // Merges attacks in the same level, e.g. 10 ticks at y=64 then 10 at y=70 give one pending
        // entry of 20 ticks at the y=70 position; on equal heights the first position is kept.
        PENDING_ATTACKS.compute(level, (lvl, pending) -> {
            if (pending == null) {
                return new PendingAttack(pos, damageTicks);
            } else {
                pending.damageTicks += damageTicks;
                if (pos.getY() > pending.highestPos.getY()) {
                    pending.highestPos = pos;
                }
                return pending;
            }
        });
    }

    public static void spawnHitmarker(ServerLevel level, BlockPos pos, int damageTicks) {
        if (damageTicks <= 0) return;
        // t scales from 0 (one attack's worth of damage) to 1 (100 attacks' worth)
        float damageUnits = (float) damageTicks / Math.max(1, ClaimAttackGuard.getAttackDamageTicks());
        // With one attack worth 20 ticks, 20 damage ticks give t=0 (20-tick life, yellow, scale 1)
        // and 2000 give t=1 (60-tick life, red, scale 3); larger totals stay capped at 1.
        float t = Math.min(1.0f, (damageUnits - 1.0f) / 99.0f);
        int duration = 20 + (int) (t * 40.0f);
        Display.TextDisplay textDisplay = EntityType.TEXT_DISPLAY.create(level);
        if (textDisplay == null) return;

        int r = 255;
        int g = (int) (255 * (1.0f - t));
        int b = 0;
        int color = (r << 16) | (g << 8) | b;

        // Converts ticks to whole seconds at 20 per second, rounding up and never below 1, so 21
        // ticks show "2".
        int secondsDepleted = Math.max(1, (int) Math.ceil(damageTicks / 20.0));
        ((TextDisplayAccessor) textDisplay).eggfrysclaimblock$setText(Component.literal(String.valueOf(secondsDepleted)).withStyle(s -> s.withColor(color)));
        // Centres the marker over the block, 1.2 blocks above its lower corner.
        textDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5);
        float scale = 1.0f + t * 2.0f;
        ((DisplayAccessor) textDisplay).eggfrysclaimblock$setTransformation(new Transformation(null, null, new Vector3f(scale, scale, scale), null));
        ((DisplayAccessor) textDisplay).eggfrysclaimblock$setBillboardConstraints(Display.BillboardConstraints.CENTER);
        ((TextDisplayAccessor) textDisplay).eggfrysclaimblock$setBackgroundColor(0);
        level.addFreshEntity(textDisplay);
        // Expiry is measured in this level's game time, the same clock that onLevelTick checks it
        // against.
        ACTIVE_HITMARKERS.add(new HitmarkerEntry(textDisplay, level.getGameTime() + duration));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_ATTACKS.isEmpty()) return;
        // Yields at most one marker per level per server tick; clearing afterwards makes the next
        // tick start empty.
        PENDING_ATTACKS.forEach((level, pending) -> spawnHitmarker(level, pending.highestPos, pending.damageTicks));
        PENDING_ATTACKS.clear();
    }
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        long currentTime = event.getLevel().getGameTime();
        Iterator<HitmarkerEntry> it = ACTIVE_HITMARKERS.iterator();
        while (it.hasNext()) {
            HitmarkerEntry entry = it.next();
            // Each level's tick handles only its own entries, since game time differs between
            // levels.
            if (entry.entity().level() == event.getLevel()) {
                // Looked up by id: a marker whose chunk unloaded is discarded once it loads again.
                Entity marker = ((ServerLevel) event.getLevel()).getEntity(entry.entity().getUUID());
                // Entries that are unexpired, or whose entity cannot be found, stay in the list
                // and are checked again on every later tick.
                if (currentTime >= entry.expiryTime() && marker != null) {
                    marker.discard();
                    it.remove();
                }
            }
        }
    }
}
