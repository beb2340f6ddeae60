/*
 * Feeds the compiled bytes of Labeled through LabelingVisitor and checks the exact set of labels
 * it emits, keeping the highest weight seen for each label.
 */
package tech.cyravio.alucard.graph.visitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;

import tech.cyravio.alucard.TestFiles;
import tech.cyravio.alucard.node.Node;

class LabelingVisitorTest {

    /**
     * Each member names a class through a different route: superclass, interface, annotation,
     * field, method signature, throws, new, multi-dimensional array, class constant and catch.
     */
    @Deprecated
    abstract static class Labeled extends java.util.AbstractList<String> implements Runnable {
        /**
         * A two-dimensional array field is expected to label only UUID, and the int field nothing.
         */
        java.util.UUID[][] ids;

        int count;

        java.time.Instant at(java.net.URI uri, long n) throws java.io.IOException {
            try {
                new java.util.ArrayList<String>();
                Object grid = new java.math.BigDecimal[2][3];
                Object type = java.util.BitSet.class;
                // "p.key" is a string constant, so it is labelled at 0.8, while String, the owner
                // of length, comes through a method call at 1.0.
                return java.time.Instant.EPOCH.plusMillis("p.key".length());
            } catch (IllegalStateException e) {
                return null;
            }
        }
    }

    @Test
    void everyNamedClassIsLabeledDottedAndEveryStringAsItStands() throws Exception {
        var labels = new HashMap<String, Double>();
        new ClassReader(TestFiles.classBytes(Labeled.class)).accept(
                new LabelingVisitor(new Node(), (node, label, weight) -> labels.merge(label, weight, Math::max)), 0);

        var expected = new TreeMap<String, Double>();
        for (String name : new String[] {"java.util.AbstractList", "java.lang.Runnable", "java.lang.Deprecated",
                "java.util.UUID", "java.time.Instant", "java.net.URI", "java.io.IOException", "java.util.ArrayList",
                "java.math.BigDecimal", "java.util.BitSet", "java.lang.IllegalStateException", "java.lang.String"}) {
            expected.put(name, 1.0);
        }
        expected.put("p.key", 0.8);
        // The maps must match exactly, so any extra label, such as one for a primitive type, fails
        // the test.
        assertEquals(expected, new TreeMap<>(labels));
    }
}
