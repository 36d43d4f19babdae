/*
 * Each protected break is queued by dimension through recordProtectedBreak, and serverTick must
 * run every tick so that queued batches become displays and old displays expire. A batch's size,
 * clamped to 1..100, becomes an intensity from 0 to 1, and that intensity sets the number's scale,
 * colour and lifetime. Both maps are static and shared by all callers, and nothing removes an
 * expired display except the per-tick scan.
 */
package me.garsato.eggfrysclaimblock.protection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Gathers protected block breaks per dimension and, on the next server tick, turns each
 * dimension's batch into one floating count. Each spawned display is tracked until it is
 * discarded at the end of its lifetime.
 */
public final class ClaimAttackDisplayManager {
    /**
     * Lifetime range in ticks: a count of 1 lasts 20 ticks and a count of 100 or more lasts 60.
     */
    private static final int MIN_DISPLAY_LIFETIME_TICKS = 20;
    private static final int MAX_DISPLAY_LIFETIME_TICKS = 60;
    /**
     * Uniform scale range: a count of 1 is drawn at 0.8 and a count of 100 or more at 2.2.
     */
    private static final float MIN_DISPLAY_SCALE = 0.8f;
    private static final float MAX_DISPLAY_SCALE = 2.2f;
    private static final String DISPLAY_TAG = "eggfrysclaimblock_attack_number";
    /**
     * A set per dimension, so breaking the same position twice before the next tick counts once.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> PENDING_PROTECTED_BREAKS = new HashMap<>();
    /**
     * Keyed by entity UUID; an entry leaves only when its entity is found and its ticks have run
     * out.
     */
    private static final Map<UUID, DisplayLifetime> ACTIVE_DISPLAYS = new HashMap<>();

    private ClaimAttackDisplayManager() {
    }

    /**
     * Stores an immutable copy so that later changes to a caller's mutable BlockPos cannot alter
     * the queued entry.
     */
    public static void recordProtectedBreak(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }

