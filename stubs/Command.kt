// Stand-in for org.bukkit.command.
package org.bukkit.command

interface CommandSender
class Command
