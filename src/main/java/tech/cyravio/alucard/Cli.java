/*
 * Runs a picocli command line whose two subcommands share one flow: read a JSON input through Gson
 * with GeneratedAdapterFactory, hand the parsed data to the node or graph code, write a JSON
 * result into an output directory, and print the elapsed seconds unless batch mode is set.
 * resolveNodes writes the collected nodes as nodes.json. buildGraph writes the updated input back
 * out as graph.json. main passes run's exit code to System.exit, while run returns the code
 * without ending the JVM.
 */
package tech.cyravio.alucard;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Callable;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

import tech.cyravio.alucard.node.EdgeGraph;
import tech.cyravio.alucard.node.GraphExplorer;
import tech.cyravio.alucard.node.NodeResolver;
import tech.cyravio.alucard.util.TimeUtils;

/**
 * The start of the program: runs the subcommand named on the command line and exits with its
 * code.
 */
@Command(
        name = "alucard",
        subcommands = {Cli.ResolveNodesCommand.class, Cli.BuildGraphCommand.class}
)
public class Cli {

    @Option(names = {"-h", "--help"}, usageHelp = true, description = "Show this help message and exit.")
    private boolean help;

    public static void main(String[] args) {
        // An unchecked exception thrown from a subcommand's call is handled inside picocli's
        // execute and turned into a nonzero code, so it does not escape main.
        System.exit(run(args));
    }

    static int run(String... args) {
        return new CommandLine(new Cli()).execute(args);
    }

    /**
     * Writes value as JSON through the generated adapters, null fields included, and closes the
     * writer.
     */
    public static void exportJson(Object value, Writer writer) throws IOException {
        // The try-with-resources closes the writer even when toJson throws, so each call needs a
        // fresh writer that is not used afterwards.
        try (writer) {
            new GsonBuilder()
                    .registerTypeAdapterFactory(new GeneratedAdapterFactory())
                    .serializeNulls()
                    .create()
                    .toJson(value, writer);
        }
    }

    @Command(
            name = "resolveNodes",
            description = "Extract and export nodes from the graph"
    )
    public static class ResolveNodesCommand implements Callable<Integer> {

        @Option(names = {"-o", "--output-dir"}, description = "Output directory for nodes.json", defaultValue = "output")
        private String outputDir = "output";

        @Option(names = "--batch-mode", description = "Disable status updates")
        private boolean batchMode = false;

        @Option(names = "--input-file", required = true, description = "Path to the JSON file that contains options")
        private File inputFile;

        /**
         * Left null when the option is absent, and passed on as is.
         */
        @Option(names = "--timeout", description = "Set timeout for graph building")
        private Long timeoutInSeconds = null;

        @Override
        public Integer call() {
            try {
                var overallStart = Instant.now();
                var gson = new GsonBuilder().registerTypeAdapterFactory(new GeneratedAdapterFactory()).create();
                DependencyIndex index;
                try (var reader = new FileReader(inputFile)) {
                    // Gson returns null for an empty file, so the field reads on the next line
                    // then throw NullPointerException, which the IOException catch does not
                    // handle.
                    index = gson.fromJson(reader, DependencyIndex.class);
                }
                var nodes = NodeResolver.collectNodes(index.dependencies, index.dependents, batchMode, timeoutInSeconds);
                var nodeOutputDir = new File(outputDir);
                // mkdirs' result is not checked; if the folder cannot be made, the FileWriter
                // below throws FileNotFoundException, which is an IOException and is rethrown
                // unchecked.
                if (!nodeOutputDir.exists()) {
                    nodeOutputDir.mkdirs();
                }
                // FileWriter replaces any existing nodes.json rather than appending to it.
                Cli.exportJson(nodes, new FileWriter(new File(nodeOutputDir, "nodes.json")));
                var totalTime = Duration.between(overallStart, Instant.now());
                if (!this.batchMode) {
                    // Locale.US keeps the decimal point a dot whatever the default locale, and
                    // %.3f rounds to milliseconds, so 2.5 prints as "2.500".
                    System.out.printf(Locale.US, "Nodes extracted. Time taken: %.3f\n", TimeUtils.toSeconds(totalTime));
                }

                return 0;
            } catch (IOException e) {
                // Wrapping the exception lets call keep its signature and leaves the exit code to
                // picocli.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads a GraphData from --input-file, explores its nodes from entryIds and rootIds, and writes
     * the result as graph.json in the output directory, with the claimed ids as nodeIds so that it can
     * be read back in to go on. It returns exit code 1 on timeout and 0 otherwise, and any I/O failure
     * is rethrown unchecked.
     */
    @Command(
            name = "buildGraph",
            description = "Explore the nodes into a weighted graph and export it"
    )
    public static class BuildGraphCommand implements Callable<Integer> {

        @Option(names = {"-o", "--output-dir"}, description = "Output directory for graph.json", defaultValue = "output")
        private String outputDir = "output";

        @Option(names = "--batch-mode", description = "Disable status updates")
        private boolean batchMode = false;

        @Option(names = "--single-pass", description = "Scan only the files of the entry nodes")
        private boolean singlePass = false;

        @Option(names = "--input-file", required = true, description = "Path to the JSON file that contains options")
        private File inputFile;

        @Option(names = "--timeout", description = "Set timeout for graph building")
        private Long timeoutInSeconds = null;

        @Override
        public Integer call() {
            try {
                var overallStart = Instant.now();
                var gson = new GsonBuilder().registerTypeAdapterFactory(new GeneratedAdapterFactory()).create();
                GraphData data;
                try (var reader = new FileReader(inputFile)) {
                    data = gson.fromJson(reader, GraphData.class);
                }
                var graph = new EdgeGraph(data.nodes, data.weights);
                // Ids claimed by an earlier run are not scanned again.
                var claimedIds = new HashSet<>(Optional.ofNullable(data.nodeIds).orElse(List.of()));
                // entryIds and rootIds are copied into sets, so duplicates collapse. Unlike
                // nodeIds they have no null guard, and a missing field makes the HashSet
                // constructor throw.
                var timedOut = GraphExplorer.explore(graph, data.nodes, new HashSet<>(data.entryIds), claimedIds,
                        new HashSet<>(data.rootIds), batchMode, singlePass, timeoutInSeconds);
                // Whatever claimedIds holds after exploring becomes nodeIds, in HashSet iteration
                // order rather than input order, so feeding graph.json back in skips those ids.
                data.nodeIds = new ArrayList<>(claimedIds);
                // The weights as the graph holds them after exploring replace the ones that were
                // read in.
                data.weights = graph.getWeights();
                var graphOutputDir = new File(outputDir);
                if (!graphOutputDir.exists()) {
                    graphOutputDir.mkdirs();
                }
                // The whole GraphData is written back, with null fields kept, so the same file can
                // be passed as --input-file to continue.
                Cli.exportJson(data, new FileWriter(new File(graphOutputDir, "graph.json")));
                var totalTime = Duration.between(overallStart, Instant.now());
                if (!this.batchMode) {
                    System.out.printf(Locale.US, "Graph built. Time taken: %.3f\n", TimeUtils.toSeconds(totalTime));
                }

                // A timeout still writes graph.json first; only the exit code tells the caller
                // that exploring stopped early.
                return timedOut ? 1 : 0;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
