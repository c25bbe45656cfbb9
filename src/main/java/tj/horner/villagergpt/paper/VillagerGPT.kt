/*
 * Wires the Paper plugin together: one ConversationManager, a coordinator built on it and an
 * ActionRunner live as long as the plugin. Enabling registers ConversationEventsHandler with this
 * plugin as its owner. Every command this plugin receives from a player marks that player as
 * selecting a villager, so their next villager click can open a conversation; other senders get
 * false.
 */
package tj.horner.villagergpt.paper

import com.github.shynixn.mccoroutine.bukkit.registerSuspendingEvents
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import tj.horner.villagergpt.core.conversation.ActionRunner
import tj.horner.villagergpt.core.conversation.ConversationCoordinator
import tj.horner.villagergpt.core.conversation.ConversationManager
import tj.horner.villagergpt.paper.handlers.ConversationEventsHandler

class VillagerGPT : JavaPlugin() {
    val conversationManager = ConversationManager()
    val coordinator = ConversationCoordinator(conversationManager)
    val actionRunner = ActionRunner()

    override fun onEnable() {
        server.pluginManager.registerSuspendingEvents(ConversationEventsHandler(this), this)
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender !is Player) return false
        coordinator.startSelectingVillager(sender.uniqueId)
        return true
    }
}
