// Bukkit API stand-in: runs tasks, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * One thread runs every task in turn; Bukkit runs async tasks concurrently.
 */
public class BukkitScheduler {
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
		executor.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		executor.execute(task);
	}

	public void cancelTasks(JavaPlugin plugin) {
		executor.shutdownNow();
		executor = Executors.newSingleThreadScheduledExecutor();
	}
}
