/*
 * Base for per-format handlers that read one entry stream and finish its digest into a checksum.
 * handleNodes reports nodes to a NodeConsumer; handleIndexed rebuilds the same nodes, resolves
 * their ids and attaches labels through a NodeIndexer.
 */
package tech.cyravio.alucard.resource;

import java.security.DigestInputStream;

import tech.cyravio.alucard.graph.callback.NodeConsumer;
import tech.cyravio.alucard.graph.callback.NodeIndexer;

public abstract class ResourceHandler {
    public abstract void handleNodes(String source,
                             String group,
                             String artifact,
                             String entryName,
                             DigestInputStream entryStream,
                             NodeConsumer onNode);

    public abstract void handleIndexed(String source,
                                String group,
                                String artifact,
                                String entryName,
                                DigestInputStream entryStream,
                                NodeIndexer onNode);
}
