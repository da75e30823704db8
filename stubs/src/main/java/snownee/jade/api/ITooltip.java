// Stand-in for Jade's ITooltip: add starts a new line, append adds to the last one.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import snownee.jade.api.ui.IElement;

public interface ITooltip {
    void add(IElement element);

    void append(Component component);
}
