// Stand-in for Jade's Tooltip: keeps the lines providers add, in order.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ITooltip;

public class Tooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();

    @Override
    public void add(Component component) {
        lines.add(component);
    }

    public List<Component> lines() {
        return Collections.unmodifiableList(lines);
    }
}
