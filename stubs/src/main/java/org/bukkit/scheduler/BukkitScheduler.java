// Bukkit API stand-in: runs tasks, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Map<JavaPlugin, ScheduledExecutorService> executors = new HashMap<>();

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		executors.computeIfAbsent(plugin, p -> Executors.newSingleThreadScheduledExecutor()).scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	public void cancelTasks(JavaPlugin plugin) {
		ScheduledExecutorService executor = executors.remove(plugin);
		if (executor != null) {
			executor.shutdownNow();
		}
	}
}
