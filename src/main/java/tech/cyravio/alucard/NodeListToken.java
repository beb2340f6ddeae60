/*
 * Captures List<Node> so Gson can find the adapter for GraphData's nodes field.
 */
package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tech.cyravio.alucard.node.Node;

public final class NodeListToken extends TypeToken<List<Node>> {}
