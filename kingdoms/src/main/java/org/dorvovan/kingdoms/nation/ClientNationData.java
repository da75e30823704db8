/*
 * Holds the latest nation state sent from the server in static volatile fields, replaced together
 * by update and read by client code through the getters.
 */
package org.dorvovan.kingdoms.nation;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Client-side storage for nation data received from the server.
 */
public class ClientNationData {
    /**
     * Null means the player belongs to no nation, which isInNation and getPlayerNation both rely
     * on.
     */
    private static volatile NationSnapshot playerNation;
    private static volatile Map<String, String> allNationNames = Map.of();
    private static volatile List<NationInvitationSnapshot> invitations = List.of();

    public static void update(NationSnapshot nation, Map<String, String> nationNames,
                              List<NationInvitationSnapshot> pendingInvitations) {
        playerNation = nation;
        allNationNames = nationNames != null ? nationNames : Map.of();
        // Null arguments become empty collections; the invitation list is copied into an
        // unmodifiable list, while the names map is kept as passed.
        invitations = pendingInvitations != null ? List.copyOf(pendingInvitations) : List.of();
    }

    public static Optional<NationSnapshot> getPlayerNation() {
        return Optional.ofNullable(playerNation);
    }

    public static boolean isInNation() {
        return playerNation != null;
    }

    public static Map<String, String> getAllNationNames() {
        return allNationNames;
    }

    public static List<NationInvitationSnapshot> getInvitations() {
        return invitations;
    }
}
