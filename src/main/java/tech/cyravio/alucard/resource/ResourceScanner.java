/*
 * Walks a jar's non-directory entries, picks a handler by entry name and hands each matching entry
 * to the resolver inside a SHA-1 DigestInputStream, which the handler finishes into a checksum.
 * When the path cannot be read as a jar, the file itself is treated as one resource and a null
 * entry name is passed. The handlers are shared static instances and keep no per-entry fields.
 */
package tech.cyravio.alucard.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.jar.JarFile;

public final class ResourceScanner {
    private static final ClassFileHandler classHandler = new ClassFileHandler();
    private static final PropertiesHandler propertiesHandler = new PropertiesHandler();
    private static final XmlPropertiesHandler xmlHandler = new XmlPropertiesHandler();
    private static final ServicesFileHandler servicesHandler = new ServicesFileHandler();

    /**
     * Suffix checks run before the services prefix, so META-INF/services/foo.xml goes to the XML
     * handler; unmatched names return null and are skipped.
     */
    private static ResourceHandler handlerFor(String name) {
        if (name.endsWith(".class")) {
            return classHandler;
        } else if (name.endsWith(".properties")) {
            return propertiesHandler;
        } else if (name.endsWith(".xml")) {
            return xmlHandler;
        } else if (name.startsWith("META-INF/services/")) {
            return servicesHandler;
        }
        return null;
    }

    public static void scan(String path,
                            String fileName,
                            ResourceResolver resolver) {
        Path f = Paths.get(path, fileName);
        try {
            // Any exception escaping the entry stream below, including one thrown by the resolver,
            // also lands in the single-file fallback.
            JarFile file = new JarFile(f.toFile());

            try (file) {
                file.stream().filter(e -> !e.isDirectory())
                  .forEach(e -> {
                      ResourceHandler h;
                      if ((h = handlerFor(e.getName())) != null) {
                          // Each entry gets a fresh digest, and an I/O failure on one entry skips
                          // only that entry.
                          try (InputStream hashedStream = file.getInputStream(e);
                               DigestInputStream chkEntryStream = new DigestInputStream(hashedStream, MessageDigest.getInstance("SHA-1"))) {
                              resolver.resolve(e.getName(), chkEntryStream, h);
                          } catch (IOException | NoSuchAlgorithmException ignored) {
                          }
                      }
                  });
            }
        } catch (Exception ignored) {
            // Not readable as a jar: treat the path as a single resource file
            ResourceHandler h;
            if ((h = handlerFor(f.getFileName().toString())) != null) {
                try (InputStream hashedStream = Files.newInputStream(f);
                     DigestInputStream chkEntryStream = new DigestInputStream(hashedStream, MessageDigest.getInstance("SHA-1"))) {
                    // Example: scan("/lib", "app.properties", r) resolves with the properties
                    // handler and a null entry name.
                    resolver.resolve(null, chkEntryStream, h);
                } catch (IOException | NoSuchAlgorithmException ignored2) {
                }
            }
        }
    }
}
