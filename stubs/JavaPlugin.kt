// Stand-in for Bukkit's JavaPlugin, Server and PluginManager.
package org.bukkit.plugin.java

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.event.Listener

class PluginManager {
    val listeners = mutableListOf<Listener>()
}
class Server {
    val pluginManager = PluginManager()
}
open class JavaPlugin {
    /**
     * Each plugin builds its own Server here, while Bukkit gives every plugin the one running
     * server.
     */
    val server = Server()
    open fun onEnable() {}
    open fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>) = false
}
