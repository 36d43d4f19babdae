// Stand-in for Create Propulsion's item registration: the assembler stick and auto glue items,
// registered under the createpropulsion namespace when this class loads (register() makes it load).
package dev.propulsionteam.propulsionsimulated.index;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class PropulsionItems {
    public static final Item ASSEMBLER_STICK = register("assembler_stick");
    public static final Item AUTO_GLUE = register("auto_glue");

    private PropulsionItems() {
    }

    /** Loads this class, which registers the items once. */
    public static void register() {
    }

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("createpropulsion", name),
                new Item(new Item.Properties().stacksTo(1)));
    }
}
