// Stand-in for Minecraft's AttributeSupplier, which cannot be downloaded here.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    private AttributeSupplier(Map<Holder<Attribute>, Double> values) {
        this.values = Map.copyOf(values);
    }

    public static AttributeSupplier.Builder builder() {
        return new Builder();
    }

    // the base value given for this entity type, else the attribute's default
    public double getBaseValue(Holder<Attribute> attribute) {
        // An attribute the type lacks falls back to its default here, whereas the game throws an
        // IllegalArgumentException.
        return values.getOrDefault(attribute, attribute.value().getDefaultValue());
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new HashMap<>();

        public AttributeSupplier.Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public AttributeSupplier.Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, attribute.value().sanitizeValue(value));
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(values);
        }
    }
}
