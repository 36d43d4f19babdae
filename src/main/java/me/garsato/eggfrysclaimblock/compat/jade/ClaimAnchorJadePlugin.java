/*
 * Feeds Jade tooltips for claim anchors and validator blocks. On the server, each provider's
 * appendServerData writes values into the CompoundTag that Jade sends along for the block being
 * looked at. On the client, appendTooltip reads those values back by the same string keys. Each
 * provider enum is registered twice: once as a server data provider bound to a block entity class,
 * and once as a client component bound to a block class. Both halves share the uid
 * ResourceLocations, which also serve as the per-line config toggles. The time provider falls back
 * to the client's own block entity when the server sent no value, while the team provider shows
 * nothing unless the server flagged the block.
 */
package me.garsato.eggfrysclaimblock.compat.jade;

import me.garsato.eggfrysclaimblock.Config;
import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;
import me.garsato.eggfrysclaimblock.protection.ValidatorBlockTeamData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin
public class ClaimAnchorJadePlugin implements IWailaPlugin {
    /**
     * Uid and config key for the remaining-time line; getUid returns it and appendTooltip checks
     * config.get with it, so all uses must stay the same object.
     */
    private static final ResourceLocation TIME_REMAINING = ResourceLocation.fromNamespaceAndPath(eggfrysClaimBlock.MODID, "claim_anchor_time_remaining");
    private static final ResourceLocation VALIDATOR_TEAM = ResourceLocation.fromNamespaceAndPath(eggfrysClaimBlock.MODID, "validator_block_team");

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(ClaimAnchorTimeProvider.INSTANCE, ClaimAnchorBlockEntity.class);
        // Bound to every block entity because any block type may be configured as a validator.
        // appendServerData filters with Config.isValidatorBlockAllowed.
        registration.registerBlockDataProvider(ValidatorBlockTeamProvider.INSTANCE, BlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // The client component is bound to the block class while the data provider above is bound
        // to the block entity class, so both must match for the line to appear.
        registration.registerBlockComponent(ClaimAnchorTimeProvider.INSTANCE, ClaimAnchorBlock.class);
        registration.registerBlockComponent(ValidatorBlockTeamProvider.INSTANCE, Block.class);
    }

    /**
     * The single INSTANCE acts as both server data provider and client component, so the key
     * written in appendServerData is exactly the one appendTooltip reads.
     */
    private enum ClaimAnchorTimeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        private static final String TOTAL_TIME_REMAINING = "TotalTimeRemaining";

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            ClaimAnchorBlockEntity anchorBE = getAnchor(accessor);
            if (anchorBE != null) {
                data.putInt(TOTAL_TIME_REMAINING, anchorBE.getTotalProtectionTicksRemaining());
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!config.get(ClaimAnchorJadePlugin.TIME_REMAINING)) {
                return;
            }
            // A server value wins when present; otherwise the client's own block entity is read,
            // which may differ from the server's count, and with no anchor at all the result is 0,
            // shown as "0m 00s".
            int ticks = accessor.getServerData().contains(TOTAL_TIME_REMAINING)
                    ? accessor.getServerData().getInt(TOTAL_TIME_REMAINING)
                    : getClientFallbackTicks(accessor);
            tooltip.add(Component.literal("Time Remaining: " + formatTicks(ticks)));
        }

        @Override
        public ResourceLocation getUid() {
            return ClaimAnchorJadePlugin.TIME_REMAINING;
        }

        /**
         * Example: 75000 ticks is 3750 s, giving "1h 02m 30s"; 1300 ticks is 65 s, giving "1m
         * 05s". Leftover ticks under 20 are dropped, and negative inputs are clamped to zero after
         * the division.
         */
        private static String formatTicks(int ticks) {
            int totalSeconds = Math.max(0, ticks / 20);
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds % 3600) / 60;
            int seconds = totalSeconds % 60;

            if (hours > 0) {
                return "%dh %02dm %02ds".formatted(hours, minutes, seconds);
            }

            return "%dm %02ds".formatted(minutes, seconds);
        }

        private static int getClientFallbackTicks(BlockAccessor accessor) {
            ClaimAnchorBlockEntity anchorBE = getAnchor(accessor);
            return anchorBE != null ? anchorBE.getTotalProtectionTicksRemaining() : 0;
        }

        /**
         * Prefers the accessor's block entity, then looks the position up in the level; returns
         * null when neither is an anchor, and both callers treat null as no data.
         */
        private static ClaimAnchorBlockEntity getAnchor(BlockAccessor accessor) {
            if (accessor.getBlockEntity() instanceof ClaimAnchorBlockEntity anchorBE) {
                return anchorBE;
            }

            if (accessor.getLevel().getBlockEntity(accessor.getPosition()) instanceof ClaimAnchorBlockEntity levelAnchorBE) {
                return levelAnchorBE;
            }

            return null;
        }
    }

    /**
     * Works for any block that Config accepts as a validator, so the team comes from
     * ValidatorBlockTeamData by position rather than from a block entity.
     */
    private enum ValidatorBlockTeamProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        private static final String IS_VALIDATOR_BLOCK = "IsValidatorBlock";
        private static final String TEAM_NAME = "ValidatorTeamName";

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // Returning before writing anything leaves IS_VALIDATOR_BLOCK absent, which getBoolean
            // on the client reads as false, hiding the line.
            if (!Config.isValidatorBlockAllowed(accessor.getBlockState().getBlock())) {
                return;
            }

            data.putBoolean(IS_VALIDATOR_BLOCK, true);
            String teamName = ValidatorBlockTeamData.getTeam(accessor.getLevel(), accessor.getPosition());
            // A null or blank team leaves TEAM_NAME unset, so the client shows "Unassigned" for
            // it.
            if (teamName != null && !teamName.isBlank()) {
                data.putString(TEAM_NAME, teamName);
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!config.get(ClaimAnchorJadePlugin.VALIDATOR_TEAM) || !accessor.getServerData().getBoolean(IS_VALIDATOR_BLOCK)) {
                return;
            }

            String teamName = accessor.getServerData().contains(TEAM_NAME)
                    ? accessor.getServerData().getString(TEAM_NAME)
                    : "Unassigned";
            tooltip.add(Component.literal("Team: " + teamName));
        }

        @Override
        public ResourceLocation getUid() {
            return ClaimAnchorJadePlugin.VALIDATOR_TEAM;
        }
    }
}
