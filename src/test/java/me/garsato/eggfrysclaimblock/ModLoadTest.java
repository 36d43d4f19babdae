/*
 * Checks what loading the mod registers, using the shared ModHost from TestServer.HOST rather than
 * a server for each test. It looks up the two blocks with their items and block entity types, the
 * supplies item and two menu types in the built-in registries, under the mod's namespace. It also
 * checks the item-handler capability on the anchor's block entity, the creative tab contents, and
 * the common config's defaults and configuration screen.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import example.ModHost;
import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.block.ValidatorBlock;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.blockentity.ValidatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    /**
     * The host is static and shared, and these tests only read from it.
     */
    private static final ModHost HOST = TestServer.HOST;

    private static ResourceLocation id(String path) {
        // For example, "claim_anchor" becomes the mod's namespace joined to that path.
        return ResourceLocation.fromNamespaceAndPath(eggfrysClaimBlock.MODID, path);
    }

    /** Each mod block is registered with a block item of its own and a block entity type that serves it. */
    private static Block blockWithItemAndEntity(String name, String blockEntity, Class<?> blockClass, Class<?> entityClass) {
        // The block is looked up by name and must be an instance of the expected class.
        Block block = BuiltInRegistries.BLOCK.get(id(name));
        assertInstanceOf(blockClass, block, name);
        // The item with the same path must be a BlockItem that places exactly this block instance.
        assertSame(block, assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id(name))).getBlock(), name + " item");
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id(blockEntity));
        // The block entity type must accept this block's default state.
        assertTrue(type.isValid(block.defaultBlockState()), blockEntity);
        // Creating an entity of this type at the origin must give the expected block entity class.
        assertInstanceOf(entityClass, type.create(BlockPos.ZERO, block.defaultBlockState()), blockEntity);
        return block;
    }

    @Test
    void loadingRegistersContentCapabilityAndCreativeTabEntries() {
        // The anchor is kept so its item can be checked against the creative tab below.
        Block anchor = blockWithItemAndEntity("claim_anchor", "claim_anchor_be", ClaimAnchorBlock.class, ClaimAnchorBlockEntity.class);
        blockWithItemAndEntity("validator", "validator_be", ValidatorBlock.class, ValidatorBlockEntity.class);
        Item supplies = BuiltInRegistries.ITEM.get(id("supplies"));
        assertSame(eggfrysClaimBlock.SUPPLIES.get(), supplies);
        assertTrue(BuiltInRegistries.MENU.containsKey(id("claim_anchor_menu")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("validator_menu")));

        // The item-handler capability must be registered for the anchor's block entity type.
        assertTrue(HOST.capabilities.isBlockEntityRegistered(Capabilities.ItemHandler.BLOCK,
                BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("claim_anchor_be"))));

        List<Item> functional = HOST.creativeTabs.get(CreativeModeTabs.FUNCTIONAL_BLOCKS).stream().map(ItemStack::getItem).toList();
        // The functional blocks tab holds exactly the anchor item and then supplies, in that
        // order, with no validator item.
        assertEquals(List.of(anchor.asItem(), supplies), functional);
        // The mod adds nothing to the building blocks tab.
        assertTrue(HOST.creativeTabs.get(CreativeModeTabs.BUILDING_BLOCKS).isEmpty());
    }

    @Test
    void loadingRegistersCommonConfigWithDefaultsAndItsScreen() {
        // orElseThrow fails the test if no common config is registered.
        ModConfig common = HOST.container.getConfig(ModConfig.Type.COMMON).orElseThrow();
        assertSame(Config.SPEC, common.spec());
        // Each config value is mapped from its path to its default.
        Map<String, Object> defaults = ((ModConfigSpec) common.spec()).getValues().stream()
                .collect(Collectors.toMap(ModConfigSpec.ConfigValue::getPath, ModConfigSpec.ConfigValue::getDefault));
        // The spec has exactly these seven keys, no more and no fewer.
        assertEquals(Set.of("aValue", "bValue", "attackDamageMinutes", "offlineResistanceFactor", "fuelItem",
                "validatorItems", "naturalBlocks"), defaults.keySet());
        assertEquals(60.0, defaults.get("aValue"));
        assertEquals(0.99999, defaults.get("bValue"));
        assertEquals("eggfrysclaimblock:supplies", defaults.get("fuelItem"));
        // The default fuel id resolves to the registered supplies item.
        assertSame(eggfrysClaimBlock.SUPPLIES.get(), Config.getFuelItem());

        // A config screen factory must be registered on the mod container.
        IConfigScreenFactory factory = HOST.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The factory is called with a null parent screen and must still build a
        // ConfigurationScreen.
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(HOST.container, null));
    }
}
