/*
 * Supplies map chunk highlights for every chunk covered by an active claim anchor, shading each
 * claim in a colour derived from its team name and drawing edges where a neighbouring chunk
 * belongs to a different claim. Every query goes through findClaim, which first checks a static
 * per-dimension map of chunk-to-claim entries and, on a miss, scans loaded chunks within the claim
 * radius for an anchor, then records the whole square that anchor covers. The map belongs to the
 * current level and world key; when either changes, unsaved entries are written to a JSON file,
 * the map is cleared and the new world's file is loaded. The public scanLoadedClaims rechecks
 * cached anchors near the player and caches anchors found in loaded chunks, while
 * flushDiscoveredClaimsToDisk saves changes. All state is static, so every instance shares one
 * cache.
 */
package me.garsato.eggfrysclaimblock.client.xaero;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.garsato.eggfrysclaimblock.block.ClaimAnchorBlock;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;
import me.garsato.eggfrysclaimblock.protection.ClaimProtection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import xaero.map.highlight.ChunkHighlighter;

public class ClaimAnchorChunkHighlighter extends ChunkHighlighter {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Alpha values passed to withOpacity, so claim interiors are fainter than their edges.
     */
    private static final int FILL_OPACITY = 70;
    private static final int BORDER_OPACITY = 170;
    private static final int FALLBACK_TEAM_COLOR = 0x55AAFF;
    /**
     * Chebyshev distance in chunks from the player within which cached anchors are rechecked;
     * scanLoadedClaims also uses it as the smallest scan radius.
     */
    private static final int CACHE_VALIDATION_RADIUS_CHUNKS = 2;
    /**
     * Dimension, then ChunkPos.asLong key, then the claim covering that chunk; one ClaimData
     * object is stored under every chunk of its square area.
     */
    private static final Map<ResourceKey<Level>, Map<Long, ClaimData>> DISCOVERED_CLAIMS = new HashMap<>();
    private static ClientLevel cachedLevel;
    private static String cachedWorldKey;
    /**
     * cachedLevel and cachedWorldKey identify the world the map belongs to; cacheLoaded stays
     * false until the first refreshCacheOwner, and cacheDirty marks changes not yet saved.
     */
    private static boolean cacheLoaded;
    private static boolean cacheDirty;

