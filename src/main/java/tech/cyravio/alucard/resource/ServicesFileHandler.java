package tech.cyravio.alucard.resource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.util.Base64;

import tech.cyravio.alucard.node.ReflectiveNode;
import tech.cyravio.alucard.graph.callback.NodeConsumer;
import tech.cyravio.alucard.graph.callback.NodeIndexer;

/**
 * Handles a single SPI service file (META-INF/services/<service>).
 * A file with at least one non-empty, non-comment line gives one ReflectiveNode
 * for the service key, and that node is labeled with each such line.
 */
public final class ServicesFileHandler extends ResourceHandler {
    @Override
    public final void handleNodes(String source,
                     String group,
                     String artifact,
                     String entryName,
                     DigestInputStream entryStream,
                     NodeConsumer onNode) {
        try {
            // Strips the prefix: "META-INF/services/a.b.Spi" gives "a.b.Spi". A name shorter than
            // the prefix throws, and the file is skipped.
            final String serviceKey = (entryName != null ? entryName : artifact).substring("META-INF/services/".length());

            // Read all lines; reading also feeds SHA-1 with the content
            StringBuilder in = new StringBuilder();
            // Closing the reader closes entryStream, but its digest stays readable.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(entryStream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = br.readLine()) != null)
                    in.append(line).append('\n');
            } // auto-close

            // Mix the service name into the checksum
            entryStream.getMessageDigest().update(serviceKey.getBytes(StandardCharsets.UTF_8));
            final String checksum = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    entryStream.getMessageDigest().digest()
            );

            // Adds the service node once, at the first provider line. An empty or comment-only
            // file adds none.
            for (String svc : in.toString().split("\n")) {
                String clean = svc.trim();
                if (clean.isEmpty() || clean.startsWith("#"))
                    continue; // skip blanks & comments
                onNode.addNode(new ReflectiveNode(source, group, artifact, entryName, serviceKey, checksum));
                break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void handleIndexed(String source,
                       String group,
                       String artifact,
                       String entryName,
                       DigestInputStream entryStream,
                       NodeIndexer onNode) {
        try {
            // Must derive serviceKey and checksum exactly as handleNodes does, or resolveId
            // returns null.
            final String serviceKey = (entryName != null ? entryName : artifact).substring("META-INF/services/".length());

            // Read all lines for later addLabel(); reading also feeds SHA-1 with the content
            StringBuilder in = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(entryStream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = br.readLine()) != null)
                    in.append(line).append('\n');
            } // auto-close

            // Mix the service name into the checksum
            entryStream.getMessageDigest().update(serviceKey.getBytes(StandardCharsets.UTF_8));
            final String checksum = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    entryStream.getMessageDigest().digest()
            );

            // resolveId gives an id only once, so the one service node is resolved before the
            // lines, and each provider line becomes a separate label on it.
            Integer serviceKeyNode = onNode.resolveId(new ReflectiveNode(source, group, artifact, entryName, serviceKey, checksum));
            for (String svc : in.toString().split("\n")) {
                String clean = svc.trim();
                if (clean.isEmpty() || clean.startsWith("#"))
                    continue; // skip blanks & comments
                if (serviceKeyNode != null) {
                    onNode.addLabel(serviceKeyNode, clean, 0.8);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
