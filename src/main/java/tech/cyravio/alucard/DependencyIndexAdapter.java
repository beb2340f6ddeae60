/*
 * Plugs DependencyIndex into Gson as a TypeAdapter. It keeps the Gson instance and the field-name
 * reader and writer given to its constructor, and passes them to the instance's writeJson and
 * readJson. A top-level JSON null is handled here, so those methods only ever see an object.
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

public final class DependencyIndexAdapter
  extends TypeAdapter implements GeneratedTypeAdapter {
  private Gson gson;

  private FieldNameReader fieldReader;

  private FieldNameWriter tagWriter;

  public DependencyIndexAdapter(Gson gson, FieldNameReader fieldReader, FieldNameWriter tagWriter) {
    this.gson = gson;
    this.fieldReader = fieldReader;
    this.tagWriter = tagWriter;
  }

  @Override
  public final void write(JsonWriter out, Object value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    ((DependencyIndex) value).writeJson(this.gson, out, this.tagWriter);
  }

  @Override
  public final Object read(JsonReader in) throws IOException {
    // A null token is consumed and null is returned. Otherwise a new DependencyIndex is filled, so
    // any field missing from the JSON stays null.
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    DependencyIndex instance = new DependencyIndex();
    instance.readJson(this.gson, in, this.fieldReader);
    return instance;
  }
}
