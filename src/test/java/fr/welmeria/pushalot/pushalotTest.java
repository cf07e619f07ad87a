/*
 * Drives the plug-in through console lines on an in-process Server, while a local HTTP service
 * records each push it accepts in delivered. start() writes config.yml aiming APIURL at that
 * service and only then builds the Server, which enables the plug-in, so the file must already
 * exist. Tests check delivered and the last message each online player received.
 */
package fr.welmeria.pushalot;

import static org.junit.Assert.*;

import java.nio.file.*;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import stubs.PushalotService;

public class pushalotTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PushalotService service;
	private Server server;
	private Path config;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system pick a free port; start() reads the real one back into APIURL.
		service = new PushalotService(0);
		config = folder.getRoot().toPath().resolve("Pushalot/config.yml");
	}

	@After
	public void stop() {
		server.stop();
		service.http.stop(0);
	}

	private void start(String settings) throws Exception {
		Files.createDirectories(config.getParent());
		Files.writeString(config, "APIKEY: key\nSERVERNAME: Lobby\nenabletplayers: " + settings + "\nAPIURL: http://127.0.0.1:" + service.http.getAddress().getPort() + "/api/sendmessage\n");
		server = new Server(folder.getRoot());
	}

	private String told(String name) {
		// Throws if the player is not online, and gives null if nothing was ever sent to them.
		return Arrays.stream(Bukkit.getOnlinePlayers()).filter(player -> player.getName().equals(name)).findFirst().get().lastMessage;
	}

	@Test
	public void enableWritesDefaultsAndPlaceholdersSendNothing() throws Exception {
		server = new Server(folder.getRoot());
		assertTrue(Files.readString(config).contains("APIKEY: your api key"));
		server.console("join Alice c.pushalotmsg");
		server.console("Alice /pamsg hello");
		assertEquals("Plugin not configured yet...", told("Alice"));
	}

	@Test
	public void pamsgSendsPushOnlyForPermittedWords() throws Exception {
		start("false");
		server.console("join Alice c.pushalotmsg");
		server.console("Alice /pamsg hello world");
		assertEquals(Map.of("AuthorizationToken", "key", "Title", "Message from Alice", "Body", "hello world "), service.delivered.get(0));
		assertEquals("Message sent!", told("Alice"));
		server.console("Alice /pamsg");
		assertEquals("/pamsg <message|reload>", told("Alice"));
		server.console("join Bob");
		server.console("Bob /pamsg hi");
		assertEquals("You dont have permissions for do that...", told("Bob"));
	}

	@Test
	public void reloadReadsTheFileAgainAndRefusedPushIsNotReportedAsSent() throws Exception {
		start("false");
		server.console("join Alice c.pushalotmsg c.pushalotmsgreload");
		// SnakeYAML keeps the later of two duplicate keys, so the empty APIKEY wins after reload
		// and the service refuses the push; the last message staying "Config reloaded..." shows no
		// success was reported.
		Files.writeString(config, "APIKEY: ''\n", StandardOpenOption.APPEND);
		server.console("Alice /pamsg reload");
		server.console("Alice /pamsg hi");
		assertEquals("Config reloaded...", told("Alice"));
		assertTrue(service.delivered.isEmpty());
		server.console("join Bob c.pushalotmsg");
		server.console("Bob /pamsg reload");
		assertEquals("You dont have permissions for do that...", told("Bob"));
	}

	@Test(timeout = 9000)
	public void joinAndQuitNotifyOnlyWithPermission() throws Exception {
		start("false");
		Semaphore busy = new Semaphore(0);
		// The scheduler runs on one thread, so this blocked task holds back the pushes from the
		// join and quit lines until release, proving none went out synchronously; that single
		// thread also keeps Alice's join push ahead of her quit push.
		server.getScheduler().runTaskAsynchronously(null, busy::acquireUninterruptibly);
		server.console("join Alice c.notifypa");
		server.console("join Bob");
		server.console("quit Alice");
		server.console("quit Bob");
		assertTrue(service.delivered.isEmpty());
		busy.release();
		// Only Alice has c.notifypa, so exactly two pushes are expected; the 9000 ms timeout
		// bounds this loop.
		while (service.delivered.size() < 2) {
			Thread.sleep(10);
		}
		assertEquals("Alice has joined the server", service.delivered.get(0).get("Body"));
		assertEquals(Map.of("AuthorizationToken", "key", "Title", "Message de Lobby", "Body", "Alice has left the server"), service.delivered.get(1));
	}

	@Test
	public void timerSendsPlayersOnlineAfterThreeSeconds() throws Exception {
		start("true");
		server.console("join Alice");
		// Samples at 2.5 s and 3.5 s, on either side of a first run expected at 3 s.
		Thread.sleep(2500);
		assertTrue(service.delivered.isEmpty());
		Thread.sleep(1000);
		assertEquals("1 players online", service.delivered.get(0).get("Body"));
	}
}
