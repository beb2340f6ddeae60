/*
 * Holds one record of string fields and moves it to and from JSON through Gson's streaming reader
 * and writer. Identity rests on key alone: equals, hashCode, compareTo and toString all use it, so
 * nodes with equal keys behave as one in sets, maps and sorted collections whatever their other
 * fields hold. writeFields and readField share one table of integer field indices, and subclasses
 * call both from their own JSON methods. path is never written, so a node read back from JSON has
 * a null path.
 */
package tech.cyravio.alucard.node;

import json.binding.runtime.FieldNameReader;
import json.binding.runtime.FieldNameWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class Node implements Comparable {
    public String source;

    public String key;

    public String group;

    public String artifact;

    private String version;

    public String classifier;

    public String packaging;

    public String scope;

    /**
     * Gson's reflective serialization skips transient fields, and writeFields leaves it out as
     * well; only the full constructor sets it.
     */
    private transient String path;
    
    /**
     * One counter shared by every subclass; the TypeNode and ReflectiveNode constructors increment
     * it, while the constructors in this class leave it unchanged.
     */
    protected static AtomicInteger instanceCount = new AtomicInteger(0);

    /**
     * Protected, so full nodes are built through subclasses that compute key from the other parts;
     * every argument is stored as given, with no null checks.
     */
    protected Node(
            String source,
            String key,
            String group,
            String artifact,
            String version,
            String classifier,
            String packaging,
            String scope,
            String path
    ) {
        this.source = source;
        this.key = key;
        this.group = group;
        this.artifact = artifact;
        this.version = version;
        this.classifier = classifier;
        this.packaging = packaging;
        this.scope = scope;
        this.path = path;
    }

    @Override
    public String toString() {
        return this.key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any Node subclass with an equal key matches, so a TypeNode and a ReflectiveNode with the
        // same key count as equal; this.key must be non-null or equals throws
        // NullPointerException.
        if (obj instanceof Node && this.key.equals(((Node) obj).key)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both depend only on key.
        return this.key.hashCode();
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public int compareTo(Object obj) {
        // Orders by String.compareTo on key; obj must be a Node or the cast throws
        // ClassCastException. Example: keys "a#b" and "a#c" give a negative result.
        return this.key.compareTo(((Node) obj).key);
    }

    /**
     * Writes this node as a JSON object.
     */
    public final void writeJson(
            Gson gson,
            JsonWriter out,
            FieldNameWriter fieldWriter
    ) throws IOException {
        // The braces are written here rather than in writeFields, because subclasses open their
        // own object and then call writeFields.
        out.beginObject();
        this.writeFields(out, fieldWriter);
        out.endObject();
    }

    /**
     * Writes the fields of this node, each name given by its index.
     * The checks never fail, so null fields are written as well.
     */
    protected final void writeFields(
            JsonWriter out,
            FieldNameWriter fieldWriter
    ) throws IOException {
        // Each name goes out by index, and readField switches on the same indices, so a written
        // node reads back with all eight fields: source 3, key 15, group 0, artifact 11, version
        // 4, classifier 5, packaging 1, scope 6.
        if ((Object) this != this.source) {
            fieldWriter.writeFieldName(out, 3);
            out.value(this.source);
        }
        if ((Object) this != this.key) {
            fieldWriter.writeFieldName(out, 15);
            out.value(this.key);
        }
        if ((Object) this != this.group) {
            fieldWriter.writeFieldName(out, 0);
            out.value(this.group);
        }
        if ((Object) this != this.artifact) {
            fieldWriter.writeFieldName(out, 11);
            out.value(this.artifact);
        }
        if ((Object) this != this.version) {
            fieldWriter.writeFieldName(out, 4);
            out.value(this.version);
        }
        if ((Object) this != this.classifier) {
            fieldWriter.writeFieldName(out, 5);
            out.value(this.classifier);
        }
        if ((Object) this != this.packaging) {
            fieldWriter.writeFieldName(out, 1);
            out.value(this.packaging);
        }
        if ((Object) this != this.scope) {
            fieldWriter.writeFieldName(out, 6);
            out.value(this.scope);
        }
    }

    /**
     * Used when reading a node from JSON.
     */
    public Node() {
    }

    /**
     * Reads this node from a JSON object.
     */
    public final void readJson(
            Gson gson,
            JsonReader in,
            FieldNameReader fieldReader
    ) throws IOException {
        // Each member name becomes an index through the field reader, and readField must consume
        // exactly one value so that the next hasNext call sees the following name.
        in.beginObject();
        while (in.hasNext()) {
            this.readField(in, fieldReader.readFieldIndex(in));
        }
        in.endObject();
    }

    /**
     * Reads the field with the given index; unknown indices are skipped.
     */
    protected final void readField(
            JsonReader in,
            int fieldIndex
    ) throws IOException {
        // Peeked once before the switch; every branch then consumes its value itself, so the
        // reader always advances by exactly one value.
        final boolean isNotNull = in.peek() != JsonToken.NULL;
        switch (fieldIndex) {
            case 3:
                if (isNotNull) {
                    // String and number tokens are read with nextString, which returns numbers as
                    // text; a boolean token becomes "true" or "false", so {"version": true} stores
                    // "true". An object or array value makes nextString throw
                    // IllegalStateException.
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.source = in.nextString();
                    } else {
                        this.source = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    // An explicit JSON null clears the field, and nextNull consumes the token.
                    this.source = null;
                    in.nextNull();
                }
                break;
            // The remaining cases repeat this pattern; only the target field differs.
            case 15:
                if (isNotNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.key = in.nextString();
                    } else {
                        this.key = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    this.key = null;
                    in.nextNull();
                }
                break;
            case 0:
                if (isNotNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.group = in.nextString();
                    } else {
                        this.group = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    this.group = null;
                    in.nextNull();
                }
                break;
            case 11:
                if (isNotNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.artifact = in.nextString();
                    } else {
                        this.artifact = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    this.artifact = null;
                    in.nextNull();
                }
                break;
            case 4:
                if (isNotNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.version = in.nextString();
                    } else {
                        this.version = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    this.version = null;
                    in.nextNull();
                }
                break;
            case 5:
                if (isNotNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.classifier = in.nextString();
                    } else {
                        this.classifier = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    this.classifier = null;
                    in.nextNull();
                }
                break;
            case 1:
                if (isNotNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.packaging = in.nextString();
                    } else {
                        this.packaging = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    this.packaging = null;
                    in.nextNull();
                }
                break;
            case 6:
                if (isNotNull) {
                    if (in.peek() != JsonToken.BOOLEAN) {
                        this.scope = in.nextString();
                    } else {
                        this.scope = Boolean.toString(in.nextBoolean());
                    }
                } else {
                    this.scope = null;
                    in.nextNull();
                }
                break;
            default:
                // Unknown indices consume and discard their whole value, nested objects and arrays
                // included, so unrecognised members do not stop the read.
                in.skipValue();
        }
    }
}
