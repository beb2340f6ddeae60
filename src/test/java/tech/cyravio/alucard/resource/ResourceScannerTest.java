/*
 * Checks that `ResourceScanner.scan` sends each jar entry to a handler picked by the entry's name,
 * and that a plain file is sent to a handler by its own file name.
 */
package tech.cyravio.alucard.resource;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.cyravio.alucard.TestFiles;

class ResourceScannerTest {

    /**
     * Records each callback as "entryName HandlerSimpleName" and sorts the list, so the assertions
     * do not depend on the order in which the scanner visits entries.
     */
    private static List<String> handled(Path path, String fileName) {
        var handled = new ArrayList<String>();
        ResourceScanner.scan(path.toString(), fileName,
                (entryName, in, handler) -> handled.add(entryName + " " + handler.getClass().getSimpleName()));
        handled.sort(null);
        return handled;
    }

    @Test
    void eachNameGoesToItsHandler(@TempDir Path dir) throws Exception {
        // Every entry gets the same bytes, so only its name can decide which handler it reaches.
        byte[] any = "k=v".getBytes(UTF_8);
        Path jar = TestFiles.jar(dir.resolve("lib.jar"), Map.of(
                "a/X.class", any,
                "a.properties", any,
                "META-INF/services/x.xml", any,
                "META-INF/services/a.Spi", any,
                "readme.txt", any));
        Files.write(dir.resolve("b.properties"), any);

        // `readme.txt` matches no handler and is absent, and `x.xml` under `META-INF/services`
        // reaches the XML handler rather than the services handler.
        assertEquals(List.of("META-INF/services/a.Spi ServicesFileHandler", "META-INF/services/x.xml XmlPropertiesHandler",
                "a.properties PropertiesHandler", "a/X.class ClassFileHandler"), handled(jar, ""));
        // A file that is not a jar goes by its own name, with no entry name.
        assertEquals(List.of("null PropertiesHandler"), handled(dir, "b.properties"));
    }
}
