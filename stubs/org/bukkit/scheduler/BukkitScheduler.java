// Stand-in for the Bukkit server API.
package org.bukkit.scheduler;

import java.util.concurrent.*;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Methods return no BukkitTask, so tasks can't be cancelled; a tick is a fixed 50 ms.
 */
public class BukkitScheduler {
    private final ScheduledExecutorService main;

    public BukkitScheduler(ScheduledExecutorService main) { this.main = main; }
    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 0); }
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { main.schedule(logged(task), delay * 50, TimeUnit.MILLISECONDS); }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        main.scheduleAtFixedRate(() -> ForkJoinPool.commonPool().execute(logged(task)), delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }

    // The executor would swallow an exception: log it instead.
    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                org.bukkit.Bukkit.getLogger().log(java.util.logging.Level.SEVERE, "Task failed", e);
            }
        };
    }
}
