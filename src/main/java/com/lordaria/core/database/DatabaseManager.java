/*
 * Builds a HikariCP pool for either an SQLite file or a MySQL server and runs parameterised SQL on
 * it. update and query each borrow a connection, bind the parameters in order through prepare, run
 * the statement and close everything before returning. query hands the open ResultSet to a
 * ResultReader, which must copy out what it needs inside read. createTables creates both tables if
 * absent and only logs on failure; close shuts the pool.
 */
package com.lordaria.core.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * The connection pool, on database.db in the data folder for SQLite or on a MySQL/MariaDB server.
 */
public final class DatabaseManager {

    public enum DatabaseType { SQLITE, MYSQL }

    public interface ResultReader<T> {
        T read(ResultSet result) throws SQLException;
    }

    private final Logger logger;
    private final HikariDataSource dataSource;

    public DatabaseManager(Logger logger, DatabaseType type, String host, int port, String database,
                           String username, String password, File dataFolder, int poolSize) {
        this.logger = logger;
        HikariConfig config = new HikariConfig();
        if (type == DatabaseType.SQLITE) {
            // Creates the data folder before the SQLite file path inside it is used.
            dataFolder.mkdirs();
            config.setJdbcUrl("jdbc:sqlite:" + new File(dataFolder, "database.db").getAbsolutePath());
        } else {
            // Host, port, database and credentials are used only in this branch; the SQLite branch
            // ignores them.
            config.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database);
            config.setUsername(username);
            config.setPassword(password);
        }
        config.setMaximumPoolSize(poolSize);
        config.setPoolName("LordaRia");
        this.dataSource = new HikariDataSource(config);
    }

    public void createTables() {
        try {
            // IF NOT EXISTS lets this run on every start without touching existing tables.
            // lordaria_punishments has no primary key, so several rows can exist for one uuid and
            // type.
            update("CREATE TABLE IF NOT EXISTS lordaria_punishments (type VARCHAR(16) NOT NULL, uuid VARCHAR(36) NOT NULL,"
                    + " name VARCHAR(64), reason TEXT, staff_uuid VARCHAR(36), staff_name VARCHAR(64), ip VARCHAR(64),"
                    + " server VARCHAR(64), created_at BIGINT NOT NULL, expires_at BIGINT NOT NULL, active INT NOT NULL)");
            update("CREATE TABLE IF NOT EXISTS lordaria_players (uuid VARCHAR(36) PRIMARY KEY, name VARCHAR(64),"
                    + " ip VARCHAR(64), server VARCHAR(64), last_seen BIGINT)");
        } catch (SQLException e) {
            // Failure is only logged, so startup continues without the tables.
            logger.severe("Impossibile creare le tabelle: " + e.getMessage());
        }
    }

    /**
     * Returns the affected row count, which callers such as deactivate use to tell whether
     * anything changed.
     */
    public int update(String sql, Object... params) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        }
    }

    public <T> T query(String sql, ResultReader<T> reader, Object... params) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet result = statement.executeQuery()) {
            // The reader runs before the try block closes the result, statement and connection, so
            // it must not return the ResultSet itself.
            return reader.read(result);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are 1-based, so params[0] fills the first placeholder, and the count
            // and order of params must match the placeholders.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    public void close() {
        dataSource.close();
    }
}
