package tech.cyravio.alucard;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

import tech.cyravio.alucard.node.NodeResolver;
import tech.cyravio.alucard.util.TimeUtils;

/**
 * Reads a DependencyIndex from --input-file, collects nodes from it, and writes them as nodes.json
 * in the output directory. It returns exit code 0, and any I/O failure is rethrown unchecked.
 */
@Command(
        name = "resolveNodes",
        description = "Extract and export nodes from the graph"
)
public class Cli$ResolveNodesCommand implements Callable<Integer> {

    @Option(names = {"-o", "--output-dir"}, description = "Output directory for nodes.json", defaultValue = "output")
    private String outputDir = "output";

    @Option(names = "--batch-mode", description = "Disable status updates")
    private boolean batchMode = false;

    @Option(names = "--input-file", required = true, description = "Path to the JSON file that contains options")
    private File inputFile;

    @Option(names = "--timeout", description = "Set timeout for graph building")
    private Long timeoutInSeconds = null;

    @Override
    public Integer call() {
        try {
            var overallStart = Instant.now();
            var gson = new GsonBuilder().registerTypeAdapterFactory(new GeneratedAdapterFactory()).create();
            DependencyIndex index;
            try (var reader = new FileReader(inputFile)) {
                index = gson.fromJson(reader, DependencyIndex.class);
            }
            var nodes = NodeResolver.collectNodes(index.dependencies, index.dependents, batchMode, timeoutInSeconds);
            var timeNodeCollection = Duration.between(overallStart, Instant.now());
            var nodeOutputDir = new File(outputDir);
            // mkdirs also creates missing parent directories, so a nested --output-dir path works.
            if (!nodeOutputDir.exists()) {
                nodeOutputDir.mkdirs();
            }
            Cli.exportJson(nodes, new FileWriter(new File(nodeOutputDir, "nodes.json")));
            // The total covers reading the input, collecting the nodes and writing the output.
            var totalTime = Duration.between(overallStart, Instant.now());
            if (!this.batchMode) {
                // Locale.US keeps the decimal separator a dot whatever the default locale is, e.g.
                // "1.234".
                System.out.printf(Locale.US, "Nodes extracted. Time taken: %.3f\n", TimeUtils.toSeconds(totalTime));
            }

            return 0;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
