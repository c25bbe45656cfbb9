// Stand-in for io.papermc.paper.event.player.
package io.papermc.paper.event.player

import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.inventory.MerchantRecipe

class AsyncChatEvent(val player: Player, private val message: String) {
    /**
     * A bare flag: setting it stops nothing here, while Paper does not send a cancelled chat
     * message.
     */
    var isCancelled = false
    fun originalMessage() = Component.text(message)
}
class PlayerTradeEvent(val villager: Villager, val trade: MerchantRecipe)
