/*
 * Decides whether Create machines and players may change blocks inside a claim by comparing a team
 * name stored with a block against the team on the claim anchor found by ClaimProtection at the
 * target position. A team can live in a block entity's persistent data, in its custom data
 * component, or in the per-level ValidatedBlockData map keyed by position. When a player places a
 * block from a stack that carries a team, the team is copied into both the saved map and the new
 * block entity, so later checks can find it either way. Positions with no active protector pass
 * every check, as does a null level.
 */
package me.garsato.eggfrysclaimblock.protection;

import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.blockentity.ValidatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class CreateClaimValidation {
    /**
     * Matched against the full "namespace:path" string of a block entity type's registry key.
     */
    private static final String SCHEMATICANNON_BE_ID = "create:schematicannon";

    private CreateClaimValidation() {}

    public static void registerCreateMovementChecks() {
        CreateAssemblyProtection.registerMovementChecks();
    }

    public static boolean isInAssembledPhysicsObject(Level level, BlockPos pos) {
        return CreateAssemblyProtection.isInAssembledPhysicsObject(level, pos);
    }

    /**
     * FakePlayer is the NeoForge player used for automated actions, so machines acting through one
     * are not treated as real players.
     */
    public static boolean isRealPlayer(Entity entity) {
        return entity instanceof Player && !(entity instanceof FakePlayer);
    }

    /**
     * Allows the change when no active protector covers the target, or when the source block
     * entity carries the anchor's book team. For example, a target inside a claim whose book team
     * is "red" passes only if the source's stored team equals "red".
     */
    public static boolean canSourceModifyAt(Level level, BlockPos targetPos, BlockEntity sourceBE) {
        if (level == null) {
            return true;
        }
        // A missing target falls back to the source's own position; with neither a target nor a
        // source there is nothing to check, so the change is denied.
        if (targetPos == null && sourceBE != null) {
            targetPos = sourceBE.getBlockPos();
        }
        if (targetPos == null) {
            return false;
        }

        ClaimAnchorBlockEntity anchorBE = ClaimProtection.getActiveProtectorAt(level, targetPos);
        return anchorBE == null || hasValidatedTeam(sourceBE, anchorBE.getBookTeamName());
    }

    /**
     * A null target is denied and a target outside any claim is allowed; inside a claim, a null
     * entity is denied.
     */
    public static boolean canEntityPlaceAt(Level level, BlockPos targetPos, Entity entity) {
        if (level == null) {
            return true;
        }
        if (targetPos == null) {
            return false;
        }

        ClaimAnchorBlockEntity anchorBE = ClaimProtection.getActiveProtectorAt(level, targetPos);
        if (anchorBE == null) {
            return true;
        }

        // Inside a claim, placement is only allowed when a deployer validated for the claim's team is nearby
        return entity != null && hasNearbyValidatedDeployer(level, entity.blockPosition(), anchorBE.getBookTeamName());
    }

    /**
     * Only players are handled, and the main hand is tried before the off hand, so a matching
     * main-hand stack wins.
     */
    public static void copyValidatedTeamFromPlacingStack(Level level, BlockPos pos, BlockState placedState, Entity entity) {
        if (!(entity instanceof Player player)) {
            return;
        }

        String validatedTeam = null;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            // A stack counts only if it is a block item for the exact block just placed and its
            // custom data names a team.
            if (!(stack.getItem() instanceof BlockItem blockItem)
                || blockItem.getBlock() != placedState.getBlock()
                || getValidatedTeam(stack) == null) {
                continue;
            }
            validatedTeam = getValidatedTeam(stack);
            break;
        }

        if (validatedTeam == null) {
            return;
        }

        // The team goes into the saved map first, so blocks without a block entity still keep it.
        // The map is null on a client level.
        ValidatedBlockData validatedBlockData = ValidatedBlockData.get(level);
        if (validatedBlockData != null) {
            validatedBlockData.setTeam(pos, validatedTeam);
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return;
        }
        setValidatedTeam(blockEntity, validatedTeam);
    }

    /**
     * A blank or null team never matches. Since a missing tag reads as "", a block with no team
     * stored cannot match any real team. Persistent data is checked before the custom data
     * component.
     */
    public static boolean hasValidatedTeam(BlockEntity blockEntity, String teamName) {
        if (blockEntity == null || teamName == null || teamName.isBlank()) {
            return false;
        }

        String persistentTeam = blockEntity.getPersistentData().getString(ValidatorBlockEntity.VALIDATED_TEAM_TAG);
        if (teamName.equals(persistentTeam)) {
            return true;
        }

        CustomData customData = blockEntity.components().get(DataComponents.CUSTOM_DATA);
        return customData != null && teamName.equals(customData.copyTag().getString(ValidatorBlockEntity.VALIDATED_TEAM_TAG));
    }

    public static boolean hasValidatedTeamAt(Level level, BlockPos pos, String teamName) {
        if (teamName == null || teamName.isBlank()) {
            return false;
        }

        // The block entity is checked first, and the saved map is the fallback for blocks that
        // keep their team only by position.
        if (hasValidatedTeam(level.getBlockEntity(pos), teamName)) {
            return true;
        }

        ValidatedBlockData validatedBlockData = ValidatedBlockData.get(level);
        return validatedBlockData != null && teamName.equals(validatedBlockData.getTeam(pos));
    }

    public static void removeValidatedTeamAt(Level level, BlockPos pos) {
        ValidatedBlockData validatedBlockData = ValidatedBlockData.get(level);
        if (validatedBlockData != null) {
            validatedBlockData.remove(pos);
        }
    }

    /**
     * Writes only to persistent data, not the component. setChanged marks the block entity so the
     * new tag is saved with the chunk.
     */
    public static void setValidatedTeam(BlockEntity blockEntity, String teamName) {
        if (blockEntity == null || teamName == null || teamName.isBlank()) {
            return;
        }

        blockEntity.getPersistentData().putString(ValidatorBlockEntity.VALIDATED_TEAM_TAG, teamName);
        blockEntity.setChanged();
    }

    /**
     * Returns null instead of a blank string, so callers need only a null test to know whether the
     * stack names a team.
     */
    private static String getValidatedTeam(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        CompoundTag tag = customData.copyTag();
        String teamName = tag.getString(ValidatorBlockEntity.VALIDATED_TEAM_TAG);
        return teamName.isBlank() ? null : teamName;
    }

    /**
     * Scans a 5x5x5 cube of 125 positions centred on the source, covering offsets -2 to 2 on each
     * axis inclusive. An entity at (10, 64, 10) finds deployers from (8, 62, 8) to (12, 66, 12).
     */
    private static boolean hasNearbyValidatedDeployer(Level level, BlockPos sourcePos, String teamName) {
        for (BlockPos pos : BlockPos.betweenClosed(sourcePos.offset(-2, -2, -2), sourcePos.offset(2, 2, 2))) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (isDeployerBlockEntity(blockEntity) && hasValidatedTeam(blockEntity, teamName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSchematicannon(BlockEntity blockEntity) {
        return isBlockEntity(blockEntity, SCHEMATICANNON_BE_ID);
    }

    /**
     * Any namespace matches, as long as the key's path ends with "deployer", such as
     * "create:deployer".
     */
    private static boolean isDeployerBlockEntity(BlockEntity blockEntity) {
        ResourceLocation key = getBlockEntityTypeKey(blockEntity);
        return key != null && key.getPath().endsWith("deployer");
    }

    private static boolean isBlockEntity(BlockEntity blockEntity, String id) {
        ResourceLocation key = getBlockEntityTypeKey(blockEntity);
        return key != null && id.equals(key.toString());
    }

    /**
     * A null block entity gives a null key, and callers treat a null key as no match.
     */
    private static ResourceLocation getBlockEntityTypeKey(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return null;
        }
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
    }
}
