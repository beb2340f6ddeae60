package tech.cyravio.alucard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Makes the files that the tests feed the tool: jars and folders of the tests' own classes.
 */
public final class TestFiles {

    public static String entryName(Class<?> type) {
        return type.getName().replace('.', '/') + ".class";
    }

    public static byte[] classBytes(Class<?> type) throws IOException {
        try (InputStream in = type.getResourceAsStream("/" + entryName(type))) {
            return in.readAllBytes();
        }
    }

    public static Path jar(Path file, Map<String, byte[]> entries) throws IOException {
        try (OutputStream out = Files.newOutputStream(file); JarOutputStream jar = new JarOutputStream(out)) {
            for (var entry : entries.entrySet()) {
                jar.putNextEntry(new JarEntry(entry.getKey()));
                jar.write(entry.getValue());
                jar.closeEntry();
            }
        }
        return file;
    }

    /**
     * Writes the classes under folder as a compiler would, one file each by package.
     */
    public static Path classFolder(Path folder, Class<?>... types) throws IOException {
        for (Class<?> type : types) {
            Path file = folder.resolve(entryName(type));
            Files.createDirectories(file.getParent());
            Files.write(file, classBytes(type));
        }
        return folder;
    }
}
