// Stand-in for MCCoroutine; no main thread here, so its dispatcher is Unconfined.
package com.github.shynixn.mccoroutine.bukkit

import kotlinx.coroutines.Dispatchers
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.plugin.java.PluginManager

val JavaPlugin.minecraftDispatcher get() = Dispatchers.Unconfined
fun PluginManager.registerSuspendingEvents(listener: Listener, plugin: JavaPlugin) = listeners.add(listener)
