/*
 * Receives callbacks while a resource is scanned. resolveId claims the node that matches a scanned
 * entry. addLabel turns each label into edges from that node to every node whose classifier equals
 * the label. All of its state is shared with GraphExplorer and the other visitors, so claims and
 * edges from parallel scans land in the same set and graph.
 */
package tech.cyravio.alucard.node;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import tech.cyravio.alucard.graph.callback.NodeIndexer;

final class MatchVisitor implements NodeIndexer {
    private Map<String, Integer> idToIndex;

    private Set<Integer> claimed;

    private AtomicInteger exploredCount;

    private Map<String, Set<Integer>> typeIndex;

    private EdgeGraph graph;

    private Map<String, Set<Integer>> nameIndex;

    MatchVisitor(Map<String, Integer> idToIndex, Set<Integer> claimed, AtomicInteger exploredCount, Map<String, Set<Integer>> typeIndex, EdgeGraph graph, Map<String, Set<Integer>> nameIndex) {
        this.idToIndex = idToIndex;
        this.claimed = claimed;
        this.exploredCount = exploredCount;
        this.typeIndex = typeIndex;
        this.graph = graph;
        this.nameIndex = nameIndex;
    }

    /**
     * Returns the node's list index only to the first caller that claims it. An unknown key, or an
     * index already claimed, gives null.
     */
    @Override
    public final Integer resolveId(Node node) {
        var index = idToIndex.get(node.key);
        if (index != null && claimed.add(index)) {
            return index;
        } else {
            return null;
        }
    }

    /**
     * Matches of type scope get the given weight and matches of name scope a fixed 0.8. Each call
     * counts one more explored item. addEdge drops any edge whose target is not yet in the graph's
     * node set.
     */
    @Override
    public final void addLabel(Integer sourceId, String label, double weight) {
        exploredCount.incrementAndGet();
        for (var targetId : typeIndex.getOrDefault(label, Collections.emptySet())) {
            graph.addEdge(sourceId, targetId, weight);
        }
        for (var targetId : nameIndex.getOrDefault(label, Collections.emptySet())) {
            graph.addEdge(sourceId, targetId, 0.8);
        }
    }
}
