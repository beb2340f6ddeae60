/*
 * Stand-in for the JSON binding runtime's field writer, which no package registry serves: it
 * holds only what this project calls, written from those calls. See README.
 */
package json.binding.runtime;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes the field name that the table it was built with gives for a tag.
 */
public final class FieldNameWriter {
    private final String[] namesByTag;

    public FieldNameWriter(String[] namesByTag) {
        this.namesByTag = namesByTag;
    }

    public void writeFieldName(JsonWriter out, int tag) throws IOException {
        out.name(namesByTag[tag]);
    }
}
