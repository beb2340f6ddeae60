package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<Integer> so Gson can resolve the parameterised adapter for the nodeIds
 * field.
 */
public final class NodeIdsToken extends TypeToken<List<Integer>> {}
