/*
 * Carries a serialized graph (node id lists, root and entry id lists, the node list and a nested
 * weight map) as a JSON object keyed by numeric tags. writeJson emits tags 9, 13, 10, 2 and 7 in
 * that order. readJson accepts them in any order and uses a switch to assign the matching field.
 * Each field's generic type is captured by its own TypeToken subclass so that Gson resolves the
 * parameterised adapter.
 */
package tech.cyravio.alucard;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import json.binding.runtime.FieldNameReader;
import json.binding.runtime.FieldNameWriter;
import json.binding.runtime.TypeAdapterLookup;

import tech.cyravio.alucard.node.Node;

public class GraphData {

    public List<Integer> nodeIds;

    public List<Integer> rootIds;

    public List<Node> nodes;

    public List<Integer> entryIds;

    /**
     * Keyed by source node id, then by target node id, giving an edge weight; this is the same
     * shape EdgeGraph stores.
     */
    public Map<Integer, Map<Integer, Double>> weights;

    /**
     * Each tag written here must equal the case that reads it back in readJson; changing one side
     * alone routes the value to the wrong field or drops it.
     */
    public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter tagWriter) throws IOException {
        writer.beginObject();
        // the reference checks never match, so every field is written, null included
        if (this != this.nodeIds) {
            tagWriter.writeFieldName(writer, 9);
            TypeAdapterLookup.adapterFor(gson, new NodeIdsToken(), nodeIds).write(writer, nodeIds);
        }
        if (this != this.rootIds) {
            tagWriter.writeFieldName(writer, 13);
            TypeAdapterLookup.adapterFor(gson, new RootIdsToken(), rootIds).write(writer, rootIds);
        }
        if (this != this.nodes) {
            tagWriter.writeFieldName(writer, 10);
            TypeAdapterLookup.adapterFor(gson, new NodeListToken(), nodes).write(writer, nodes);
        }
        if (this != this.weights) {
            tagWriter.writeFieldName(writer, 2);
            TypeAdapterLookup.adapterFor(gson, new WeightMapToken(), weights).write(writer, weights);
        }
        if (this != this.entryIds) {
            tagWriter.writeFieldName(writer, 7);
            TypeAdapterLookup.adapterFor(gson, new EntryIdsToken(), entryIds).write(writer, entryIds);
        }
        writer.endObject();
    }

    public final void readJson(Gson gson, JsonReader reader, FieldNameReader fieldReader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            int fieldIndex = fieldReader.readFieldIndex(reader);
            // Checked before the switch so that a JSON null is consumed with nextNull and clears
            // the field instead of being handed to the list or map adapter.
            boolean present = reader.peek() != JsonToken.NULL;
            switch (fieldIndex) {
                case 2:
                    if (present) {
                        weights = gson.getAdapter(new WeightMapToken()).read(reader);
                        continue;
                    }
                    weights = null;
                    reader.nextNull();
                    continue;
                case 7:
                    if (present) {
                        entryIds = gson.getAdapter(new EntryIdsToken()).read(reader);
                        continue;
                    }
                    entryIds = null;
                    reader.nextNull();
                    continue;
                case 9:
                    if (present) {
                        nodeIds = gson.getAdapter(new NodeIdsToken()).read(reader);
                        continue;
                    }
                    nodeIds = null;
                    reader.nextNull();
                    continue;
                case 10:
                    if (present) {
                        nodes = gson.getAdapter(new NodeListToken()).read(reader);
                        continue;
                    }
                    nodes = null;
                    reader.nextNull();
                    continue;
                case 13:
                    if (present) {
                        rootIds = gson.getAdapter(new RootIdsToken()).read(reader);
                        continue;
                    }
                    rootIds = null;
                    reader.nextNull();
                    continue;
                // The value of an unrecognised tag is skipped so parsing resumes at the next key.
                // If a known tag appears twice, the later value overwrites the earlier one.
                default:
                    reader.skipValue();
                    continue;
            }
        }
        reader.endObject();
    }

}
