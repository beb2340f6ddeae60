package tech.cyravio.alucard;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import json.binding.runtime.FieldNameReader;
import json.binding.runtime.FieldNameWriter;

import tech.cyravio.alucard.node.Node;
import tech.cyravio.alucard.node.NodeTypeAdapter;
import tech.cyravio.alucard.node.ReflectiveNode;
import tech.cyravio.alucard.node.ReflectiveNodeTypeAdapter;
import tech.cyravio.alucard.node.TypeNode;
import tech.cyravio.alucard.node.TypeNodeTypeAdapter;

/**
 * Hands the bound classes their generated adapters. Every adapter reads and writes field names
 * through one table, in which a field's tag is its position.
 */
public final class GeneratedAdapterFactory implements TypeAdapterFactory {
    /**
     * The tags as Node, DependencyIndex and GraphData write and read them; 14 is not used.
     */
    private static final String[] FIELD_NAMES = {
            "group", "packaging", "weights", "source", "version", "classifier", "scope", "entryIds",
            "dependents", "nodeIds", "nodes", "artifact", "dependencies", "rootIds", null, "key"
    };

    private final FieldNameReader fieldReader = new FieldNameReader(FIELD_NAMES);

    private final FieldNameWriter tagWriter = new FieldNameWriter(FIELD_NAMES);

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<?> rawType = type.getRawType();
        if (rawType == Node.class) {
            return new NodeTypeAdapter(gson, fieldReader, tagWriter);
        } else if (rawType == TypeNode.class) {
            return new TypeNodeTypeAdapter(gson, fieldReader, tagWriter);
        } else if (rawType == ReflectiveNode.class) {
            return new ReflectiveNodeTypeAdapter(gson, fieldReader, tagWriter);
        } else if (rawType == DependencyIndex.class) {
            return new DependencyIndexAdapter(gson, fieldReader, tagWriter);
        } else if (rawType == GraphData.class) {
            return new GraphDataAdapter(gson, fieldReader, tagWriter);
        }
        return null;
    }
}
