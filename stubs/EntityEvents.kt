// Stand-in for org.bukkit.event.entity.
package org.bukkit.event.entity

import org.bukkit.entity.Entity

class EntityDeathEvent(val entity: Entity)
