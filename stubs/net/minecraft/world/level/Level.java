// Stand-in for Minecraft's Level: block states and block entities per loaded chunk, entities, the
// world clock, and block-entity ticking through each block's ticker.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getMinBuildHeight() {
        // Fixed for every dimension here, whereas Minecraft takes the range from the dimension
        // type, giving 0 to 256 in the Nether and End.
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public abstract MinecraftServer getServer();

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    /** Loads the chunk if it is not loaded yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk holding pos, or null if it is not loaded; unlike getChunkAt, loads nothing. */
    private LevelChunk loadedChunkAt(BlockPos pos) {
        return chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // An unloaded chunk gives air without being loaded, whereas Minecraft loads the chunk.
        LevelChunk chunk = loadedChunkAt(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        // flags and recursionLeft are ignored: unlike Minecraft, this stub runs no neighbour
        // updates, no onPlace for the new state and no client sync.
        BlockState previous = chunk.setBlockState(pos, state, false);
        if (previous == state) {
            return false;
        }
        if (!isClientSide) {
            previous.onRemove(this, pos, state, false);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = chunk.getBlockEntities().get(pos);
            if (blockEntity == null || !blockEntity.getType().isValid(state)) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        } else if (isClientSide) {
            removeBlockEntity(pos);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always sets air and ignores isMoving, whereas Minecraft leaves the block's fluid, such
        // as water, in place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Null for an unloaded chunk, whereas Minecraft's server loads the chunk first.
        LevelChunk chunk = loadedChunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        BlockEntity previous = getChunkAt(blockEntity.getBlockPos()).getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        BlockEntity removed = chunk == null ? null : chunk.getBlockEntities().remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** The network sends the change to clients; nothing to do in this stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Comparators re-read their input on their own next update; nothing to do in this stand-in. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public Entity getEntity(UUID id) {
        return entities.stream().filter(entity -> entity.isAlive() && entity.getUUID().equals(id)).findFirst().orElse(null);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        entities.removeIf(entity -> !entity.isAlive());
        return entities.stream()
                .filter(entity -> entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity))
                .toList();
    }

    public Iterable<Entity> getAllEntities() {
        entities.removeIf(entity -> !entity.isAlive());
        return List.copyOf(entities);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        // Null when no block entity is there, whereas NeoForge also asks providers registered for
        // plain blocks.
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity == null ? null : capability.getCapability(blockEntity, context);
    }

    /** One tick of every loaded block entity, through its block's ticker. */
    @SuppressWarnings("unchecked")
    public void tickBlockEntities() {
        List<BlockEntity> ticking = new ArrayList<>();
        chunks.values().forEach(chunk -> ticking.addAll(chunk.getBlockEntities().values()));
        for (BlockEntity blockEntity : ticking) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (blockEntity.isRemoved() || !(state.getBlock() instanceof EntityBlock entityBlock)) {
                continue;
            }
            BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker<BlockEntity>) entityBlock.getTicker(this, state,
                    (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }
}
