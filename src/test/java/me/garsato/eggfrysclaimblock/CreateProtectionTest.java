/*
 * Tests how claim protection reaches Create machines, contraptions and Sable sub-levels. Mixins
 * are not applied, so each private helper makes the call a mixin would make. The tests assert on
 * the protection methods' answers and side effects: the stall flag, cancelled events and chat
 * messages. Every test starts with an active Red anchor at ANCHOR and Alice in Red, and Bob in the
 * wild with no faction. The begin and end calls in the helpers are paired in try/finally so that
 * an assembly or action is always closed even when a check throws.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.kinetics.deployer.DeployerFakePlayer;
import com.simibubi.create.foundation.networking.BlockEntityConfigurationPacket;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.faction.FactionRole;
import me.garsato.eggfrysclaimblock.protection.AssembledStructureInteractionValidation;
import me.garsato.eggfrysclaimblock.protection.CreateAssemblyProtection;
import me.garsato.eggfrysclaimblock.protection.ValidatorBlockActionValidation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16. Mixins are not applied: the helpers below make the calls each mixin makes. */
class CreateProtectionTest {
    /**
     * CLAIMED is five blocks off the anchor on both axes, so it is still in chunk 62. WILD is 400
     * blocks east, in chunk 87, far outside the claim.
     */
    static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000), CLAIMED = new BlockPos(1005, 64, 1005);
    static final BlockPos WILD = new BlockPos(1400, 64, 1000);

    @TempDir
    Path runFolder;
    TestServer test;
    ServerLevel level;
    ServerPlayer alice, bob;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
        level = test.level;
        alice = test.join("Alice", ANCHOR.offset(3, 0, 0));
        bob = test.join("Bob", WILD);
        test.faction("Red", alice, FactionRole.MEMBER);
        test.activeAnchor(ANCHOR, "Red", 4);
        // Create's entity types are registered before any test creates a contraption entity.
        AllEntityTypes.register();
    }

    @Test
    void claimAnchorsCannotRideOrBePlacedOnContraptions() {
        Contraption contraption = new Contraption();
        // The anchor's state is refused as a contraption block, while stone in the wild is
        // allowed.
        assertFalse(contraption.movementAllowed(ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), level, ANCHOR));
        assertTrue(contraption.movementAllowed(Blocks.STONE.defaultBlockState(), level, WILD));

        // ContraptionClaimAnchorPlacementMixin, head of handlePlayerInteraction.
        ControlledContraptionEntity entity = ControlledContraptionEntity.create(level, contraption);
        InteractionHand hand = InteractionHand.MAIN_HAND;
        bob.setItemInHand(hand, new ItemStack(Items.STONE));
        // Holding stone passes. Holding a Claim Anchor is refused, and the player is told why.
        assertFalse(CreateAssemblyProtection.denyClaimAnchorOnContraption(entity, bob, hand));
        bob.setItemInHand(hand, new ItemStack(ModBlocks.CLAIM_ANCHOR.get()));
        assertTrue(CreateAssemblyProtection.denyClaimAnchorOnContraption(entity, bob, hand));
        assertEquals("Claim Anchors cannot be placed on assembled contraptions.", lastMessage(bob));
    }

    @Test
    void createMachinesActInAClaimOnlyFromASameTeamClaim() {
        // Carol's Blue anchor at x 1200 (chunk 75) gives a second claim, which is foreign to Red.
        test.faction("Blue", test.join("Carol", WILD), FactionRole.MEMBER);
        BlockPos blue = new BlockPos(1200, 64, 1000);
        test.activeAnchor(blue, "Blue", 4);

        assertFalse(sourceMay(machine(AllBlocks.MECHANICAL_DRILL, WILD), CLAIMED));
        // A drill inside Blue's claim may not act in Red's claim, while one beside Red's anchor
        // may: machines need a claim of the same team.
        assertFalse(sourceMay(machine(AllBlocks.MECHANICAL_DRILL, blue.offset(1, 0, 0)), CLAIMED));
        assertTrue(sourceMay(machine(AllBlocks.MECHANICAL_DRILL, ANCHOR.offset(1, 0, 0)), CLAIMED));
        assertFalse(sourceMay(machine(AllBlocks.SCHEMATICANNON, WILD.offset(0, 0, 1)), CLAIMED));
        assertTrue(sourceMay(machine(AllBlocks.SCHEMATICANNON, ANCHOR.offset(0, 0, 1)), CLAIMED));
        assertFalse(pistonMoves(machine(AllBlocks.MECHANICAL_PISTON, WILD.offset(0, 0, -1)), CLAIMED));
        assertTrue(pistonMoves(machine(AllBlocks.MECHANICAL_PISTON, ANCHOR.offset(0, 0, -1)), CLAIMED));
        // With no piston assembly begun, this check lets the move through.
        assertTrue(ValidatorBlockActionValidation.canCurrentCreatePistonMove(level, CLAIMED), "no piston assembling");
    }

    @Test
    void movingDrillsAndDeployersNeedAMembersAssembly() {
        // Two refused actors: one with no recorded assembler, and one assembled by Bob, who is not
        // in Red. Each must stall the drill and stop the deployer before it clicks.
        for (MovementContext refused : List.of(bearingActor(null, WILD), bearingActor(bob, WILD.offset(1, 0, 0)))) {
            assertFalse(drillBreaks(refused, CLAIMED));
            assertTrue(refused.stall);
            assertNull(deploy(refused, CLAIMED));
        }
        // Alice assembled in the wild yet her drill may break in Red's claim. For moving actors
        // the assembler's team counts, not where the bearing is.
        assertTrue(drillBreaks(bearingActor(alice, WILD.offset(-1, 0, 0)), CLAIMED));

        // A sub-level with a drill, assembled by Alice (SimAssemblePacketMixin around SableAssemblyOwnerMixin).
        BlockPos inPlot = new BlockPos(80008, 70, 80008);
        // The plot holds the chunk of inPlot, where the drill is placed. The ship's pose puts it
        // at 1300, 70, 1300, with the plot position as its last vector.
        LevelPlot plot = new LevelPlot(level);
        plot.addChunk(new ChunkPos(inPlot));
        level.setBlock(inPlot, AllBlocks.MECHANICAL_DRILL.defaultBlockState(), 3);
        ServerSubLevel ship = new ServerSubLevel(level, UUID.randomUUID(), plot,
                new Pose3d(new Vector3d(1300, 70, 1300), new Quaterniond(), new Vector3d(80008, 70, 80008)));
        // The sub-level is added to a shared helper, so the finally below removes it even if a
        // check fails.
        Sable.HELPER.addSubLevel(ship);
        try {
            // Alice is set as the assembler before the ship is remembered, and the assembly is
            // ended right after, as the wrapping mixin would do.
            CreateAssemblyProtection.beginPhysicsAssembly(alice);
            AssembledStructureInteractionValidation.rememberCurrentPhysicsAssembly(ship);
            CreateAssemblyProtection.endPhysicsAssembly();
            // The actor's position, not its local BlockPos.ZERO, is set inside the plot.
            MovementContext onShip = new MovementContext(level, BlockPos.ZERO, new Contraption());
            onShip.position = Vec3.atCenterOf(inPlot);
            ControlledContraptionEntity.create(level, onShip.contraption);
            assertTrue(drillBreaks(onShip, CLAIMED));
            assertFalse(deploy(onShip, CLAIMED).isCanceled());
            assertTrue(sourceMay(level.getBlockEntity(inPlot), CLAIMED), "the ship's own drill");
            // A deployer fake player clicking outside any moving actor action has its event
            // cancelled.
            assertTrue(click(new DeployerFakePlayer(level), CLAIMED).isCanceled(), "fake player, no actor running");
        } finally {
            Sable.HELPER.removeSubLevel(ship);
        }
    }

    @Test
    void createConfigurationPacketsAreRefusedInForeignClaims() {
        level.setBlock(CLAIMED, AllBlocks.DEPLOYER.defaultBlockState(), 3);
        List<ServerPlayer> applied = new ArrayList<>();
        BlockEntityConfigurationPacket packet = new BlockEntityConfigurationPacket(CLAIMED) {
            @Override
            protected void applySettings(ServerPlayer player, BlockEntity blockEntity) {
                applied.add(player);
            }
        };
        // Bob is tried first, then Alice; only players the check lets through reach handle.
        for (ServerPlayer player : List.of(bob, alice)) { // CreateBlockEntityConfigurationPacketMixin
            if (!CreateAssemblyProtection.denyProtectedCreateConfiguration(player, CLAIMED)) {
                packet.handle(player);
            }
        }
        // Only Alice's settings were applied. Bob was refused and told why in chat.
        assertEquals(List.of(alice), applied);
        assertEquals("This Create control is protected by an active Claim Anchor.", lastMessage(bob));
    }

    /**
     * Returns the block entity that setBlock created for the machine's default state.
     */
    private BlockEntity machine(Block block, BlockPos pos) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        return level.getBlockEntity(pos);
    }

    /** CreateBlockBreakingMixin (canBreak) and SchematicannonBlockEntityMixin (shouldPlace). */
    private static boolean sourceMay(BlockEntity source, BlockPos target) {
        // The source's own level and position are passed along with the target.
        return ValidatorBlockActionValidation.canSourceModifyAt(source.getLevel(), source.getBlockPos(), source, target);
    }

    /** CreateMechanicalPistonAssemblyMixin around assemble, CreateContraptionPistonValidationMixin on movementAllowed. */
    private static boolean pistonMoves(BlockEntity piston, BlockPos pos) {
        ValidatorBlockActionValidation.beginCreatePistonAssembly(piston);
        try {
            // Both the claim check and the contraption's own movement check must allow the move.
            // The first to refuse short-circuits the second.
            return ValidatorBlockActionValidation.canCurrentCreatePistonMove(piston.getLevel(), pos)
                    && new Contraption().movementAllowed(piston.getLevel().getBlockState(pos), piston.getLevel(), pos);
        } finally {
            ValidatorBlockActionValidation.endCreatePistonAssembly();
        }
    }

    /** An actor of a contraption assembled at a bearing, recorded as the two bearing mixins do. */
    private MovementContext bearingActor(ServerPlayer assembler, BlockPos bearing) {
        // The assembler is recorded at the bearing first, then applied to a new contraption
        // entity, which is the order the two bearing mixins keep.
        AssembledStructureInteractionValidation.rememberCreateAssembler(level, bearing, assembler);
        Contraption contraption = new Contraption();
        AssembledStructureInteractionValidation.applyCreateAssembler(level, bearing, ControlledContraptionEntity.create(level, contraption));
        return new MovementContext(level, BlockPos.ZERO, contraption);
    }

    /** CreateMovingBlockBreakerValidationMixin, head of destroyBlock: true when the drill goes on. */
    private static boolean drillBreaks(MovementContext context, BlockPos pos) {
        boolean allowed = AssembledStructureInteractionValidation.canMovingActorModifyAt(context, pos);
        // The OR keeps any stall that was already set; a refusal never clears it.
        context.stall |= !allowed;
        return allowed;
    }

    /** CreateMovingDeployerValidationMixin around activate, whose fake player clicks pos; null when stopped. */
    private RightClickBlock deploy(MovementContext context, BlockPos pos) {
        // A refused actor returns null without posting any click event.
        if (!AssembledStructureInteractionValidation.canMovingActorModifyAt(context, pos)) {
            return null;
        }
        // The moving actor action is open only while the fake player clicks, and is always ended
        // afterwards.
        AssembledStructureInteractionValidation.beginMovingActorAction(context);
        try {
            return click(new DeployerFakePlayer(level), pos);
        } finally {
            AssembledStructureInteractionValidation.endMovingActorAction();
        }
    }

    private static RightClickBlock click(ServerPlayer player, BlockPos pos) {
        // The event is returned after posting so callers can check isCanceled. The hit is at the
        // block's centre on its top face.
        return NeoForge.EVENT_BUS.post(new RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    private static String lastMessage(ServerPlayer player) {
        // Reads the newest chat message; it throws if the player has none.
        return player.getMessages().get(player.getMessages().size() - 1).getString();
    }
}
