// Stand-in for org.bukkit.inventory.
package org.bukkit.inventory

/**
 * Material is an enum in Bukkit; here any key string makes one.
 */
class Material(val key: String)
class ItemStack(val type: Material, val amount: Int)
class MerchantRecipe(val result: ItemStack, val ingredients: List<ItemStack>)
