// Stand-in for Xaero's minimap session; only passed along.
package xaero.hud.minimap.module;

public class MinimapSession {
}
