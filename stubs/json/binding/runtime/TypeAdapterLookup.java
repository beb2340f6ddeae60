/*
 * Stand-in for the JSON binding runtime's adapter lookup, which no package registry serves: it
 * holds only what this project calls, written from those calls. See README.
 */
package json.binding.runtime;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class TypeAdapterLookup {
    /**
     * The adapter for a field's declared type. The value about to be written is not needed here:
     * Gson's collection and map adapters already pick each element's adapter by its runtime type.
     */
    public static TypeAdapter adapterFor(Gson gson, TypeToken<?> declaredType, Object value) {
        return gson.getAdapter(declaredType);
    }
}