    public ClaimAnchorChunkHighlighter() {
        super(true);
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ) {
        if (!isCurrentDimension(dimension)) {
            return false;
        }

        // A region spans 32 by 32 chunks, so shifting by 5 gives its first chunk; regionX -1
        // starts at chunk -32 and covers -32 to -1.
        int startChunkX = regionX << 5;
        int startChunkZ = regionZ << 5;
        for (int chunkX = startChunkX; chunkX < startChunkX + 32; chunkX++) {
            for (int chunkZ = startChunkZ; chunkZ < startChunkZ + 32; chunkZ++) {
                // findClaim can scan and cache on a miss, so this check may fill the cache as a
                // side effect.
                if (findClaim(dimension, chunkX, chunkZ) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected int[] getColors(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        ClaimData claim = findClaim(dimension, chunkX, chunkZ);
        if (claim == null) {
            return null;
        }

        // Slot 0 holds the fill and slots 1 to 4 hold the north (z-1), east (x+1), south (z+1) and
        // west (x-1) edges, each drawn at border opacity unless that neighbour is the same claim.
        // The same resultStore array is overwritten and returned on every call.
        int fill = withOpacity(claim.rgb(), FILL_OPACITY);
        int border = withOpacity(claim.rgb(), BORDER_OPACITY);
        this.resultStore[0] = fill;
        this.resultStore[1] = sameClaim(claim, findClaim(dimension, chunkX, chunkZ - 1)) ? fill : border;
        this.resultStore[2] = sameClaim(claim, findClaim(dimension, chunkX + 1, chunkZ)) ? fill : border;
        this.resultStore[3] = sameClaim(claim, findClaim(dimension, chunkX, chunkZ + 1)) ? fill : border;
        this.resultStore[4] = sameClaim(claim, findClaim(dimension, chunkX - 1, chunkZ)) ? fill : border;
        return this.resultStore;
    }

    @Override
    public int calculateRegionHash(ResourceKey<Level> dimension, int regionX, int regionZ) {
        if (!isCurrentDimension(dimension)) {
            return 0;
        }

        // The loops cover a one-chunk ring around the region, since an edge chunk's border depends
        // on its neighbour outside the region; regionX 0 hashes chunks -1 to 32. A change in a
        // claim's position, team or colour feeds into the hash.
        int hash = 1;
        int startChunkX = regionX << 5;
        int startChunkZ = regionZ << 5;
        for (int chunkX = startChunkX - 1; chunkX < startChunkX + 33; chunkX++) {
            for (int chunkZ = startChunkZ - 1; chunkZ < startChunkZ + 33; chunkZ++) {
                ClaimData claim = findClaim(dimension, chunkX, chunkZ);
                if (claim != null) {
                    hash = 31 * hash + chunkX;
                    hash = 31 * hash + chunkZ;
                    hash = 31 * hash + claim.teamName().hashCode();
                    hash = 31 * hash + claim.rgb();
                }
            }
        }
        return hash;
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return findClaim(dimension, chunkX, chunkZ) != null;
    }

    @Override
    public Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        ClaimData claim = findClaim(dimension, chunkX, chunkZ);
        return claim == null ? null : Component.literal("Claimed by " + claim.teamName());
    }

    @Override
    public Component getChunkHighlightBluntTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return null;
    }

    @Override
    public void addMinimapBlockHighlightTooltips(List<Component> tooltips, ResourceKey<Level> dimension, int blockX, int blockZ, int width) {
    }

    /**
     * Returns null outside the player's current dimension or with no level loaded, so other
     * dimensions never highlight even when their claims sit in the cache.
     */
    private static ClaimData findClaim(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        if (!isCurrentDimension(dimension)) {
            return null;
        }

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }

        // Must run before the cache lookup so entries from a previous world are never returned.
        refreshCacheOwner(level);
        ClaimData cachedClaim = getCachedClaim(dimension, chunkX, chunkZ);
        if (cachedClaim != null) {
            return cachedClaim;
        }

        // An anchor covers chunks within CLAIM_RADIUS_CHUNKS of itself, the same square
        // cacheClaimArea fills, so any anchor for this chunk lies in this square. The first match
        // in x-then-z order wins where claims overlap.
        for (int anchorChunkX = chunkX - ClaimProtection.CLAIM_RADIUS_CHUNKS; anchorChunkX <= chunkX + ClaimProtection.CLAIM_RADIUS_CHUNKS; anchorChunkX++) {
            for (int anchorChunkZ = chunkZ - ClaimProtection.CLAIM_RADIUS_CHUNKS; anchorChunkZ <= chunkZ + ClaimProtection.CLAIM_RADIUS_CHUNKS; anchorChunkZ++) {
                // Unloaded chunks are skipped and a miss is not cached, so chunks outside any
                // claim are rescanned on every query.
                if (!level.hasChunk(anchorChunkX, anchorChunkZ)) {
                    continue;
                }
                ClaimData claim = findLiveClaimInChunk(level, anchorChunkX, anchorChunkZ);
                if (claim != null) {
                    cacheClaimArea(dimension, claim);
                    return claim;
                }
            }
        }
        return null;
    }

    /**
     * Anchors with no team, a blank team or the team "None" give null and so draw no highlight.
     */
    private static ClaimData claimData(ClaimAnchorBlockEntity anchor) {
        String teamName = anchor.getBookTeamName();
        if (teamName == null || teamName.isBlank() || teamName.equals("None")) {
            return null;
        }
        int rgb = fallbackTeamColor(teamName);
        return new ClaimData(new ChunkPos(anchor.getBlockPos()), teamName, rgb);
    }

    /**
     * Each channel is 80 plus the string hash reduced into 0 to 155, taken from successive bytes,
     * so channels fall between 80 and 235; a hash of 0 gives 0x505050. floorMod keeps negative
     * hashes in range.
     */
    private static int fallbackTeamColor(String teamName) {
        int hash = teamName.hashCode();
        int red = 80 + Math.floorMod(hash, 156);
        int green = 80 + Math.floorMod(hash >> 8, 156);
        int blue = 80 + Math.floorMod(hash >> 16, 156);
        int rgb = (red << 16) | (green << 8) | blue;
        return rgb == 0 ? FALLBACK_TEAM_COLOR : rgb;
    }

    /**
     * Returns the first active anchor with a team in the chunk's block-entity iteration order;
     * other anchors in the same chunk are ignored.
     */
    private static ClaimData findLiveClaimInChunk(ClientLevel level, int chunkX, int chunkZ) {
        LevelChunk chunk = level.getChunk(chunkX, chunkZ);
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (!(blockEntity instanceof ClaimAnchorBlockEntity anchor)) {
                continue;
            }
            // Checking hasProperty first keeps getValue from throwing on a block state without
            // ACTIVE.
            if (!anchor.getBlockState().hasProperty(ClaimAnchorBlock.ACTIVE) || !anchor.getBlockState().getValue(ClaimAnchorBlock.ACTIVE)) {
                continue;
            }
            ClaimData claim = claimData(anchor);
            if (claim != null) {
                return claim;
            }
        }
        return null;
    }

