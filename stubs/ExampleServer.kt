// Example start: plays the Paper server and OpenAI (an echo).
import com.sun.net.httpserver.HttpServer
import io.papermc.paper.event.player.AsyncChatEvent
import kotlinx.coroutines.runBlocking
import org.bukkit.command.Command
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerQuitEvent
import tj.horner.villagergpt.paper.VillagerGPT
import tj.horner.villagergpt.paper.handlers.ConversationEventsHandler
import java.net.InetSocketAddress
import kotlin.system.exitProcess

fun main() {
    val openAI = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    openAI.createContext("/") {
        val content = it.requestBody.reader().readText().substringAfterLast("\"content\":").substringBefore(",\"role\"")
        it.sendResponseHeaders(200, 0)
        it.responseBody.use { body -> body.write("{\"choices\":[{\"message\":{\"content\":$content}}]}".toByteArray()) }
    }
    openAI.start()
    System.setProperty("openai.apiKey", "example")
    System.setProperty("openai.baseUrl", "http://localhost:${openAI.address.port}")
    val plugin = VillagerGPT()
    plugin.onEnable()
    val handler = plugin.server.pluginManager.listeners[0] as ConversationEventsHandler
    val player = Player("Steve")
    val villager = Villager("Villager")
    generateSequence(::readLine).forEach { line ->
        runBlocking {
            when (line) {
                "/ttv" -> plugin.onCommand(player, Command(), "ttv", arrayOf())
                "click" -> handler.onVillagerInteracted(PlayerInteractEntityEvent(player, villager))
                "die" -> handler.onVillagerDied(EntityDeathEvent(villager))
                "quit" -> handler.onPlayerQuit(PlayerQuitEvent(player))
                else -> handler.onSendMessage(AsyncChatEvent(player, line))
            }
        }
    }
    exitProcess(0)
}
