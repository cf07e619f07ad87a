// Minecraft server stand-in: enables the plug-in that plugin.yml names and reads console lines.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final Map<String, Player> players = new ConcurrentHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final JavaPlugin plugin;

	public Server(File plugins) throws Exception {
		// Each new Server replaces the static one; Bukkit refuses to redefine it once set.
		Bukkit.server = this;
		Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
		plugin.init(this, new File(plugins, (String) yml.get("name")), yml);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		Scanner in = new Scanner(System.in);
		String line;
		while (in.hasNextLine() && !(line = in.nextLine()).equals("stop")) {
			server.console(line);
		}
		server.stop();
	}

	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].equals("join")) {
				players.put(words[1], new Player(words[1], Arrays.asList(words).subList(2, words.length)));
				pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
			} else if (words[0].equals("quit")) {
				pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
			} else {
				int at = words[0].startsWith("/") ? 0 : 1;
				CommandSender sender = at == 0 ? System.out::println : players.get(words[0]);
				String label = words[at].substring(1);
				plugin.getCommand(label).execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bukkit calls onDisable before cancelling the plug-in's tasks; here tasks are cancelled
	 * first.
	 */
	public void stop() {
		scheduler.cancelTasks(plugin);
		plugin.onDisable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
