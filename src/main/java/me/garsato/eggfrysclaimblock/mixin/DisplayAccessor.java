/*
 * Invoker interface: casting a Display to it lets other code call Display's setTransformation and
 * setBillboardConstraints methods.
 */
package me.garsato.eggfrysclaimblock.mixin;

import com.mojang.math.Transformation;

import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor {
    @Invoker("setTransformation")
    void eggfrysclaimblock$setTransformation(Transformation transformation);

    @Invoker("setBillboardConstraints")
    void eggfrysclaimblock$setBillboardConstraints(Display.BillboardConstraints billboardConstraints);
}
