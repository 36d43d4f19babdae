/*
 * Registers the mod's blocks, items, creative tab entries, block entities, menus, config and
 * anchor item capability, then enforces claim protection through game events for breaking,
 * placing, right-clicking, piston moves and explosions. Actors that are not real players go
 * through ValidatorBlockActionValidation and are refused without a message. Real players go
 * through ClaimProtection.canPlayerModifyAt and get a chat notice when refused. A physics tool use
 * is opened by the highest-priority right-click handler and closed at the end of each server tick.
 * Explosion damage is grouped per protecting anchor, which absorbs it and keeps its blocks
 * standing.
 */
package me.garsato.eggfrysclaimblock;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.blockentity.ModBlockEntities;
import me.garsato.eggfrysclaimblock.faction.FactionCommands;
import me.garsato.eggfrysclaimblock.menu.ModMenuTypes;
import me.garsato.eggfrysclaimblock.protection.ClaimAnchorBossBarManager;
import me.garsato.eggfrysclaimblock.protection.ClaimAttackGuard;
import me.garsato.eggfrysclaimblock.protection.ClaimProtection;
import me.garsato.eggfrysclaimblock.protection.CreateClaimValidation;
import me.garsato.eggfrysclaimblock.protection.HitmarkerManager;
import me.garsato.eggfrysclaimblock.protection.PhysicsDisassemblyProtection;
import me.garsato.eggfrysclaimblock.protection.ValidatorBlockActionValidation;
import me.garsato.eggfrysclaimblock.protection.ValidatorBlockTeamData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(eggfrysClaimBlock.MODID)
public class eggfrysClaimBlock {
    public static final String MODID = "eggfrysclaimblock";
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * Plain item with default properties, listed in the functional blocks tab next to the Claim
     * Anchor.
     */
    public static final DeferredItem<Item> SUPPLIES = ITEMS.register(
        "supplies",
        () -> new Item(new Item.Properties())
    );
    
