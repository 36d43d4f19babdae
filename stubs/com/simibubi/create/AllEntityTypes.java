// Stand-in for Create's AllEntityTypes: Create's contraption and glue entity types, registered under
// Create's ids when this class loads (register() makes it load).
package com.simibubi.create;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class AllEntityTypes {
    public static final EntityType<ControlledContraptionEntity> CONTROLLED_CONTRAPTION =
            register("controlled_contraption", ControlledContraptionEntity::new, 1.0f, 1.0f);
    public static final EntityType<SuperGlueEntity> SUPER_GLUE = register("super_glue", SuperGlueEntity::new, 1.0f, 1.0f);

    private AllEntityTypes() {
    }

    /** Loads this class, which registers the entity types once. */
    public static void register() {
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", name),
                new EntityType<>(factory, width, height));
    }
}
