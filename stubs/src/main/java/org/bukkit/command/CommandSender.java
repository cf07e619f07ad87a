// Bukkit API stand-in: who types a command.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
