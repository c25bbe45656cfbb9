/*
 * Adapts Bukkit players and villagers to the core handles by copying UUID and name when each
 * handle is built, with player messages routed through sendChatText.
 */
package tj.horner.villagergpt.paper.platform

import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import tj.horner.villagergpt.core.platform.PlayerHandle
import tj.horner.villagergpt.core.platform.VillagerHandle
import tj.horner.villagergpt.paper.chat.sendChatText

class PaperPlayerHandle(player: Player) : PlayerHandle(player.uniqueId, player.name, player::sendChatText)
class PaperVillagerHandle(villager: Villager) : VillagerHandle(villager.uniqueId, villager.name)
