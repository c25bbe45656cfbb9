/*
 * Keeps player–villager conversations and turns game events into outcome values that tell the
 * caller what to send. A player marked as selecting opens a Conversation, keyed by their UUID,
 * with their next villager click. Their chat is then accepted with a deferred respond step that
 * calls the OpenAI chat API. Outcomes carry ConversationAction lists, which ActionRunner delivers
 * to players.
 */
package tj.horner.villagergpt.core.conversation

import com.openai.client.okhttp.OpenAIOkHttpClientAsync
import com.openai.models.chat.completions.ChatCompletionCreateParams
import kotlinx.coroutines.future.await
import tj.horner.villagergpt.core.platform.PlayerHandle
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.core.platform.VillagerHandle
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ConversationAction(val player: PlayerHandle, val message: String)

class ActionRunner {
    /**
     * Sends through the handle's own function, so how the text is delivered depends on how that
     * handle was built.
     */
    fun execute(action: ConversationAction) = action.player.sendMessage(action.message)
}

sealed interface VillagerInteractionOutcome {
    object Ignored : VillagerInteractionOutcome
    class Rejected(val message: String) : VillagerInteractionOutcome
    class Started(val actions: List<ConversationAction>) : VillagerInteractionOutcome
}

sealed interface ChatMessageOutcome {
    object NotInConversation : ChatMessageOutcome
    class Busy(val message: String) : ChatMessageOutcome
    /**
     * The echo is ready at once, while respond, a suspend function, makes the API call and yields
     * the villager's answer.
     */
    class Accepted(val playerMessageEcho: String, val respond: suspend () -> ChatResponseOutcome) : ChatMessageOutcome
}

sealed interface ChatResponseOutcome {
    class Failed(val message: String, val error: Throwable) : ChatResponseOutcome
    class Responded(val actions: List<ConversationAction>, val conversationEnded: Boolean) : ChatResponseOutcome
}

sealed interface TradeReactionOutcome {
    object NotInConversation : TradeReactionOutcome
    object Busy : TradeReactionOutcome
    class Failed(val error: Throwable) : TradeReactionOutcome
    class Reacted(val actions: List<ConversationAction>, val conversationEnded: Boolean) : TradeReactionOutcome
}

class Conversation(val player: PlayerHandle, val villager: VillagerHandle) {
    /**
     * Kept as a builder: reply appends each user message and each answer to it, so every request
     * resends the whole history after the system message.
     */
    val request = ChatCompletionCreateParams.builder().model("gpt-5-mini").addSystemMessage("You are a Minecraft villager.")
}

class ConversationManager {
    /**
     * Keyed by player UUID, so a player has at most one conversation; a villager lookup scans
     * every value.
     */
    val conversations = ConcurrentHashMap<UUID, Conversation>()
    fun getConversation(player: PlayerHandle) = conversations[player.uuid]
    fun getConversation(villager: VillagerHandle) = conversations.values.find { it.villager.uuid == villager.uuid }
}

class ConversationCoordinator(private val conversationManager: ConversationManager) {
    private val openAI = OpenAIOkHttpClientAsync.fromEnv()
    private val selecting = ConcurrentHashMap.newKeySet<UUID>()

    fun startSelectingVillager(uuid: UUID) = selecting.add(uuid)

    fun stopSelectingVillager(uuid: UUID) = selecting.remove(uuid)

    fun playerInteractedWithVillager(player: PlayerHandle, villager: VillagerHandle): VillagerInteractionOutcome {
        // remove both tests and clears the mark, so one click ends selecting even when the
        // villager turns out to be busy.
        if (!selecting.remove(player.uuid)) return VillagerInteractionOutcome.Ignored
        if (conversationManager.getConversation(villager) != null) return VillagerInteractionOutcome.Rejected("${villager.name} is busy.")
        conversationManager.conversations[player.uuid] = Conversation(player, villager)
        return VillagerInteractionOutcome.Started(listOf(ConversationAction(player, "You are talking to ${villager.name}.")))
    }

    fun playerSentMessage(player: PlayerHandle, message: String): ChatMessageOutcome {
        val conversation = conversationManager.getConversation(player) ?: return ChatMessageOutcome.NotInConversation
        return ChatMessageOutcome.Accepted("<${player.name}> $message") {
            // conversationEnded is checked after the reply, so it is true if the conversation was
            // removed in the meantime, for example by the villager dying.
            reply(conversation, message).fold(
                { ChatResponseOutcome.Responded(it, conversationManager.getConversation(player) == null) },
                { ChatResponseOutcome.Failed("No answer came.", it) },
            )
        }
    }

    suspend fun villagerCompletedTrade(villager: VillagerHandle, tradeOffer: TradeOffer): TradeReactionOutcome =
        TradeReactionOutcome.NotInConversation

    /**
     * With no conversation for the villager, nothing is removed and the list is empty.
     */
    fun endConversationForDeadVillager(villager: VillagerHandle): List<ConversationAction> {
        val conversation = conversationManager.getConversation(villager) ?: return emptyList()
        conversationManager.conversations.remove(conversation.player.uuid)
        return listOf(ConversationAction(conversation.player, "${villager.name} died."))
    }

    /**
     * runCatching turns a failed call, an empty choices list or an answer without text into a
     * failure; the user message is added before the call and the answer after it.
     */
    private suspend fun reply(conversation: Conversation, text: String) = runCatching {
        val request = conversation.request.addUserMessage(text).build()
        val message = openAI.chat().completions().create(request).await().choices()[0].message()
        conversation.request.addMessage(message)
        listOf(ConversationAction(conversation.player, "<${conversation.villager.name}> ${message.content().get()}"))
    }
}
