/*
 * Stores and queries bans and mutes, with the type column holding the action name. IN_FORCE is
 * appended to the lookups and to deactivate, and binds the current time as their last parameter.
 * expire is the bulk step that marks elapsed rows inactive. SQL errors are logged and rethrown as
 * IllegalStateException.
 */
package com.lordaria.core.database;

import com.lordaria.core.model.Punishment;

import java.sql.SQLException;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Bans and mutes in lordaria_punishments. A row is in force while active is 1 and it has not expired.
 */
public final class PunishmentRepository {

    /**
     * An expires_at below zero marks a permanent row; any other row counts only while its expiry
     * is later than now, so one expiring at 1000 is no longer in force at 1000.
     */
    private static final String IN_FORCE = " AND active = 1 AND (expires_at < 0 OR expires_at > ?)";

    private final DatabaseManager databaseManager;
    private final Logger logger;

    public PunishmentRepository(DatabaseManager databaseManager, Logger logger) {
        this.databaseManager = databaseManager;
        this.logger = logger;
    }

    public void insert(String type, UUID uuid, String name, UUID staffUuid, String ip, String server, Punishment punishment) {
        try {
            // active is written as the literal 1, and uuid and staffUuid must be non-null because
            // toString is called on them.
            databaseManager.update("INSERT INTO lordaria_punishments (type, uuid, name, reason, staff_uuid, staff_name, ip,"
                            + " server, created_at, expires_at, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
                    type, uuid.toString(), name, punishment.getReasonMessage(), staffUuid.toString(),
                    punishment.getStaffName(), ip, server, punishment.getCreatedAt(), punishment.getExpiresAt());
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public Punishment findActive(UUID uuid, String type) {
        try {
            // Only the newest row in force is returned, read by column position in the SELECT
            // order; if none is in force, the result is null.
            return databaseManager.query("SELECT reason, staff_name, created_at, expires_at FROM lordaria_punishments"
                    + " WHERE uuid = ? AND type = ?" + IN_FORCE + " ORDER BY created_at DESC LIMIT 1",
                    result -> result.next() ? new Punishment(result.getString(1), result.getString(2), result.getLong(3),
                            result.getLong(4)) : null, uuid.toString(), type, System.currentTimeMillis());
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    /**
     * Lifts the punishments of that type in force and says whether there was one.
     */
    public boolean deactivate(UUID uuid, String type) {
        try {
            return databaseManager.update("UPDATE lordaria_punishments SET active = 0 WHERE uuid = ? AND type = ?" + IN_FORCE,
                    uuid.toString(), type, System.currentTimeMillis()) > 0;
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public void expire() {
        try {
            // The expires_at >= 0 test keeps permanent rows active, and the <= test matches the
            // cut-off used by IN_FORCE and isExpired.
            databaseManager.update("UPDATE lordaria_punishments SET active = 0 WHERE active = 1 AND expires_at >= 0"
                    + " AND expires_at <= ?", System.currentTimeMillis());
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    /**
     * Returned rather than thrown, so callers write throw fail(e) and the compiler sees that
     * branch end.
     */
    private IllegalStateException fail(SQLException e) {
        logger.warning("Errore database: " + e.getMessage());
        return new IllegalStateException(e);
    }
}
