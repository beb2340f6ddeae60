/*
 * Runs resolveNodes on a jar and a class folder and checks which classes, property keys and
 * service files become nodes, and with which scope. It also checks that a missing --input-file is
 * a usage error that writes nothing.
 */
package tech.cyravio.alucard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.cyravio.alucard.node.Node;

class ResolveNodesCommandTest {

    static class Used {}

    static class InFolder {}

    @Test
    void resolveNodesWritesANodePerClassPropertyKeyAndServiceFile(@TempDir Path dir) throws Exception {
        // Besides a class, the jar holds a key with a value and an empty one, an XML properties
        // file, a service file with two providers and one with only a comment. Only the non-empty
        // key, the XML key and the non-empty service file are expected as nodes, and the provider
        // names are not.
        Path jar = TestFiles.jar(dir.resolve("lib.jar"), Map.of(
                TestFiles.entryName(Used.class), TestFiles.classBytes(Used.class),
                "p.properties", "p.key=a.B\nempty=\n".getBytes(UTF_8),
                "q.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                        + "<properties><entry key=\"q.key\">a.C</entry></properties>").getBytes(UTF_8),
                "META-INF/services/a.Spi", "# providers\na.One\na.Two\n".getBytes(UTF_8),
                "META-INF/services/a.None", "# none\n".getBytes(UTF_8)));
        Path folder = TestFiles.classFolder(dir.resolve("classes"), InFolder.class);
        Path index = dir.resolve("index.json");
        // The folder is listed under dependents, so files from both maps are expected to yield
        // nodes.
        Files.writeString(index, "{\"dependencies\": {\"app\": [\"" + jar + "\"]},"
                + " \"dependents\": {\"lib\": [\"" + folder + "\"]}}");
        // Neither out nor nested exists yet, so the command has to create both levels.
        Path out = dir.resolve("out/nested");

        // System.out is swapped to capture output and restored in finally, so a failure cannot
        // leave it redirected for later tests.
        var stdout = new ByteArrayOutputStream();
        var previous = System.out;
        System.setOut(new PrintStream(stdout));
        int code;
        try {
            code = Cli.run("resolveNodes", "--input-file", index.toString(), "-o", out.toString(), "--batch-mode");
        } finally {
            System.setOut(previous);
        }

        assertEquals(0, code);
        // Batch mode must print nothing, not even the timing line.
        assertEquals("", stdout.toString());
        List<Node> nodes = new GsonBuilder().registerTypeAdapterFactory(new GeneratedAdapterFactory()).create()
                .fromJson(Files.readString(out.resolve("nodes.json")), new NodeListToken());
        // toMap throws on a repeated classifier, so this also checks that each classifier appears
        // only once.
        Map<String, String> scopeByClassifier = nodes.stream()
                .collect(Collectors.toMap(node -> node.classifier, node -> node.scope));
        assertEquals(Map.of(
                Used.class.getName(), "type",
                InFolder.class.getName(), "type",
                "p.key", "reflective",
                "q.key", "reflective",
                "a.Spi", "reflective"), scopeByClassifier);
    }

    @Test
    void missingInputFileIsAUsageError(@TempDir Path dir) {
        // picocli rejects the missing required option with exit code 2 before call runs, so no
        // nodes.json is written.
        assertEquals(2, Cli.run("resolveNodes", "-o", dir.toString()));
        assertFalse(Files.exists(dir.resolve("nodes.json")));
    }
}
