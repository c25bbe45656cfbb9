// Stand-in for org.bukkit.event.
package org.bukkit.event

interface Listener
annotation class EventHandler
