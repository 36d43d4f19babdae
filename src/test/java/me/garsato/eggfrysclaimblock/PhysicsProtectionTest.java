/*
 * Tests claim protection against physics objects from the Create, Simulated, Propulsion and Sable
 * integrations. Before each test, Alice is in Red, which has an active anchor at ANCHOR, and Bob
 * stands at WILD outside it. A ship's plot holds one stone at PLOT and is posed over CLAIMED, and
 * the ship is registered with Sable.HELPER. It is removed after each test so that no ship carries
 * over. The tests post right-click events or call the protection hooks directly, then check the
 * denials, the cancellation results and the messages.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import dev.propulsionteam.propulsionsimulated.index.PropulsionItems;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper.AssemblyTransform;
import dev.ryanhcode.sable.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity;
import dev.simulated_team.simulated.index.SimBlocks;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import me.garsato.eggfrysclaimblock.faction.FactionRole;
import me.garsato.eggfrysclaimblock.protection.ClaimProtection;
import me.garsato.eggfrysclaimblock.protection.CreateAssemblyProtection;
import me.garsato.eggfrysclaimblock.protection.PhysicsDisassemblyProtection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: physics tools, moveBlocks, the physics assembler and auto glue. The mixins' calls are made here directly. */
class PhysicsProtectionTest {
    /**
     * CLAIMED is five blocks from the anchor on x and z, inside Red's claim.
     */
    static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000), CLAIMED = new BlockPos(1005, 64, 1005);
    /**
     * WILD is 400 blocks east, outside the claim, and PLOT is far away where the ship's plot
     * blocks are stored.
     */
    static final BlockPos WILD = new BlockPos(1400, 64, 1000), PLOT = new BlockPos(80008, 70, 80008);

    @TempDir
    Path runFolder;
    TestServer test;
    ServerLevel level;
    ServerPlayer alice, bob;
    ServerSubLevel ship;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
        level = test.level;
        alice = test.join("Alice", ANCHOR.offset(3, 0, 0));
        bob = test.join("Bob", WILD);
        // Red has only Alice, so Bob counts as another team.
        test.faction("Red", alice, FactionRole.MEMBER);
        test.activeAnchor(ANCHOR, "Red", 4);
        // The Propulsion items and Simulated blocks are registered before the tests use the
        // assembler stick and the physics assembler.
        PropulsionItems.register();
        SimBlocks.register();
        // A sub-level whose plot holds one stone at PLOT, posed so the stone sits on CLAIMED.
        LevelPlot plot = new LevelPlot(level);
        // The plot takes the chunk that holds PLOT, so the stone set next lands inside the plot.
        plot.addChunk(new ChunkPos(PLOT));
        level.setBlock(PLOT, Blocks.STONE.defaultBlockState(), 3);
        // pose(CLAIMED) maps PLOT onto CLAIMED, so the ship's stone appears inside Red's claim.
        ship = new ServerSubLevel(level, UUID.randomUUID(), plot, pose(CLAIMED));
        Sable.HELPER.addSubLevel(ship);
    }

    @AfterEach
    void removeShip() {
        // Sable.HELPER is static, so the ship must be removed or it would still be there in the
        // next test.
        Sable.HELPER.removeSubLevel(ship);
    }

    @Test
    void assemblerStickCannotDisassembleIntoAForeignClaim() {
        bob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PropulsionItems.ASSEMBLER_STICK));
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PropulsionItems.ASSEMBLER_STICK));
        // Bob clicks the ship's stone while the ship sits over Red's claim, so disassembling there
        // would drop it into a foreign claim.
        RightClickBlock denied = click(bob, PLOT);
        assertTrue(denied.isCanceled());
        assertEquals(InteractionResult.FAIL, denied.getCancellationResult());
        assertEquals("Cannot disassemble physics object into protected chunks owned by another team.", lastMessage(bob));
        // Alice belongs to Red, so the same click is not cancelled for her.
        assertFalse(click(alice, PLOT).isCanceled());
        test.tick(1);

        // Bob's allowed tool use stays open until the tick ends: moveBlocks into the claim is refused meanwhile.
        ship.setLogicalPose(pose(WILD));
        assertFalse(click(bob, PLOT).isCanceled());
        // This transform moves PLOT onto CLAIMED with no rotation.
        AssemblyTransform intoClaim = new AssemblyTransform(PLOT, CLAIMED, 0, Rotation.NONE, level);
        assertTrue(PhysicsDisassemblyProtection.denyCurrentMoveBlocks(level, intoClaim, List.of(PLOT)));
        test.tick(1);
        // Once the tick has passed, the same moveBlocks call is no longer denied.
        assertFalse(PhysicsDisassemblyProtection.denyCurrentMoveBlocks(level, intoClaim, List.of(PLOT)));
    }

    @Test
    void physicsAssemblerStaysOutOfForeignClaims() {
        // An assembler at PLOT placing the ship onto CLAIMED; SimAssemblePacketMixin remembers who used it.
        PhysicsDisassemblyProtection.rememberPhysicsAssemblerPlayer(bob, PLOT);
        // While Bob is remembered as the user, placing the ship onto CLAIMED is denied.
        assertTrue(PhysicsDisassemblyProtection.denyPhysicsAssemblerDisassembly(level, PLOT, ship, CLAIMED, Rotation.NONE));
        PhysicsDisassemblyProtection.rememberPhysicsAssemblerPlayer(alice, PLOT);
        // With Alice remembered instead, the same placement is allowed.
        assertFalse(PhysicsDisassemblyProtection.denyPhysicsAssemblerDisassembly(level, PLOT, ship, CLAIMED, Rotation.NONE));
        // The test expects the check above to have used up Alice's entry, so with nobody
        // remembered the claim under CLAIMED denies the placement.
        assertTrue(PhysicsDisassemblyProtection.denyPhysicsAssemblerDisassembly(level, PLOT, ship, CLAIMED, Rotation.NONE),
                "nobody remembered: any claim stops it");

        // This assembler stands one block east of the anchor, inside the claim.
        BlockPos assembler = ANCHOR.offset(1, 0, 0);
        level.setBlock(assembler, SimBlocks.PHYSICS_ASSEMBLER.defaultBlockState(), 3);
        RightClickBlock onAssembler = click(bob, assembler);
        assertTrue(onAssembler.isCanceled());
        assertEquals(InteractionResult.FAIL, onAssembler.getCancellationResult());
        // The refusal is also recorded as the assembler block entity's last failure.
        assertEquals("This chunk is protected by an active Claim Anchor.",
                ((PhysicsAssemblerBlockEntity) level.getBlockEntity(assembler)).getLastFailure().getMessage());
    }

    @Test
    void physicsAssemblyFromOutsideCannotTakeBlocksOutOfAForeignClaim() {
        // Bob's AssemblePacket at an assembler just outside Red's claim; its structure reaches one block into it.
        BlockPos assembler = new BlockPos(1040, 64, 1005), claimed = assembler.offset(-1, 0, 0);
        level.setBlock(assembler, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(claimed, Blocks.STONE.defaultBlockState(), 3);
        // Configuring the assembler itself is allowed because it stands outside the claim.
        assertFalse(CreateAssemblyProtection.denyProtectedCreateConfiguration(bob, assembler), "SimAssemblePacketMixin head");
        // The finally block ends the assembly even if the move throws.
        CreateAssemblyProtection.beginPhysicsAssembly(bob);
        try { // assembleBlocks moves the blocks into a plot; SableMoveBlocksProtectionMixin guards moveBlocks.
            List<BlockPos> blocks = List.of(assembler, claimed);
            // The blocks would go into the plot, eight blocks south of PLOT.
            AssemblyTransform intoPlot = new AssemblyTransform(assembler, PLOT.offset(0, 0, 8), 0, Rotation.NONE, level);
            // As the mixin does, the blocks are moved only when the move is not denied.
            if (!PhysicsDisassemblyProtection.denyCurrentMoveBlocks(level, intoPlot, blocks)) {
                SubLevelAssemblyHelper.moveBlocks(level, intoPlot, blocks);
            }
        } finally {
            CreateAssemblyProtection.endPhysicsAssembly();
        }
        // The claimed stone is still in place, so the move into the plot was refused as a whole.
        assertEquals(Blocks.STONE.defaultBlockState(), test.state(claimed));
    }

    @Test
    void autoGlueCannotReachIntoAForeignClaim() {
        // CreatePropulsionAutoGlueMixin spawns or removes glue only where its whole box may be modified.
        AllEntityTypes.register();
        // This box ends at x 960, so it covers the columns 950 to 959 and only touches the claim.
        SuperGlueEntity upToClaim = new SuperGlueEntity(level, new AABB(950, 64, 1000, 960, 66, 1002));
        // Ending at 960.5 puts this box half a block into column 960, which is inside the claim.
        SuperGlueEntity intoClaim = new SuperGlueEntity(level, new AABB(950, 64, 1000, 960.5, 66, 1002));
        assertTrue(ClaimProtection.isProtectedGlueEntity(intoClaim));
        assertTrue(ClaimProtection.canPlayerModifyRegion(level, upToClaim.getBoundingBox(), bob));
        assertFalse(ClaimProtection.canPlayerModifyRegion(level, intoClaim.getBoundingBox(), bob));
        // Alice is in Red, so she may modify the box that reaches into the claim.
        assertTrue(ClaimProtection.canPlayerModifyRegion(level, intoClaim.getBoundingBox(), alice));
    }

    private static Pose3d pose(BlockPos world) {
        // The plot position PLOT is placed at the given world position with no rotation.
        return new Pose3d(new Vector3d(world.getX(), world.getY(), world.getZ()), new Quaterniond(),
                new Vector3d(PLOT.getX(), PLOT.getY(), PLOT.getZ()));
    }

    private static RightClickBlock click(ServerPlayer player, BlockPos pos) {
        // Only the event is posted, and the block is never used, so the caller can read the
        // cancellation and its result.
        return NeoForge.EVENT_BUS.post(new RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    private static String lastMessage(ServerPlayer player) {
        // This expects at least one message, since an empty list would make the index -1 throw.
        return player.getMessages().get(player.getMessages().size() - 1).getString();
    }
}
