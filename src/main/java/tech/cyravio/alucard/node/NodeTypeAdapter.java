/*
 * Gson adapter for Node that hands writing to Node.writeJson and reading to Node.readJson, passing
 * along the Gson instance and the field-name reader and writer it was built with.
 */
package tech.cyravio.alucard.node;

import json.binding.runtime.FieldNameReader;
import json.binding.runtime.FieldNameWriter;
import json.binding.runtime.GeneratedTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class NodeTypeAdapter extends TypeAdapter implements GeneratedTypeAdapter {
    private Gson gson;
    private FieldNameReader fieldReader;
    private FieldNameWriter fieldWriter;

    public NodeTypeAdapter(
            Gson gson,
            FieldNameReader fieldReader,
            FieldNameWriter fieldWriter
    ) {
        this.gson = gson;
        this.fieldReader = fieldReader;
        this.fieldWriter = fieldWriter;
    }

    @Override
    public final void write(
            JsonWriter out,
            Object value
    ) throws IOException {
        // A null value becomes JSON null; any other value must be a Node or the cast throws
        // ClassCastException.
        if (value == null) {
            out.nullValue();
            return;
        }
        ((Node) value).writeJson(this.gson, out, this.fieldWriter);
    }

    @Override
    public final Object read(
            JsonReader in
    ) throws IOException {
        // skipValue consumes the null token so the reader is positioned past it before null is
        // returned.
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return null;
        }
        // Created with the no-arg constructor and filled member by member, so absent members stay
        // null and path is always null.
        Node value = new Node();
        value.readJson(this.gson, in, this.fieldReader);
        return value;
    }
}
