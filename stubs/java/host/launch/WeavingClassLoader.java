// Part of the host runner that stands in for Fabric Loader: defines the game's and the mods'
// classes itself, woven by Mixin, and leaves the JDK, the libraries, the launcher and the mod's
// mixin classes to its parent. The classes of a mod that is not loaded cannot be found.
package host.launch;

import java.io.IOException;
import java.util.List;

final class WeavingClassLoader extends ClassLoader {
    private static final List<String> PARENT_PACKAGES = List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "com.llamalad7.mixinextras.", "org.objectweb.asm.",
            "com.google.gson.", "com.google.common.",
            "host.launch.", "com.garsavan.mods.regionselectionviewer.mixin.");

    static {
        registerAsParallelCapable();
    }

    private final List<String> absentPackages;

    WeavingClassLoader(ClassLoader parent, List<String> absentPackages) {
        super("game", parent);
        this.absentPackages = absentPackages;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_PACKAGES.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        if (absentPackages.stream().anyMatch(name::startsWith)) {
            throw new ClassNotFoundException(name + " (its mod is not loaded)");
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = HostMixinService.rawBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                // A name with no class file on this class path goes to the parent, unwoven.
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = HostMixinService.transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