        PENDING_PROTECTED_BREAKS
            .computeIfAbsent(level.dimension(), ignored -> new HashSet<>())
            .add(pos.immutable());
    }

    /**
     * Existing displays are aged before new ones spawn, so a display spawned this tick first loses
     * a tick on the next call.
     */
    public static void serverTick(MinecraftServer server) {
        tickExistingDisplays(server);
        spawnPendingDisplays(server);
    }

    private static void spawnPendingDisplays(MinecraftServer server) {
        if (PENDING_PROTECTED_BREAKS.isEmpty()) {
            return;
        }

        // The queue is copied and cleared before spawning, so breaks recorded afterwards start a
        // fresh batch; a dimension that no longer loads loses its batch.
        Map<ResourceKey<Level>, Set<BlockPos>> pending = new HashMap<>(PENDING_PROTECTED_BREAKS);
        PENDING_PROTECTED_BREAKS.clear();

        for (Map.Entry<ResourceKey<Level>, Set<BlockPos>> entry : pending.entrySet()) {
            ServerLevel level = server.getLevel(entry.getKey());
            if (level == null || entry.getValue().isEmpty()) {
                continue;
            }

            spawnDisplay(level, new ArrayList<>(entry.getValue()));
        }
    }

    private static void tickExistingDisplays(MinecraftServer server) {
        Iterator<Map.Entry<UUID, DisplayLifetime>> iterator = ACTIVE_DISPLAYS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, DisplayLifetime> entry = iterator.next();
            DisplayLifetime lifetime = entry.getValue();
            // The count keeps falling below zero while the entity cannot be found.
            lifetime.ticksRemaining--;

            ServerLevel level = server.getLevel(lifetime.dimension);
            Entity entity = level != null ? level.getEntity(entry.getKey()) : null;
            // An entity that can't be found, for example because its chunk has unloaded, stays
            // tracked, so it is discarded once its lifetime is over and it has loaded again.
            if (entity != null && lifetime.ticksRemaining <= 0) {
                entity.discard();
                iterator.remove();
            }
        }
    }

    /**
     * X and Z are the mean of the block centres and Y sits 1.75 above the highest block; breaks at
     * (0,10,0) and (2,12,0) give (1.5, 13.75, 0.5). The caller skips empty sets, so count is at
     * least 1 and the division is defined.
     */
    private static void spawnDisplay(ServerLevel level, List<BlockPos> cluster) {
        Display.TextDisplay display = EntityType.TEXT_DISPLAY.create(level);
        if (display == null) {
            return;
        }

        double x = 0.0;
        double z = 0.0;
        int maxY = Integer.MIN_VALUE;
        for (BlockPos pos : cluster) {
            x += pos.getX() + 0.5;
            z += pos.getZ() + 0.5;
            maxY = Math.max(maxY, pos.getY());
        }

        int count = cluster.size();
        float intensity = getIntensity(count);
        // Count 50 gives intensity 49/99 ≈ 0.495 and a scale of 0.8 + 1.4 × 0.495 ≈ 1.49.
        float scale = MIN_DISPLAY_SCALE + ((MAX_DISPLAY_SCALE - MIN_DISPLAY_SCALE) * intensity);
        CompoundTag displayData = new CompoundTag();
        displayData.putString("text", Component.Serializer.toJson(
            Component.literal(Integer.toString(count)).withColor(getGradientColor(count)),
            level.registryAccess()
        ));
        displayData.putString("billboard", "center");
        displayData.putInt("background", 0);
        displayData.putByte("text_opacity", (byte) 0xFF);
        displayData.putBoolean("shadow", true);
        displayData.putBoolean("see_through", true);
        displayData.putFloat("view_range", 64.0f);
        displayData.put("transformation", createScaleTransformation(scale));
        // Loading reads only the keys set above; position, gravity, invulnerability and the tag
        // are applied after load.
        display.load(displayData);
        display.setPos(x / count, maxY + 1.75, z / count);
        display.setNoGravity(true);
        display.setInvulnerable(true);
        display.addTag(DISPLAY_TAG);

        level.addFreshEntity(display);
        ACTIVE_DISPLAYS.put(display.getUUID(), new DisplayLifetime(level.dimension(), getLifetimeTicks(count)));
    }

    /**
     * Blue is always 0 and red 255, so the colour runs from 0xFFFF00 at count 1 to 0xFF0000 at
     * count 100; count 50 gives green = round(255 × 0.505) = 129.
     */
    private static int getGradientColor(int count) {
        float t = getIntensity(count);
        int red = 0xFF;
        int green = Math.round(0xFF * (1.0f - t));
        return (red << 16) | (green << 8);
    }

    /**
     * Count 50 gives round(20 + 40 × 0.495) = 40 ticks.
     */
    private static int getLifetimeTicks(int count) {
        float t = getIntensity(count);
        return Math.round(MIN_DISPLAY_LIFETIME_TICKS + ((MAX_DISPLAY_LIFETIME_TICKS - MIN_DISPLAY_LIFETIME_TICKS) * t));
    }

    /**
     * Counts of 1 or less give 0 and counts of 100 or more give 1, linear in between.
     */
    private static float getIntensity(int count) {
        return (Math.min(Math.max(count, 1), 100) - 1) / 99.0f;
    }

    /**
     * No translation or rotation, and the same scale on all three axes. The game reads a
     * transformation only when it holds all four parts.
     */
    private static CompoundTag createScaleTransformation(float scale) {
        CompoundTag transformation = new CompoundTag();
        ListTag scaleTag = new ListTag();
        scaleTag.add(FloatTag.valueOf(scale));
        scaleTag.add(FloatTag.valueOf(scale));
        scaleTag.add(FloatTag.valueOf(scale));
        transformation.put("scale", scaleTag);
        transformation.put("translation", floatList(0.0f, 0.0f, 0.0f));
        transformation.put("left_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f));
        transformation.put("right_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f));
        return transformation;
    }

    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.valueOf(value));
        }
        return list;
    }

    /**
     * The dimension is kept because an entity is looked up by UUID inside one particular level.
     */
    private static final class DisplayLifetime {
        private final ResourceKey<Level> dimension;
        private int ticksRemaining;

        private DisplayLifetime(ResourceKey<Level> dimension, int ticksRemaining) {
            this.dimension = dimension;
            this.ticksRemaining = ticksRemaining;
        }
    }
}
