// Stand-in for Minecraft's command registry access (intermediary class_7157), handed to command
// registration callbacks; nothing here reads it.
package net.minecraft;

public final class class_7157 {
}
