/*
 * Sets up the mod on the client: the config screen, menu screens, the claim anchor block entity
 * renderer, and a world map chunk highlighter for claims. Once every 20 client ticks it rescans
 * loaded claims, saves newly found ones to disk, and clears the map's cached highlight hashes so
 * the highlights are recomputed.
 */
package me.garsato.eggfrysclaimblock;

import me.garsato.eggfrysclaimblock.blockentity.ModBlockEntities;
import me.garsato.eggfrysclaimblock.client.ClaimAnchorBlockEntityRenderer;
import me.garsato.eggfrysclaimblock.client.ModClientSetup;
import me.garsato.eggfrysclaimblock.client.xaero.ClaimAnchorChunkHighlighter;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import xaero.map.WorldMap;
import xaero.map.WorldMapSession;

@Mod(value = eggfrysClaimBlock.MODID, dist = Dist.CLIENT)
public class eggfrysClaimBlockClient {
    /**
     * Counts client ticks since the last highlight refresh; it is reset to 0 each time the refresh
     * runs.
     */
    private int xaeroHighlightCacheTicks;

    public eggfrysClaimBlockClient(IEventBus modEventBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(this::onClientSetup);
        modEventBus.addListener(this::onRegisterMenuScreens);
        modEventBus.addListener(this::onRegisterRenderers);
        NeoForge.EVENT_BUS.register(this);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        eggfrysClaimBlock.LOGGER.info("HELLO FROM CLIENT SETUP");
        // Registered once at setup; the highlighter serves the map from then on.
        WorldMap.highlighterRegistry.register(new ClaimAnchorChunkHighlighter());
    }

    private void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        ModClientSetup.registerScreens(event);
    }

    private void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.CLAIM_ANCHOR_BE.get(), ClaimAnchorBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // Pre-increment means ticks 1 to 19 return early and the 20th runs the refresh, roughly
        // once a second at 20 ticks per second.
        if (++xaeroHighlightCacheTicks < 20) {
            return;
        }
        xaeroHighlightCacheTicks = 0;
        ClaimAnchorChunkHighlighter.scanLoadedClaims();
        ClaimAnchorChunkHighlighter.flushDiscoveredClaimsToDisk();
        WorldMapSession session = WorldMapSession.getCurrentSession();
        // Each link in the chain may be null, so the cache is cleared only when the session,
        // processor and map world are all present.
        if (session != null
                && session.getMapProcessor() != null
                && session.getMapProcessor().getMapWorld() != null) {
            session.getMapProcessor().getMapWorld().clearAllCachedHighlightHashes();
        }
    }
}
