/*
 * Tests the claim anchor's menu, each on a fresh TestServer in a temporary run folder with Alice
 * standing three blocks from ANCHOR. A menu is opened the way the game does it: post the
 * right-click event and, if nothing cancels it, use the block without an item. The tests then move
 * stacks with quickMoveStack by menu index and check who may open the menu and which items its
 * slots take. The last test builds a client-side copy from the server's update tag and data
 * values, then renders the registered screen to check the title, time and book validity text.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;

import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.faction.FactionRole;
import me.garsato.eggfrysclaimblock.menu.ClaimAnchorMenu;
import me.garsato.eggfrysclaimblock.menu.ModMenuTypes;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {
    /**
     * Players join a few blocks east of this position so that it stays within their reach.
     */
    private static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000);
    // Menu indexes: 0 book, 1-9 fuel, 10-36 player inventory 9-35, 37-45 hotbar 0-8.
    private static final int INV_9 = 10;
    /**
     * Inventory slot 10, which is menu index 11.
     */
    private static final int INV_10 = 11;
    /**
     * Hotbar slot 0 comes after the 27 main-inventory indexes 10 to 36, so it is menu index 37.
     */
    private static final int HOTBAR_0 = 37;

    /**
     * JUnit makes and removes a new directory for each test, so no world save carries over from
     * one test to the next.
     */
    @TempDir
    Path runFolder;
    TestServer test;
    ServerPlayer leader;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
        leader = test.join("Alice", ANCHOR.offset(3, 0, 0));
    }

    @Test
    void officerOpensAnchorAndFeedsItByShiftClick() {
        // Bob stands two blocks east of the anchor, within reach.
        ServerPlayer officer = test.join("Bob", ANCHOR.offset(2, 0, 0));
        // Faction Red has Alice as leader and Bob with the officer role.
        test.faction("Red", leader, FactionRole.OFFICER, officer);
        // Flag 3 updates neighbours and sends the change to clients; the anchor starts with no
        // book and no fuel.
        test.level.setBlock(ANCHOR, ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), 3);

        rightClick(officer, ANCHOR);
        ClaimAnchorMenu menu = assertInstanceOf(ClaimAnchorMenu.class, officer.containerMenu);
        // Five supplies go in inventory slot 9 and a book titled Red in hotbar slot 0.
        officer.getInventory().setItem(9, TestServer.supplies(5));
        officer.getInventory().setItem(0, TestServer.book("Red"));
        // Shift-clicking inventory slot 9 should send the supplies to the fuel slots, and hotbar
        // slot 0 should send the book to the book slot.
        menu.quickMoveStack(officer, INV_9);
        menu.quickMoveStack(officer, HOTBAR_0);
        // All five supplies stack in the first fuel slot, menu index 1.
        assertEquals(5, menu.getSlot(1).getItem().getCount());
        // After one tick the test expects one supply to have left storage (five become four) and
        // the anchor to be ACTIVE.
        test.tick(1);

        ClaimAnchorBlockEntity anchor = (ClaimAnchorBlockEntity) test.level.getBlockEntity(ANCHOR);
        assertTrue(test.state(ANCHOR).getValue(ClaimAnchorBlock.ACTIVE));
        assertEquals(4, anchor.getStoredFuelCount());
        // Protection time counts the burn left plus four stored fuels at getTicksPerFuel each,
        // divided by 1200 ticks a minute with integer division, so any part-minute is dropped.
        assertEquals((anchor.getBurnTimeRemaining() + 4L * anchor.getTicksPerFuel()) / 1200, menu.getTotalProtectionMinutes());
    }

    @Test
    void onlyOfficersCreativeOrAnyoneWhileNotProtectingMayOpen() {
        ServerPlayer member = test.join("Carol", ANCHOR.offset(1, 0, 0));
        ServerPlayer creative = test.join("Dave", ANCHOR.offset(1, 0, 1));
        ServerPlayer outsider = test.join("Eve", ANCHOR.offset(1, 0, 2));
        // Carol only has the plain member role in Red.
        test.faction("Red", leader, FactionRole.MEMBER, member);
        creative.setGameMode(GameType.CREATIVE);
        // This anchor is already active for Red, so the officer rule applies to it.
        test.activeAnchor(ANCHOR, "Red", 3);

        rightClick(member, ANCHOR);
        // Carol is a member but not an officer, so no menu opens and she is told why.
        assertNull(member.containerMenu);
        assertEquals("Only owners and officers of Red can open this active Claim Anchor.", lastMessage(member));
        // Dave is not in Red but is in creative mode, and the menu opens for him.
        rightClick(creative, ANCHOR);
        assertInstanceOf(ClaimAnchorMenu.class, creative.containerMenu);

        // A second anchor far from the first holds a Red book but no fuel, so it is not protecting
        // anything.
        BlockPos idle = new BlockPos(3000, 64, 3000);
        test.level.setBlock(idle, ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), 3);
        ((ClaimAnchorBlockEntity) test.level.getBlockEntity(idle)).getInventory().setStackInSlot(0, TestServer.book("Red"));
        // Eve is moved to 2.5 blocks east of the idle anchor so that it is within her reach.
        outsider.setPos(idle.getX() + 2.5, idle.getY(), idle.getZ());
        rightClick(outsider, idle);
        // Eve has no faction, yet the idle anchor opens for her.
        assertInstanceOf(ClaimAnchorMenu.class, outsider.containerMenu);
    }

    @Test
    void slotsRefuseWrongItemsAndShiftClickGivesBack() {
        test.level.setBlock(ANCHOR, ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), 3);
        ((ClaimAnchorBlockEntity) test.level.getBlockEntity(ANCHOR)).getInventory().setStackInSlot(0, TestServer.book("Red"));
        rightClick(leader, ANCHOR);
        ClaimAnchorMenu menu = assertInstanceOf(ClaimAnchorMenu.class, leader.containerMenu);
        // Inventory slot 9 gets three stone and slot 10 gets a book titled Blue, while the book
        // slot already holds the Red book.
        leader.getInventory().setItem(9, new ItemStack(Items.STONE, 3));
        leader.getInventory().setItem(10, TestServer.book("Blue"));

        // quickMoveStack returns an empty stack when it moves nothing, so neither the stone nor
        // the Blue book gets in.
        assertTrue(menu.quickMoveStack(leader, INV_9).isEmpty());
        assertTrue(menu.quickMoveStack(leader, INV_10).isEmpty());
        for (int slot = 1; slot <= 9; slot++) {
            assertTrue(menu.getSlot(slot).getItem().isEmpty(), "fuel slot " + slot);
        }
        // All three stone stay in inventory slot 9.
        assertEquals(3, leader.getInventory().getItem(9).getCount());

        // Shift-clicking menu index 0 takes the Red book out of the anchor and puts it in Alice's
        // inventory.
        menu.quickMoveStack(leader, 0);
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertTrue(leader.getInventory().items.stream().anyMatch(stack -> stack.is(Items.WRITTEN_BOOK)
                && stack.get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw().equals("Red")));
    }

    @Test
    void screenRegisteredForTheMenuShowsBookTitleTimeAndValidity() throws Exception {
        test.faction("Red", leader, FactionRole.MEMBER);
        // The anchor is active for Red with 5 supplies, as the time check below works out.
        ClaimAnchorBlockEntity serverBE = test.activeAnchor(ANCHOR, "Red", 5);
        rightClick(leader, ANCHOR);
        // The client menu must use the same window id as the server's open menu.
        int windowId = leader.containerMenu.containerId;

        // The client's copy, as the game builds it from the chunk data and the open-menu packet.
        HolderLookup.Provider provider = test.level.registryAccess();
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        clientLevel.setBlock(ANCHOR, test.state(ANCHOR), 3);
        // Copying the server block entity's update tag gives the client block entity the book the
        // screen reads its title from.
        clientLevel.getBlockEntity(ANCHOR).handleUpdateTag(serverBE.getUpdateTag(provider), provider);
        LocalPlayer local = new LocalPlayer(clientLevel, new GameProfile(leader.getUUID(), "Alice"));
        ClaimAnchorMenu clientMenu = new ClaimAnchorMenu(windowId, local.getInventory(), ANCHOR);
        // Each data value is copied across, as the open-menu sync would do, so the screen works
        // from the server's numbers.
        for (int i = 0; i < serverBE.getDataAccess().getCount(); i++) {
            clientMenu.setData(i, serverBE.getDataAccess().get(i));
        }

        // The screen comes from the factory registered for this menu type, so this also checks
        // that the registration exists.
        Screen screen = MenuScreens.getConstructor(ModMenuTypes.CLAIM_ANCHOR_MENU.get())
                .create(clientMenu, local.getInventory(), Component.literal("Claim Anchor"));
        screen.init(Minecraft.getInstance(), 320, 240);
        // The 176 by 166 panel is centred in the 320 by 240 window, so left is 72 and top is 37.
        int left = (320 - 176) / 2;
        int top = (240 - 166) / 2;
        GuiGraphics graphics = new GuiGraphics(320, 240);
        // The mouse rests on the book validity icon (21,56 in the panel).
        screen.render(graphics, left + 27, top + 62, 0f);
        // The rendered image is written under target so it can be looked at by eye.
        ImageIO.write(graphics.image(), "png", new File("target/claim_anchor_screen.png"));

        List<String> texts = graphics.drawnStrings().stream().map(GuiGraphics.DrawnString::text).toList();
        // 5 supplies at round(72000 * 0.99999^1) = 71999 ticks each (the anchor is the one
        // non-natural block): 359995 ticks, shown in whole minutes.
        assertTrue(texts.contains("Red"), texts.toString());
        // 359995 / 1200 is 299 whole minutes, which is shown as 4h 59m.
        assertTrue(texts.contains("Time Remaining: 4h 59m"), texts.toString());
        assertTrue(texts.contains("Valid book"), texts.toString());
    }

    /**
     * Handlers run first, and the block is used only if none of them cancels the event. The hit is
     * on the block's centre, on its top face.
     */
    private static void rightClick(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit)).isCanceled()) {
            player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
        }
    }

    private static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.getMessages();
        // Returns null when the player has had no messages, or else the text of the newest one.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }
}
