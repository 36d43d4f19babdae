/*
 * Invoker interface: casting a TextDisplay to it lets other code call its setText and
 * setBackgroundColor methods.
 */
package me.garsato.eggfrysclaimblock.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.TextDisplay.class)
public interface TextDisplayAccessor {
    @Invoker("setText")
    void eggfrysclaimblock$setText(Component text);

    @Invoker("setBackgroundColor")
    void eggfrysclaimblock$setBackgroundColor(int backgroundColor);
}
