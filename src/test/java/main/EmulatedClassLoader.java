package main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;

/**
 * The tests' system class loader. It loads the game's classes the way MicroEmulator's MIDlet class
 * loader does, so that their resource lookups (such as "".getClass().getResourceAsStream) reach
 * the MIDlet's resources, and it loads the test classes beside them so both see the same classes.
 */
public final class EmulatedClassLoader extends ClassLoader {

    public EmulatedClassLoader(ClassLoader parent) {
        super(parent);
    }

    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> loaded = findLoadedClass(name);
        if (loaded == null) {
            // Looks up where the class file lies, to tell game classes from test classes and
            // libraries.
            URL url = getParent().getResource(name.replace('.', '/') + ".class");
            String path = url == null ? "" : url.getPath();
            boolean game = path.contains("/target/classes/");
            // This loader itself and everything outside the two build folders come from the
            // parent. Defining this class again would make a second, separate class.
            if (name.equals(getClass().getName()) || !(game || path.contains("/target/test-classes/"))) {
                return super.loadClass(name, resolve);
            }
            try (InputStream in = url.openStream()) {
                // Game classes go through MicroEmulator's instrumentation. Test classes load
                // unchanged, but through this loader so they link to the same game classes.
                byte[] code = game ? ClassPreprocessor.instrument(in, new InstrumentationConfig()) : readAll(in);
                loaded = defineClass(name, code, 0, code.length);
            } catch (IOException e) {
                // An unreadable class file is reported as a class that cannot be found.
                throw new ClassNotFoundException(name, e);
            }
        }
        if (resolve) {
            resolveClass(loaded);
        }
        return loaded;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
