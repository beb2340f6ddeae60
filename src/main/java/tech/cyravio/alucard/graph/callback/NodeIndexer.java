/*
 * Maps nodes to ids; handlers skip labeling when resolveId returns null.
 */
package tech.cyravio.alucard.graph.callback;

import tech.cyravio.alucard.node.Node;

public interface NodeIndexer {
    Integer resolveId(Node n);
    void addLabel(Integer nodeId, String label, double weight);
}
