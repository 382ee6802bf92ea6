// Stand-in for the Bukkit server API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Only the last enabled plugin is kept, so getPlugin finds no other, unlike Bukkit; only public
 * handler methods are found, and ignoreCancelled is honoured only for PlayerEvent subclasses.
 */
public class PluginManager {
    private record Handler(EventHandler spec, Listener listener, Method method) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private JavaPlugin plugin;

    public JavaPlugin getPlugin(String name) { return plugin != null && plugin.getName().equals(name) ? plugin : null; }
    public void enablePlugin(JavaPlugin plugin) { this.plugin = plugin; plugin.onEnable(); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler spec = m.getAnnotation(EventHandler.class);
            if (spec == null || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            handlers.add(new Handler(spec, listener, m));
        }
        handlers.sort(Comparator.comparing(h -> h.spec.priority()));
    }

    public void callEvent(Object event) {
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event)
                    || h.spec.ignoreCancelled() && event instanceof PlayerEvent e && e.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (ReflectiveOperationException e) {
                Bukkit.getLogger().log(java.util.logging.Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e.getCause());
            }
        }
    }
}
