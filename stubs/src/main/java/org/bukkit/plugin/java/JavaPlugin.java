// Bukkit API stand-in: the base of a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
	private final Map<String, Command> commands = new HashMap<>();
	private Server server;
	private File configFile;
	private PluginDescriptionFile description;
	private FileConfiguration config;

	public void init(Server server, File dataFolder, Map<String, Object> yml) {
		this.server = server;
		configFile = new File(dataFolder, "config.yml");
		description = new PluginDescriptionFile(yml);
		((Map<String, Map<String, String>>) yml.get("commands")).forEach((name, command) -> commands.put(name, new Command(command.get("usage"))));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		// Jar defaults are merged into the values; Bukkit keeps them as separate defaults.
		Map<String, Object> values = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
		if (configFile.exists()) {
			try {
				// A read failure throws here; Bukkit logs it and keeps an empty config with the
				// jar's defaults.
				values.putAll(new Yaml().load(Files.readString(configFile.toPath())));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		config = new FileConfiguration(values);
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try {
				configFile.getParentFile().mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public Server getServer() {
		return server;
	}
}
