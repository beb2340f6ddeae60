/*
 * Stand-in for the JSON binding runtime's field reader, which no package registry serves: it
 * holds only what this project calls, written from those calls. See README.
 */
package json.binding.runtime;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a field name and gives its tag: the position of that name in the table it was built with.
 * A name that the table lacks gives -1, which no generated case knows, so the value is skipped.
 */
public final class FieldNameReader {
    private final Map<String, Integer> tags = new HashMap<>();

    public FieldNameReader(String[] namesByTag) {
        for (int tag = 0; tag < namesByTag.length; tag++) {
            if (namesByTag[tag] != null) {
                tags.put(namesByTag[tag], tag);
            }
        }
    }

    public int readFieldIndex(JsonReader in) throws IOException {
        return tags.getOrDefault(in.nextName(), -1);
    }
}
