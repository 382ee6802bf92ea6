/*
 * Plain public fields hold the database, Discord and message settings, plus two reason maps.
 * Lookups in those maps upper-case the key, so stored keys must be upper-case to be found.
 */
package com.lordaria.core.config;

import com.lordaria.core.database.DatabaseManager;
import com.lordaria.core.model.PunishmentReason;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Settings read from config.yml. The reason maps are keyed by upper-case preset name.
 */
public final class CoreConfig {

    public boolean discordEnabled;
    public String discordWebhookUrl;
    public DatabaseManager.DatabaseType databaseType;
    public String databaseHost;
    public int databasePort;
    public String databaseName;
    public String databaseUsername;
    public String databasePassword;
    public int databasePoolSize;
    public String messagesPrefix;
    /**
     * A ConcurrentSkipListMap keeps the keys sorted, so commands that list or complete presets
     * show them alphabetically.
     */
    public final Map<String, PunishmentReason> banReasons = new ConcurrentSkipListMap<>();
    public final Map<String, PunishmentReason> muteReasons = new ConcurrentSkipListMap<>();

    public PunishmentReason getBanReason(String key) {
        return banReasons.get(key.toUpperCase());
    }

    public PunishmentReason getMuteReason(String key) {
        return muteReasons.get(key.toUpperCase());
    }
}