    private static boolean isCurrentDimension(ResourceKey<Level> dimension) {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null && level.dimension().equals(dimension);
    }

    /**
     * Compares the level by identity, so loading a new ClientLevel, even for the same world,
     * reloads the map from disk.
     */
    private static void refreshCacheOwner(ClientLevel level) {
        String worldKey = getWorldCacheKey();
        if (cachedLevel == level && cacheLoaded && worldKey.equals(cachedWorldKey)) {
            return;
        }

        // Flushing before cachedWorldKey is replaced sends unsaved entries to the previous world's
        // file; reversing these steps would write them under the new world.
        flushDiscoveredClaimsToDisk();
        cachedLevel = level;
        cachedWorldKey = worldKey;
        DISCOVERED_CLAIMS.clear();
        loadDiscoveredClaimsFromDisk(worldKey);
        cacheLoaded = true;
        // The map now matches the file just read, so nothing is pending.
        cacheDirty = false;
    }

    /**
     * Does nothing when no change is pending or no world has been seen. Writes one entry per
     * cached chunk, each repeating its claim's anchor, team and colour.
     */
    public static void flushDiscoveredClaimsToDisk() {
        if (!cacheDirty || cachedWorldKey == null) {
            return;
        }

        Path file = getCacheFile(cachedWorldKey);
        try {
            Files.createDirectories(file.getParent());
            List<CacheEntry> entries = new ArrayList<>();
            for (Map.Entry<ResourceKey<Level>, Map<Long, ClaimData>> dimensionEntry : DISCOVERED_CLAIMS.entrySet()) {
                String dimension = dimensionEntry.getKey().location().toString();
                for (Map.Entry<Long, ClaimData> claimEntry : dimensionEntry.getValue().entrySet()) {
                    long chunkKey = claimEntry.getKey();
                    ClaimData claim = claimEntry.getValue();
                    entries.add(new CacheEntry(
                            dimension,
                            ChunkPos.getX(chunkKey),
                            ChunkPos.getZ(chunkKey),
                            claim.anchorChunk().x,
                            claim.anchorChunk().z,
                            claim.teamName(),
                            claim.rgb()));
                }
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(new CacheFile(entries), writer);
            }
            // Cleared only after a successful write; on IOException the flag stays set so the next
            // flush retries.
            cacheDirty = false;
        } catch (IOException exception) {
            eggfrysClaimBlock.LOGGER.warn("Failed to save Xaero claim highlight cache", exception);
        }
    }

