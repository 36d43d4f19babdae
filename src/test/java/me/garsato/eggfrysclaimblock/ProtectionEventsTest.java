/*
 * Posts NeoForge events directly (break, place, right-click, explosion detonate and piston pre)
 * and checks which ones are cancelled. Alice and Carol are in Red and Bob is in Blue, and most
 * tests first set up an active Red anchor at ANCHOR. Besides cancellation, the tests check how
 * much anchor fuel an explosion drains and the hitmarker text displays it spawns. They also check
 * block armor weights read from a datapack, the team recorded for validator blocks and the claim's
 * boss bar. Each test runs its own TestServer in a temporary folder.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.WEST;
import static net.neoforged.neoforge.event.level.PistonEvent.PistonMoveType.EXTEND;
import static net.neoforged.neoforge.event.level.PistonEvent.PistonMoveType.RETRACT;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlocks;

import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.faction.FactionRole;
import me.garsato.eggfrysclaimblock.protection.ClaimAttackDamageWeights;
import me.garsato.eggfrysclaimblock.protection.ValidatorBlockTeamData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display.TextDisplay;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionEventsTest {
    // Chunk 62; the claim spans chunks 60-64, x and z 960-1039.
    private static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000);
    /**
     * This is the text that each cancelled action sends to the player.
     */
    private static final String DENIED = "This chunk is protected by an active Claim Anchor.";
    /**
     * None of break, place or right-click is cancelled, in the order act returns them.
     */
    private static final List<Boolean> FREE = List.of(false, false, false);

    @TempDir
    Path runFolder;
    TestServer test;
    ServerPlayer leader, member, outsider;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
        leader = test.join("Alice", ANCHOR.offset(3, 0, 0));
        member = test.join("Carol", ANCHOR.offset(4, 0, 0));
        outsider = test.join("Bob", ANCHOR.offset(5, 0, 0));
        // Red has Alice and Carol, and Blue has only Bob.
        test.faction("Red", leader, FactionRole.MEMBER, member);
        test.faction("Blue", outsider, FactionRole.MEMBER);
    }

    @Test
    void onlyOutsidersAreKeptFromBlocksInTheClaimFromY9() {
        test.activeAnchor(ANCHOR, "Red", 8);
        // x 1039 is the last claimed column on the east side.
        BlockPos edge = at(1039, 70);

        // All three of Bob's actions at the edge are cancelled, and each one sends him a message.
        assertEquals(List.of(true, true, true), act(outsider, edge));
        assertEquals(List.of(DENIED, DENIED, DENIED), outsider.getMessages().stream().map(c -> c.getString()).toList());
        assertEquals(FREE, act(member, edge));
        // One block further east, at x 1040, is outside the claim.
        assertEquals(FREE, act(outsider, at(1040, 70)));
        // Blocks at y 8 are below the protected range.
        assertEquals(FREE, act(outsider, at(1039, 8)));
        outsider.setGameMode(GameType.CREATIVE);
        // Creative mode lets the outsider act even inside the claim.
        assertEquals(FREE, act(outsider, edge));
    }

    @Test
    void explosionSparesClaimedBlocksForWeightedFuelAndShowsTheDrain() {
        var anchor = test.activeAnchor(ANCHOR, "Red", 8);
        BlockPos stone = put(at(1002, 70), Blocks.STONE), stone2 = put(at(1002, 69), Blocks.STONE);
        BlockPos dirt = put(at(1002, 65), Blocks.DIRT);
        BlockPos low = put(at(1002, 8), Blocks.STONE);
        BlockPos outside = put(at(1040, 70), Blocks.STONE);
        // Nothing is placed here, so this position is air.
        BlockPos air = at(1009, 73);
        int fuel = anchor.getTotalProtectionTicksRemaining();

        // An attack costs 1200 ticks times the weight: stone 1.6773, dirt 1.0; air costs nothing.
        assertEquals(List.of(low, outside, air), explode(stone2, stone, dirt, low, outside, air));
        // Each stone costs 1200 × 1.6773 ≈ 2012.8, counted as 2013, and the dirt costs 1200, which
        // gives 2 × 2013 + 1200 = 5226.
        assertEquals(2 * 2013 + 1200, fuel - anchor.getTotalProtectionTicksRemaining());
        var marker = hitmarkers().get(0);
        assertEquals(1, hitmarkers().size());
        assertEquals("262", marker.getText().getString());
        assertEquals(71.2, marker.getY(), 1e-9);
        // The hitmarker is still there after 20 ticks and gone on the 21st.
        test.tick(20);
        assertEquals(1, hitmarkers().size());
        test.tick(1);
        assertEquals(0, hitmarkers().size());

        test.server.getPlayerList().remove(leader);
        test.server.getPlayerList().remove(member);
        fuel = anchor.getTotalProtectionTicksRemaining();
        assertEquals(List.of(), explode(stone2, stone, dirt));
        // With no Red player online, each cost is a third of the online one: 2013 / 3 = 671 and
        // 1200 / 3 = 400.
        assertEquals(2 * 671 + 400, fuel - anchor.getTotalProtectionTicksRemaining());
    }

    @Test
    void anchorWithTooLittleFuelNoLongerSparesBlocks() {
        var anchor = test.activeAnchor(ANCHOR, "Red", 1);
        // A wall of 36 stones, from x 1003 to 1038 at y 70.
        var wall = IntStream.range(1003, 1039).mapToObj(x -> put(at(x, 70), Blocks.STONE)).toList();

        // With too little fuel, every stone stays in the blast list.
        assertEquals(wall, explode(wall.toArray(BlockPos[]::new)));
        // The anchor is also left inactive, and no hitmarker appears.
        assertFalse(anchor.isActive());
        assertEquals(0, hitmarkers().size());
    }

    @Test
    void blockArmorFilesAddWeightFromTheNextResourceLoad() throws Exception {
        double bricks = weight(Blocks.BRICKS);
        double stone = weight(Blocks.STONE);
        // A datapack in the world folder adds block_armor files under the minecraft namespace, one
        // for a block and one for a tag.
        Path data = runFolder.resolve("world/datapacks/cbc/data/minecraft/block_armor");
        Files.createDirectories(data.resolve("tags"));
        Files.writeString(data.resolve("bricks.json"), "{\"hardness\": 4, \"toughness\": 9}");
        Files.writeString(data.resolve("tags/base_stone_overworld.json"), "{\"hardness\": 1, \"toughness\": 16}");
        // The new files only count after resources are reloaded.
        test.server.reloadResources();

        // sqrt(hardness * toughness) / 4 is added.
        assertEquals(bricks + 1.5, weight(Blocks.BRICKS), 1e-9);
        // Stone is in the tag: sqrt(1 × 16) / 4 = 1.0.
        assertEquals(stone + 1.0, weight(Blocks.STONE), 1e-9);
        // Dirt has no file and no matching tag, so it keeps a weight of 1.0.
        assertEquals(1.0, weight(Blocks.DIRT), 1e-9);
    }

    private double weight(Block block) {
        // The weight is read for the anchor's position in the test level.
        return ClaimAttackDamageWeights.getWeight(test.level, block.defaultBlockState(), ANCHOR);
    }

    @Test
    void pistonsCannotMoveBlocksAcrossTheClaimFromOutside() {
        test.activeAnchor(ANCHOR, "Red", 8);
        // From outside (x >= 1040), facing west: pushes the block at 1040 into the claim at 1039.
        put(at(1040, 70), Blocks.STONE);
        assertTrue(piston(at(1041, 70), Blocks.PISTON, WEST, EXTEND));
        // Sticky, retracting: pulls the block at 1039 out to 1040.
        put(at(1039, 72), Blocks.STONE);
        assertTrue(piston(at(1041, 72), Blocks.STICKY_PISTON, WEST, RETRACT));
        // Would destroy water inside the claim.
        put(at(1039, 74), Blocks.WATER);
        // The piston at x 1040 stands outside the claim and pushes into x 1039.
        assertTrue(piston(at(1040, 74), Blocks.PISTON, WEST, EXTEND));
        // Inside the same team's claim.
        put(at(1031, 76), Blocks.STONE);
        // Both the piston and the block are inside Red's claim, so the push is not cancelled.
        assertFalse(piston(at(1030, 76), Blocks.PISTON, EAST, EXTEND));
    }

    @Test
    void validatorBlocksRecordTheClaimTeamAndVouchForNearbyFakePlayers() {
        var anchor = test.activeAnchor(ANCHOR, "Red", 8);
        BlockPos deployer = new BlockPos(1006, 66, 1006);
        // Carol's placement of the Create deployer inside Red's claim is allowed, and the deployer
        // is recorded for Red.
        assertFalse(place(member, deployer, AllBlocks.DEPLOYER));
        assertEquals("Red", ValidatorBlockTeamData.getTeam(test.level, deployer));

        var fake = new FakePlayer(test.level, new GameProfile(UUID.randomUUID(), "[Deployer]"));
        // At x 1008.5 the fake player is 2 blocks from the deployer's centre at 1006.5, and its
        // placement is allowed.
        fake.setPos(1008.5, 66, 1006.5);
        assertFalse(place(fake, deployer.offset(3, 0, 0), Blocks.STONE));
        // At x 1009.5, 3 blocks away, the fake player's placement is cancelled.
        fake.setPos(1009.5, 66, 1006.5);
        assertTrue(place(fake, deployer.offset(4, 0, 0), Blocks.STONE));

        // Changing the anchor's book to Blue and ticking once moves the recorded team to Blue.
        anchor.getInventory().setStackInSlot(0, TestServer.book("Blue"));
        test.tick(1);
        assertEquals("Blue", ValidatorBlockTeamData.getTeam(test.level, deployer));
        // Bob, now on the recorded team, may break the deployer, and its record is removed.
        assertFalse(breaks(outsider, deployer));
        assertNull(ValidatorBlockTeamData.getTeam(test.level, deployer));
    }

    @Test
    void bossBarShowsTheClaimAndItsFuelUntilThePlayerLeaves() {
        test.activeAnchor(ANCHOR, "Red", 10);
        // Bob joined inside the claim, so he sees exactly one bar, named after the team.
        assertEquals(1, outsider.getBossBars().size());
        var bar = outsider.getBossBars().iterator().next();
        assertEquals("Red", bar.getName().getString());
        assertEquals(9 / 576f, bar.getProgress(), 1e-6);
        // The bar is red while a Red member is online.
        assertEquals(BossEvent.BossBarColor.RED, bar.getColor());

        test.server.getPlayerList().remove(leader);
        // Alice's bars are cleared as soon as she leaves.
        assertTrue(leader.getBossBars().isEmpty());
        test.server.getPlayerList().remove(member);
        test.tick(1);
        // With both Red players gone, the bar turns blue after one tick.
        assertEquals(BossEvent.BossBarColor.BLUE, outsider.getBossBars().iterator().next().getColor());

        // At x 1040.5 Bob is outside the claim, and his bar is removed on the next tick.
        outsider.setPos(1040.5, 64, 1000.5);
        test.tick(1);
        assertTrue(outsider.getBossBars().isEmpty());
    }

    @Test
    void claimNamedForAPlayerStaysActiveWithABlueBarAfterTheyLogOut() {
        ServerPlayer dave = test.join("Dave", ANCHOR.offset(6, 0, 0));
        // This anchor's book names the player Dave rather than a faction.
        test.activeAnchor(ANCHOR, "Dave", 10);
        test.server.getPlayerList().remove(dave);
        test.tick(1);
        assertTrue(test.state(ANCHOR).getValue(ClaimAnchorBlock.ACTIVE));
        assertEquals(BossEvent.BossBarColor.BLUE, outsider.getBossBars().iterator().next().getColor());
    }

    /** Whether the player's break, place and right-click of a block were each cancelled. */
    private List<Boolean> act(ServerPlayer player, BlockPos pos) {
        // A stone is put down first so there is something to break, and the place step then sets
        // it again.
        return List.of(breaks(player, put(pos, Blocks.STONE)), place(player, pos, Blocks.STONE),
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                        new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))).isCanceled());
    }

    private boolean breaks(ServerPlayer player, BlockPos pos) {
        // The break event carries the state currently at the position.
        return NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(test.level, pos, test.state(pos), player)).isCanceled();
    }

    /** Sets the block, then posts the place event as the game does; true if cancelled. */
    private boolean place(Entity placer, BlockPos pos, Block block) {
        put(pos, block);
        // The block placed against is always given as stone.
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                BlockSnapshot.create(test.level.dimension(), test.level, pos), Blocks.STONE.defaultBlockState(), placer)).isCanceled();
    }

    private static BlockPos at(int x, int y) {
        // z is fixed at 1000, so each position lies on the east-west row through the anchor.
        return new BlockPos(x, y, 1000);
    }

    private BlockPos put(BlockPos pos, Block block) {
        test.level.setBlock(pos, block.defaultBlockState(), 3);
        // The position is returned so calls can be chained.
        return pos;
    }

    /** The affected blocks left after the detonate event. */
    private List<BlockPos> explode(BlockPos... positions) {
        // The blast is centred at 1000, 70, 1000 with power 4, no fire and no source entity.
        Explosion explosion = new Explosion(test.level, null, 1000, 70, 1000, 4f, false, Explosion.BlockInteraction.DESTROY);
        // The positions are added by hand, so the blast's own radius does not decide which blocks
        // are listed.
        explosion.getToBlow().addAll(List.of(positions));
        // Handlers trim the explosion's own list in place, and that trimmed list is what is
        // returned.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(test.level, explosion, new ArrayList<>()));
        return explosion.getToBlow();
    }

    private boolean piston(BlockPos pos, Block block, Direction facing, PistonEvent.PistonMoveType type) {
        // The piston block is placed before the Pre event is posted.
        return NeoForge.EVENT_BUS.post(new PistonEvent.Pre(test.level, put(pos, block), facing, type)).isCanceled();
    }

    private List<TextDisplay> hitmarkers() {
        List<TextDisplay> found = new ArrayList<>();
        // Every text display in the level is counted as a hitmarker.
        test.level.getAllEntities().forEach(e -> { if (e instanceof TextDisplay t) found.add(t); });
        return found;
    }
}
