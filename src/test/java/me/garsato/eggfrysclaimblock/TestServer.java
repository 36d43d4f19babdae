/*
 * Wraps one Minecraft server that ModHost starts in a temporary folder, and gives tests helpers to
 * join players, form factions, place fuelled claim anchors and advance time. Every helper works on
 * the shared server and level fields, so what one call leaves behind is seen by the next, such as
 * a faction stored in FactionData or a placed anchor. Time moves only through tick, which calls
 * ModHost.tick once per step; activeAnchor relies on it so the anchor can light before it is
 * returned.
 */
package me.garsato.eggfrysclaimblock;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import example.ModHost;
import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.faction.FactionData;
import me.garsato.eggfrysclaimblock.faction.FactionRole;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A server started through the example's host code in a temporary run folder, with helpers to add
 * players, factions and claim anchors.
 */
public final class TestServer {
    /**
     * Loaded once per test class and shared by every TestServer, so each instance starts its
     * server through the same host.
     */
    public static final ModHost HOST = ModHost.load();

    public final Path runFolder;
    public final MinecraftServer server;
    public final ServerLevel level;

    public TestServer(Path runFolder) throws IOException {
        this.runFolder = runFolder;
        // Starts a new server in the given folder, so each test folder gets its own world.
        this.server = HOST.startServer(runFolder);
        this.level = server.overworld();
    }

    public ServerPlayer join(String name, BlockPos at) {
        // UUID.nameUUIDFromBytes always gives the same id for the same name, so a player called
        // Alice has the same UUID on every run and every server.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        // Adding 0.5 to x and z puts the player at the centre of the block rather than on its
        // corner.
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Registers the player with the player list, so the server counts it as joined.
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A faction led by the first player; the others join with the given role. */
    public void faction(String name, ServerPlayer leader, FactionRole role, ServerPlayer... members) {
        // FactionData is looked up from the server each time, so factions made here are seen by
        // any later code that reads FactionData.get on the same server.
        FactionData data = FactionData.get(server);
        data.createFaction(name, leader.getUUID(), leader.getGameProfile().getName());
        for (ServerPlayer member : members) {
            // The faction is fetched again by name for each member; orElseThrow fails the test at
            // once if createFaction did not store it under that name.
            data.setMember(data.getFaction(name).orElseThrow(), member.getUUID(), member.getGameProfile().getName(), role);
        }
    }

    public static ItemStack book(String title) {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // The book has the given title, the author text "author", generation 0, no pages and a
        // resolved flag of true; only the title is set by the caller.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough(title), "author", 0, List.of(), true));
        return book;
    }

    public static ItemStack supplies(int count) {
        return new ItemStack(eggfrysClaimBlock.SUPPLIES.get(), count);
    }

    /** Places an anchor with the titled book and fuel, and ticks once so it lights. */
    public ClaimAnchorBlockEntity activeAnchor(BlockPos pos, String title, int fuel) {
        // Flag 3 both runs block updates and sends the change to clients, so the block entity is
        // created at pos.
        level.setBlock(pos, ModBlocks.CLAIM_ANCHOR.get().defaultBlockState(), 3);
        // The cast assumes the claim anchor block always creates a ClaimAnchorBlockEntity at its
        // position.
        ClaimAnchorBlockEntity anchor = (ClaimAnchorBlockEntity) level.getBlockEntity(pos);
        // Slot 0 takes the titled book and slot 1 takes the fuel; activeAnchor(pos, "Red", 2) puts
        // a book titled Red and two supplies there.
        anchor.getInventory().setStackInSlot(0, book(title));
        anchor.getInventory().setStackInSlot(1, supplies(fuel));
        tick(1);
        return anchor;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ModHost.tick(server);
        }
    }

    public BlockState state(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Writes usercache.json with one entry, as the server does when a player joins. */
    public void cachePlayer(String name, UUID id, boolean withPlayerData) throws IOException {
        // Replaces any existing usercache.json with a list of one entry, so earlier cached players
        // are lost; the expiry is set far off so the entry does not expire during a test.
        Files.writeString(runFolder.resolve("usercache.json"),
                "[{\"name\":\"" + name + "\",\"uuid\":\"" + id + "\",\"expiresOn\":\"2099-01-01 00:00:00 +0000\"}]");
        if (withPlayerData) {
            // Files.writeString throws NoSuchFileException if world/playerdata does not exist yet,
            // so that folder must already be there.
            Files.writeString(runFolder.resolve("world/playerdata/" + id + ".dat"), "");
        }
    }
}
