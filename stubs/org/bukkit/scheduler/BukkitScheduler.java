// Stand-in for the Bukkit server API: runs tasks on later ticks of the server's main thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new TreeMap<>();
	private long tick;
	private int nextId;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		return scheduleSyncDelayedTask(plugin, task, 0);
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** A delay of 0 runs the task on the next tick; a period of 0 runs it once. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(nextId, new Task(task, tick + Math.max(delay, 1), period));
		return nextId++;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/** Moves on one tick and runs the tasks that are due. */
	public void tick() {
		tick++;
		for (int id : new ArrayList<>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task != null && task.due <= tick) {
				if (task.period > 0) {
					task.due += task.period;
				} else {
					tasks.remove(id);
				}
				task.runnable.run();
			}
		}
	}
}
