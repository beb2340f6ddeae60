/*
 * Scans binary resources in rounds. The first round starts from the entry ids; later rounds scan
 * whatever the growing edge graph makes reachable from the roots. It stops when no unclaimed
 * binary node is reachable, when the time limit passes, or after one round if singlePass is set.
 * Each round scans in parallel with MatchVisitors that share one claimed set, the lookup indexes
 * and the EdgeGraph, so claims and edges from every worker accumulate together. Claims are copied
 * back into claimedIds only when the loop ends normally; a timeout returns true without that copy.
 */
package tech.cyravio.alucard.node;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import tech.cyravio.alucard.resource.ResourceScanner;
import tech.cyravio.alucard.util.ParallelRunner;

public final class GraphExplorer {

  public static boolean explore(EdgeGraph graph, List<Node> nodes, HashSet<Integer> entryIds , HashSet<Integer> claimedIds, HashSet<Integer> rootIds, boolean batchMode, boolean singlePass, Long timeoutInSeconds) {
    var exploredCount = new AtomicInteger(0);

    Map<String, Set<Integer>> typeIndex = new ConcurrentHashMap<>();
    Map<String, Set<Integer>> nameIndex = new ConcurrentHashMap<>();
    Map<String, Integer> idToIndex = new ConcurrentHashMap<>();
    var claimed = new ConcurrentSkipListSet<>(claimedIds);

    // Keys map to list positions, and a repeated key keeps the later position. Nodes whose scope
    // is "type" are indexed by classifier in typeIndex and all others in nameIndex;
    // MatchVisitor.addLabel looks up labels in both.
    for (int i = 0; i < nodes.size(); i++) {
      var node = nodes.get(i);
      idToIndex.put(node.key, i);
      if (node.scope.equals("type")) {
        typeIndex.computeIfAbsent(node.classifier, key -> new ConcurrentSkipListSet<>()).add(i);
      } else {
        nameIndex.computeIfAbsent(node.classifier, key -> new ConcurrentSkipListSet<>()).add(i);
      }
    }

    var frontier = new HashSet<>(entryIds);

    // Entry ids must be in the graph's node set, because EdgeGraph.addEdge rejects edges whose
    // endpoints are missing from it.
    graph.getNodes().addAll(entryIds);

    // A null timeout leaves endTime empty, so there is no limit. A timeout of 30 gives a deadline
    // of now plus 30000 ms. The deadline is checked only between rounds, so a round already
    // running finishes.
    var endTime = Optional.ofNullable(timeoutInSeconds).map(timeout -> System.currentTimeMillis() + timeout * 1000);

    while (!frontier.isEmpty()) {

      if (endTime.map(time -> System.currentTimeMillis() >= time).orElse(false)) {
        // timeout reached
        System.out.println("Timeout reached. Stopping the build process.");
        return true;
      }

      // Only unclaimed nodes with packaging "bin" are scanned. They are then grouped by their
      // group/artifact path, so nodes sharing an artifact run in order on one worker while
      // different artifacts run in parallel.
      var unclaimed = frontier.stream()
              .filter(index -> !claimed.contains(index))
              .filter(index -> nodes.get(index).packaging.equals("bin"))
              .map(index -> new IndexedNode(index, nodes.get(index)))
              .collect(Collectors.toList());

      // explore all frontier resources, grouped by group and artifact
      ParallelRunner.groupedForEachParallel(unclaimed,
              (Function<IndexedNode, Path>) indexed ->
                      Paths.get(indexed.node.group, indexed.node.artifact),
              (Consumer<IndexedNode>) (task) -> {

                // Checked again inside the task because another task may have claimed this node
                // earlier in the round; the node then only counts as explored.
                if (claimed.contains(task.index)) {
                  exploredCount.getAndIncrement();
                  return;
                }

                // One visitor per task, but every visitor shares the claimed set, the indexes, the
                // counter and the graph.
                var indexer = new MatchVisitor(idToIndex, claimed, exploredCount, typeIndex, graph, nameIndex);

                ResourceScanner.scan(task.node.group, task.node.artifact, (entryName, entryStream, handler) -> handler.handleIndexed(task.node.source, task.node.group, task.node.artifact, entryName, entryStream, indexer));
                if (!batchMode) {
                  synchronized (System.out) {
                    System.out.print("\r" + "explored = " + exploredCount.get() + ", processing file: " + task.node.artifact);
                    System.out.flush();
                  }
                }
              }
      );

      // With singlePass, only the first frontier (the unclaimed binary entry nodes) is scanned.
      if (singlePass) {
        break;
      }


      // find next frontier, i.e. unclaimed binary nodes reachable from the root nodes
      Set<Integer> reachableIds = new HashSet<>(rootIds); // Start with root nodes
      // Breadth-first search from the roots over the edges added so far; the roots themselves also
      // count as reachable.
      Queue<Integer> toVisit = new LinkedList<>(rootIds); // Initialize queue with root nodes
      Set<Integer> globallyVisited = new HashSet<>(); // Track globally visited nodes

      while (!toVisit.isEmpty()) {
        Integer current = toVisit.poll();
        if (globallyVisited.add(current)) { // If not already globally visited
          for (Integer neighbor : graph.getSuccessors(current)) {
            if (reachableIds.add(neighbor)) { // If neighbor not already visited
              toVisit.add(neighbor); // Add to queue for further exploration
            }
          }
        }
      }

      // The next frontier holds reachable nodes that are still unclaimed and binary. It is empty,
      // which ends the loop, once no such node is reachable.
      frontier = new HashSet<>();

      for (var nodeId : reachableIds) {
        if (!claimed.contains(nodeId) && nodes.get(nodeId).packaging.equals("bin")) {
          frontier.add(nodeId);
        }
      }

    }

    // Written back into the caller's set so that the claims outlive this call.
    claimedIds.clear();
    claimedIds.addAll(claimed);

    if (!batchMode) {
      System.out.println();
    }


    System.gc();

    // false means exploration finished without reaching the time limit.
    return false;
  }

}