    /**
     * Needs both a level and a player; otherwise it returns without touching the cache.
     */
    public static void scanLoadedClaims() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level == null || player == null) {
            return;
        }

        refreshCacheOwner(level);

        ChunkPos playerChunk = player.chunkPosition();
        // Rechecking runs before the scan, so a removed anchor is dropped before nearby live ones
        // are recorded again.
        validateNearbyCachedClaims(level, playerChunk);

        // Clamps the scan radius to between 2 and 32 chunks: render distance 12 gives 12, 1 gives
        // 2 and 48 gives 32, scanning a square of 2r+1 chunks per side.
        int radius = Math.min(Math.max(CACHE_VALIDATION_RADIUS_CHUNKS, minecraft.options.getEffectiveRenderDistance()), 32);

        for (int chunkX = playerChunk.x - radius; chunkX <= playerChunk.x + radius; chunkX++) {
            for (int chunkZ = playerChunk.z - radius; chunkZ <= playerChunk.z + radius; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                ClaimData claim = findLiveClaimInChunk(level, chunkX, chunkZ);
                if (claim != null) {
                    cacheClaimArea(level.dimension(), claim);
                }
            }
        }
    }

    private static void validateNearbyCachedClaims(ClientLevel level, ChunkPos playerChunk) {
        Map<Long, ClaimData> dimensionClaims = DISCOVERED_CLAIMS.get(level.dimension());
        if (dimensionClaims == null || dimensionClaims.isEmpty()) {
            return;
        }

        // Collapses the many per-chunk entries to one claim per anchor chunk; if entries for one
        // anchor differ, the last one iterated stands.
        Map<Long, ClaimData> uniqueAnchors = new HashMap<>();
        for (ClaimData claim : dimensionClaims.values()) {
            uniqueAnchors.put(ChunkPos.asLong(claim.anchorChunk().x, claim.anchorChunk().z), claim);
        }

        for (ClaimData claim : uniqueAnchors.values()) {
            ChunkPos anchorChunk = claim.anchorChunk();
            // Only anchors within two chunks on both axes and in loaded chunks are checked, so
            // claims elsewhere keep their cached state.
            if (Math.abs(anchorChunk.x - playerChunk.x) > CACHE_VALIDATION_RADIUS_CHUNKS
                    || Math.abs(anchorChunk.z - playerChunk.z) > CACHE_VALIDATION_RADIUS_CHUNKS) {
                continue;
            }
            if (!level.hasChunk(anchorChunk.x, anchorChunk.z)) {
                continue;
            }

            // A live anchor is recached, replacing a changed team or colour; otherwise only the
            // chunks still holding this exact claim are cleared.
            ClaimData liveClaim = findLiveClaimInChunk(level, anchorChunk.x, anchorChunk.z);
            if (liveClaim != null) {
                cacheClaimArea(level.dimension(), liveClaim);
            } else {
                removeCachedClaimArea(level.dimension(), claim);
            }
        }
    }

    /**
     * A missing file leaves the map empty. Any exception, including bad JSON or an unparsable
     * dimension name, is logged, and entries read before it stay in the map.
     */
    private static void loadDiscoveredClaimsFromDisk(String worldKey) {
        Path file = getCacheFile(worldKey);
        if (!Files.isRegularFile(file)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            CacheFile cacheFile = GSON.fromJson(reader, CacheFile.class);
            if (cacheFile == null || cacheFile.entries == null) {
                return;
            }

            for (CacheEntry entry : cacheFile.entries) {
                // Entries lacking a dimension or team name are skipped rather than failing the
                // load.
                if (!entry.isValid()) {
                    continue;
                }
                ResourceKey<Level> dimension = ResourceKey.create(
                        Registries.DIMENSION,
                        ResourceLocation.parse(entry.dimension));
                ClaimData claim = new ClaimData(new ChunkPos(entry.anchorChunkX, entry.anchorChunkZ), entry.teamName, entry.rgb);
                DISCOVERED_CLAIMS
                        .computeIfAbsent(dimension, key -> new HashMap<>())
                        .put(ChunkPos.asLong(entry.chunkX, entry.chunkZ), claim);
            }
        } catch (Exception exception) {
            eggfrysClaimBlock.LOGGER.warn("Failed to load Xaero claim highlight cache", exception);
        }
    }

    private static ClaimData getCachedClaim(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        Map<Long, ClaimData> dimensionClaims = DISCOVERED_CLAIMS.get(dimension);
        return dimensionClaims == null ? null : dimensionClaims.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    /**
     * Overwrites whatever claim each chunk held, so the claim cached last wins in overlaps.
     * ClaimData is a record, so equals compares anchor, team and colour, and cacheDirty is set
     * only when an entry actually changes.
     */
    private static void cacheClaimArea(ResourceKey<Level> dimension, ClaimData claim) {
        Map<Long, ClaimData> dimensionClaims = DISCOVERED_CLAIMS.computeIfAbsent(dimension, key -> new HashMap<>());
        for (int chunkX = claim.anchorChunk().x - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX <= claim.anchorChunk().x + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = claim.anchorChunk().z - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ <= claim.anchorChunk().z + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ++) {
                ClaimData previous = dimensionClaims.put(ChunkPos.asLong(chunkX, chunkZ), claim);
                if (!claim.equals(previous)) {
                    cacheDirty = true;
                }
            }
        }
    }

    /**
     * Removes only entries equal to this claim, leaving chunks taken over by an overlapping claim
     * intact; an emptied dimension map is dropped.
     */
    private static void removeCachedClaimArea(ResourceKey<Level> dimension, ClaimData claim) {
        Map<Long, ClaimData> dimensionClaims = DISCOVERED_CLAIMS.get(dimension);
        if (dimensionClaims == null) {
            return;
        }

        for (int chunkX = claim.anchorChunk().x - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX <= claim.anchorChunk().x + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = claim.anchorChunk().z - ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ <= claim.anchorChunk().z + ClaimProtection.CLAIM_RADIUS_CHUNKS; chunkZ++) {
                long chunkKey = ChunkPos.asLong(chunkX, chunkZ);
                if (claim.equals(dimensionClaims.get(chunkKey))) {
                    dimensionClaims.remove(chunkKey);
                    cacheDirty = true;
                }
            }
        }

        if (dimensionClaims.isEmpty()) {
            DISCOVERED_CLAIMS.remove(dimension);
        }
    }

    /**
     * Uses the server address when one is set, then the singleplayer level name; otherwise all
     * such sessions share the "unknown_world" key and file.
     */
    private static String getWorldCacheKey() {
        Minecraft minecraft = Minecraft.getInstance();
        ServerData serverData = minecraft.getCurrentServer();
        if (serverData != null && serverData.ip != null && !serverData.ip.isBlank()) {
            return "server_" + serverData.ip;
        }
        if (minecraft.getSingleplayerServer() != null) {
            return "singleplayer_" + minecraft.getSingleplayerServer().getWorldData().getLevelName();
        }
        return "unknown_world";
    }

    /**
     * Resolves the cache file under the game directory's config folder, with one JSON file per
     * world key.
     */
    private static Path getCacheFile(String worldKey) {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("eggfrysclaimblock")
                .resolve("xaero_claim_cache")
                .resolve(sanitizeFileName(worldKey) + ".json");
    }

    /**
     * Each character outside letters, digits, dot, underscore and hyphen becomes an underscore, so
     * "server_host:25565" becomes "server_host_25565".
     */
    private static String sanitizeFileName(String value) {
        return value.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /**
     * Compares anchor chunk and team but not colour, and a null on either side counts as
     * different, so chunks bordering unclaimed land get an edge.
     */
    private static boolean sameClaim(ClaimData first, ClaimData second) {
        return first != null && second != null
                && first.anchorChunk().equals(second.anchorChunk())
                && first.teamName().equals(second.teamName());
    }

    // Packs blue, green, red and alpha from the highest byte down.
    private static int withOpacity(int rgb, int opacity) {
        // Opacity is clamped to 0 to 255; rgb 0x112233 with opacity 70 packs to 0x33221146.
        int alpha = Math.max(0, Math.min(255, opacity));
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        return (blue << 24) | (green << 16) | (red << 8) | alpha;
    }

    /**
     * One claim, keyed by the chunk holding its anchor; the same instance is shared by every chunk
     * it covers.
     */
    private record ClaimData(ChunkPos anchorChunk, String teamName, int rgb) {
    }

    /**
     * Top-level JSON object written and read by Gson, holding the list of per-chunk entries.
     */
    private static class CacheFile {
        private List<CacheEntry> entries;

        private CacheFile(List<CacheEntry> entries) {
            this.entries = entries;
        }
    }

    /**
     * One cached chunk and the claim covering it; chunkX and chunkZ locate the chunk, and the
     * anchor fields locate the claim's centre.
     */
    private static class CacheEntry {
        private String dimension;
        private int chunkX;
        private int chunkZ;
        private int anchorChunkX;
        private int anchorChunkZ;
        private String teamName;
        private int rgb;

        private CacheEntry(String dimension, int chunkX, int chunkZ, int anchorChunkX, int anchorChunkZ, String teamName, int rgb) {
            this.dimension = dimension;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.anchorChunkX = anchorChunkX;
            this.anchorChunkZ = anchorChunkZ;
            this.teamName = teamName;
            this.rgb = rgb;
        }

        /**
         * Only dimension and team name are checked; colour and coordinates are accepted as read.
         */
        private boolean isValid() {
            return dimension != null && !dimension.isBlank() && teamName != null && !teamName.isBlank();
        }
    }
}
