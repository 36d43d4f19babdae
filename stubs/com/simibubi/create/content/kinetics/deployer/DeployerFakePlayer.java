// Stand-in for Create's DeployerFakePlayer: the fake player a deployer acts through.
package com.simibubi.create.content.kinetics.deployer;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

public class DeployerFakePlayer extends FakePlayer {
    private static final GameProfile DEPLOYER_PROFILE =
            new GameProfile(UUID.nameUUIDFromBytes("create:deployer".getBytes()), "Deployer");

    public DeployerFakePlayer(ServerLevel level) {
        super(level, DEPLOYER_PROFILE);
    }
}
