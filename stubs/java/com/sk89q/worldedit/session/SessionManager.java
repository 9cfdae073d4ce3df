// Stand-in for WorldEdit's session manager: one session per player.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.fabric.FabricPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SessionManager {
    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    public LocalSession get(FabricPlayer player) {
        return sessions.computeIfAbsent(player.getUniqueId(), id -> new LocalSession());
    }
}
