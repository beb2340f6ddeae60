/*
 * Checks that when the primary and secondary folders both hold the same class, `collectNodes`
 * attributes that class only to the secondary source, and the primary source keeps only the class
 * that is unique to it.
 */
package tech.cyravio.alucard.node;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.cyravio.alucard.TestFiles;

class NodeResolverTest {

    static class Shared {}

    static class OnlyPrimary {}

    @Test
    void aPrimaryNodeWhoseContentIsAlsoSecondaryIsDropped(@TempDir Path dir) throws Exception {
        // `Shared` goes into both folders and `OnlyPrimary` only into the primary one, so exactly
        // one class overlaps.
        Path primary = TestFiles.classFolder(dir.resolve("primary"), Shared.class, OnlyPrimary.class);
        Path secondary = TestFiles.classFolder(dir.resolve("secondary"), Shared.class);

        var nodes = NodeResolver.collectNodes(Map.of("app", Set.of(primary.toString())),
                Map.of("lib", Set.of(secondary.toString())), true, null);

        // Each node is reduced to "source classifier", so the set shows which source key ("app" or
        // "lib") each class name ended up under.
        assertEquals(Set.of("app " + OnlyPrimary.class.getName(), "lib " + Shared.class.getName()),
                nodes.stream().map(node -> node.source + " " + node.classifier).collect(Collectors.toSet()));
    }
}
