/*
 * Callback that receives each node a resource handler discovers.
 */
package tech.cyravio.alucard.graph.callback;

import tech.cyravio.alucard.node.Node;

@FunctionalInterface
public interface NodeConsumer {
    void addNode(Node n);
}
