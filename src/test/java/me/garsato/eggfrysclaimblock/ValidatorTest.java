/*
 * Tests validator blocks end to end on a TestServer: each test places validators inside or outside
 * a claim held by the Red faction, ticks the server, and then checks what the validator accepts,
 * stamps, drops and shows. start runs before every test and builds a fresh server in a new
 * temporary folder. Player actions go through rightClick and the server-side ValidatorMenu. The
 * screen test instead builds a client copy of the block, its entity and the menu in render, then
 * checks pixels and drawn strings of the registered screen.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlocks;

import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ValidatorBlockEntity;
import me.garsato.eggfrysclaimblock.faction.FactionRole;
import me.garsato.eggfrysclaimblock.menu.ModMenuTypes;
import me.garsato.eggfrysclaimblock.menu.ValidatorMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidatorTest {
    /**
     * All positions are at y 64, so anchor, validators and player share one height.
     */
    private static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000);
    /**
     * INSIDE is 20 blocks east of the anchor; the tests treat it as inside the Red claim.
     */
    private static final BlockPos INSIDE = ANCHOR.offset(20, 0, 0);
    /**
     * OUTSIDE is 2000 blocks away on both x and z, far from any anchor, so its validator stays
     * inactive.
     */
    private static final BlockPos OUTSIDE = new BlockPos(3000, 64, 3000);
    // Menu indexes: 0 the validator slot, 1-27 player inventory 9-35.
    private static final int INV_9 = 1;

    /**
     * JUnit gives each test a new empty folder, so no world or usercache.json carries over between
     * tests.
     */
    @TempDir
    Path runFolder;
    TestServer test;
    ServerPlayer leader;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
        // Alice stands two blocks east of INSIDE, which is 22 blocks east of the anchor.
        leader = test.join("Alice", INSIDE.offset(2, 0, 0));
        // No members are passed, so the role is unused here and Red holds only its leader Alice.
        test.faction("Red", leader, FactionRole.MEMBER);
    }

    @Test
    void validatorInRedClaimStampsListedItemAndDropsItWhenRemoved() {
        // The validator is placed before any anchor exists, so this test also checks that it turns
        // active when a claim appears later.
        ValidatorBlockEntity validator = place(INSIDE);
        test.tick(1);
        test.activeAnchor(ANCHOR, "Red", 2);
        // 20 ticks after the anchor is lit are enough for the validator to report active.
        test.tick(20);
        assertTrue(validator.isValidatorActive());

        rightClick(leader, INSIDE);
        ValidatorMenu menu = assertInstanceOf(ValidatorMenu.class, leader.containerMenu);
        leader.getInventory().setItem(9, new ItemStack(AllBlocks.DEPLOYER));
        // Shift-clicks menu index 1, which is player inventory slot 9, moving the deployer into
        // the validator slot.
        menu.quickMoveStack(leader, INV_9);
        assertTrue(leader.getInventory().getItem(9).isEmpty());
        // The stamp is the anchor book's title, Red, stored in the item's custom data.
        assertEquals("Red", team(menu.getSlot(0).getItem()));

        // Removing the block must drop its stored item as an item entity, still carrying the team
        // stamp.
        test.level.removeBlock(INSIDE, false);
        List<ItemStack> drops = drops();
        // drops collects every item entity in the level, so exactly one means nothing else was
        // dropped during the test.
        assertEquals(1, drops.size());
        assertSame(AllBlocks.DEPLOYER.asItem(), drops.get(0).getItem());
        assertEquals("Red", team(drops.get(0)));
    }

    @Test
    void refusesUnlistedItemsAndEverythingOutsideAnActiveClaim() {
        test.activeAnchor(ANCHOR, "Red", 2);
        ValidatorBlockEntity inside = place(INSIDE);
        ValidatorBlockEntity outside = place(OUTSIDE);
        // One tick lets both new validators check for a claim before items are offered.
        test.tick(1);

        ItemStack stone = new ItemStack(Items.STONE);
        // insertItem returns the very same stack instance when nothing is taken, so assertSame
        // proves stone was refused as a whole.
        assertSame(stone, inside.getInventory().insertItem(0, stone, false));
        ItemStack deployer = new ItemStack(AllBlocks.DEPLOYER);
        assertFalse(outside.isValidatorActive());
        // Even a listed item such as the deployer is refused while the validator is inactive.
        assertSame(deployer, outside.getInventory().insertItem(0, deployer, false));
        assertTrue(inside.getInventory().getStackInSlot(0).isEmpty());
        assertTrue(outside.getInventory().getStackInSlot(0).isEmpty());
    }

    @Test
    void screenShowsActiveAndInactiveStates() throws Exception {
        test.activeAnchor(ANCHOR, "Red", 2);
        place(INSIDE);
        place(OUTSIDE);
        test.tick(1);
        // A 176 by 166 container screen centred in a 320 by 240 window starts at left 72 and top
        // 37.
        int left = (320 - 176) / 2;
        int top = (240 - 166) / 2;

        GuiGraphics active = render(INSIDE, 0, 0);
        ImageIO.write(active.image(), "png", new File("target/validator_screen_active.png"));
        // The check mark pixel is at (123, 80): left + 51 and top + 43.
        assertEquals(0xFF00AA00, active.image().getRGB(left + 48 + 3, top + 36 + 7), "check mark");
        // The slot outline is read at (151, 71); it is grey when active and red when inactive.
        assertEquals(0xFF555555, active.image().getRGB(left + 79, top + 34), "slot outline");
        GuiGraphics inactive = render(OUTSIDE, 0, 0);
        // ImageIO.write needs the target folder to exist; the image is saved only for looking at
        // it by hand.
        ImageIO.write(inactive.image(), "png", new File("target/validator_screen_inactive.png"));
        assertEquals(0xFFAA0000, inactive.image().getRGB(left + 48 + 3, top + 36 + 3), "cross");
        // The active check mark pixel is background grey when the validator is inactive, so the
        // two states draw different icons.
        assertEquals(0xFFEFEFEF, inactive.image().getRGB(left + 48 + 3, top + 36 + 7), "no check mark");
        assertEquals(0xFFAA0000, inactive.image().getRGB(left + 79, top + 34), "slot outline");

        // Hovering the status icon names the team, or says there is no claim.
        assertTrue(texts(render(INSIDE, left + 55, top + 43)).contains("Red"));
        // Both hovers use (127, 80), which is left + 55 and top + 43, on the status icon.
        assertTrue(texts(render(OUTSIDE, left + 55, top + 43)).contains("No active claim anchor"));
    }

    private ValidatorBlockEntity place(BlockPos pos) {
        // Flag 3 runs block updates and sends the change, so the validator block entity exists
        // when it is read next.
        test.level.setBlock(pos, ModBlocks.VALIDATOR.get().defaultBlockState(), 3);
        return (ValidatorBlockEntity) test.level.getBlockEntity(pos);
    }

    /** The client's copy of the validator at pos and its registered screen, rendered at 320x240. */
    private GuiGraphics render(BlockPos pos, int mouseX, int mouseY) {
        HolderLookup.Provider provider = test.level.registryAccess();
        // A new ClientLevel per render keeps the active and inactive screens from sharing client
        // state.
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        clientLevel.setBlock(pos, test.state(pos), 3);
        // Copies the server entity into the client entity through the update tag, as a chunk sync
        // would.
        clientLevel.getBlockEntity(pos).handleUpdateTag(test.level.getBlockEntity(pos).getUpdateTag(provider), provider);
        LocalPlayer local = new LocalPlayer(clientLevel, new GameProfile(leader.getUUID(), "Alice"));
        // Window id 1 is only a value for the menu; no server menu is linked to it.
        ValidatorMenu menu = new ValidatorMenu(1, local.getInventory(), pos);
        // Copies data slot 0 from the server entity by hand, since no menu sync runs here; the
        // screen draws active or inactive from it.
        menu.setData(0, ((ValidatorBlockEntity) test.level.getBlockEntity(pos)).getDataAccess().get(0));
        // Gets the screen factory registered for the validator menu type, so the test renders the
        // same screen players would see.
        Screen screen = MenuScreens.getConstructor(ModMenuTypes.VALIDATOR_MENU.get())
                .create(menu, local.getInventory(), Component.literal("Validator"));
        screen.init(Minecraft.getInstance(), 320, 240);
        GuiGraphics graphics = new GuiGraphics(320, 240);
        // The partial tick is 0 and the mouse position picks which tooltip, if any, is drawn.
        screen.render(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    private static List<String> texts(GuiGraphics graphics) {
        // Returns the drawn texts in drawing order, tooltips included.
        return graphics.drawnStrings().stream().map(GuiGraphics.DrawnString::text).toList();
    }

    private List<ItemStack> drops() {
        List<ItemStack> drops = new ArrayList<>();
        // Scans all entities in the level, not only those near the validator.
        for (Entity entity : test.level.getAllEntities()) {
            if (entity instanceof ItemEntity item) {
                drops.add(item.getItem());
            }
        }
        return drops;
    }

    private static String team(ItemStack stack) {
        // A stack with no custom data reads through CustomData.EMPTY, so the lookup needs no null
        // check.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(ValidatorBlockEntity.VALIDATED_TEAM_TAG);
    }

    private static void rightClick(ServerPlayer player, BlockPos pos) {
        // The hit is at the block centre on its top face, as if the player looked straight down at
        // it.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The block's use runs only if no listener cancels the interact event, so claim protection
        // that cancels it would stop the menu from opening.
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit)).isCanceled()) {
            player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
        }
    }
}
