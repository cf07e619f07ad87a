/*
 * Sends Pushalot-style push notifications from a Bukkit plugin by POSTing form-encoded text to the
 * configured APIURL with the configured APIKEY. The /pamsg command relays a player's words, and an
 * optional repeating async timer reports the online player count; both build a body and go through
 * sendMessage, which adds the token and title and hands the request to sendBasePO. Join and quit
 * notices come from the registered sessionPlayer listener, which calls sendMessage the same way.
 * Reloading the config cancels every task this plugin has scheduled and restarts the timer.
 */
package fr.welmeria.pushalot;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class pushalot extends JavaPlugin {
	/**
	 * Name of the player who last ran /pamsg; set just before it is used as the sender name in
	 * that player's notification title.
	 */
	private String UserC = "";
	private sessionPlayer playerListener = new sessionPlayer(this);

	@Override
	public void onDisable() {
		getLogger().info("Goodbye world!");
	}


	/**
	 * Posts baseMsg unchanged as the request body and returns the response lines joined with no
	 * separators; it blocks until the server answers, so callers run it off the main thread or
	 * accept the wait.
	 */
	public String sendBasePO(String baseMsg) throws IOException {

		String url = getConfig().getString("APIURL");

		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		//add request header
		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", "Mozilla/5.0");
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");


		// Send post request
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(baseMsg);
		wr.flush();
		wr.close();

		// Reading the status code completes the request; for a 4xx or 5xx code, getInputStream
		// below throws IOException and the method returns nothing.
		int responseCode = con.getResponseCode();
		
		getLogger().info("\nSending 'POST' request to URL : " + url);
		// the authorization token is masked before logging
		getLogger().info("Post parameters : " + baseMsg.replaceAll("AuthorizationToken=[^&]*", "AuthorizationToken=***"));
		getLogger().info("Response Code : " + responseCode);

		BufferedReader in = new BufferedReader(
		        new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();
		getLogger().info(response.toString());
		return response.toString();
	}
	
	public String sendMessage(String message, String apikey, String senderName) throws UnsupportedEncodingException, IOException {

		// Only the token and title are URL-encoded here; message is appended to Body as is, so the
		// command handler passes text it has already encoded.
		String fullraw =  "AuthorizationToken=" + URLEncoder.encode(apikey, "UTF-8") + "&Title=" + URLEncoder.encode("Message de " + senderName, "UTF-8");
		return sendBasePO(fullraw + "&Body=" + message);
	}

	public void startpoPlayers() {
		if (getConfig().getBoolean("enabletplayers")) {
			// Converts minutes to server ticks at 20 per second, since 60 * 10 * 2 = 1200 ticks
			// per minute; for "5" this gives 6000, and the log line divides back to 5. A
			// non-numeric value throws NumberFormatException here.
			long duration = (Long.parseLong(getConfig().getString("timetosayplayers")) * 60L) * 10L * 2L;
			System.out.println("PAMSG - Time set in " + duration / 20L / 60L + " minutes");
			// The first run comes after 60 ticks, then one every duration ticks, on a worker
			// thread so the HTTP call never stalls the game loop.
			getServer().getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
				public void run() {
					try {
					String apikey = pushalot.this.getConfig().getString("APIKEY");
					String SERVERNAME = pushalot.this.getConfig().getString("SERVERNAME");

					String msg3 = Bukkit.getOnlinePlayers().length + pushalot.this.getConfig().getString("oplayersmessage");
					// Config values still equal to the placeholder text mean the plugin is unset,
					// so nothing is sent; any exception, including a missing key, is swallowed and
					// the timer keeps running.
					if ((apikey.equalsIgnoreCase("your api key")) || (SERVERNAME.equalsIgnoreCase("your server name"))) {
						System.out.println("Plugin not configured yet...");
					} else {
						pushalot.this.sendMessage(msg3, apikey, SERVERNAME);
						}
					} catch (Exception e) {}
				}
			}, 60L, duration);
		}
		else {
			System.out.println("PAMSG - automatic online players to pushover disbled...");
		}
	}

	public void onEnable() {
		startpoPlayers();

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this.playerListener, this);
		saveDefaultConfig();

		// With no arguments the handler returns false so Bukkit prints the command's usage;
		// otherwise it returns true.
		getCommand("pamsg").setExecutor(new CommandExecutor()
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] split)
			{
				if (!(sender instanceof Player)) {
					pushalot.this.getLogger().info("Use only in game...!");
					return true;
				}
				Player player = (Player)sender;
				pushalot.this.UserC = player.getName();

				if (player.hasPermission("c.pushalotmsg"))
				{
					if (split.length > 0)
					{
						if (split[0].equalsIgnoreCase("reload"))
						{
							if (!player.hasPermission("c.pushalotmsgreload"))
							{
								player.sendMessage("You dont have permissions for do that...");
								return true;
							}
							pushalot.this.reloadConfig();
							player.sendMessage("Config reloaded...");
							// cancelTasks removes every task this plugin scheduled, so the timer
							// is started again right away with the reloaded interval.
							pushalot.this.getServer().getScheduler().cancelTasks(pushalot.this);
							pushalot.this.startpoPlayers();
							return true;
						}

						String tempstr = "";
						// Joins all arguments with a trailing space; "hello there" becomes "hello
						// there ".
						for (int i = 0; i < split.length; i++) {
							tempstr = tempstr + split[i] + " ";
						}
						String nombre = player.getPlayerListName();
						
						try {
						// The encoded text is followed by its own Title field built from TITLEMSG
						// and the list name, and this whole string becomes the Body value in
						// sendMessage.
						String msg1 = URLEncoder.encode(tempstr, "UTF-8") + "&Title=" + URLEncoder.encode(pushalot.this.getConfig().getString("TITLEMSG") + nombre, "UTF-8");
						String apikey = pushalot.this.getConfig().getString("APIKEY");
						String SERVERNAME = pushalot.this.getConfig().getString("SERVERNAME");
						if ((apikey.equalsIgnoreCase("your api key")) || (SERVERNAME.equalsIgnoreCase("your server name"))) {
							player.sendMessage("Plugin not configured yet...");
							return true;
						}
						pushalot.this.sendMessage(msg1, apikey, pushalot.this.UserC);
						player.sendMessage(pushalot.this.getConfig().getString("ONSENDMSG"));
						} catch (Exception e) {

						}
						return true;
					}
					return false;
				}
				player.sendMessage("You dont have permissions for do that...");
				return true;
			}
		});
		PluginDescriptionFile pdfFile=this.getDescription();
		getLogger().info(pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!");
	}
}
