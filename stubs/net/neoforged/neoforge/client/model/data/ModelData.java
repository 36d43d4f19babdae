// Stand-in for NeoForge's ModelData: extra data a block model is drawn with; only the empty one.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
