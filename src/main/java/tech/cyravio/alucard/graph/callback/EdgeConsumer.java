package tech.cyravio.alucard.graph.callback;

import tech.cyravio.alucard.node.Node;

/**
 * Receives a weighted edge from node to the resource named label.
 */
@FunctionalInterface
public interface EdgeConsumer {
    void addEdge(Node node, String label, double weight);
}
