// Stand-in for the Bukkit server API: something that happens on the server, which handlers may cancel.
package org.bukkit.event;

/**
 * Every event can be cancelled here; in Bukkit only Cancellable ones can.
 */
public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
