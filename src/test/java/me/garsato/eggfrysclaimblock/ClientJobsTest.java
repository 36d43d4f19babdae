/*
 * Tests the client side of claim anchors against a TestServer world and a separate ClientLevel:
 * the Xaero world map highlighter and its cache file, the Jade tooltip plugin, and the anchor
 * renderer's outline after an attack. Each test builds server state, copies blocks to the client
 * with syncToClient, then ticks and reads what the client code produces. The Minecraft singleton's
 * level, player, game directory and current server, and the world map session, carry over between
 * tests. start therefore builds only server state, and resetClient clears those singletons after
 * each test.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.blockentity.ModBlockEntities;
import me.garsato.eggfrysclaimblock.client.xaero.ClaimAnchorChunkHighlighter;
import me.garsato.eggfrysclaimblock.compat.jade.ClaimAnchorJadePlugin;
import me.garsato.eggfrysclaimblock.faction.FactionRole;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import snownee.jade.impl.BlockAccessorImpl;
import snownee.jade.impl.Tooltip;
import snownee.jade.impl.WailaClientRegistration;
import snownee.jade.impl.WailaCommonRegistration;
import snownee.jade.impl.config.PluginConfig;
import xaero.map.WorldMap;
import xaero.map.WorldMapSession;

class ClientJobsTest {
    /**
     * Block 1000 lies in chunk 62 on both axes (1000 / 16 = 62.5, floored), which matches the
     * chunk constants on the next line.
     */
    private static final BlockPos ANCHOR = new BlockPos(1000, 64, 1000);
    private static final int AX = 62, AZ = 62; // the anchor's chunk

    /**
     * Two separate folders: runFolder holds the server's data, and gameDir is the client game
     * directory where the map cache is written. The test later points mc.gameDirectory at each in
     * turn to show that only gameDir holds the cache.
     */
    @TempDir
    Path runFolder, gameDir;
    TestServer test;
    ServerPlayer alice;
    /**
     * A client level kept apart from test.level, so the client sees only the blocks that
     * syncToClient copies over.
     */
    ClientLevel client = new ClientLevel(Level.OVERWORLD);
    HolderLookup.Provider registries;
    /**
     * Minecraft.getInstance() returns one shared instance, so every field a test sets on it must
     * be put back in resetClient.
     */
    final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(runFolder);
        registries = test.level.registryAccess();
        // Alice stands three blocks east of the anchor and is made a member of Red before any test
        // places a Red anchor.
        alice = test.join("Alice", ANCHOR.offset(3, 0, 0));
        test.faction("Red", alice, FactionRole.MEMBER);
    }

    @AfterEach
    void resetClient() {
        // Clears the singletons so a later test does not see this test's level, player, server or
        // map session.
        mc.level = null;
        mc.player = null;
        mc.gameDirectory = new File(".");
        mc.setCurrentServer(null);
        WorldMapSession.setCurrentSession(null);
    }

    /** What the client gets of a block: its state and its block entity's update tag. */
    private void syncToClient(BlockPos pos) {
        // Flag 3 is the usual combination of neighbour notification and client update.
        client.setBlock(pos, test.state(pos), 3);
        // Only blocks with a server block entity carry an update tag. The client block entity is
        // expected to exist once setBlock has placed the state.
        if (test.level.getBlockEntity(pos) != null) {
            client.getBlockEntity(pos).handleUpdateTag(test.level.getBlockEntity(pos).getUpdateTag(registries), registries);
        }
    }

    private static ClaimAnchorChunkHighlighter highlighter() {
        // Takes the first registered highlighter of this class; orElseThrow fails the test if none
        // was registered.
        return (ClaimAnchorChunkHighlighter) WorldMap.highlighterRegistry.getHighlighters().stream()
                .filter(h -> h instanceof ClaimAnchorChunkHighlighter).findFirst().orElseThrow();
    }

    private static String mapTooltip(int chunkX, int chunkZ) {
        Component line = highlighter().getChunkHighlightSubtleTooltip(Level.OVERWORLD, chunkX, chunkZ);
        // A null tooltip means the chunk has no claim, and it is passed through as null.
        return line == null ? null : line.text();
    }

    @Test
    void activeClaimsAreHighlightedCachedAndDroppedWhenInactive() throws Exception {
        test.activeAnchor(ANCHOR, "Red", 3);
        syncToClient(ANCHOR);
        mc.level = client;
        // Bob is a client-only player outside Red, five blocks east of the anchor: x 1005 is still
        // in chunk 62.
        mc.player = new LocalPlayer(client, new GameProfile(UUID.randomUUID(), "Bob"));
        mc.player.setPos(ANCHOR.getX() + 5, ANCHOR.getY(), ANCHOR.getZ());
        mc.gameDirectory = gameDir.toFile();
        // The server address sets the cache file name: "play.example.net:25565" becomes
        // server_play.example.net_25565.json below, with the colon replaced by an underscore.
        mc.setCurrentServer(new ServerData("Test", "play.example.net:25565", ServerData.Type.OTHER));
        WorldMapSession session = new WorldMapSession();
        WorldMapSession.setCurrentSession(session);

        test.tick(20);

        // The claim covers a 5 by 5 square of chunks centred on the anchor's chunk, so chunks 60
        // to 64 on each axis. Chunk 65 to the east is outside it.
        for (int x = AX - 2; x <= AX + 2; x++) {
            for (int z = AZ - 2; z <= AZ + 2; z++) {
                assertEquals("Claimed by Red", mapTooltip(x, z));
            }
        }
        assertNull(mapTooltip(AX + 3, AZ));
        // An inner chunk has no unclaimed neighbour, so all five entries equal the fill colour.
        // Entry 0 is the fill and the others are its sides.
        int fill = highlighter().getChunkHighlitColor(Level.OVERWORLD, AX, AZ)[0];
        assertArrayEquals(new int[] {fill, fill, fill, fill, fill}, highlighter().getChunkHighlitColor(Level.OVERWORLD, AX, AZ));
        // the north-west corner: north and west face unclaimed chunks
        int[] corner = highlighter().getChunkHighlitColor(Level.OVERWORLD, AX - 2, AZ - 2);
        int border = corner[1];
        assertNotEquals(fill, border);
        // Only entries 1 and 4 become the border. By the comment above, they are the north and
        // west sides.
        assertArrayEquals(new int[] {fill, border, fill, fill, border}, corner);

        Path cache = gameDir.resolve("config/eggfrysclaimblock/xaero_claim_cache/server_play.example.net_25565.json");
        // The cache stores the faction name as a quoted JSON string.
        assertTrue(Files.readString(cache).contains("\"Red\""));
        // After twenty ticks the map's highlight hashes have been cleared exactly once.
        assertEquals(1, session.getMapProcessor().getMapWorld().getHighlightHashClears());

        // fresh starts with no anchor loaded: only the cache file gives the claim
        mc.gameDirectory = runFolder.toFile();
        mc.level = new ClientLevel(Level.OVERWORLD);
        assertNull(mapTooltip(AX, AZ));
        mc.gameDirectory = gameDir.toFile();
        mc.level = new ClientLevel(Level.OVERWORLD);
        // This is an edge chunk, still inside the 5 by 5 square.
        assertEquals("Claimed by Red", mapTooltip(AX + 2, AZ - 1));

        // the anchor near the player went out: its claim is dropped
        mc.level = client;
        // Only the client's copy is switched off; the server anchor is left active. The claim is
        // dropped because of what the client reads near the player.
        client.setBlock(ANCHOR, client.getBlockState(ANCHOR).setValue(ClaimAnchorBlock.ACTIVE, false), 3);
        test.tick(20);
        assertNull(mapTooltip(AX, AZ));
        assertNull(mapTooltip(AX + 2, AZ + 2));
        // The cache file is rewritten without Red.
        assertFalse(Files.readString(cache).contains("\"Red\""));
    }

    /**
     * Registers the plugin on fresh registrations each call and collects server data from the
     * server block entity into a tag. It then syncs the block and runs the client providers. When
     * withServerData is false, the accessor gets null, so the providers must read the client's
     * copy of the block entity.
     */
    private List<String> jadeLines(PluginConfig config, BlockPos pos, boolean withServerData) {
        WailaCommonRegistration common = new WailaCommonRegistration();
        WailaClientRegistration clientSide = new WailaClientRegistration(config);
        new ClaimAnchorJadePlugin().register(common);
        new ClaimAnchorJadePlugin().registerClient(clientSide);
        CompoundTag data = new CompoundTag();
        common.getBlockNBTProviders(test.level.getBlockEntity(pos))
                .forEach(p -> p.appendServerData(data, new BlockAccessorImpl(test.level, pos, null)));
        syncToClient(pos);
        Tooltip tooltip = new Tooltip();
        clientSide.getBlockProviders(client.getBlockState(pos).getBlock())
                .forEach(p -> p.appendTooltip(tooltip, new BlockAccessorImpl(client, pos, withServerData ? data : null), config));
        // Returns the plain text of each line, or an empty list when no provider adds one.
        return tooltip.lines().stream().map(Component::text).toList();
    }

    /**
     * Sets the burn time by saving the block entity, editing BurnTimeRemaining and loading it
     * back, the same NBT path a saved world takes.
     */
    private void setBurnTime(ClaimAnchorBlockEntity anchor, int ticks) {
        CompoundTag saved = anchor.saveWithoutMetadata(registries);
        saved.putInt("BurnTimeRemaining", ticks);
        anchor.loadWithComponents(saved, registries);
    }

    @Test
    void jadeShowsAnchorTimeAndValidatorTeams() {
        ClaimAnchorBlockEntity anchor = test.activeAnchor(ANCHOR, "Red", 2);
        // The total is the burn time plus one stored fuel worth getTicksPerFuel ticks: (75000 − t)
        // + t = 75000. At 20 ticks a second that is 3750 s, which is 1h 02m 30s.
        setBurnTime(anchor, 75000 - anchor.getTicksPerFuel()); // plus the one stored fuel
        assertEquals(75000, anchor.getTotalProtectionTicksRemaining());
        PluginConfig config = new PluginConfig();
        assertEquals(List.of("Time Remaining: 1h 02m 30s"), jadeLines(config, ANCHOR, true));
        // without server data the client's copy of the anchor is read
        anchor.getInventory().setStackInSlot(1, net.minecraft.world.item.ItemStack.EMPTY);
        setBurnTime(anchor, 1100);
        assertEquals(List.of("Time Remaining: 0m 55s"), jadeLines(config, ANCHOR, false));

        BlockPos inClaim = ANCHOR.offset(2, 0, 0), outside = ANCHOR.offset(300, 0, 0), stone = ANCHOR.offset(0, 0, 2);
        // Deployers are placed by Alice at x 1002 inside the claim and at x 1300, which is chunk
        // 81, outside it. Stone gets no team line.
        for (BlockPos pos : List.of(inClaim, outside)) {
            // The snapshot is taken before setBlock, so it records the block as it was before
            // placement.
            BlockSnapshot snapshot = BlockSnapshot.create(Level.OVERWORLD, test.level, pos);
            test.level.setBlock(pos, com.simibubi.create.AllBlocks.DEPLOYER.defaultBlockState(), 3);
            NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, Blocks.STONE.defaultBlockState(), alice));
        }
        test.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(List.of("Team: Red"), jadeLines(config, inClaim, true));
        assertEquals(List.of("Team: Unassigned"), jadeLines(config, outside, true));
        assertEquals(List.of(), jadeLines(config, stone, true));
    }

    @Test
    void attackedAnchorIsOutlinedFor60ClientTicks() {
        // Absorbing 100 damage succeeds on the active anchor. The update tag then carries the
        // attacked state to the client.
        assertTrue(test.activeAnchor(ANCHOR, "Red", 3).absorbAttackDamage(100));
        syncToClient(ANCHOR);
        ClaimAnchorBlockEntity clientAnchor = (ClaimAnchorBlockEntity) client.getBlockEntity(ANCHOR);
        BlockRenderDispatcher dispatcher = new BlockRenderDispatcher();
        var renderer = (BlockEntityRenderer<ClaimAnchorBlockEntity>) BlockEntityRenderers
                .createEntityRenderers(new BlockEntityRendererProvider.Context(dispatcher)).get(ModBlockEntities.CLAIM_ANCHOR_BE.get());
        // An empty buffer source: the checks read the dispatcher's recorded blocks, not the
        // buffers.
        MultiBufferSource buffers = new MultiBufferSource() { };
        // 59 client ticks stay inside the 60-tick window, so a render draws one outline of the
        // anchor's state with the block-atlas outline render type.
        for (int i = 0; i < 59; i++) {
            client.tickBlockEntities(); // runs the anchor's client ticker
        }
        // 0xF000F0 is the full-bright packed light value.
        renderer.render(clientAnchor, 0, new PoseStack(), buffers, 0xF000F0, 0);
        assertTrue(renderer.shouldRenderOffScreen(clientAnchor));
        assertEquals(1, dispatcher.renderedBlocks().size());
        assertEquals(client.getBlockState(ANCHOR), dispatcher.renderedBlocks().get(0).state());
        assertEquals(RenderType.outline(InventoryMenu.BLOCK_ATLAS), dispatcher.renderedBlocks().get(0).renderType());

        // The 60th tick ends the window: the renderer stops asking for off-screen rendering, and
        // the count stays at 1, so the second render drew nothing.
        client.tickBlockEntities();
        renderer.render(clientAnchor, 0, new PoseStack(), buffers, 0xF000F0, 0);
        assertFalse(renderer.shouldRenderOffScreen(clientAnchor));
        assertEquals(1, dispatcher.renderedBlocks().size());
    }
}
