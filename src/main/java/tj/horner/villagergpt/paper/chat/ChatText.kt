/*
 * Sends the text to the player as a plain chat message through Player.sendMessage.
 */
package tj.horner.villagergpt.paper.chat

import org.bukkit.entity.Player

fun Player.sendChatText(text: String) = sendMessage(text)
