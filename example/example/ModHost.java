// The host's part, played in short: what NeoForge does to load the mod (construct its entry
// classes with the mod bus, post the registry, capability, creative-tab and setup events) and what
// the dedicated server does to run it (levels in a run folder, commands, ticks). main() is the
// server console: each line read from standard input runs as a console command, then the server
// and the client tick once; when the input ends the server stops and saves.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;
import me.garsato.eggfrysclaimblock.eggfrysClaimBlockClient;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ModHost {
    private static ModHost loaded;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(eggfrysClaimBlock.MODID);
    public final RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new HashMap<>();

    private ModHost() {
    }

    /** Loads the game content and the mod once per process, as the game does at launch. */
    public static synchronized ModHost load() {
        if (loaded != null) {
            return loaded;
        }
        Bootstrap.bootStrap();
        com.simibubi.create.AllBlocks.register();
        ModHost host = new ModHost();
        new eggfrysClaimBlock(host.modBus, host.container);
        new eggfrysClaimBlockClient(host.modBus, host.container);
        host.modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        host.modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        host.modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        host.modBus.post(new RegisterEvent(Registries.MENU, BuiltInRegistries.MENU));
        host.modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        host.modBus.post(host.capabilities);
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS)) {
            host.creativeTabs.put(tab, host.modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getParentEntries());
        }
        host.modBus.post(new FMLCommonSetupEvent());
        host.modBus.post(new FMLClientSetupEvent());
        host.modBus.post(new RegisterMenuScreensEvent());
        host.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        loaded = host;
        return host;
    }

    /** Starts a dedicated server in the run folder, which holds usercache.json and world/. */
    public MinecraftServer startServer(Path runFolder) throws IOException {
        Files.createDirectories(runFolder.resolve("world").resolve("playerdata"));
        MinecraftServer server = new MinecraftServer(runFolder);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    /** One game tick: the server ticks its levels, then the client ticks. */
    public static void tick(MinecraftServer server) {
        server.tickServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = load().startServer(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (!line.isBlank()) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.strip());
            }
            tick(server);
        }
        server.stopServer();
    }
}
