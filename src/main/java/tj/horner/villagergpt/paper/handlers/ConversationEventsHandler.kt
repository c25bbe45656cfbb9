/*
 * Bridges Paper server events to the conversation coordinator. Each handler wraps the Bukkit
 * player or villager in a platform handle and asks plugin.coordinator for an outcome. It then
 * either messages the player or passes the returned actions to plugin.actionRunner. Interaction,
 * chat, trade and death events all feed the same coordinator. The suspending handlers switch to
 * the Minecraft dispatcher before running actions, because chat events arrive off the main server
 * thread.
 */
package tj.horner.villagergpt.paper.handlers

import com.github.shynixn.mccoroutine.bukkit.minecraftDispatcher
import io.papermc.paper.event.player.AsyncChatEvent
import io.papermc.paper.event.player.PlayerTradeEvent
import kotlinx.coroutines.withContext
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.MerchantRecipe
import tj.horner.villagergpt.core.conversation.ChatMessageOutcome
import tj.horner.villagergpt.core.conversation.ChatResponseOutcome
import tj.horner.villagergpt.core.conversation.TradeReactionOutcome
import tj.horner.villagergpt.core.conversation.VillagerInteractionOutcome
import tj.horner.villagergpt.core.platform.ItemDescriptor
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.paper.VillagerGPT
import tj.horner.villagergpt.paper.chat.sendChatText
import tj.horner.villagergpt.paper.platform.PaperPlayerHandle
import tj.horner.villagergpt.paper.platform.PaperVillagerHandle

class ConversationEventsHandler(private val plugin: VillagerGPT) : Listener {

    @EventHandler
    fun onVillagerInteracted(evt: PlayerInteractEntityEvent) {
        // Non-villager entities return early without cancelling, so ordinary entity interactions
        // are unaffected.
        val villagerLiving = evt.rightClicked as? Villager ?: return
        val outcome = plugin.coordinator.playerInteractedWithVillager(
            player = PaperPlayerHandle(evt.player),
            villager = PaperVillagerHandle(villagerLiving),
        )

        when (outcome) {
            is VillagerInteractionOutcome.Ignored -> Unit
            is VillagerInteractionOutcome.Rejected -> {
                // Cancelling keeps the vanilla trading window from opening, both for a rejected
                // interaction and for a started one.
                evt.isCancelled = true
                evt.player.sendChatText(outcome.message)
            }

            is VillagerInteractionOutcome.Started -> {
                evt.isCancelled = true
                // Actions run directly here because this interact event fires on the server
                // thread.
                outcome.actions.forEach { action ->
                    plugin.actionRunner.execute(action)
                }
            }
        }
    }

    @EventHandler
    fun onPlayerQuit(evt: PlayerQuitEvent) {
        // Clears any pending villager selection, so a player who quits leaves none behind.
        plugin.coordinator.stopSelectingVillager(evt.player.uniqueId)
    }

    @EventHandler
    suspend fun onSendMessage(evt: AsyncChatEvent) {
        val playerHandle = PaperPlayerHandle(evt.player)
        // Chat from players without a conversation is left untouched and reaches public chat as
        // usual.
        if (plugin.conversationManager.getConversation(playerHandle) == null) return
        // The event is cancelled before the coordinator is asked, so conversation text never
        // reaches public chat, even when the outcome is Busy or NotInConversation.
        evt.isCancelled = true
        // Plain-text serialization drops formatting, so the coordinator receives only the typed
        // words.
        val rawMessage = PlainTextComponentSerializer.plainText().serialize(evt.originalMessage())

        when (val outcome = plugin.coordinator.playerSentMessage(playerHandle, rawMessage)) {
            is ChatMessageOutcome.NotInConversation -> Unit
            is ChatMessageOutcome.Busy -> {
                evt.player.sendChatText(outcome.message)
            }
            is ChatMessageOutcome.Accepted -> {
                evt.player.sendChatText(outcome.playerMessageEcho)
                // respond() suspends while the reply is produced, and the player already sees
                // their own echoed message before it completes.
                when (val response = outcome.respond()) {
                    is ChatResponseOutcome.Failed -> {
                        evt.player.sendChatText(response.message)
                        // The player is told first, and the error is then rethrown out of the
                        // event handler.
                        throw response.error
                    }
                    is ChatResponseOutcome.Responded -> {
                        // When the reply ended the conversation, none of its actions are run.
                        if (response.conversationEnded) {
                            return
                        }
                        // Actions act on the game world, so they run on the main-thread dispatcher
                        // rather than the async chat thread.
                        withContext(plugin.minecraftDispatcher) {
                            response.actions.forEach { action ->
                                plugin.actionRunner.execute(action)
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    suspend fun onPlayerTrade(evt: PlayerTradeEvent) {
        val villagerLiving = evt.villager as? Villager ?: return

        val outcome = plugin.coordinator.villagerCompletedTrade(
            villager = PaperVillagerHandle(villagerLiving),
            tradeOffer = evt.trade.toTradeOffer(),
        )

        // Busy and Failed trades are ignored without notice; only a Reacted outcome produces
        // actions.
        when (outcome) {
            TradeReactionOutcome.NotInConversation -> Unit
            TradeReactionOutcome.Busy -> Unit
            is TradeReactionOutcome.Failed -> Unit
            is TradeReactionOutcome.Reacted -> {
                if (outcome.conversationEnded) {
                    return
                }
                withContext(plugin.minecraftDispatcher) {
                    outcome.actions.forEach { action ->
                        plugin.actionRunner.execute(action)
                    }
                }
            }
        }
    }

    /**
     * Converts a Bukkit recipe into the core TradeOffer, describing each item only by its
     * namespaced key string and count. For example, 12 emeralds become type "minecraft:emerald"
     * with amount 12. Other item data, such as enchantments or names, is not carried over.
     */
    private fun MerchantRecipe.toTradeOffer(): TradeOffer {
        return TradeOffer(
            ingredients = ingredients.map { ingredient ->
                ItemDescriptor(
                    type = ingredient.type.key.toString(),
                    amount = ingredient.amount,
                )
            },
            result = ItemDescriptor(
                type = result.type.key.toString(),
                amount = result.amount,
            ),
        )
    }

    @EventHandler
    fun onVillagerDied(evt: EntityDeathEvent) {
        val villagerLiving = evt.entity as? Villager ?: return
        // The returned actions run at once, on the thread the death event fired on.
        plugin.coordinator.endConversationForDeadVillager(PaperVillagerHandle(villagerLiving))
            .forEach { action ->
                plugin.actionRunner.execute(action)
            }
    }
}
