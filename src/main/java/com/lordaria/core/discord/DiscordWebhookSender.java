/*
 * send builds the message text on the caller's thread and hands only the HTTP post to the
 * executor. A disabled sender, or a null or empty URL, makes it return before anything is built.
 */
package com.lordaria.core.discord;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Posts each punishment to a Discord webhook, off the caller's thread. Failures are only logged.
 */
public final class DiscordWebhookSender {

    private final HttpClient client = HttpClient.newHttpClient();
    private final String url;
    private final boolean enabled;
    private final Executor executor;
    private final Logger logger;

    public DiscordWebhookSender(String url, boolean enabled, Executor executor, Logger logger) {
        this.url = url;
        this.enabled = enabled;
        this.executor = executor;
        this.logger = logger;
    }

    public void send(String action, String player, String staff, String reason, String duration, String server) {
        if (!enabled || url == null || url.isEmpty()) {
            return;
        }
        String content = "**" + action + "** " + player + "\nStaff: " + staff + "\nMotivo: " + reason
                + "\nDurata: " + duration + "\nServer: " + server;
        // Backslashes are escaped first, so the ones added for quotes and newlines are not
        // doubled; a reason of say "hi" becomes say \"hi\" inside the JSON string.
        String json = "{\"content\":\"" + content.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
        executor.execute(() -> {
            try {
                HttpResponse<Void> response = client.send(HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .build(), HttpResponse.BodyHandlers.discarding());
                // Any status of 300 or more is logged as a warning; the response body is discarded
                // either way.
                if (response.statusCode() >= 300) {
                    logger.warning("Webhook Discord: risposta HTTP " + response.statusCode());
                }
            } catch (Exception e) {
                logger.warning("Webhook Discord non inviato: " + e.getMessage());
            }
        });
    }
}
