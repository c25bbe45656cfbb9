// Example start: plays the Paper server and OpenAI (an echo).
import com.sun.net.httpserver.HttpServer
import io.papermc.paper.event.player.AsyncChatEvent
import kotlinx.coroutines.runBlocking
import org.bukkit.command.Command
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerQuitEvent
import tj.horner.villagergpt.paper.VillagerGPT
import java.net.InetSocketAddress
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.system.exitProcess

fun main() {
    val openAI = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    openAI.createContext("/") {
        // Unlike the OpenAI API, which generates a reply, this returns the raw JSON value of the
        // last content field as the answer, which is the newest user message, since the history
        // grows at the end.
        val content = it.requestBody.reader().readText().substringAfterLast("\"content\":").substringBefore(",\"role\"")
        it.sendResponseHeaders(200, 0)
        it.responseBody.use { body -> body.write("{\"choices\":[{\"message\":{\"content\":$content}}]}".toByteArray()) }
    }
    openAI.start()
    System.setProperty("openai.apiKey", "example")
    System.setProperty("openai.baseUrl", "http://localhost:${openAI.address.port}")
    val plugin = VillagerGPT()
    plugin.onEnable()
    val handler = plugin.server.pluginManager.listeners[0]
    val player = Player("Steve")
    val villager = Villager("Villager")
    generateSequence(::readLine).forEach { line ->
        val event = when (line) {
            "/ttv" -> plugin.onCommand(player, Command(), "ttv", arrayOf())
            "click" -> PlayerInteractEntityEvent(player, villager)
            "die" -> EntityDeathEvent(villager)
            "quit" -> PlayerQuitEvent(player)
            else -> AsyncChatEvent(player, line)
        }
        handler.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes[0] == event.javaClass }.forEach { method ->
            runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { method.invoke(handler, *arrayOf(event, it).copyOf(method.parameterCount)) } }
        }
    }
    exitProcess(0)
}
