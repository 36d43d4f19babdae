/*
 * Tests the Claim Anchor on a TestServer in a temporary run folder, with a leader joined near the
 * anchor position as a member of faction Red. The cases cover lighting by a book that names a
 * faction plus fuel, placement rules, fuel burn scaled by non-natural blocks in range, automation
 * access through the item handler capability, and who may break an active anchor. The helpers
 * follow the game's order: the block is set before the place event, and it is removed only if the
 * break event was not cancelled. Config values a test changes are reset after each test.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.faction.FactionData;
import me.garsato.eggfrysclaimblock.faction.FactionRole;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimAnchorTest {
    private static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000);

    @TempDir
    Path runFolder;
    TestServer test;
    ServerPlayer leader;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
        // The leader stands three blocks east of the anchor, so refusal messages from the
        // placement test land in the leader's message list.
        leader = test.join("Alice", ANCHOR.offset(3, 0, 0));
        test.faction("Red", leader, FactionRole.MEMBER);
    }

    @Test
    void bookNamingFactionAndFuelLightTheAnchor() {
        ClaimAnchorBlockEntity anchor = test.activeAnchor(ANCHOR, "Red", 2);

        assertTrue(test.state(ANCHOR).getValue(ClaimAnchorBlock.ACTIVE));
        // One of the fuel items given to activeAnchor is already burning, so one is left stored
        // and the burn time equals a full ticksPerFuel.
        assertEquals(1, anchor.getStoredFuelCount());
        assertEquals(anchor.getTicksPerFuel(), anchor.getBurnTimeRemaining());
    }

    @Test
    void bookNamingNobodyLeavesTheAnchorInactive() {
        // A book that names a faction which does not exist leaves the anchor unlit, even with
        // fuel.
        ClaimAnchorBlockEntity anchor = test.activeAnchor(ANCHOR, "Nobody", 2);

        assertFalse(test.state(ANCHOR).getValue(ClaimAnchorBlock.ACTIVE));
        assertFalse(anchor.isActiveWithValidOwner());
    }

    @AfterEach
    void restoreConfig() {
        // Without this reset, a test that changes A_VALUE or B_VALUE would carry its values into
        // the tests that run after it.
        Config.A_VALUE.set(Config.A_VALUE.getDefault());
        Config.B_VALUE.set(Config.B_VALUE.getDefault());
    }

    @Test
    void placementNeedsY9AwayFromSpawnAndOtherAnchors() {
        // The chunk-distance rule needs an existing anchor, so one is set directly here and not
        // through place.
        test.level.setBlock(ANCHOR, ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), 3);
        // The spawn rule applies per dimension, so the Nether gets its own near-spawn case.
        ServerLevel nether = test.server.getLevel(Level.NETHER);

        assertRefused(test.level, new BlockPos(3000, 8, 3000), "Claim Anchors must be placed at Y 9 or higher.");
        String nearSpawn = "Claim Anchors cannot be placed within 150 blocks of spawn in this dimension.";
        // 150 on an axis is still refused while 151 below is allowed, so the edge of the spawn
        // square counts as inside.
        assertRefused(test.level, new BlockPos(150, 64, -150), nearSpawn);
        assertRefused(nether, new BlockPos(-150, 64, 150), nearSpawn);
        // ANCHOR is in chunk (62, 62); (66, 66) is 4 chunks away on both axes.
        assertRefused(test.level, new BlockPos(66 * 16, 64, 66 * 16), "This chunk is too close to an existing Claim Anchor.");

        // The two allowed placements must add no message, which is checked by counting the
        // leader's messages before and after.
        int messages = leader.getMessages().size();
        // 67 * 16 = 1072 lies in chunk 67, which is five chunks from 62, and Y 9 is the lowest
        // height allowed.
        assertFalse(place(test.level, new BlockPos(67 * 16, 9, 1000)), "Y 9, 5 chunks from the other anchor");
        assertFalse(place(test.level, new BlockPos(151, 64, 0)), "just outside the spawn square");
        assertEquals(messages, leader.getMessages().size());
    }

    @Test
    void fuelBurnsByTheClockAtACostSetByNonNaturalBlocksInRange() {
        // These values give ticksPerFuel(n) = round(30 * 0.5^n * 1200), for example 36000 ticks
        // for n = 0 and 18000 for n = 1.
        Config.A_VALUE.set(30.0);
        Config.B_VALUE.set(0.5);
        ClaimAnchorBlockEntity anchor = test.activeAnchor(ANCHOR, "Red", 2);
        int scanned = anchor.getLastScannedNonNaturalBlocks();
        int firstFuel = ticksPerFuel(scanned);
        assertEquals(firstFuel, anchor.getBurnTimeRemaining());

        // The stone above and the dirt below are not counted; of the five blocks set here, only
        // the bricks at Y 9 two chunks away raise the count by one.
        test.level.setBlock(ANCHOR.above(), Blocks.STONE.defaultBlockState(), 3);
        test.level.setBlock(ANCHOR.below(), Blocks.DIRT.defaultBlockState(), 3);
        test.level.setBlock(new BlockPos(1000 + 32, 9, 1000), Blocks.BRICKS.defaultBlockState(), 3); // 2 chunks away, counted
        test.level.setBlock(new BlockPos(1000 + 32, 8, 1000), Blocks.BRICKS.defaultBlockState(), 3); // below Y 9
        test.level.setBlock(new BlockPos(1000 + 48, 64, 1000), Blocks.BRICKS.defaultBlockState(), 3); // 3 chunks away

        // Scans are staggered by a delay based on position, and the count stays the same until
        // exactly that tick.
        int delay = anchor.getInitialScanDelay(ANCHOR);
        test.tick(delay - 1);
        assertEquals(scanned, anchor.getLastScannedNonNaturalBlocks(), "no scan before the staggered delay");
        test.tick(1);
        assertEquals(scanned + 1, anchor.getLastScannedNonNaturalBlocks());
        // Burn time falls by one each tick whether or not a scan ran, so after delay ticks it is
        // firstFuel - delay.
        assertEquals(firstFuel - delay, anchor.getBurnTimeRemaining());

        // When the first fuel runs out, the stored unit starts burning with a length based on the
        // new count, which is half as long because B_VALUE is 0.5 and the count rose by one.
        test.tick(firstFuel - delay);
        int secondFuel = ticksPerFuel(scanned + 1);
        assertEquals(secondFuel, anchor.getBurnTimeRemaining());
        assertEquals(secondFuel, anchor.getCurrentFuelBurnTotalTicks());
        assertEquals(0, anchor.getStoredFuelCount());

        // The anchor stays lit through the last tick of its fuel and goes out on the tick the burn
        // reaches zero with nothing stored.
        test.tick(secondFuel - 1);
        assertTrue(test.state(ANCHOR).getValue(ClaimAnchorBlock.ACTIVE));
        test.tick(1);
        assertFalse(test.state(ANCHOR).getValue(ClaimAnchorBlock.ACTIVE));
        assertFalse(anchor.isActive());
    }

    @Test
    void automationInsertsOnlyFuelIntoFuelSlotsFromEverySideAndExtractsNothing() {
        test.level.setBlock(ANCHOR, ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), 3);
        ClaimAnchorBlockEntity anchor = (ClaimAnchorBlockEntity) test.level.getBlockEntity(ANCHOR);
        assertEquals(0, test.state(ANCHOR).getAnalogOutputSignal(test.level, ANCHOR));

        for (Direction side : Direction.values()) {
            IItemHandler handler = test.level.getCapability(Capabilities.ItemHandler.BLOCK, ANCHOR, side);
            // Each side tries a different fuel slot, 1 to 6, so every side reaches the fuel slots;
            // slots 7 to 9 are filled from UP afterwards.
            int slot = side.ordinal() + 1;
            // Inserting into slot 0 hands the stack back unchanged, so automation cannot place the
            // book.
            assertEquals(1, handler.insertItem(0, TestServer.supplies(1), false).getCount(), "book slot, " + side);
            assertEquals(1, handler.insertItem(slot, new ItemStack(Items.DIRT), false).getCount(), "not fuel, " + side);
            assertTrue(handler.insertItem(slot, TestServer.supplies(64), false).isEmpty(), side.toString());
            // Extraction returns nothing from any side.
            assertTrue(handler.extractItem(slot, 64, false).isEmpty(), side.toString());
        }
        IItemHandler up = test.level.getCapability(Capabilities.ItemHandler.BLOCK, ANCHOR, Direction.UP);
        for (int slot = 7; slot <= 9; slot++) {
            assertTrue(up.insertItem(slot, TestServer.supplies(64), false).isEmpty());
        }

        assertTrue(anchor.getInventory().getStackInSlot(0).isEmpty());
        assertEquals(9 * 64, anchor.getStoredFuelCount());
        // All nine fuel slots full at 64 each gives the highest comparator signal, 15.
        assertEquals(15, test.state(ANCHOR).getAnalogOutputSignal(test.level, ANCHOR));
    }

    @Test
    void onlyOfficersBreakAnActiveAnchorInSurvivalAndItsBookAndFuelDrop() {
        ServerPlayer officer = test.join("Bob", ANCHOR.offset(0, 0, 3));
        ServerPlayer member = test.join("Carol", ANCHOR.offset(0, 0, -3));
        FactionData data = FactionData.get(test.server);
        data.setMember(data.getFaction("Red").orElseThrow(), officer.getUUID(), "Bob", FactionRole.OFFICER);
        data.setMember(data.getFaction("Red").orElseThrow(), member.getUUID(), "Carol", FactionRole.MEMBER);
        test.activeAnchor(ANCHOR, "Red", 5);

        // breakAnchor returns true when the event was cancelled, so the member's survival break is
        // refused and the anchor stays lit.
        assertTrue(breakAnchor(member));
        assertEquals("Only owners and officers of Red can break this active Claim Anchor.", lastMessage(member));
        assertTrue(test.state(ANCHOR).getValue(ClaimAnchorBlock.ACTIVE));
        member.setGameMode(GameType.CREATIVE);
        // post is used alone here, so the creative break that is allowed does not remove the
        // anchor before the officer's turn.
        assertFalse(post(member).isCanceled(), "creative break");

        // The officer's break is not cancelled, so the block is removed and onRemove drops the
        // inventory.
        assertFalse(breakAnchor(officer));
        assertTrue(test.state(ANCHOR).isAir());
        List<ItemStack> drops = new ArrayList<>();
        for (Entity entity : test.level.getAllEntities()) {
            if (entity instanceof ItemEntity item) {
                drops.add(item.getItem());
            }
        }
        // The drops are the book and the four fuel items left of the five given. The anchor item
        // is not among them, because removeBlock is called without drops.
        assertEquals(2, drops.size());
        assertEquals("Red", drops.get(0).get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());
        assertSame(eggfrysClaimBlock.SUPPLIES.get(), drops.get(1).getItem());
        assertEquals(4, drops.get(1).getCount());
    }

    private static int ticksPerFuel(int nonNaturalBlocks) {
        // Expected burn length: A_VALUE minutes times B_VALUE raised to the count, converted at 60
        // * 20 ticks per minute and rounded.
        return (int) Math.round(Config.A_VALUE.get() * Math.pow(Config.B_VALUE.get(), nonNaturalBlocks) * 60 * 20);
    }

    /** The game places the block, then posts the event; a cancelled placement is undone. */
    private boolean place(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), 3);
        boolean refused = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                BlockSnapshot.create(level.dimension(), level, pos), Blocks.STONE.defaultBlockState(), leader)).isCanceled();
        // A refused placement is removed without drops, leaving air at pos.
        if (refused) {
            level.removeBlock(pos, false);
        }
        return refused;
    }

    private void assertRefused(ServerLevel level, BlockPos pos, String message) {
        // Each refused case must also leave its exact message as the leader's newest one.
        assertTrue(place(level, pos), pos.toString());
        assertEquals(message, lastMessage(leader));
    }

    private BlockEvent.BreakEvent post(ServerPlayer player) {
        // The state passed is read from the level, so a lit anchor is posted with ACTIVE set to
        // true.
        return NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(test.level, ANCHOR, test.state(ANCHOR), player));
    }

    /** As the game does: the block is removed only when the break event was not cancelled. */
    private boolean breakAnchor(ServerPlayer player) {
        boolean cancelled = post(player).isCanceled();
        if (!cancelled) {
            test.level.removeBlock(ANCHOR, false);
        }
        return cancelled;
    }

    /**
     * Takes the newest message; it throws if the player has received none.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.getMessages().get(player.getMessages().size() - 1).getString();
    }
}
