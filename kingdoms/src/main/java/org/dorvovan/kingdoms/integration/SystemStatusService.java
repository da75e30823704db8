package org.dorvovan.kingdoms.integration;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Process-wide singleton key-value store. Listeners receive only the changed key and read the
 * value with getState.
 */
public class SystemStatusService {

    // Singleton Instance
    private static volatile SystemStatusService instance;

    // Global State Storage (Thread-Safe)
    private final Map<String, Object> globalState = new ConcurrentHashMap<>();

    // Change Listeners (notified with the key of any changed state)
    private final Set<Consumer<String>> listeners = new CopyOnWriteArraySet<>();

    // Private Constructor: Prevent outside instantiation
    private SystemStatusService() {
        // Initialize core states with defaults
        globalState.put("GlobalPowerOutput", 100.0);
        // The Long literal matters: Objects.equals(5000L, 5000) is false, so a later Integer
        // update for this key counts as a change.
        globalState.put("GlobalResourcePoolSize", 5000L);
    }

    /**
     * Gets the singleton instance.
     */
    public static SystemStatusService getInstance() {
        // Double-checked locking that relies on the volatile field, so no thread sees a half-built
        // instance.
        if (instance == null) {
            synchronized (SystemStatusService.class) {
                if (instance == null) {
                    instance = new SystemStatusService();
                }
            }
        }
        return instance;
    }

    /**
     * Registers a listener function to be notified when any state key changes.
     */
    public void addStateChangeListener(Consumer<String> listener) {
        listeners.add(listener);
    }

    /**
     * Updates the global state value for a given key.
     * Null values are ignored.
     *
     * @param key   The unique identifier for the state (e.g., "GlobalPowerOutput").
     * @param value The new value to set.
     */
    public synchronized void updateState(String key, Object value) {
        // ConcurrentHashMap rejects null values, so a null never clears a key.
        if (value == null) return;

        // Skip update if value hasn't changed
        Object oldValue = globalState.get(key);
        // A key seen for the first time always counts as a change. Equal values notify no one.
        if (oldValue == null || !Objects.equals(oldValue, value)) {

            // Print the key of the changed state
            System.out.println("[Kingdom System] State Change Detected: " + key);

            globalState.put(key, value);
            // Listeners run on the caller's thread while this object's lock is held. A listener
            // that calls updateState re-enters the lock.
            notifyListeners(key);
        }
    }

    /**
     * Retrieves the current value of a specific state key.
     *
     * @param key The key of the state to retrieve.
     * @return The current value, or null if not set.
     */
    public Object getState(String key) {
        return globalState.get(key);
    }

    /**
     * Notifies all registered listeners about a state change.
     */
    private void notifyListeners(String key) {
        // CopyOnWriteArraySet iterates over a snapshot, so a listener added during notification is
        // not called this round.
        for (Consumer<String> listener : listeners) {
            listener.accept(key);
        }
    }

    /**
     * Clears the whole system state, including the defaults.
     */
    public void resetState() {
        // Keys are copied before clearing so listeners hear about every removed key. Afterwards
        // the defaults are gone too, and getState returns null for them.
        Set<String> removed = Set.copyOf(globalState.keySet());
        globalState.clear();
        removed.forEach(this::notifyListeners);
    }
}
