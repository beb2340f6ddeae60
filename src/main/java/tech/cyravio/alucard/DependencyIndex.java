/*
 * Holds two string-to-string-set maps and converts them to and from a JSON object whose keys are
 * numeric field tags, produced by a FieldNameWriter and read back by a FieldNameReader. writeJson
 * emits tag 12 for dependencies and then tag 8 for dependents. readJson walks the keys in whatever
 * order they arrive, sends each known tag to its field through a switch, and skips unknown tags.
 * Both maps go through the Gson adapter obtained for DependencyMapToken.
 */
package tech.cyravio.alucard;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import json.binding.runtime.FieldNameReader;
import json.binding.runtime.FieldNameWriter;
import json.binding.runtime.TypeAdapterLookup;

public class DependencyIndex {
  public Map<String, Set<String>> dependencies;

  public Map<String, Set<String>> dependents;

  /**
   * Tags 12 and 8 must match the cases in readJson; if only one side changes, the value lands in
   * the wrong field or is skipped.
   */
  public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter tagWriter) throws IOException {
    writer.beginObject();
    // the reference checks never match, so every field is written, null included
    if (this != this.dependencies) {
      tagWriter.writeFieldName(writer, 12);
      TypeAdapterLookup.adapterFor(gson, new DependencyMapToken(), dependencies).write(writer, dependencies);
    }
    if (this != this.dependents) {
      tagWriter.writeFieldName(writer, 8);
      TypeAdapterLookup.adapterFor(gson, new DependencyMapToken(), dependents).write(writer, dependents);
    }
    writer.endObject();
  }

  public final void readJson(Gson gson, JsonReader reader, FieldNameReader fieldReader) throws IOException {
    reader.beginObject();
    while (reader.hasNext()) {
      int fieldIndex = fieldReader.readFieldIndex(reader);
      // Peeked before the switch so that a JSON null is consumed with nextNull and stored as null
      // instead of reaching the map adapter.
      boolean present = reader.peek() != JsonToken.NULL;
      switch (fieldIndex) {
        case 8:
          if (present) {
            dependents = gson.getAdapter(new DependencyMapToken()).read(reader);
            continue;
          }
          dependents = null;
          reader.nextNull();
          continue;
        case 12:
          if (present) {
            dependencies = gson.getAdapter(new DependencyMapToken()).read(reader);
            continue;
          }
          dependencies = null;
          reader.nextNull();
          continue;
        // The value of an unknown tag is skipped, so the reader stays positioned at the next key.
        default:
          reader.skipValue();
          continue;
      }
    }
    reader.endObject();
  }
}
