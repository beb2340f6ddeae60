/*
 * Gson adapter for ReflectiveNode that calls writeReflective and readReflective with the Gson
 * instance and the field-name reader and writer given at construction.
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

public final class ReflectiveNodeTypeAdapter extends TypeAdapter implements GeneratedTypeAdapter {
    private Gson gson;
    private FieldNameReader fieldReader;
    private FieldNameWriter fieldWriter;

    public ReflectiveNodeTypeAdapter(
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
        // Null is written as JSON null; other values must be ReflectiveNode instances or the cast
        // throws ClassCastException.
        if (value == null) {
            out.nullValue();
            return;
        }
        ((ReflectiveNode) value).writeReflective(this.gson, out, this.fieldWriter);
    }

    @Override
    public final Object read(
            JsonReader in
    ) throws IOException {
        // The null token is consumed with skipValue before returning, so the next read starts
        // after it.
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return null;
        }
        // Packaging and scope come from the JSON and are not forced to "bin" and "reflective",
        // because the no-arg constructor sets nothing; path stays null.
        ReflectiveNode value = new ReflectiveNode();
        value.readReflective(this.gson, in, this.fieldReader);
        return value;
    }
}
