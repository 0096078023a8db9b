// Stand-in for the Bukkit server API: the base of a plug-in, set up by the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private Server server;
	private Logger logger;
	private File configFile;
	private FileConfiguration config;

	/** Called by the server before onEnable; the log goes to the server's console. */
	public void initialize(Server server, String name, File dataFolder) {
		this.server = server;
		configFile = new File(dataFolder, "config.yml");
		logger = new Logger(name, null) {
			@Override
			public void log(LogRecord record) {
				server.log("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
			}
		};
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The plug-in's config.yml resource gives the defaults, and the data folder's config.yml the values. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"), configFile);
		}
		return config;
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}
}
