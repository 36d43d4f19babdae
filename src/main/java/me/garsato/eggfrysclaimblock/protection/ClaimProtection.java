/*
 * Answers claim questions by scanning block entities in loaded chunks around a position: a 5×5
 * chunk square for modification and protector lookup, and a 9×9 square for placement exclusion.
 * Chunks that are not loaded are skipped, so an anchor in them neither protects nor blocks
 * placement. On the client and below MIN_CLAIM_Y, the claim checks permit everything. Spawn
 * protection is a separate square test around the origin in the three vanilla dimensions.
 */
package me.garsato.eggfrysclaimblock.protection;

import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class ClaimProtection {
    public static final int MIN_CLAIM_Y = 9;
    public static final int SPAWN_PROTECTION_RADIUS = 150;
    public static final int CLAIM_RADIUS_CHUNKS = 2;
    public static final int PLACEMENT_EXCLUSION_RADIUS_CHUNKS = 4;

    private ClaimProtection() {
    }

    /**
     * Allowed when no active anchor is in range or when any one active anchor in range permits the
     * player; one permitting anchor outweighs others that deny. Creative players skip the scan.
     */
    public static boolean canPlayerModifyAt(Level level, BlockPos pos, Player player) {
        if (level == null || pos == null || level.isClientSide() || player.isCreative() || pos.getY() < MIN_CLAIM_Y) {
            return true;
        }

        boolean foundProtectedAnchor = false;
        ChunkPos targetChunk = new ChunkPos(pos);

        for (int chunkX = targetChunk.x - CLAIM_RADIUS_CHUNKS; chunkX <= targetChunk.x + CLAIM_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = targetChunk.z - CLAIM_RADIUS_CHUNKS; chunkZ <= targetChunk.z + CLAIM_RADIUS_CHUNKS; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }

                var chunk = level.getChunk(chunkX, chunkZ);
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof ClaimAnchorBlockEntity anchor && anchor.isActiveWithValidOwner()) {
                        foundProtectedAnchor = true;
                        if (anchor.canPlayerModifyProtectedChunks(player)) {
                            return true;
                        }
                    }
                }
            }
        }

        return !foundProtectedAnchor;
    }

    public static boolean canPlayerModifyRegion(Level level, AABB region, Player player) {
        if (level == null || region == null || player == null) {
            return true;
        }

        // Converts the box to inclusive block bounds: a box from 0.0 to 2.0 covers blocks 0 and 1,
        // and 0.0 to 2.3 also covers block 2. Each block runs its own chunk scan, so cost grows
        // with the volume.
        int minX = (int) Math.floor(region.minX);
        int minY = (int) Math.floor(region.minY);
        int minZ = (int) Math.floor(region.minZ);
        int maxX = (int) Math.ceil(region.maxX) - 1;
        int maxY = (int) Math.ceil(region.maxY) - 1;
        int maxZ = (int) Math.ceil(region.maxZ) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (!canPlayerModifyAt(level, pos.set(x, y, z), player)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Only the registry path is compared, so a super_glue or honey_glue type in any namespace
     * matches.
     */
    public static boolean isProtectedGlueEntity(Entity entity) {
        if (entity == null) {
            return false;
        }

        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key != null && (key.getPath().equals("super_glue") || key.getPath().equals("honey_glue"));
    }

    /**
     * Returns the first active anchor met while scanning X, then Z, then the chunk's block-entity
     * map; with several anchors in range, that order decides which one comes back.
     */
    public static ClaimAnchorBlockEntity getActiveProtectorAt(Level level, BlockPos pos) {
        if (level == null || pos == null || level.isClientSide() || pos.getY() < MIN_CLAIM_Y) {
            return null;
        }

        ChunkPos targetChunk = new ChunkPos(pos);
        for (int chunkX = targetChunk.x - CLAIM_RADIUS_CHUNKS; chunkX <= targetChunk.x + CLAIM_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = targetChunk.z - CLAIM_RADIUS_CHUNKS; chunkZ <= targetChunk.z + CLAIM_RADIUS_CHUNKS; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }

                var chunk = level.getChunk(chunkX, chunkZ);
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof ClaimAnchorBlockEntity anchor && anchor.isActiveWithValidOwner()) {
                        return anchor;
                    }
                }
            }
        }

        return null;
    }

    /**
     * An inclusive square from -150 to 150 on X and Z, at any Y.
     */
    public static boolean isInSpawnProtectionArea(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        if (!isSpawnProtectedDimension(level)) {
            return false;
        }

        return pos.getX() >= -SPAWN_PROTECTION_RADIUS
            && pos.getX() <= SPAWN_PROTECTION_RADIUS
            && pos.getZ() >= -SPAWN_PROTECTION_RADIUS
            && pos.getZ() <= SPAWN_PROTECTION_RADIUS;
    }

    private static boolean isSpawnProtectedDimension(Level level) {
        return level.dimension() == Level.OVERWORLD
            || level.dimension() == Level.NETHER
            || level.dimension() == Level.END;
    }

    /**
     * Matches anchors by block state regardless of whether they are active, so inactive anchors
     * also exclude placement; a block entity at pos itself is not counted.
     */
    public static boolean hasClaimAnchorInPlacementRange(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        ChunkPos targetChunk = new ChunkPos(pos);
        for (int chunkX = targetChunk.x - PLACEMENT_EXCLUSION_RADIUS_CHUNKS; chunkX <= targetChunk.x + PLACEMENT_EXCLUSION_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = targetChunk.z - PLACEMENT_EXCLUSION_RADIUS_CHUNKS; chunkZ <= targetChunk.z + PLACEMENT_EXCLUSION_RADIUS_CHUNKS; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }

                var chunk = level.getChunk(chunkX, chunkZ);
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (!blockEntity.getBlockPos().equals(pos)
                        && blockEntity.getBlockState().is(ModBlocks.CLAIM_ANCHOR.get())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
