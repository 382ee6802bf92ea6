/*
 * Writes and reads the lordaria_players table through DatabaseManager; SQL errors are logged and
 * rethrown unchecked as IllegalStateException.
 */
package com.lordaria.core.database;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * The last name, ip and server of each player, in lordaria_players.
 */
public final class PlayerRepository {

    private final DatabaseManager databaseManager;
    private final Logger logger;

    public PlayerRepository(DatabaseManager databaseManager, Logger logger) {
        this.databaseManager = databaseManager;
        this.logger = logger;
    }

    public void save(UUID uuid, String name, String ip, String server) {
        try {
            // REPLACE drops any row with the same uuid primary key before inserting, so each
            // player keeps one row holding the latest values, with last_seen set to now.
            databaseManager.update("REPLACE INTO lordaria_players (uuid, name, ip, server, last_seen) VALUES (?, ?, ?, ?, ?)",
                    uuid.toString(), name, ip, server, System.currentTimeMillis());
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public List<String[]> findByIp(String ip) {
        try {
            // Each row becomes a two-element array of uuid then name; no match gives an empty
            // list, not null.
            return databaseManager.query("SELECT uuid, name FROM lordaria_players WHERE ip = ?", result -> {
                List<String[]> accounts = new ArrayList<>();
                while (result.next()) {
                    accounts.add(new String[]{result.getString("uuid"), result.getString("name")});
                }
                return accounts;
            }, ip);
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    private IllegalStateException fail(SQLException e) {
        logger.warning("Errore database: " + e.getMessage());
        return new IllegalStateException(e);
    }
}
