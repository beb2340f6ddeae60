/*
 * Pairs a node with its position in the explorer's node list.
 */
package tech.cyravio.alucard.node;

final class IndexedNode {
  final Node node;

  final Integer index;

  IndexedNode(Integer index, Node node) {
    this.index = index;
    this.node = node;
  }
}
