package tech.cyravio.alucard;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Writer;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * The start of the program: runs the subcommand named on the command line and exits with its
 * code.
 */
@Command(
        name = "alucard",
        subcommands = {Cli$ResolveNodesCommand.class, Cli$BuildGraphCommand.class}
)
public class Cli {

    @Option(names = {"-h", "--help"}, usageHelp = true, description = "Show this help message and exit.")
    private boolean help;

    public static void main(String[] args) {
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
        try (writer) {
            new GsonBuilder()
                    .registerTypeAdapterFactory(new GeneratedAdapterFactory())
                    .serializeNulls()
                    .create()
                    .toJson(value, writer);
        }
    }
}
