/*
 * Turns a compiled class entry into one TypeNode, keyed by its dotted class name and a URL-safe,
 * unpadded Base64 checksum from the stream's digest. handleNodes only emits that node.
 * handleIndexed rebuilds the same node, asks the indexer for its id and, if one exists, walks the
 * class with a LabelingVisitor whose edges become labels on that id. Any failure drops the entry
 * silently.
 */
package tech.cyravio.alucard.resource;

import java.security.DigestInputStream;
import java.util.Base64;

import org.objectweb.asm.ClassReader;

import tech.cyravio.alucard.node.TypeNode;
import tech.cyravio.alucard.graph.callback.NodeConsumer;
import tech.cyravio.alucard.graph.callback.NodeIndexer;
import tech.cyravio.alucard.graph.visitor.LabelingVisitor;

public final class ClassFileHandler extends ResourceHandler {
    @Override
    public final void handleNodes(String source,
                     String group,
                     String artifact,
                     String entryName,
                     DigestInputStream entryStream,
                     NodeConsumer onNode) {
        try {
            ClassReader cr = new ClassReader(entryStream);
            // The digest is read after ClassReader has consumed the stream, so it covers the whole
            // class file; digest() also resets it.
            final String checksum = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    entryStream.getMessageDigest().digest());

            // Internal names use slashes, so com/x/Foo becomes com.x.Foo.
            onNode.addNode(new TypeNode(source, group, artifact, entryName,
                    cr.getClassName().replace('/', '.'),
                    checksum));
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
            ClassReader cr = new ClassReader(entryStream);
            final String checksum = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    entryStream.getMessageDigest().digest());

            TypeNode current = new TypeNode(source, group, artifact, entryName,
                                                           cr.getClassName().replace('/', '.'),
                                                           checksum);
            Integer currentNode = onNode.resolveId(current);
            if (currentNode != null) {
                // The lambda ignores the visitor's node argument, so every edge label lands on
                // currentNode; flags 0 asks ASM for a full parse.
                cr.accept(new LabelingVisitor(current, (node, label, weight) -> onNode.addLabel(currentNode, label, weight)), 0);
            }
        } catch (Exception ignored) {}
    }
}
