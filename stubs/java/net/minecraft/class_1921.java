// Stand-in for Minecraft's render layer (intermediary class_1921): a named layer of lines.
package net.minecraft;

public record class_1921(String name) {
}