    /**
     * Each deferred register must be attached to the mod bus here, before registry events fire, or
     * its entries are never created.
     */
    public eggfrysClaimBlock(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        modEventBus.addListener(this::registerCapabilities);

        // Registering the instance subscribes its non-static @SubscribeEvent methods; registering
        // HitmarkerManager by class subscribes only its static handlers.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(HitmarkerManager.class);
        
        modEventBus.addListener(this::addCreative);

        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("HELLO FROM COMMON SETUP");
        // Runs once at common setup, after registries are filled.
        CreateClaimValidation.registerCreateMovementChecks();
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face of a claim anchor exposes the same
        // automation inventory, not the anchor's full contents.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.CLAIM_ANCHOR_BE.get(),
                (blockEntity, side) -> blockEntity.getAutomationInventory()
        );
    }
    
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ModBlocks.CLAIM_ANCHOR.get());
            event.accept(SUPPLIES.get());
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        FactionCommands.register(event.getDispatcher());
    }

    /**
     * Post fires after the world has ticked, so boss bars show this tick's state.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            ClaimAnchorBossBarManager.updatePlayer(player);
        }
        // Closes any physics tool use that onPhysicsAssemblerUse opened this tick and did not
        // already close on denial.
        PhysicsDisassemblyProtection.endPhysicsToolUse();
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Drops the player's boss bar tracking so it is not updated after they leave.
            ClaimAnchorBossBarManager.removePlayer(player);
        }
    }

    /**
     * The order matters. Non-player actors get only the entity placement check. Players must pass
     * the claim check. Creative players and non-anchor blocks skip the anchor ownership rule. A
     * survival anchor break also needs canPlayerBreakInSurvival.
     */
    @SubscribeEvent
    public void onClaimAnchorBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }
        if (!ValidatorBlockActionValidation.isRealPlayer(event.getPlayer())) {
            if (!ValidatorBlockActionValidation.canEntityPlaceAt(level, event.getPos(), event.getPlayer())) {
                event.setCanceled(true);
            }
            return;
        }
        if (!ClaimProtection.canPlayerModifyAt(level, event.getPos(), event.getPlayer())) {
            event.setCanceled(true);
            denyProtectedAction(event.getPlayer());
            return;
        }
        // Creative breaks and ordinary blocks end here, after clearing any validator team recorded
        // at the position.
        if (event.getPlayer().isCreative() || !event.getState().is(ModBlocks.CLAIM_ANCHOR.get())) {
            if (Config.isValidatorBlockAllowed(event.getState().getBlock())) {
                ValidatorBlockTeamData.clearTeam(level, event.getPos());
            }
            return;
        }
        // If the position holds no ClaimAnchorBlockEntity, the break goes ahead unchecked.
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof ClaimAnchorBlockEntity anchorBE
                && !anchorBE.canPlayerBreakInSurvival(event.getPlayer())) {
            event.setCanceled(true);
            event.getPlayer().displayClientMessage(Component.literal(
                    "Only owners and officers of " + anchorBE.getBookTeamName() + " can break this active Claim Anchor."
            ), true);
        }
        // Team data is cleared only when the break was not cancelled above, so a refused break
        // keeps its record.
        if (!event.isCanceled() && Config.isValidatorBlockAllowed(event.getState().getBlock())) {
            ValidatorBlockTeamData.clearTeam(level, event.getPos());
        }
    }

    /**
     * Cancels the whole piston action if any block it would pull, push or destroy is refused for
     * the piston's source; one refusal stops everything.
     */
    @SubscribeEvent
    public void onPistonMove(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) {
            return;
        }
        BlockPos pistonPos = event.getPos();
        BlockEntity pistonBE = level.getBlockEntity(pistonPos);
        // A retracting sticky piston's pulled block is checked separately from the structure
        // resolver. Example: a piston at x=0 facing east pulls the block at x=2 (the head sits at
        // x=1) into x=1.
        if (event.getPistonMoveType() == PistonEvent.PistonMoveType.RETRACT
                && event.getState().is(Blocks.STICKY_PISTON)) {
            Direction pistonFacing = event.getDirection();
            BlockPos pulledPos = pistonPos.relative(pistonFacing, 2);
            // Air has nothing to move, so retracting against it is never blocked.
            if (!level.getBlockState(pulledPos).isAir()
                    && !ValidatorBlockActionValidation.canSourceMoveBetween(
                            level, pistonPos, pistonBE, pulledPos, pulledPos.relative(pistonFacing.getOpposite()))) {
                event.setCanceled(true);
                return;
            }
        }
        PistonStructureResolver resolver = event.getStructureHelper();
        // When the structure cannot be resolved the piston does not move, so nothing needs
        // checking.
        if (!resolver.resolve()) {
            return;
        }
        Direction movementDirection = resolver.getPushDirection();
        // Each pushed block is checked from its current position to one step along the push
        // direction.
        for (BlockPos movedPos : resolver.getToPush()) {
            if (!ValidatorBlockActionValidation.canSourceMoveBetween(
                    level, pistonPos, pistonBE, movedPos, movedPos.relative(movementDirection))) {
                event.setCanceled(true);
                return;
            }
        }
        // Blocks the piston would break count as modifications at their own position.
        for (BlockPos destroyedPos : resolver.getToDestroy()) {
            if (!ValidatorBlockActionValidation.canSourceModifyAt(level, pistonPos, pistonBE, destroyedPos)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public void onProtectedBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }
        // Anchor placement rules come before the claim check. The messages go only to players;
        // other placers are refused silently.
        if (event.getPlacedBlock().is(ModBlocks.CLAIM_ANCHOR.get())) {
            if (event.getPos().getY() < ClaimProtection.MIN_CLAIM_Y) {
                event.setCanceled(true);
                if (event.getEntity() instanceof Player player) {
                    // Text is fixed and does not read ClaimProtection.MIN_CLAIM_Y, so it must be
                    // edited if that value changes.
                    player.displayClientMessage(Component.literal("Claim Anchors must be placed at Y 9 or higher."), true);
                }
                return;
            }
            if (ClaimProtection.isInSpawnProtectionArea(level, event.getPos())) {
                event.setCanceled(true);
                if (event.getEntity() instanceof Player player) {
                    player.displayClientMessage(Component.literal("Claim Anchors cannot be placed within 150 blocks of spawn in this dimension."), true);
                }
                return;
            }
            // Spacing is checked against anchors already placed; the message speaks of the chunk.
            if (ClaimProtection.hasClaimAnchorInPlacementRange(level, event.getPos())) {
                event.setCanceled(true);
                if (event.getEntity() instanceof Player player) {
                    player.displayClientMessage(Component.literal("This chunk is too close to an existing Claim Anchor."), true);
                }
                return;
            }
        }
        // Only real players are held to the claim owner rule here; other actors are handled just
        // below.
        if (event.getEntity() instanceof Player player
                && ValidatorBlockActionValidation.isRealPlayer(player)
                && !ClaimProtection.canPlayerModifyAt(level, event.getPos(), player)) {
            event.setCanceled(true);
            denyProtectedAction(player);
            return;
        }
        if (!ValidatorBlockActionValidation.isRealPlayer(event.getEntity())
                && !ValidatorBlockActionValidation.canEntityPlaceAt(level, event.getPos(), event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        // Records the placed block's team only for block types the config allows as validators.
        if (Config.isValidatorBlockAllowed(event.getPlacedBlock().getBlock())) {
            ValidatorBlockTeamData.updateStationaryValidatorBlockTeam(level, event.getPos(), event.getPlacedBlock());
        }
    }

    /**
     * HIGHEST priority lets this run before onProtectedBlockInteract and other listeners. When
     * beginPhysicsToolUse returns false, nothing else happens.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPhysicsAssemblerUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!PhysicsDisassemblyProtection.beginPhysicsToolUse(event)) {
            return;
        }
        // On denial the use is closed at once; otherwise it stays open until onServerTick closes
        // it.
        if (PhysicsDisassemblyProtection.denyProtectedPhysicsToolUse(event)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            PhysicsDisassemblyProtection.endPhysicsToolUse();
        }
    }

    @SubscribeEvent
    public void onProtectedBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        // Non-player actors are refused silently with FAIL and never reach the player claim check.
        if (!ValidatorBlockActionValidation.isRealPlayer(event.getEntity())) {
            if (!ValidatorBlockActionValidation.canEntityPlaceAt(event.getLevel(), event.getPos(), event.getEntity())) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
            }
            return;
        }
        if (ClaimProtection.canPlayerModifyAt(event.getLevel(), event.getPos(), event.getEntity())) {
            return;
        }
        // Resets the denied physics assembler state at the position before cancelling, so a
        // refused click leaves no partial use.
        PhysicsDisassemblyProtection.resetDeniedPhysicsAssemblerInteraction(event.getLevel(), event.getPos());
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        denyProtectedAction(event.getEntity());
    }

    /**
     * Affected non-air blocks are grouped by the active anchor protecting them, each with its
     * damage ticks. Each anchor absorbs its group's sum. Blocks of anchors that absorb and stay
     * active with a valid owner are removed from the blast. Example: an anchor protecting blocks
     * worth 3 and 5 ticks absorbs 8 and, if successful, both blocks survive and 8 is added to the
     * hitmarker total.
     */
    @SubscribeEvent
    public void onClaimExplosionAttack(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide) {
            return;
        }
        // Explosions that do not destroy blocks need no protection.
        if (!isBlockDestructiveExplosion(event.getExplosion())) {
            return;
        }
        Map<ClaimAnchorBlockEntity, List<ProtectedAttack>> attackedBlocksByAnchor = new HashMap<>();
        for (BlockPos pos : event.getAffectedBlocks()) {
            BlockState state = event.getLevel().getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            ClaimAnchorBlockEntity anchorBE = ClaimProtection.getActiveProtectorAt(event.getLevel(), pos);
            // Blocks with no active protector are left in the blast untouched.
            if (anchorBE != null) {
                int damageTicks = ClaimAttackGuard.getAttackDamageTicks(event.getLevel(), pos, state);
                attackedBlocksByAnchor
                        .computeIfAbsent(anchorBE, ignored -> new ArrayList<>())
                        .add(new ProtectedAttack(pos, damageTicks));
            }
        }
        if (attackedBlocksByAnchor.isEmpty()) {
            return;
        }
        Set<BlockPos> stillProtectedBlocks = new HashSet<>();
        int totalDamageTicks = 0;
        BlockPos highestPos = null;
        // The flag stays set only during absorption; the finally block resets it even if absorbing
        // throws.
        HitmarkerManager.setInExplosionProcessing(true);
        try {
            for (Map.Entry<ClaimAnchorBlockEntity, List<ProtectedAttack>> entry : attackedBlocksByAnchor.entrySet()) {
                int damageTicks = entry.getValue().stream().mapToInt(ProtectedAttack::damageTicks).sum();
                // Activity is checked after absorbing, so it reflects the anchor's state once the
                // damage is applied. If either test fails, the anchor's blocks stay in the blast
                // and are destroyed.
                if (entry.getKey().absorbAttackDamage(damageTicks) && entry.getKey().isActiveWithValidOwner()) {
                    totalDamageTicks += damageTicks;
                    for (ProtectedAttack attack : entry.getValue()) {
                        stillProtectedBlocks.add(attack.pos());
                        // The hitmarker goes above the highest protected block; ties keep the
                        // first one found.
                        if (highestPos == null || attack.pos().getY() > highestPos.getY()) {
                            highestPos = attack.pos();
                        }
                    }
                }
            }
        } finally {
            HitmarkerManager.setInExplosionProcessing(false);
        }
        if (totalDamageTicks > 0 && highestPos != null) {
            HitmarkerManager.spawnHitmarker((ServerLevel) event.getLevel(), highestPos, totalDamageTicks);
        }
        // Editing the event's list in place is what keeps protected blocks from being destroyed.
        event.getAffectedBlocks().removeIf(stillProtectedBlocks::contains);
    }

    private void denyProtectedAction(Player player) {
        player.displayClientMessage(Component.literal("This chunk is protected by an active Claim Anchor."), true);
    }

    private boolean isBlockDestructiveExplosion(Explosion explosion) {
        // KEEP and TRIGGER_BLOCK leave blocks in place, so only these two modes count as
        // destructive.
        return explosion.getBlockInteraction() == Explosion.BlockInteraction.DESTROY
                || explosion.getBlockInteraction() == Explosion.BlockInteraction.DESTROY_WITH_DECAY;
    }

    /**
     * Pairs a protected block with the damage ticks it adds to its anchor's absorbed total.
     */
    private record ProtectedAttack(BlockPos pos, int damageTicks) {
    }
}
