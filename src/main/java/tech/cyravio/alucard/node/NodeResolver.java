/*
 * Collects nodes from every path listed in two maps keyed by source, and drops primary nodes whose
 * path a secondary node also has. The listed paths are walked recursively into FileEntry records,
 * and each record is passed to ResourceScanner.scan through ParallelRunner. Every node the handler
 * emits goes into a shared queue, with atomic counters for progress. The optional timeout is
 * checked once, after the walk and before scanning.
 */
package tech.cyravio.alucard.node;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import tech.cyravio.alucard.resource.ResourceScanner;
import tech.cyravio.alucard.util.ParallelRunner;

public final class NodeResolver {

    /**
     * Both maps take a source name to a set of file or directory paths; a null timeoutSeconds
     * means no limit.
     */
    public static Collection<Node> collectNodes(
            Map<String, Set<String>> primaryFiles,
            Map<String, Set<String>> secondaryFiles,
            boolean noProgress,
            Long timeoutSeconds
    ) {
        AtomicInteger processedFiles = new AtomicInteger(0);
        AtomicInteger numNodes = new AtomicInteger(0);
        Collection<Node> nodes = new ConcurrentLinkedQueue<>();
        // Absolute deadline in epoch milliseconds: 30 seconds from start time t gives t + 30000.
        // It is empty when timeoutSeconds is null.
        Optional<Long> timeoutEndTime =
                Optional.ofNullable(timeoutSeconds)
                        .map(seconds -> System.currentTimeMillis() + 1000L * seconds);
        // Because secondaryFiles is merged second, a source key present in both maps keeps only
        // its secondary path set for the walk.
        Map<String, Set<String>> remainingFiles = new HashMap<>();
        remainingFiles.putAll(primaryFiles);
        remainingFiles.putAll(secondaryFiles);
        // Filled one entry at a time during the walk, before any scanning starts, so its size is
        // final when progress prints it.
        List<FileEntry> fileEntries = new ArrayList<>();
        // Files.walk yields the start path itself, which relativizes to "". A single regular file
        // therefore gives one entry with an empty relative path. A path that throws IOException
        // contributes no entries, and a warning names it on stderr.
        remainingFiles.forEach((source, files) -> {
            files.forEach(file -> {
                try (Stream<Path> path = Files.walk(Paths.get(file))) {
                    path.forEach(p -> fileEntries.add(
                            new FileEntry(
                                    source,
                                    file,
                                    Paths.get(file).relativize(p).toString()
                            )));
                } catch (IOException e) {
                    System.err.println("Cannot read " + file + ": " + e);
                }
            });
        });
        // This is the only deadline check, so a walk that outlasts the deadline yields an empty
        // list, while a scan that has started is never cut short.
        if (timeoutEndTime
                .map(endTime -> System.currentTimeMillis() >= endTime)
                .orElse(false)) {
            System.out.println("Timeout reached. Stopping the node resolution process.");
            return new ArrayList<>();
        }
        // nodes and both counters use concurrent types, so callbacks for different entries can
        // update them at the same time.
        ParallelRunner.forEachParallel(
                fileEntries, fileEntry -> {
                    ResourceScanner.scan(
                            fileEntry.root,
                            fileEntry.relativePath,
                            (entryName, entryStream, handler) -> handler.handleNodes(
                                    fileEntry.source,
                                    fileEntry.root,
                                    fileEntry.relativePath,
                                    entryName,
                                    entryStream,
                                    node -> {
                                        // numNodes supplies the progress count without calling
                                        // ConcurrentLinkedQueue.size, which traverses the whole
                                        // queue.
                                        nodes.add(node);
                                        numNodes.incrementAndGet();
                                    }
                            )
                    );
                    // With noProgress the entry is still scanned; only the status line is skipped.
                    if (noProgress) {
                        return;
                    }
                    // Locking System.out keeps each print and its flush together. The leading
                    // carriage return rewrites one console line, such as "processed files = 3/10,
                    // nodes found = 42", and the file count includes directory entries from the
                    // walk.
                    synchronized (System.out) {
                        System.out.print(
                                "\rprocessed files = " + processedFiles.incrementAndGet() +
                                        "/" + fileEntries.size() +
                                        ", nodes found = " + numNodes.get()
                        );
                        System.out.flush();
                    }
                });
        // Ends the rewritten status line so that later output starts on a fresh line.
        if (!noProgress) {
            System.out.println();
        }
        // Primary nodes whose path also occurs among the secondary nodes are dropped.
        final Set<String> secondaryPaths =
                nodes.stream()
                        .filter(node -> secondaryFiles.containsKey(node.source))
                        .map(Node::getPath)
                        .collect(Collectors.toSet());
        // A node is kept unless its source is a primary key and its path is in secondaryPaths. A
        // source key present in both maps therefore loses every node here, because its own paths
        // are in the set; the kept nodes stay in queue order.
        return nodes.stream()
                .filter(
                        node ->
                                !primaryFiles.containsKey(node.source) ||
                                        !secondaryPaths.contains(node.getPath())
                )
                .collect(Collectors.toList());
    }

}
