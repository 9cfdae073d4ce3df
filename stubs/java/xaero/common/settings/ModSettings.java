// Stand-in for Xaero's minimap settings; only passed along.
package xaero.common.settings;

public class ModSettings {
}
