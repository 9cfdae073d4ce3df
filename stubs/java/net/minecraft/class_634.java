// Stand-in for Minecraft's client packet listener (intermediary class_634). The host hands it each
// payload that the server sends; the game's own payload handling is not rebuilt.
package net.minecraft;

public class class_634 {
    public void method_11152(class_8710 payload) {
    }
}
