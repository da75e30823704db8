// Stand-in for Minecraft's language table, en_us only (Minecraft), which cannot be downloaded here.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Language INSTANCE = new Language();
    private static final Map<String, String> TABLE = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    // Loads every assets/<namespace>/lang/en_us.json on the classpath (once per namespace).
    public static void addNamespace(String namespace) {
        if (!LOADED.add(namespace)) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> urls = (loader != null ? loader : Language.class.getClassLoader())
                    .getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(e -> TABLE.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The translation of key ("block.kingdoms.x" also loads namespace "kingdoms"), else the key itself.
    public String getOrDefault(String key) {
        // Tables load lazily here, on each lookup, and only en_us: minecraft, kingdoms and the
        // key's second dot-separated part are tried as namespaces; Minecraft's Language gets its
        // whole table when resources load.
        addNamespace("minecraft");
        addNamespace("kingdoms");
        String[] parts = key.split("\\.");
        if (parts.length > 2) {
            addNamespace(parts[1]);
        }
        return TABLE.getOrDefault(key, key);
    }
}
