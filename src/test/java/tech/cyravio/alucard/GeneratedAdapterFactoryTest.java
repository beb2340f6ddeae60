/*
 * Checks the JSON shape that the generated adapters write through Cli.exportJson and that a Gson
 * with the same factory reads it back. It also checks that reading skips unknown fields, even
 * nested ones that reuse a known name, and that an explicit null leaves a field null.
 */
package tech.cyravio.alucard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tech.cyravio.alucard.node.Node;
import tech.cyravio.alucard.node.TypeNode;

class GeneratedAdapterFactoryTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new GeneratedAdapterFactory()).create();

    /**
     * exportJson closes the StringWriter, but closing a StringWriter has no effect, so toString
     * still returns the text.
     */
    private static String export(Object value) throws Exception {
        var json = new StringWriter();
        Cli.exportJson(value, json);
        return json.toString();
    }

    @Test
    void fieldsAreWrittenUnderTheirNamesNullsIncludedAndReadBack() throws Exception {
        // One node field is left null to check that a null is written as JSON null and not
        // dropped.
        var node = new TypeNode("src", "lib.jar", "", null, "a.B", "checksum");
        var data = new GraphData();
        data.nodes = List.of(node);
        data.entryIds = List.of(0);
        data.weights = Map.of(0, Map.of(0, 0.5));

        var written = JsonParser.parseString(export(data)).getAsJsonObject();
        // Keys come out in the adapter's fixed order, not in declaration or alphabetical order.
        // Unset nodeIds and rootIds are still present because exportJson serializes nulls.
        assertEquals(List.of("nodeIds", "rootIds", "nodes", "weights", "entryIds"), new ArrayList<>(written.keySet()));
        assertTrue(written.get("nodeIds").isJsonNull());
        var writtenNode = written.getAsJsonArray("nodes").get(0).getAsJsonObject();
        assertEquals(List.of("source", "key", "group", "artifact", "version", "classifier", "packaging", "scope"),
                new ArrayList<>(writtenNode.keySet()));
        assertTrue(writtenNode.get("version").isJsonNull());

        // Reads from the parsed tree, so the same adapters handle a JsonElement as well as text.
        GraphData read = gson.fromJson(written, GraphData.class);
        Node readNode = read.nodes.get(0);
        assertEquals(List.of(node.source, node.key, node.group, node.artifact, node.classifier, node.packaging, node.scope),
                List.of(readNode.source, readNode.key, readNode.group, readNode.artifact, readNode.classifier, readNode.packaging, readNode.scope));
        // No path key is written, so a read node's path stays null.
        assertNull(readNode.getPath());
        // Weights keep their Integer keys even though JSON object keys are strings.
        assertEquals(data.weights, read.weights);
        assertEquals(data.entryIds, read.entryIds);
        assertNull(read.nodeIds);
    }

    @Test
    void unknownFieldsAreSkippedAndNullClearsAField() {
        // The unknown "extra" value holds its own "dependents" key, which must be skipped along
        // with it; the later explicit null then leaves dependents null.
        DependencyIndex index = gson.fromJson("{\"extra\": {\"dependents\": [1, {\"x\": 2}]},"
                + " \"dependencies\": {\"app\": [\"a.jar\"]}, \"dependents\": null}", DependencyIndex.class);

        assertEquals(Map.of("app", java.util.Set.of("a.jar")), index.dependencies);
        assertNull(index.dependents);
    }
}
