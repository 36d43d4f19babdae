/*
 * Computes a damage weight between 1 and 8 for a block. The weight comes from its vanilla hardness
 * and blast resistance, scaled against a 0.5/0.5 baseline, plus a boost from Create Big Cannons
 * "block_armor" JSON data. Each getWeight call first checks whether the server's ResourceManager
 * instance has changed. If it has, every block and tag armor file is reloaded into two static
 * maps.
 */
package me.garsato.eggfrysclaimblock.protection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ClaimAttackDamageWeights {
    private static final float BASELINE_HARDNESS = 0.5f;
    private static final float BASELINE_BLAST_RESISTANCE = 0.5f;
    /**
     * At the baseline the hardness factor is 1 and the blast factor is 1 + ln(2) × 0.08 ≈ 1.0555,
     * so dividing by this value makes a baseline block weigh exactly 1.0.
     */
    private static final double BASELINE_VANILLA_WEIGHT = getVanillaWeight(BASELINE_HARDNESS, BASELINE_BLAST_RESISTANCE);
    private static final double MAX_BLOCK_DAMAGE_WEIGHT = 8.0;
    private static final Map<ResourceLocation, BlockArmorProperties> BLOCK_ARMOR_PROPERTIES = new HashMap<>();
    private static final Map<TagKey<Block>, BlockArmorProperties> TAG_ARMOR_PROPERTIES = new HashMap<>();
    private static ResourceManager loadedResourceManager;

    private ClaimAttackDamageWeights() {
    }

    public static double getWeight(Level level, BlockState state, BlockPos pos) {
        loadBlockArmorProperties(level);

        float destroySpeed = state.getDestroySpeed(level, pos);
        // Unbreakable blocks report a negative destroy speed
        float hardness = destroySpeed < 0 ? 50.0f : destroySpeed;
        float blastResistance = state.getBlock().getExplosionResistance();

        // For stone (hardness 1.5, blast 6.0) the hardness factor is 3^0.35 ≈ 1.469 and the blast
        // factor is 1 + ln(13) × 0.08 ≈ 1.205. Their product is ≈ 1.770, and dividing by ≈ 1.0555
        // gives about 1.68.
        double vanillaWeight = getVanillaWeight(hardness, blastResistance) / BASELINE_VANILLA_WEIGHT;
        double cbcBoost = getCreateBigCannonsBoost(state);
        // The sum is clamped into [1, 8], so blocks softer than the baseline still weigh 1.
        return Math.max(1.0, Math.min(MAX_BLOCK_DAMAGE_WEIGHT, vanillaWeight + cbcBoost));
    }

    private static double getVanillaWeight(float hardness, float blastResistance) {
        // Hardness below 0.5 counts as 0.5, so this factor is never below 1. Negative blast
        // resistance counts as 0.
        double hardnessFactor = Math.pow(Math.max(BASELINE_HARDNESS, hardness) / BASELINE_HARDNESS, 0.35);
        double blastFactor = 1.0 + Math.log1p(Math.max(0.0f, blastResistance) / BASELINE_BLAST_RESISTANCE) * 0.08;
        return hardnessFactor * blastFactor;
    }

    private static double getCreateBigCannonsBoost(BlockState state) {
        // The exact block entry comes first, then every tag the state has. Whenever two apply, the
        // one with the larger hardness × toughness is kept.
        BlockArmorProperties properties = BLOCK_ARMOR_PROPERTIES.get(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        for (Map.Entry<TagKey<Block>, BlockArmorProperties> entry : TAG_ARMOR_PROPERTIES.entrySet()) {
            if (state.is(entry.getKey())) {
                properties = properties == null ? entry.getValue() : properties.max(entry.getValue());
            }
        }

        if (properties == null) {
            return 0.0;
        }

        // For example, hardness 4 and toughness 9 give sqrt(36) × 0.25 = 1.5. A negative product
        // gives no boost.
        return Math.sqrt(Math.max(0.0, properties.hardness() * properties.toughness())) * 0.25;
    }

    private static void loadBlockArmorProperties(Level level) {
        if (level.getServer() == null) {
            return;
        }

        ResourceManager resourceManager = level.getServer().getResourceManager();
        // Compared by identity: a manager instance that was already loaded is skipped, while a
        // different instance triggers a full reload.
        if (resourceManager == loadedResourceManager) {
            return;
        }

        loadedResourceManager = resourceManager;
        // Cleared first so that entries from files no longer present do not survive a reload.
        BLOCK_ARMOR_PROPERTIES.clear();
        TAG_ARMOR_PROPERTIES.clear();

        for (Map.Entry<ResourceLocation, Resource> entry : resourceManager.listResources(
                "block_armor", id -> id.getPath().endsWith(".json")).entrySet()) {
            ResourceLocation resourceLocation = entry.getKey();
            String path = resourceLocation.getPath();
            BlockArmorProperties properties = readBlockArmorProperties(resourceLocation, entry.getValue());
            if (properties == null) {
                continue;
            }

            // Must be tested before the plain "block_armor/" prefix, which also matches tag paths.
            // For example, ns:block_armor/tags/foo.json becomes tag ns:foo and
            // ns:block_armor/stone.json becomes block ns:stone, with subfolders kept in the id.
            if (path.startsWith("block_armor/tags/")) {
                String tagPath = path.substring("block_armor/tags/".length(), path.length() - ".json".length());
                TAG_ARMOR_PROPERTIES.put(TagKey.create(Registries.BLOCK,
                        ResourceLocation.fromNamespaceAndPath(resourceLocation.getNamespace(), tagPath)), properties);
            } else if (path.startsWith("block_armor/")) {
                String blockPath = path.substring("block_armor/".length(), path.length() - ".json".length());
                BLOCK_ARMOR_PROPERTIES.put(ResourceLocation.fromNamespaceAndPath(
                        resourceLocation.getNamespace(), blockPath), properties);
            }
        }
    }

    private static BlockArmorProperties readBlockArmorProperties(ResourceLocation resourceLocation, Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                return null;
            }

            JsonObject object = element.getAsJsonObject();
            // Files missing either key are skipped silently. A non-numeric value makes getAsDouble
            // throw, which is caught below, logged, and the file skipped.
            if (!object.has("hardness") || !object.has("toughness")) {
                return null;
            }

            return new BlockArmorProperties(object.get("hardness").getAsDouble(), object.get("toughness").getAsDouble());
        } catch (IOException | RuntimeException ex) {
            eggfrysClaimBlock.LOGGER.warn("Failed to read Create Big Cannons block armor properties from {}", resourceLocation, ex);
            return null;
        }
    }

    private record BlockArmorProperties(double hardness, double toughness) {
        private BlockArmorProperties max(BlockArmorProperties other) {
            // On equal products this instance is kept.
            return hardness * toughness >= other.hardness * other.toughness ? this : other;
        }
    }
}
