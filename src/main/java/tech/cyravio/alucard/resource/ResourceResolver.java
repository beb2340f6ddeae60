/*
 * Receives each scanned entry's name (null for a plain file), stream and handler.
 */
package tech.cyravio.alucard.resource;

import java.security.DigestInputStream;

@FunctionalInterface
public interface ResourceResolver {
    public void resolve(String entryName,
                        DigestInputStream entryStream,
                        ResourceHandler resHandler);
}
