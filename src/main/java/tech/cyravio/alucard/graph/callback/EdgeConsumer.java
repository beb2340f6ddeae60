package tech.cyravio.alucard.graph.callback;

import tech.cyravio.alucard.node.Node;

/**
 * Receives a weighted edge from isA to the artifact named bArtifact.
 */
@FunctionalInterface
public interface EdgeConsumer {
    void addEdge(Node isA, String bArtifact, double weight);
}
