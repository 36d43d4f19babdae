/*
 * Defines the mod's NeoForge config values (claim anchor fuel cost, attack absorption, fuel item,
 * Validator whitelist and natural block list) and offers static helpers that read them at call
 * time. Every define call goes through one shared builder, and SPEC is built from it once all
 * values are declared. The natural block list is parsed lazily into an id set and a tag set. That
 * parse is cached in two static fields and redone only when the configured list changes, so
 * isNaturalBlock stays cheap when called once per block.
 */
package me.garsato.eggfrysclaimblock;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {

    /**
     * Static initializers run top to bottom, so each define below registers its key on this
     * builder before SPEC is built from it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Default is 60 minutes. With the formula in its description and the default bValue, 1000
     * non-natural blocks give 60 × 0.99999^1000, about 59.4 minutes per fuel.
     */
    public static final ModConfigSpec.DoubleValue A_VALUE = BUILDER
            .comment("Base minutes per fuel when zero non-natural blocks are present.")
            .defineInRange("aValue", 1.0 * 60.0, 0.0, Double.MAX_VALUE);

    /**
     * Capped at 1.0, so under the stated formula each extra non-natural block can only keep or
     * shrink the minutes per fuel, never raise them.
     */
    public static final ModConfigSpec.DoubleValue B_VALUE = BUILDER
            .comment("The exponential base for passive cost calculation. Minutes per fuel = aValue * bValue^(non-natural block count).")
            .defineInRange("bValue", 0.99999, 0.0, 1.0);

    public static final ModConfigSpec.DoubleValue ATTACK_DAMAGE_MINUTES = BUILDER
            .comment("The amount of time (in minutes) reduced from the claim anchor when an attack is absorbed.")
            .defineInRange("attackDamageMinutes", 1.0, 0.0, Double.MAX_VALUE);

    /**
     * The lower bound of 1.0 means dividing by this factor never divides by zero and never
     * increases the damage.
     */
    public static final ModConfigSpec.DoubleValue OFFLINE_RESISTANCE_FACTOR = BUILDER
            .comment("Attack damage divisor applied when every member of the defending team is offline.")
            .defineInRange("offlineResistanceFactor", 3.0, 1.0, Double.MAX_VALUE);

    /**
     * This value has no validator, so a malformed id is only caught when getFuelItem parses it.
     */
    public static final ModConfigSpec.ConfigValue<String> FUEL_ITEM = BUILDER
            .comment("The item used as fuel for the claim anchor.")
            .define("fuelItem", "eggfrysclaimblock:supplies");

    /**
     * Each entry only has to parse as a resource location. Ids from mods that are not installed
     * still pass and simply never match. An empty list means isValidatorItemIdAllowed rejects
     * every item.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> VALIDATOR_ITEMS = BUILDER
            .comment("Items accepted by the Validator when it is inside an active claim.")
            .defineListAllowEmpty("validatorItems",
                    List.of(
                            "create:deployer",
                            "create:mechanical_drill",
                            "create:mechanical_piston",
                            "create:mechanical_saw",
                            "create:piston_extension_pole",
                            "create:schematicannon",
                            "create:sticky_mechanical_piston",
                            "createcasing:brass_deployer",
                            "createcasing:brass_mechanical_drill",
                            "createcasing:brass_mechanical_saw",
                            "minecraft:piston",
                            "minecraft:sticky_piston",
                            "createcasing:copper_deployer",
                            "createcasing:copper_mechanical_drill",
                            "createcasing:copper_mechanical_saw",
                            "createcasing:creative_deployer",
                            "createcasing:creative_mechanical_drill",
                            "createcasing:creative_mechanical_saw",
                            "createcasing:industrial_iron_deployer",
                            "createcasing:industrial_iron_mechanical_drill",
                            "createcasing:industrial_iron_mechanical_saw",
                            "createcasing:railway_deployer",
                            "createcasing:railway_mechanical_drill",
                            "createcasing:railway_mechanical_saw",
                            "createcasing:refined_radiance_deployer",
                            "createcasing:refined_radiance_mechanical_drill",
                            "createcasing:refined_radiance_mechanical_saw",
                            "createcasing:shadow_steel_deployer",
                            "createcasing:shadow_steel_mechanical_drill",
                            "createcasing:shadow_steel_mechanical_saw",
                            "createcasing:weathered_iron_deployer",
                            "createcasing:weathered_iron_mechanical_drill",
                            "createcasing:weathered_iron_mechanical_saw"
                    ),
                    Config::isValidItemId);

    /**
     * Entries starting with # are read as block tags and all others as block ids. The list is only
     * checked for syntax here; NaturalBlockMatcher.parse turns it into lookup sets.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NATURAL_BLOCKS = BUILDER
            .comment(
                    "Blocks that count as natural when calculating claim anchor fuel cost.",
                    "Use block IDs like \"minecraft:gravel\" or block tags prefixed with # like \"#minecraft:logs\"."
            )
            .defineListAllowEmpty("naturalBlocks",
                    List.of(
                            "#minecraft:base_stone_overworld",
                            "#minecraft:base_stone_nether",
                            "#minecraft:dirt",
                            "#minecraft:sand",
                            "#minecraft:logs",
                            "#minecraft:leaves",
                            "#minecraft:flowers",
                            "#minecraft:saplings",
                            "#minecraft:crops",
                            "#minecraft:coal_ores",
                            "#minecraft:copper_ores",
                            "#minecraft:diamond_ores",
                            "#minecraft:emerald_ores",
                            "#minecraft:gold_ores",
                            "#minecraft:iron_ores",
                            "#minecraft:lapis_ores",
                            "#minecraft:redstone_ores",
                            "create:zinc_ore",
                            "create:deepslate_zinc_ore",
                            "tfmg:lead_ore",
                            "tfmg:deepslate_lead_ore",
                            "tfmg:lithium_ore",
                            "tfmg:deepslate_lithium_ore",
                            "tfmg:nickel_ore",
                            "tfmg:deepslate_nickel_ore",
                            "#minecraft:ice",
                            "#minecraft:snow",
                            "#minecraft:corals",
                            "#minecraft:coral_blocks",
                            "#minecraft:coral_plants",
                            "#minecraft:wall_corals",
                            "#minecraft:terracotta",
                            "#minecraft:badlands_terracotta",
                            "#minecraft:nylium",
                            "#minecraft:wart_blocks",
                            "minecraft:air",
                            "minecraft:cave_air",
                            "minecraft:void_air",
                            "minecraft:water",
                            "minecraft:lava",
                            "minecraft:bedrock",
                            "minecraft:gravel",
                            "minecraft:clay",
                            "minecraft:grass_block",
                            "minecraft:short_grass",
                            "minecraft:fern",
                            "minecraft:large_fern",
                            "minecraft:dead_bush",
                            "minecraft:moss_block",
                            "minecraft:moss_carpet",
                            "minecraft:azalea",
                            "minecraft:flowering_azalea",
                            "minecraft:rooted_dirt",
                            "minecraft:hanging_roots",
                            "minecraft:mud",
                            "minecraft:packed_mud",
                            "minecraft:snow_block",
                            "minecraft:powder_snow",
                            "minecraft:seagrass",
                            "minecraft:tall_seagrass",
                            "minecraft:kelp",
                            "minecraft:kelp_plant",
                            "minecraft:sea_pickle",
                            "minecraft:brown_mushroom",
                            "minecraft:red_mushroom",
                            "minecraft:mushroom_stem",
                            "minecraft:brown_mushroom_block",
                            "minecraft:red_mushroom_block",
                            "minecraft:pumpkin",
                            "minecraft:melon",
                            "minecraft:cactus",
                            "minecraft:sugar_cane",
                            "minecraft:bamboo",
                            "minecraft:bamboo_sapling",
                            "minecraft:vine",
                            "minecraft:cave_vines",
                            "minecraft:cave_vines_plant",
                            "minecraft:glow_lichen",
                            "minecraft:spore_blossom",
                            "minecraft:big_dripleaf",
                            "minecraft:big_dripleaf_stem",
                            "minecraft:small_dripleaf",
                            "minecraft:dripstone_block",
                            "minecraft:pointed_dripstone",
                            "minecraft:calcite",
                            "minecraft:tuff",
                            "minecraft:smooth_basalt",
                            "minecraft:amethyst_block",
                            "minecraft:budding_amethyst",
                            "minecraft:amethyst_cluster",
                            "minecraft:large_amethyst_bud",
                            "minecraft:medium_amethyst_bud",
                            "minecraft:small_amethyst_bud",
                            "minecraft:obsidian",
                            "minecraft:crying_obsidian",
                            "minecraft:netherrack",
                            "minecraft:soul_sand",
                            "minecraft:soul_soil",
                            "minecraft:basalt",
                            "minecraft:blackstone",
                            "minecraft:magma_block",
                            "minecraft:glowstone",
                            "minecraft:nether_quartz_ore",
                            "minecraft:nether_gold_ore",
                            "minecraft:ancient_debris",
                            "minecraft:crimson_nylium",
                            "minecraft:warped_nylium",
                            "minecraft:crimson_fungus",
                            "minecraft:warped_fungus",
                            "minecraft:crimson_roots",
                            "minecraft:warped_roots",
                            "minecraft:nether_sprouts",
                            "minecraft:weeping_vines",
                            "minecraft:weeping_vines_plant",
                            "minecraft:twisting_vines",
                            "minecraft:twisting_vines_plant",
                            "minecraft:end_stone",
                            "minecraft:chorus_plant",
                            "minecraft:chorus_flower",
                            "create:asurine",
                            "create:crimsite",
                            "create:limestone",
                            "create:ochrum",
                            "create:scoria",
                            "create:scorchia",
                            "create:veridium",
                            "tfmg:bauxite",
                            "tfmg:fireclay",
                            "tfmg:fossilstone",
                            "tfmg:galena",
                            "tfmg:lignite",
                            "tfmg:oil_deposit",
                            "tfmg:crude_oil",
                            "tfmg:sulfur"
                    ),
                    Config::isValidBlockOrTagId);

    /**
     * Must stay after every define above: a value declared after this line would not be part of
     * the built spec.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Cache key for the matcher below. Because it starts empty, the first call with a non-empty
     * list triggers a parse. An empty configured list keeps the empty matcher, which already
     * matches nothing.
     */
    private static List<? extends String> cachedNaturalBlockConfig = List.of();
    /**
     * Starts empty and matches no block state until getNaturalBlockMatcher replaces it.
     */
    private static NaturalBlockMatcher cachedNaturalBlockMatcher = new NaturalBlockMatcher(Set.of(), Set.of());

    /**
     * Parses the configured string on every call. ResourceLocation.parse throws on a malformed id.
     * An id missing from the item registry yields the registry's default entry (air) rather than
     * null.
     */
    public static Item getFuelItem() {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(FUEL_ITEM.get()));
    }

    /**
     * An empty stack is rejected before the registry lookup. Otherwise the item's registry key,
     * such as "minecraft:piston", is compared against the whitelist.
     */
    public static boolean isValidatorItemAllowed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        return isValidatorItemIdAllowed(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /**
     * Blocks with no item form map to Items.AIR and are rejected, just like null. Otherwise the
     * block is judged by its item's registry id, so the Validator list applies to placed blocks
     * and held items alike.
     */
    public static boolean isValidatorBlockAllowed(Block block) {
        if (block == null || block.asItem() == Items.AIR) {
            return false;
        }

        return isValidatorItemIdAllowed(BuiltInRegistries.ITEM.getKey(block.asItem()).toString());
    }

    /**
     * A null state is treated as non-natural, so callers need no null check of their own.
     */
    public static boolean isNaturalBlock(BlockState state) {
        if (state == null) {
            return false;
        }

        return getNaturalBlockMatcher().matches(state);
    }

    /**
     * Matching ignores case on both sides, so a config entry "Minecraft:Piston" accepts
     * minecraft:piston. The list is read and scanned linearly on each call, so config changes
     * apply at once.
     */
    private static boolean isValidatorItemIdAllowed(String itemId) {
        String normalizedItemId = itemId.toLowerCase(Locale.ROOT);

        return VALIDATOR_ITEMS.get().stream()
                .map(item -> item.toLowerCase(Locale.ROOT))
                .anyMatch(normalizedItemId::equals);
    }

    /**
     * Used as the list element validator. tryParse returns null instead of throwing, so a bad
     * entry is rejected rather than raising an error while the config loads.
     */
    private static boolean isValidItemId(Object value) {
        return value instanceof String itemId && ResourceLocation.tryParse(itemId) != null;
    }

    /**
     * Blank and non-string entries are rejected first.
     */
    private static boolean isValidBlockOrTagId(Object value) {
        if (!(value instanceof String id) || id.isBlank()) {
            return false;
        }

        // Only one leading # is removed, so "#minecraft:logs" is checked as "minecraft:logs",
        // while a second # stays part of the id that must parse.
        String resourceId = id.startsWith("#") ? id.substring(1) : id;
        return ResourceLocation.tryParse(resourceId) != null;
    }

    /**
     * Runs on every isNaturalBlock call. The cost per call is one list equality check, and it is
     * parsed again only when the contents differ.
     */
    private static NaturalBlockMatcher getNaturalBlockMatcher() {
        List<? extends String> config = NATURAL_BLOCKS.get();
        // Rebuild the matcher only when the configured list has changed.
        if (!config.equals(cachedNaturalBlockConfig)) {
            // Stores a copy, so the cache key cannot change unless the config list itself changes.
            cachedNaturalBlockConfig = List.copyOf(config);
            // Key and matcher are replaced together, so the matcher always corresponds to the
            // stored list.
            cachedNaturalBlockMatcher = NaturalBlockMatcher.parse(cachedNaturalBlockConfig);
        }

        return cachedNaturalBlockMatcher;
    }

    /**
     * Holds the parsed natural block entries split into exact block ids and block tags, both as
     * immutable sets.
     */
    private record NaturalBlockMatcher(Set<ResourceLocation> blockIds, Set<TagKey<Block>> blockTags) {
        /**
         * Entries that do not parse are dropped silently, so a bad line shrinks the natural set
         * instead of failing the whole list.
         */
        private static NaturalBlockMatcher parse(List<? extends String> entries) {
            Set<ResourceLocation> blockIds = new HashSet<>();
            Set<TagKey<Block>> blockTags = new HashSet<>();

            for (String entry : entries) {
                // Skips null and blank entries so they add nothing to either set.
                if (entry == null || entry.isBlank()) {
                    continue;
                }

                // Lowercased before parsing, because resource locations accept only lowercase. For
                // example, "#Minecraft:Logs" becomes the tag minecraft:logs.
                String normalizedEntry = entry.toLowerCase(Locale.ROOT);
                if (normalizedEntry.startsWith("#")) {
                    // The # is stripped and the rest is parsed as a tag id. It goes only into the
                    // tag set, never the id set.
                    ResourceLocation tagId = ResourceLocation.tryParse(normalizedEntry.substring(1));
                    if (tagId != null) {
                        blockTags.add(TagKey.create(Registries.BLOCK, tagId));
                    }
                    continue;
                }

                ResourceLocation blockId = ResourceLocation.tryParse(normalizedEntry);
                if (blockId != null) {
                    blockIds.add(blockId);
                }
            }

            // Set.copyOf makes both sets immutable, so a shared cached matcher cannot be changed
            // by a caller.
            return new NaturalBlockMatcher(Set.copyOf(blockIds), Set.copyOf(blockTags));
        }

        /**
         * A state is natural if its block id is listed directly or the state belongs to any listed
         * tag.
         */
        private boolean matches(BlockState state) {
            // The exact id check is a single hash lookup and runs first, so the loop over tags
            // runs only for blocks not listed by id.
            if (blockIds.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                return true;
            }

            // Tag membership comes from the currently loaded tag data, so a tag entry's effect can
            // change when tags reload without this matcher being rebuilt.
            for (TagKey<Block> tag : blockTags) {
                if (state.is(tag)) {
                    return true;
                }
            }

            return false;
        }
    }
}
