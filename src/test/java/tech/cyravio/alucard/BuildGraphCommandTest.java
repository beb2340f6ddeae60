/*
 * Runs resolveNodes on an app jar, a separate class folder and an unreached jar to get the node
 * list, then feeds buildGraph a GraphData whose only entry and root is A's type node and checks
 * the weights and claims written to graph.json. Each test starts from input with no claimed ids.
 * writeInput can be called again to replace that input before a run. Every run goes through
 * Cli.run in batch mode, so exit codes come from picocli.
 */
package tech.cyravio.alucard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import tech.cyravio.alucard.node.Node;

/**
 * Each test runs on its own thread and fails after 60 seconds, so a hang fails the test rather
 * than blocking the build.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BuildGraphCommandTest {

    /**
     * start names B through new, S through a class constant, and the string "p.key", which are the
     * three routes the graph test expects edges for.
     */
    public static class A {
        static Object start() {
            new B();
            ServiceLoader.load(S.class);
            return new Properties().getProperty("p.key");
        }
    }

    public static class B {}

    public interface S {}

    public static class P1 implements S {}

    public static class P2 implements S {}

    /** Named by p.key, and kept in a folder of its own so that reaching it takes a second round. */
    public static class C {}

    /** In a jar that nothing reaches. */
    public static class Z {}

    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new GeneratedAdapterFactory()).create();

    @TempDir
    Path dir;

    private List<Node> nodes;

    private Path input;

    @BeforeEach
    void resolveNodesAndMakeGraphInput() throws Exception {
        var app = new HashMap<String, byte[]>();
        for (Class<?> type : List.of(A.class, B.class, S.class, P1.class, P2.class)) {
            app.put(TestFiles.entryName(type), TestFiles.classBytes(type));
        }
        // The service file lists P1 and P2, so the S reflective node is expected to lead to both
        // providers at 0.8.
        app.put("META-INF/services/" + S.class.getName(), (P1.class.getName() + "\n" + P2.class.getName() + "\n").getBytes(UTF_8));
        // The property value is C's name, so the p.key reflective node is expected to lead to C.
        app.put("p.properties", ("p.key=" + C.class.getName() + "\n").getBytes(UTF_8));
        Path appJar = TestFiles.jar(dir.resolve("app.jar"), app);
        Path folder = TestFiles.classFolder(dir.resolve("classes"), C.class);
        // Z is listed only under dependents and nothing names it; the timeout test uses its id as
        // an already claimed id.
        Path unreached = TestFiles.jar(dir.resolve("unreached.jar"), Map.of(TestFiles.entryName(Z.class), TestFiles.classBytes(Z.class)));
        Path index = dir.resolve("index.json");
        // dependencies maps "app" to both the jar and the folder, while dependents maps "lib" to
        // the unreached jar.
        Files.writeString(index, "{\"dependencies\": {\"app\": [\"" + appJar + "\", \"" + folder + "\"]},"
                + " \"dependents\": {\"lib\": [\"" + unreached + "\"]}}");
        // Output goes straight into dir, so nodes.json sits next to the input files.
        assertEquals(0, Cli.run("resolveNodes", "--input-file", index.toString(), "-o", dir.toString(), "--batch-mode"));

        // A node's position in this list is its id in entryIds, rootIds, nodeIds and the weight
        // keys.
        nodes = gson.fromJson(Files.readString(dir.resolve("nodes.json")), new NodeListToken());
        // A null nodeIds is written as JSON null, which buildGraph reads as no claims.
        writeInput(null);
    }

    /**
     * Always writes to the same graph-input.json, so a later call replaces the input written by
     * the setup.
     */
    private void writeInput(List<Integer> claimedIds) throws Exception {
        var data = new GraphData();
        data.nodes = nodes;
        data.entryIds = List.of(id(A.class.getName(), "type"));
        // rootIds is the same list as entryIds, with A's type node as the only id.
        data.rootIds = data.entryIds;
        data.nodeIds = claimedIds;
        input = dir.resolve("graph-input.json");
        Cli.exportJson(data, new FileWriter(input.toFile()));
    }

    /**
     * A class can have both a "type" and a "reflective" node, as S does, so scope is needed to
     * pick one; returns the first match or fails the test.
     */
    private int id(String classifier, String scope) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).classifier.equals(classifier) && nodes.get(i).scope.equals(scope)) {
                return i;
            }
        }
        throw new AssertionError("no node " + classifier);
    }

    /**
     * Always writes to dir/out and asserts the exit code before parsing, so a wrong code fails
     * before any graph.json is read.
     */
    private GraphData buildGraph(int expectedCode, String... options) throws Exception {
        Path out = dir.resolve("out");
        var args = new ArrayList<>(List.of("buildGraph", "--input-file", input.toString(), "-o", out.toString(), "--batch-mode"));
        args.addAll(List.of(options));
        assertEquals(expectedCode, Cli.run(args.toArray(String[]::new)));
        return gson.fromJson(Files.readString(out.resolve("graph.json")), GraphData.class);
    }

    /**
     * Maps claimed ids back to classifiers through the resolved list, so S's type and reflective
     * nodes collapse into one entry.
     */
    private Set<String> claimedClassifiers(GraphData graph) {
        return graph.nodeIds.stream().map(i -> nodes.get(i).classifier).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void buildGraphLinksWhatTheEntryNamesAndClaimsWhatIsReached() throws Exception {
        GraphData graph = buildGraph(0);

        int a = id(A.class.getName(), "type");
        int service = id(S.class.getName(), "reflective");
        int property = id("p.key", "reflective");
        // Weights are keyed by source id, then by target id.
        Map<Integer, Double> fromA = graph.weights.get(a);
        assertEquals(1.0, fromA.get(id(B.class.getName(), "type")));
        assertEquals(1.0, fromA.get(id(S.class.getName(), "type")));
        assertEquals(0.8, fromA.get(service));
        assertEquals(0.8, fromA.get(property));
        // The service and property nodes have only these edges, each at 0.8.
        assertEquals(Map.of(id(P1.class.getName(), "type"), 0.8, id(P2.class.getName(), "type"), 0.8), graph.weights.get(service));
        assertEquals(Map.of(id(C.class.getName(), "type"), 0.8), graph.weights.get(property));
        // C is claimed even though it is reachable only through p.key and lives in the separate
        // folder. Z is not claimed.
        assertEquals(new TreeSet<>(Set.of(A.class.getName(), B.class.getName(), S.class.getName(), P1.class.getName(),
                P2.class.getName(), C.class.getName(), "p.key")), claimedClassifiers(graph));
        // The node list, entry ids and root ids pass through unchanged.
        assertEquals(nodes.size(), graph.nodes.size());
        assertEquals(List.of(a), graph.entryIds);
        assertEquals(List.of(a), graph.rootIds);
    }

    @Test
    void singlePassScansOnlyTheEntryNodesFiles() throws Exception {
        // Everything reachable inside app.jar is still claimed, but C, whose class file is in the
        // separate folder, is not.
        GraphData graph = buildGraph(0, "--single-pass");

        assertEquals(new TreeSet<>(Set.of(A.class.getName(), B.class.getName(), S.class.getName(), P1.class.getName(),
                P2.class.getName(), "p.key")), claimedClassifiers(graph));
    }

    @Test
    void timeoutEndsAtOnceWithTheInputsClaims() throws Exception {
        // Z's id is seeded as already claimed, so the output shows whether the input's claims
        // survive.
        writeInput(List.of(id(Z.class.getName(), "type")));

        // A zero-second timeout must give exit code 1, the timed-out code.
        GraphData graph = buildGraph(1, "--timeout", "0");

        // Only the seeded claim remains, and no edge was added.
        assertEquals(List.of(id(Z.class.getName(), "type")), graph.nodeIds);
        assertEquals(Map.of(), graph.weights);
    }
}
