/*
 * Checks EdgeGraph's edge rules under one thread and under four racing threads. addEdge returns
 * true only for a new edge, keeps the higher weight, and refuses ids outside the node list. It
 * also checks that MatchVisitor.resolveId hands out an id only once across visitors that share one
 * claimed set.
 */
package tech.cyravio.alucard.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class EdgeGraphTest {

    /**
     * With two nodes, only ids 0 and 1 are valid; null weights start the graph empty.
     */
    private final EdgeGraph graph = new EdgeGraph(List.of(new Node(), new Node()), null);

    @Test
    void aRepeatedEdgeKeepsTheHigherWeight() {
        // Only the first add counts as new. Later adds return false whether the weight rises or
        // falls, and 1.0 is kept.
        assertTrue(graph.addEdge(0, 1, 0.5));
        assertFalse(graph.addEdge(0, 1, 1.0));
        assertFalse(graph.addEdge(0, 1, 0.3));

        assertEquals(Map.of(0, Map.of(1, 1.0)), graph.getWeights());
    }

    @Test
    void concurrentAddsOfOneEdgeReportItNewOnceAndKeepTheHigherWeight() throws Exception {
        var nodes = new ArrayList<Node>();
        // 20001 nodes make every target from 1 to 20000 a valid id reachable from 0.
        for (int i = 0; i <= 20000; i++) {
            nodes.add(new Node());
        }
        var shared = new EdgeGraph(nodes, null);
        // The four-party barrier lines the threads up before each add, so all four race on the
        // same edge in each of the 20000 rounds.
        var barrier = new CyclicBarrier(4);
        var added = new AtomicInteger();
        var threads = new ArrayList<Thread>();
        for (double weight : new double[] {0.2, 0.5, 0.8, 1.0}) {
            threads.add(new Thread(() -> {
                for (int to = 1; to <= 20000; to++) {
                    try {
                        barrier.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    if (shared.addEdge(0, to, weight)) {
                        added.incrementAndGet();
                    }
                }
            }));
        }
        for (var thread : threads) {
            thread.start();
        }
        for (var thread : threads) {
            thread.join();
        }

        // Each edge must be reported new exactly once in total, and end at 1.0 whichever thread
        // wrote last.
        assertEquals(20000, added.get());
        assertTrue(shared.getWeights().get(0).values().stream().allMatch(weight -> weight == 1.0));
    }

    @Test
    void edgesTouchingUnknownIdsAreRefused() {
        // Id 2 is past the end of the two-node list, whether it is the source or the target.
        assertFalse(graph.addEdge(0, 2, 1.0));
        assertFalse(graph.addEdge(2, 0, 1.0));

        assertEquals(Map.of(), graph.getWeights());
    }

    @Test
    void eachIdIsClaimedOnceAcrossVisitors() {
        var node = new Node();
        node.key = "k";
        var unknown = new Node();
        unknown.key = "other";
        var claimed = new ConcurrentSkipListSet<Integer>();
        // Both visitors share one claimed set and map "k" to 1; resolveId must return 1 only for
        // the first call, then null, and null for a key not in the map.
        var first = new MatchVisitor(Map.of("k", 1), claimed, new AtomicInteger(), Map.of(), graph, Map.of());
        var second = new MatchVisitor(Map.of("k", 1), claimed, new AtomicInteger(), Map.of(), graph, Map.of());

        assertEquals(1, first.resolveId(node));
        assertNull(second.resolveId(node));
        assertNull(first.resolveId(node));
        assertNull(first.resolveId(unknown));
    }
}
