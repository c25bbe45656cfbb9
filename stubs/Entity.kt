// Stand-in for org.bukkit.entity.
package org.bukkit.entity

import org.bukkit.command.CommandSender
import java.util.UUID

open class Entity(val name: String, val uniqueId: UUID = UUID.randomUUID())
class Villager(name: String) : Entity(name)
class Player(name: String) : Entity(name), CommandSender {
    /**
     * Prints to standard output here, while Bukkit delivers the text to the player's chat.
     */
    fun sendMessage(message: String) = println(message)
}
