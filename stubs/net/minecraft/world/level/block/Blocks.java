// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its tests use, with their real
// hardness and blast resistance, and the vanilla block tags those blocks belong to.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    private static final Map<TagKey<Block>, Set<Block>> TAGS = new HashMap<>();

    public static final Block AIR = register("air", Properties.of().air());
    public static final Block CAVE_AIR = register("cave_air", Properties.of().air());
    public static final Block STONE = register("stone", Properties.of().strength(1.5f, 6.0f), "base_stone_overworld");
    public static final Block DIRT = register("dirt", Properties.of().strength(0.5f), "dirt");
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of().strength(0.6f), "dirt");
    public static final Block BRICKS = register("bricks", Properties.of().strength(2.0f, 6.0f));
    public static final Block OBSIDIAN = register("obsidian", Properties.of().strength(50.0f, 1200.0f).pushReaction(PushReaction.BLOCK));
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1.0f, 3600000.0f).pushReaction(PushReaction.BLOCK));
    public static final Block WATER = register("water", Properties.of().strength(100.0f).liquid().pushReaction(PushReaction.DESTROY));
    public static final Block PISTON = register("piston", Properties.of().strength(1.5f).pushReaction(PushReaction.BLOCK));
    public static final Block STICKY_PISTON = register("sticky_piston", Properties.of().strength(1.5f).pushReaction(PushReaction.BLOCK));

    private Blocks() {
    }

    private static Block register(String name, Properties properties, String... tags) {
        // Every entry is built as a plain Block, so water, the pistons and the air blocks lack the
        // behaviour of the game's LiquidBlock, PistonBaseBlock and AirBlock classes; only their
        // properties and tags set them apart.
        Block block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties));
        for (String tag : tags) {
            TAGS.computeIfAbsent(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(tag)), key -> new HashSet<>()).add(block);
        }
        return block;
    }

    /** Whether a block is in a tag; the game reads tags from data packs, this stand-in binds them above. */
    public static boolean isInTag(Block block, TagKey<Block> tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(block);
    }
}
