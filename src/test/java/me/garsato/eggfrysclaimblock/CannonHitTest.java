/*
 * Checks that cannon hits inside an active claim are refused and paid for with anchor fuel. The
 * test places stone at two heights in Red's claim and sends both blocks through
 * ProjectileImpact.setBlock. It then checks that the stone stays and that burn time drops by two
 * damage amounts. One tick later it expects a single text display marker above the higher block
 * showing the combined damage in seconds. A plain setBlock afterwards goes through.
 */
package me.garsato.eggfrysclaimblock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.faction.FactionRole;
import me.garsato.eggfrysclaimblock.protection.ClaimAttackGuard;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rbasamoyai.createbigcannons.munitions.ProjectileImpact;

/** Job 8: cannon hits in a claim, through ProjectileImpact (LevelClaimAttackGuardMixin's call from a CBC frame). */
class CannonHitTest {
    @TempDir
    Path runFolder;

    @Test
    void cannonHitsInAClaimDrainTheAnchorWithOneHitmarkerPerTick() throws Exception {
        TestServer test = new TestServer(runFolder);
        ServerLevel level = test.level;
        BlockPos anchorPos = new BlockPos(1000, 64, 1000), low = new BlockPos(1005, 64, 1005), high = low.offset(0, 3, 0);
        test.faction("Red", test.join("Alice", anchorPos.offset(3, 0, 0)), FactionRole.MEMBER);
        ClaimAnchorBlockEntity anchor = test.activeAnchor(anchorPos, "Red", 4);
        BlockState stone = Blocks.STONE.defaultBlockState(), air = Blocks.AIR.defaultBlockState();
        level.setBlock(low, stone, 3);
        level.setBlock(high, stone, 3);
        // damage comes from the guard itself, so the expected drain follows its rule instead of a
        // fixed number.
        int damage = ClaimAttackGuard.getAttackDamageTicks(level, low, stone), burn = anchor.getBurnTimeRemaining();

        assertFalse(ProjectileImpact.setBlock(level, low, air));
        assertFalse(ProjectileImpact.setBlock(level, high, air));
        assertEquals(stone, test.state(low));
        assertEquals(stone, test.state(high));
        // Each refused hit takes its damage ticks off at once, so two hits cost 2 * damage.
        assertEquals(burn - 2 * damage, anchor.getBurnTimeRemaining());
        // No marker exists right after the hits; markers appear only on the next tick.
        assertTrue(hitmarkers(level).isEmpty());
        test.tick(1);
        List<Display.TextDisplay> markers = hitmarkers(level);
        assertEquals(1, markers.size());
        // Two hits in one tick share one marker showing the seconds rounded up: with damage 15,
        // (30 + 19) / 20 = 2.
        assertEquals(String.valueOf((2 * damage + 19) / 20), markers.get(0).getText().getString());
        // The marker sits 1.2 blocks above the Y of the higher of the two hit blocks.
        assertEquals(high.getY() + 1.2, markers.get(0).getY(), 1e-9);
        assertTrue(level.setBlock(low, air, 3), "no projectile frame on the stack");
    }

    /**
     * Every text display in the level counts as a hitmarker, so the test relies on there being no
     * others.
     */
    private static List<Display.TextDisplay> hitmarkers(ServerLevel level) {
        List<Display.TextDisplay> markers = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Display.TextDisplay display) {
                markers.add(display);
            }
        }
        return markers;
    }
}
