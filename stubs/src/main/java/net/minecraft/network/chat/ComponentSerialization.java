// Stand-in for Minecraft's component network encoding (Minecraft), which cannot be downloaded here.
package net.minecraft.network.chat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    // literal text or translatable key with args (components or strings), colour, format bits, siblings
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    /**
     * Uses its own binary layout, while Minecraft encodes components as NBT through the component
     * codec. Minecraft also carries click, hover, insertion and font data, which are not kept
     * here.
     */
    private static void write(FriendlyByteBuf buf, Component component) {
        MutableComponent c = (MutableComponent) component;
        buf.writeBoolean(c.key != null);
        buf.writeUtf(c.key != null ? c.key : c.text);
        if (c.key != null) {
            buf.writeVarInt(c.args.length);
            for (Object arg : c.args) {
                buf.writeBoolean(arg instanceof Component);
                if (arg instanceof Component a) {
                    write(buf, a);
                } else {
                    buf.writeUtf(String.valueOf(arg));
                }
            }
        }
        Style style = c.getStyle();
        buf.writeInt(style.color == null ? -1 : style.color.getValue());
        buf.writeVarInt(style.formats);
        buf.writeVarInt(c.getSiblings().size());
        for (Component sibling : c.getSiblings()) {
            write(buf, sibling);
        }
    }

    private static MutableComponent read(FriendlyByteBuf buf) {
        boolean translatable = buf.readBoolean();
        String textOrKey = buf.readUtf();
        MutableComponent c;
        if (translatable) {
            Object[] args = new Object[buf.readVarInt()];
            for (int i = 0; i < args.length; i++) {
                args[i] = buf.readBoolean() ? read(buf) : buf.readUtf();
            }
            c = Component.translatable(textOrKey, args);
        } else {
            c = Component.literal(textOrKey);
        }
        int color = buf.readInt();
        c.setStyle(new Style(color < 0 ? null : TextColor.fromRgb(color), buf.readVarInt()));
        for (int n = buf.readVarInt(); n > 0; n--) {
            c.append(read(buf));
        }
        return c;
    }
}
