/*
 * Defines two NeoForge event types that carry the details of a war declaration and of a territory
 * capture. Each stores its values once in final fields through the constructor and exposes them
 * only through getters, so listeners cannot change a posted instance. Neither class implements a
 * cancellation interface, so listeners can observe these events but cannot veto them.
 */
package org.dorvovan.kingdoms.api;

import net.neoforged.bus.api.Event;

/**
 * Collection of events exposed for other mods to subscribe to.
 */
public class EventAPI {

    /**
     * Event fired when a nation declares war on another nation.
     */
    public static class WarDeclaredEvent extends Event {
        private final String declaringNation;
        private final String targetNation;

        public WarDeclaredEvent(String declaringNation, String targetNation) {
            this.declaringNation = declaringNation;
            this.targetNation = targetNation;
        }

        public String getDeclaringNation() {
            return declaringNation;
        }

        public String getTargetNation() {
            return targetNation;
        }
    }

    /**
     * Event fired when a nation captures territory from a rival.
     */
    public static class TerritoryCapturedEvent extends Event {
        private final String captorNation;
        private final String previousNation;
        private final String dimension;
        private final int chunkX;
        private final int chunkZ;

        /**
         * chunkX and chunkZ are chunk coordinates, not block coordinates, and dimension is a plain
         * string rather than a level key.
         */
        public TerritoryCapturedEvent(String captorNation, String previousNation, String dimension, int chunkX, int chunkZ) {
            this.captorNation = captorNation;
            this.previousNation = previousNation;
            this.dimension = dimension;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }

        public String getCaptorNation() {
            return captorNation;
        }

        public String getPreviousNation() {
            return previousNation;
        }

        public String getDimension() {
            return dimension;
        }

        public int getChunkX() {
            return chunkX;
        }

        public int getChunkZ() {
            return chunkZ;
        }
    }
}
