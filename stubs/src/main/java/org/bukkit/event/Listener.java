// Bukkit API stand-in: holds event methods.
package org.bukkit.event;

public interface Listener {
}
