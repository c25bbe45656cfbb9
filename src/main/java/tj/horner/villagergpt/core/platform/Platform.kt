/*
 * Plain handles let core code see players and villagers only as a UUID, a name and, for players, a
 * function that sends them text.
 */
package tj.horner.villagergpt.core.platform

import java.util.UUID

open class PlayerHandle(val uuid: UUID, val name: String, val sendMessage: (String) -> Unit)
open class VillagerHandle(val uuid: UUID, val name: String)
data class ItemDescriptor(val type: String, val amount: Int)
data class TradeOffer(val ingredients: List<ItemDescriptor>, val result: ItemDescriptor)
