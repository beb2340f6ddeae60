/*
 * Keeps a thread-safe directed weighted graph: a sorted set of node ids and, for each source id, a
 * map from target id to weight. Edges are accepted only between ids already in the node set, so
 * ids must be added through the list constructor or the live set returned by getNodes before edges
 * to them are added. getWeights and getSuccessors also return live views that later addEdge calls
 * change.
 */
package tech.cyravio.alucard.node;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public final class EdgeGraph {

    private final ConcurrentSkipListSet<Integer> nodes = new ConcurrentSkipListSet<>();
    private final ConcurrentHashMap<Integer, Map<Integer, Double>> weights = new ConcurrentHashMap<>();

    public EdgeGraph() {}

    /**
     * Registers the ids 0 to nodes.size()-1, which are list positions; nothing is read from the
     * nodes themselves. Each weight map is copied into a concurrent map, so later adds never write
     * into the caller's maps.
     */
    public EdgeGraph(List<Node> nodes, Map<Integer, Map<Integer, Double>> weights) {
        for (int i = 0; i < nodes.size(); i++) {
            this.nodes.add(i);
        }
        if (weights != null) {
            for (Map.Entry<Integer, Map<Integer, Double>> edge : weights.entrySet()) {
                this.weights.put(edge.getKey(), new ConcurrentHashMap<>(edge.getValue()));
            }
        }
    }

    /**
     * Returns true only when the edge is new. A new edge stores the weight raised to at least 0.
     * An existing edge keeps the larger of its stored and given weight. For example, adding 1→2
     * with 0.5 and then with 0.3 leaves 0.5 and returns true, then false.
     */
    public final boolean addEdge(int fromId, int toId, double weight) {
        if (!nodes.contains(fromId) || !nodes.contains(toId)) {
            return false;
        }
        var edges = weights.computeIfAbsent(fromId, key -> new ConcurrentHashMap<>());
        // putIfAbsent and merge are atomic, so concurrent adds neither both report the edge as new
        // nor lower its weight.
        Double previous = edges.putIfAbsent(toId, Math.max(weight, 0.0));
        if (previous != null) {
            edges.merge(toId, weight, Math::max);
        }
        return previous == null;
    }

    public final Set<Integer> getNodes() {
        return nodes;
    }

    public final Map<Integer, Map<Integer, Double>> getWeights() {
        return weights;
    }

    /**
     * An unknown id gets a fresh empty set, so callers can iterate without a null check.
     */
    public final Set<Integer> getSuccessors(int nodeId) {
        var map = weights.get(nodeId);
        if (map != null) {
            return map.keySet();
        } else {
            return new HashSet<>();
        }
    }
}
