/*
 * Plugs GraphData into Gson as a TypeAdapter by forwarding to the instance's writeJson and
 * readJson. It passes along the Gson instance and the field-name reader and writer fixed at
 * construction. Null is handled at this level in both directions.
 */
package tech.cyravio.alucard;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import json.binding.runtime.FieldNameReader;
import json.binding.runtime.FieldNameWriter;
import json.binding.runtime.GeneratedTypeAdapter;

public final class GraphDataAdapter
        extends TypeAdapter implements GeneratedTypeAdapter {
    private Gson gson;
    private FieldNameReader fieldReader;
    private FieldNameWriter tagWriter;

    public GraphDataAdapter(Gson gson, FieldNameReader fieldReader, FieldNameWriter tagWriter) {
        this.gson = gson;
        this.fieldReader = fieldReader;
        this.tagWriter = tagWriter;
    }

    @Override
    public final void write(JsonWriter out, Object value)
            throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        ((GraphData) value).writeJson(this.gson, out, this.tagWriter);
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        // A JSON null is consumed and yields null. Any other value builds a fresh GraphData, so
        // fields whose tags are absent remain null.
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return null;
        }
        GraphData instance = new GraphData();
        instance.readJson(this.gson, in, this.fieldReader);
        return instance;
    }
}
