/*
 * A Node whose key is built from its parts and whose packaging and scope are fixed at "bin" and
 * "reflective". It reuses Node's shared field writing and reading for its own object-level JSON
 * methods.
 */
package tech.cyravio.alucard.node;

import json.binding.runtime.FieldNameReader;
import json.binding.runtime.FieldNameWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ReflectiveNode extends Node {

    public ReflectiveNode(
            String source,
            String group,
            String artifact,
            String version,
            String classifier,
            String path
    ) {
        // key joins the non-null parts with "#". Source "lib", group "g", artifact "a", null
        // version and classifier, and path "x/Y.class" give "lib#g#a#x/Y.class". Because nulls are
        // dropped, group "a" with no artifact and artifact "a" with no group produce the same key
        // and are equal.
        super(
                source,
                Stream.of(source, group, artifact, version, classifier, path)
                        .filter(Objects::nonNull)
                        .collect(Collectors.joining("#")),
                group,
                artifact,
                version,
                classifier,
                "bin",
                "reflective",
                path
        );
        // The counter is shared with TypeNode, so the 20000th, 40000th and each later multiple of
        // either kind of construction requests a garbage collection.
        if (instanceCount.incrementAndGet() % 20000 == 0) {
            System.gc();
        }
    }

    public final void writeReflective(Gson gson, JsonWriter out, FieldNameWriter fieldWriter) throws IOException {
        out.beginObject();
        this.writeFields(out, fieldWriter);
        out.endObject();
    }

    /**
     * Leaves every field null and does not change instanceCount; readReflective fills the fields
     * from JSON.
     */
    public ReflectiveNode() {
    }

    public final void readReflective(Gson gson, JsonReader in, FieldNameReader fieldReader)
            throws IOException {
        in.beginObject();
        while (in.hasNext()) {
            this.readField(in, fieldReader.readFieldIndex(in));
        }
        in.endObject();
    }

}
