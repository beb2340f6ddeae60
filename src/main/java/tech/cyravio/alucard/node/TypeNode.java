/*
 * A Node whose key is built from its parts and whose packaging and scope are fixed at "bin" and
 * "type". Its own write and read methods wrap Node's shared field-level JSON code in a JSON
 * object.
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

public class TypeNode extends Node {

    public TypeNode(
            String source,
            String group,
            String artifact,
            String version,
            String classifier,
            String path
    ) {
        // key joins the non-null parts with "#". Source "lib", group "g", artifact "a", version
        // "1", no classifier, and path "p/T.class" give "lib#g#a#1#p/T.class". The key does not
        // include the scope, so a TypeNode and a ReflectiveNode built from the same parts are
        // equal.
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
                "type",
                path
        );
        // Shares the counter with ReflectiveNode, so every 20000th construction of either kind
        // calls System.gc().
        if (instanceCount.incrementAndGet() % 20000 == 0) {
            System.gc();
        }
    }

    public final void writeType(Gson gson, JsonWriter out, FieldNameWriter fieldWriter) throws IOException {
        out.beginObject();
        this.writeFields(out, fieldWriter);
        out.endObject();
    }

    /**
     * Leaves every field null and does not change instanceCount; readType fills the fields from
     * JSON.
     */
    public TypeNode() {
    }

    public final void readType(Gson gson, JsonReader in, FieldNameReader fieldReader) throws IOException {
        in.beginObject();
        while (in.hasNext()) {
            this.readField(in, fieldReader.readFieldIndex(in));
        }
        in.endObject();
    }
}
