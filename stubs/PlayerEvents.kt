// Stand-in for org.bukkit.event.player.
package org.bukkit.event.player

import org.bukkit.entity.Entity
import org.bukkit.entity.Player

class PlayerInteractEntityEvent(val player: Player, val rightClicked: Entity) {
    /**
     * Setting it has no effect here, whereas Bukkit stops a cancelled interaction.
     */
    var isCancelled = false
}
class PlayerQuitEvent(val player: Player)
