/*
 * Reads a .properties entry and makes one ReflectiveNode for each key whose value is not blank,
 * all sharing one checksum of the entry. handleNodes only emits those nodes. handleIndexed
 * resolves each node to an id and labels it with the trimmed value at weight 0.8. A parse failure
 * discards the whole entry, while nodes already emitted before a later exception stay emitted.
 */
package tech.cyravio.alucard.resource;

import java.security.DigestInputStream;
import java.util.Base64;
import java.util.Properties;

import tech.cyravio.alucard.node.ReflectiveNode;
import tech.cyravio.alucard.graph.callback.NodeConsumer;
import tech.cyravio.alucard.graph.callback.NodeIndexer;

public final class PropertiesHandler extends ResourceHandler {
    @Override
    public final void handleNodes(String source,
                     String group,
                     String artifact,
                     String entryName,
                     DigestInputStream entryStream,
                     NodeConsumer onNode) {
        try {
            Properties p = new Properties();
            p.load(entryStream);

            // load reads to the end of the stream, so the digest covers the whole file.
            final String checksum = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    entryStream.getMessageDigest().digest());

            // Iteration order of the key set is unspecified, but every key gets the same checksum.
            for (var key : p.stringPropertyNames()) {
                String v = p.getProperty(key);
                if (v == null || v.trim().isEmpty()) {
                    // Skip keys without value
                    continue;
                }
                onNode.addNode(new ReflectiveNode(source, group, artifact, entryName, key, checksum));
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void handleIndexed(String source,
                       String group,
                       String artifact,
                       String entryName,
                       DigestInputStream entryStream,
                       NodeIndexer onNode) {
        try {
            Properties p = new Properties();
            p.load(entryStream);

            final String checksum = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    entryStream.getMessageDigest().digest());

            for (var key : p.stringPropertyNames()) {
                String v = p.getProperty(key);
                if (v == null || v.trim().isEmpty()) {
                    // Skip keys without value
                    continue;
                }

                Integer keyNode = onNode.resolveId(new ReflectiveNode(source, group, artifact, entryName, key, checksum));
                // Keys the indexer does not know get no label.
                if (keyNode != null) {
                    // Example: key a.b with value " com.x.Impl " yields label com.x.Impl on the id
                    // for a.b.
                    onNode.addLabel(keyNode, v.trim(), 0.8);
                }
            }
        } catch (Exception ignored) {}
    }
}
