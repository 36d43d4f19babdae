// Stand-in for Minecraft's Display entities. In the game the mod's mixins add the accessor
// interfaces DisplayAccessor and TextDisplayAccessor to these classes; mixins are not applied
// here, so this stand-in implements them itself, as the applied mixins would.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import me.garsato.eggfrysclaimblock.mixin.DisplayAccessor;
import me.garsato.eggfrysclaimblock.mixin.TextDisplayAccessor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity implements DisplayAccessor {
    private Transformation transformation;
    private BillboardConstraints billboardConstraints = BillboardConstraints.FIXED;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    private void setTransformation(Transformation transformation) {
        // Kept in a plain field, while Minecraft writes it into the entity's synched data so that
        // watching clients are updated.
        this.transformation = transformation;
    }

    private void setBillboardConstraints(BillboardConstraints billboardConstraints) {
        this.billboardConstraints = billboardConstraints;
    }

    @Override
    public void eggfrysclaimblock$setTransformation(Transformation transformation) {
        setTransformation(transformation);
    }

    @Override
    public void eggfrysclaimblock$setBillboardConstraints(BillboardConstraints billboardConstraints) {
        setBillboardConstraints(billboardConstraints);
    }

    public enum BillboardConstraints {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }

    public static class TextDisplay extends Display implements TextDisplayAccessor {
        private Component text = Component.empty();
        private int backgroundColor = 0x40000000;

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        private void setText(Component text) {
            // Only a field here; Minecraft sets the text through synched entity data.
            this.text = text;
        }

        private void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public Component getText() {
            return text;
        }

        @Override
        public void eggfrysclaimblock$setText(Component text) {
            setText(text);
        }

        @Override
        public void eggfrysclaimblock$setBackgroundColor(int backgroundColor) {
            setBackgroundColor(backgroundColor);
        }
    }
}
