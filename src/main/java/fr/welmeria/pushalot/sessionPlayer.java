/*
 * Listens for joins and quits and, when APIKEY and SERVERNAME are set and the player holds
 * c.notifypa, sends "name message" through the plugin's sendMessage, using loggedinmsg or
 * logoutmsg as the text. Each send runs as an async task so the blocking HTTP call stays off the
 * server thread, and exceptions are swallowed.
 */
package fr.welmeria.pushalot;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class sessionPlayer implements Listener
{
	private final pushalot plugin;

	public sessionPlayer(pushalot instance)
	{
		this.plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		try {
		String apikey = this.plugin.getConfig().getString("APIKEY");
		String SERVERNAME = this.plugin.getConfig().getString("SERVERNAME");
		String loggedinmsg = this.plugin.getConfig().getString("loggedinmsg");
		String msg2 = event.getPlayer().getName() + " " + loggedinmsg;

		if ((apikey.equalsIgnoreCase("your api key")) || (SERVERNAME.equalsIgnoreCase("your server name"))) {
			this.plugin.getLogger().info("Plugin not configured yet...");
			return;
		}

		// The permission is checked after the configuration check, so unconfigured setups log the
		// notice even for players without c.notifypa.
		if (!event.getPlayer().hasPermission("c.notifypa")) {
			return;
		}
		// The values are read on the event thread and captured by the lambda; only the network
		// call runs on the worker thread.
		this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
			try {
				this.plugin.sendMessage(msg2, apikey, SERVERNAME);
			} catch (Exception e) {}
		});
		}
		catch (Exception e) {

		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Same steps as onPlayerJoin, using logoutmsg; a missing config key makes equalsIgnoreCase
		// throw, which the outer catch silently absorbs.
		try {
		String apikey = this.plugin.getConfig().getString("APIKEY");
		String SERVERNAME = this.plugin.getConfig().getString("SERVERNAME");
		String logoutmsg = this.plugin.getConfig().getString("logoutmsg");
		String msg2 = event.getPlayer().getName() + " " + logoutmsg;
		if ((apikey.equalsIgnoreCase("your api key")) || (SERVERNAME.equalsIgnoreCase("your server name"))) {
			this.plugin.getLogger().info("Plugin not configured yet...");
			return;
		}
		if (!event.getPlayer().hasPermission("c.notifypa")) {
			return;
		}
		this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
			try {
				this.plugin.sendMessage(msg2, apikey, SERVERNAME);
			} catch (Exception e) {}
		});
		} catch (Exception e) {

		}
}
}
