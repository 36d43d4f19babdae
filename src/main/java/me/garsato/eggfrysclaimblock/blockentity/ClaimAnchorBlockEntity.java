/*
 * Runs a fuel-powered land claim: a written book in slot 0 names the owning team, fuel items in
 * slots 1–9 burn down a tick timer, and while both hold the block is marked ACTIVE and validator
 * blocks around it are tagged with that team. Each server tick drains burn time by the world
 * clock's elapsed ticks, lights the next fuel item when time runs out, periodically rescans the
 * claim for non-natural blocks, and then reconciles the block state and validator tags. The scan
 * count sets how long each fuel item lasts, so heavier building shortens protection. Attacks drain
 * the same timer through absorbAttackDamage, and state reaches clients by block updates and a
 * five-value ContainerData.
 */
package me.garsato.eggfrysclaimblock.blockentity;

import java.util.Objects;
import java.util.UUID;

import me.garsato.eggfrysclaimblock.Config;
import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.faction.FactionClaimAccess;
import me.garsato.eggfrysclaimblock.protection.ClaimProtection;
import me.garsato.eggfrysclaimblock.protection.ValidatorBlockTeamData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class ClaimAnchorBlockEntity extends BlockEntity {
    /**
     * Rescan period in ticks (10 minutes at 20 ticks per second); also the modulus for each
     * anchor's first-scan offset.
     */
    public static final int SCAN_INTERVAL_TICKS = 12000;

    /**
     * Slot 0 holds the team book and slots 1–9 hold fuel; every change marks the entity dirty,
     * refreshes comparators and pushes a client update at once, unlike the throttled sync in tick.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(10) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            updateComparatorOutput();
            syncToClient();
        }
    };

    private UUID ownerUUID = null;
    private int burnTimeRemaining = 0;
    /**
     * Initialised from the current config; at this point lastScannedNonNaturalBlocks is still 0,
     * so this is A minutes in ticks.
     */
    private int currentFuelBurnTotalTicks = getTicksPerFuel();
    private int lastScannedNonNaturalBlocks = 0;
    /**
     * -1 means no countdown is scheduled; tick replaces it with the position-based delay once the
     * anchor is active.
     */
    private int scanTicksRemaining = -1;
    /**
     * Counts only ticks on which state changed, so tick sends a client update on every twentieth
     * such tick.
     */
    private int clientSyncTicks = 0;
    private int attackGlowTicks = 0;
    /**
     * Client-side copy of the valid-book flag, filled through ContainerData index 4, because
     * hasValidTeamBook always answers false on the client.
     */
    private int validTeamBookData = 0;
    /**
     * World game time at which burn time was last charged; -1 means not yet recorded, so the first
     * reading only sets it.
     */
    private long lastProtectionGameTime = -1L;
    /**
     * Team last written to validator blocks; not saved, so after a reload it starts null and the
     * first active tick rewrites the tags.
     */
    private String lastAppliedValidatorTeam = null;

    /**
     * Hopper-facing view of the inventory that accepts only the configured fuel item into slots
     * 1–9 and never lets anything be extracted, so automation cannot pull out the book or fuel.
     */
    private final IItemHandler automationInventory = new IItemHandler() {
        @Override
        public int getSlots() {
            return inventory.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return inventory.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!isAutomationInputSlot(slot) || !stack.is(Config.getFuelItem())) {
                return stack;
            }
            return inventory.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return inventory.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isAutomationInputSlot(slot) && stack.is(Config.getFuelItem());
        }
    };

    /**
     * Values synced to an open menu: 0 current burn left, 1 ticks for the burning item, 2 last
     * scan count, 3 ticks per fuel (read-only, set ignores it), 4 valid-book flag.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> burnTimeRemaining;
                case 1 -> currentFuelBurnTotalTicks;
                case 2 -> lastScannedNonNaturalBlocks;
                case 3 -> getTicksPerFuel();
                // The server computes the flag live, while the client returns the synced value.
                case 4 -> level != null && level.isClientSide ? validTeamBookData : hasValidTeamBook() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> burnTimeRemaining = value;
                case 1 -> currentFuelBurnTotalTicks = value;
                case 2 -> lastScannedNonNaturalBlocks = value;
                case 4 -> validTeamBookData = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public ClaimAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CLAIM_ANCHOR_BE.get(), pos, state);
    }

    /**
     * Order matters: charge elapsed time first, then light fresh fuel, then run the scan
     * countdown, and only then reconcile the block state and validator tags so they reflect this
     * tick's burn state.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        // Decremented on both sides so a client's synced glow fades without further packets.
        if (attackGlowTicks > 0) {
            attackGlowTicks--;
        }
        if (level.isClientSide) return;

        // Returns true whenever an active anchor is charged, so an active anchor reports a change
        // on every tick.
        boolean changed = updateProtectionTimeFromWorldClock(level);

        if (burnTimeRemaining <= 0 && hasFuel()) {
            // Burn time is zero here, so the anchor is inactive and the claim is always rescanned
            // before lighting fuel, making the new item's duration match the current build.
            if (!isActive()) lastScannedNonNaturalBlocks = countNonNaturalBlocks(level, pos);
            consumeFuel();
            currentFuelBurnTotalTicks = getTicksPerFuel();
            burnTimeRemaining = currentFuelBurnTotalTicks;
            updateLastProtectionGameTime(level);
            changed = true;
        }

        // Until the team has been applied, the scan countdown keeps restarting from the position
        // offset; syncProtectionState later in this tick sets the team and ends this.
        if (lastAppliedValidatorTeam == null && isActiveWithValidOwner()) {
            scanTicksRemaining = getInitialScanDelay(pos);
        }

        if (isActive()) {
            if (scanTicksRemaining < 0) {
                scanTicksRemaining = getInitialScanDelay(pos);
            }
            if (scanTicksRemaining <= 0) {
                lastScannedNonNaturalBlocks = countNonNaturalBlocks(level, pos);
                scanTicksRemaining = SCAN_INTERVAL_TICKS;
                changed = true;
            } else {
                scanTicksRemaining--;
            }
        } else {
            // Clearing to -1 makes the next activation restart from the position offset rather
            // than a stale countdown.
            scanTicksRemaining = -1;
        }

        if (syncProtectionState(level, pos, state)) changed = true;

        if (changed) setChanged();

        // An active anchor changes every tick, so this sends about one client update per second.
        if (changed && ++clientSyncTicks >= 20) {
            clientSyncTicks = 0;
            syncToClient();
        }
    }

    /**
     * These key names are the saved format; renaming one makes older saves load its default
     * instead. The applied team, sync counter and client flag are not stored.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        if (ownerUUID != null) tag.putUUID("OwnerUUID", ownerUUID);
        tag.putInt("BurnTimeRemaining", burnTimeRemaining);
        tag.putInt("CurrentDiamondBurnTotalTicks", currentFuelBurnTotalTicks);
        tag.putInt("LastScannedNonNaturalBlocks", lastScannedNonNaturalBlocks);
        tag.putInt("ScanTicksRemaining", scanTicksRemaining);
        tag.putInt("AttackGlowTicks", attackGlowTicks);
        tag.putLong("LastProtectionGameTime", lastProtectionGameTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Inventory")) inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        if (tag.contains("OwnerUUID")) ownerUUID = tag.getUUID("OwnerUUID");
        burnTimeRemaining = tag.getInt("BurnTimeRemaining");
        currentFuelBurnTotalTicks = tag.contains("CurrentDiamondBurnTotalTicks")
                ? tag.getInt("CurrentDiamondBurnTotalTicks")
                : getTicksPerFuel();
        lastScannedNonNaturalBlocks = tag.getInt("LastScannedNonNaturalBlocks");
        // A missing countdown loads as -1 so tick reschedules it from the position offset.
        scanTicksRemaining = tag.contains("ScanTicksRemaining") ? tag.getInt("ScanTicksRemaining") : -1;
        attackGlowTicks = tag.getInt("AttackGlowTicks");
        lastProtectionGameTime = tag.contains("LastProtectionGameTime")
                ? tag.getLong("LastProtectionGameTime")
                : -1L;
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public IItemHandler getAutomationInventory() {
        return automationInventory;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public int getBurnTimeRemaining() {
        return burnTimeRemaining;
    }

    /**
     * Assumes each stored fuel item will burn for the current per-fuel duration, which a later
     * rescan can change.
     */
    public int getTotalProtectionTicksRemaining() {
        return burnTimeRemaining + (getStoredFuelCount() * getTicksPerFuel());
    }

    public int getCurrentFuelBurnTotalTicks() {
        return currentFuelBurnTotalTicks;
    }

    public int getLastScannedNonNaturalBlocks() {
        return lastScannedNonNaturalBlocks;
    }

    /**
     * Example with A = 10 and B = 1.01 and 100 scanned blocks: minutes = 10 × 1.01^100 ≈ 27.05,
     * ticks = round(27.05 × 1200) = 32458. The result is at least 1 tick.
     */
    public int getTicksPerFuel() {
        double minutes = Config.A_VALUE.get() * Math.pow(Config.B_VALUE.get(), lastScannedNonNaturalBlocks);
        return Math.max(1, (int) Math.round(minutes * 60.0 * 20.0));
    }

    /**
     * Treats damage as burn ticks lost, rolling over into stored fuel; returns whether the anchor
     * is still burning. Example: 100 left, 200 per item, damage 250 leaves 150 to charge after the
     * first item, so the next item burns down to 50.
     */
    public boolean absorbAttackDamage(int damageTicks) {
        // With no level, non-positive damage or an inactive anchor nothing is drained and the
        // current state is returned.
        if (level == null || damageTicks <= 0 || !isActive()) return isActive();
        if (!level.isClientSide) {
            attackGlowTicks = 60;
            syncToClient();
        }

        String previousValidatorTeam = getActiveValidatorTeam();
        int remainingDamage = damageTicks;
        while (remainingDamage > 0 && isActive()) {
            if (remainingDamage < burnTimeRemaining) {
                burnTimeRemaining -= remainingDamage;
                remainingDamage = 0;
            } else {
                remainingDamage -= burnTimeRemaining;
                burnTimeRemaining = 0;
                if (remainingDamage > 0 && hasFuel()) {
                    consumeFuel();
                    currentFuelBurnTotalTicks = getTicksPerFuel();
                    burnTimeRemaining = currentFuelBurnTotalTicks;
                }
            }
        }

        // Damage that exactly used up the burning item leaves zero burn time with fuel still
        // stored, so the next item is lit here instead of waiting for tick.
        if (remainingDamage == 0 && burnTimeRemaining == 0 && hasFuel()) {
            consumeFuel();
            currentFuelBurnTotalTicks = getTicksPerFuel();
            burnTimeRemaining = currentFuelBurnTotalTicks;
        }

        // If the active team changed, for example to null once fuel ran out, the full reconcile
        // also retags validator blocks; otherwise only the ACTIVE property is corrected.
        if (!Objects.equals(previousValidatorTeam, getActiveValidatorTeam())) {
            syncProtectionState(level, worldPosition, getBlockState());
        } else if (getBlockState().getValue(ClaimAnchorBlock.ACTIVE) != isActiveWithValidOwner()) {
            level.setBlock(worldPosition,
                    getBlockState().setValue(ClaimAnchorBlock.ACTIVE, isActiveWithValidOwner()),
                    Block.UPDATE_ALL);
        }

        setChanged();
        updateComparatorOutput();
        // Resets the drain clock to now so tick charges time from this point.
        updateLastProtectionGameTime(level);
        syncToClient();
        return isActive();
    }

    public boolean isActive() {
        return burnTimeRemaining > 0;
    }

    public boolean canPlayerOpen(Player player) {
        return canPlayerAccessProtectedAnchor(player);
    }

    public boolean canPlayerBreakInSurvival(Player player) {
        return canPlayerAccessProtectedAnchor(player);
    }

    public boolean isActiveWithValidOwner() {
        return isActive() && hasValidTeamBook();
    }

    @Nullable
    public String getActiveValidatorTeam() {
        return isActiveWithValidOwner() ? getBookTeamName() : null;
    }

    public boolean isOwnedBy(Player player) {
        return FactionClaimAccess.canOpenAnchor(getBookTeamName(), player);
    }

    public boolean canPlayerModifyProtectedChunks(Player player) {
        return FactionClaimAccess.canModifyProtectedChunks(getBookTeamName(), player);
    }

    /**
     * Creative players and any player at an anchor without both fuel and a valid book get through;
     * otherwise the book's team decides.
     */
    private boolean canPlayerAccessProtectedAnchor(Player player) {
        if (player.isCreative() || !isActiveWithValidOwner()) return true;
        String teamName = getBookTeamName();
        return FactionClaimAccess.canOpenAnchor(teamName, player);
    }

    /**
     * Always false on the client or without a level, which is why the menu reads index 4 from
     * synced data there.
     */
    public boolean hasValidTeamBook() {
        String ownerName = getBookOwnerName();
        return level != null && !level.isClientSide
                && ownerName != null
                && FactionClaimAccess.isValidOwnerName(ownerName);
    }

    public String getBookAuthor() {
        return getBookTeamName();
    }

    /**
     * Falls back to the literal "None" when there is no usable book, and that string is what the
     * team checks receive.
     */
    public String getBookTeamName() {
        String ownerName = getBookOwnerName();
        return ownerName == null ? "None" : ownerName;
    }

    /**
     * The owner is the raw title of a written book in slot 0; a missing book, another item or a
     * blank title gives null.
     */
    @Nullable
    private String getBookOwnerName() {
        WrittenBookContent content = getWrittenBookContent();
        if (content == null) return null;
        String title = content.title().raw();
        return title == null || title.isBlank() ? null : title;
    }

    /**
     * Shows the book's raw title, or "Claim Anchor" when slot 0 holds no written book.
     */
    public Component getDisplayTitle() {
        WrittenBookContent content = getWrittenBookContent();
        return Component.literal(content != null ? content.title().raw() : "Claim Anchor");
    }

    private WrittenBookContent getWrittenBookContent() {
        ItemStack bookStack = inventory.getStackInSlot(0);
        if (bookStack.isEmpty() || !bookStack.is(Items.WRITTEN_BOOK)) return null;
        return bookStack.get(DataComponents.WRITTEN_BOOK_CONTENT);
    }

    /**
     * Returns 0 with no fuel, otherwise 1–15. A slot holds at most one stack of the fuel item, so
     * with 64 per stack capacity is 576. Then 64 fuel gives 1 + 896/576 = 2, and a full inventory
     * gives 15.
     */
    public int getFuelInventoryComparatorSignal() {
        int totalFuel = 0;
        int totalCapacity = 0;

        for (int slot = 1; slot <= 9; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            totalCapacity += Math.min(inventory.getSlotLimit(slot), Config.getFuelItem().getDefaultMaxStackSize());
            if (!stack.isEmpty() && stack.is(Config.getFuelItem())) {
                totalFuel += stack.getCount();
            }
        }

        if (totalFuel <= 0 || totalCapacity <= 0) {
            return 0;
        }

        return 1 + totalFuel * 14 / totalCapacity;
    }

    /**
     * Takes one item from the lowest-numbered slot holding fuel; returns false when none is
     * stored.
     */
    private boolean consumeFuel() {
        for (int slot = 1; slot <= 9; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty() && stack.is(Config.getFuelItem())) {
                inventory.extractItem(slot, 1, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Charges burn time by world game time rather than counting calls, so time that passes while
     * the chunk is not ticking is still charged on the next tick.
     */
    private boolean updateProtectionTimeFromWorldClock(Level level) {
        long currentGameTime = getCurrentGameTime(level);
        if (currentGameTime < 0L) return false;
        // A first reading or a clock that moved backwards only resets the baseline, charging
        // nothing.
        if (lastProtectionGameTime < 0L || currentGameTime < lastProtectionGameTime) {
            lastProtectionGameTime = currentGameTime;
            return false;
        }

        long elapsedTicks = currentGameTime - lastProtectionGameTime;
        lastProtectionGameTime = currentGameTime;
        // The baseline is advanced even when inactive, so idle time is never charged after fuel is
        // added.
        if (elapsedTicks <= 0L || burnTimeRemaining <= 0) return false;

        consumeProtectionTicks(elapsedTicks);
        return true;
    }

    /**
     * Example: 30 left, 100 elapsed, 50 per item with two stored: 30 is used, then one item covers
     * 50, then the second burns down to 30 and the method returns.
     */
    private void consumeProtectionTicks(long ticksToConsume) {
        long remainingTicksToConsume = ticksToConsume;
        while (remainingTicksToConsume > 0L && burnTimeRemaining > 0) {
            if (remainingTicksToConsume < burnTimeRemaining) {
                burnTimeRemaining -= (int) remainingTicksToConsume;
                return;
            }

            remainingTicksToConsume -= burnTimeRemaining;
            burnTimeRemaining = 0;
            if (remainingTicksToConsume > 0L && hasFuel()) {
                consumeFuel();
                currentFuelBurnTotalTicks = getTicksPerFuel();
                burnTimeRemaining = currentFuelBurnTotalTicks;
            }
        }

        if (remainingTicksToConsume > 0L) {
            consumeAllFuel();
            burnTimeRemaining = 0;
        }
    }

    /**
     * Empties every slot in 1–9 that holds the fuel item, leaving other items in place; each clear
     * triggers the inventory change hook.
     */
    private void consumeAllFuel() {
        for (int slot = 1; slot <= 9; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty() && stack.is(Config.getFuelItem())) {
                inventory.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    private void updateLastProtectionGameTime(Level level) {
        long currentGameTime = getCurrentGameTime(level);
        if (currentGameTime >= 0L) {
            lastProtectionGameTime = currentGameTime;
        }
    }

    /**
     * -1 stands for no level and makes both clock helpers skip.
     */
    private long getCurrentGameTime(Level level) {
        return level != null ? level.getGameTime() : -1L;
    }

    private boolean hasFuel() {
        for (int slot = 1; slot <= 9; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty() && stack.is(Config.getFuelItem())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums fuel items across slots 1–9, ignoring any other items there.
     */
    public int getStoredFuelCount() {
        int count = 0;
        for (int slot = 1; slot <= 9; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty() && stack.is(Config.getFuelItem())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private boolean isAutomationInputSlot(int slot) {
        return slot >= 1 && slot <= 9;
    }

    private void updateComparatorOutput() {
        if (level != null && !level.isClientSide) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Sends a block update so the client receives getUpdateTag's data; it does nothing on the
     * client or without a level.
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /**
     * Counts non-air blocks the config does not treat as natural in a square of (2R+1)² chunks
     * centred on the anchor's chunk, where R is the claim radius, across every column from the
     * claim floor to the build limit.
     */
    private int countNonNaturalBlocks(Level level, BlockPos anchorPos) {
        int count = 0;
        ChunkPos anchorChunk = new ChunkPos(anchorPos);

        for (int chunkX = anchorChunk.x - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX <= anchorChunk.x + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = anchorChunk.z - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ <= anchorChunk.z + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ++) {
                // Chunks that are not loaded are skipped, so the count covers loaded chunks only.
                if (!level.hasChunk(chunkX, chunkZ)) continue;

                int minX = chunkX << 4;
                int minZ = chunkZ << 4;
                BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();

                for (int x = minX; x < minX + 16; x++) {
                    for (int z = minZ; z < minZ + 16; z++) {
                        for (int y = ClaimProtection.MIN_CLAIM_Y; y < level.getMaxBuildHeight(); y++) {
                            BlockState state = level.getBlockState(scanPos.set(x, y, z));
                            if (!state.isAir() && !Config.isNaturalBlock(state)) {
                                count++;
                            }
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Walks the same area as the scan and writes the team, or null to clear it, on every block the
     * config allows as a validator.
     */
    private void updateValidatorBlockTeams(Level level, BlockPos anchorPos, @Nullable String teamName) {
        ChunkPos anchorChunk = new ChunkPos(anchorPos);
        BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();

        for (int chunkX = anchorChunk.x - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX <= anchorChunk.x + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = anchorChunk.z - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ <= anchorChunk.z + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) continue;

                int minX = chunkX << 4;
                int minZ = chunkZ << 4;
                for (int x = minX; x < minX + 16; x++) {
                    for (int z = minZ; z < minZ + 16; z++) {
                        for (int y = ClaimProtection.MIN_CLAIM_Y; y < level.getMaxBuildHeight(); y++) {
                            BlockState state = level.getBlockState(scanPos.set(x, y, z));
                            if (Config.isValidatorBlockAllowed(state.getBlock())) {
                                // The position is copied because scanPos is reused for every
                                // block.
                                ValidatorBlockTeamData.setTeam(level, scanPos.immutable(), teamName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings the ACTIVE property and validator tags in line with the current team and reports
     * whether either was rewritten.
     */
    private boolean syncProtectionState(Level level, BlockPos pos, BlockState state) {
        String activeValidatorTeam = getActiveValidatorTeam();
        boolean protecting = activeValidatorTeam != null;
        boolean changed = false;

        if (state.getValue(ClaimAnchorBlock.ACTIVE) != protecting) {
            level.setBlock(pos, state.setValue(ClaimAnchorBlock.ACTIVE, protecting), Block.UPDATE_ALL);
            changed = true;
        }

        // Validator blocks are retagged only when the team differs from the last one applied,
        // because the area walk is costly.
        if (!Objects.equals(lastAppliedValidatorTeam, activeValidatorTeam)) {
            updateValidatorBlockTeams(level, pos, activeValidatorTeam);
            lastAppliedValidatorTeam = activeValidatorTeam;
            changed = true;
        }

        return changed;
    }

    /**
     * Packs the position into a long and takes it mod 12000, giving 0–11999, which spreads
     * anchors' scans across the interval.
     */
    public int getInitialScanDelay(BlockPos pos) {
        return Math.floorMod(pos.asLong(), SCAN_INTERVAL_TICKS);
    }

    public int getAttackGlowTicks() {
        return attackGlowTicks;
    }
}
