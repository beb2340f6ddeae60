package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<Integer> so Gson can resolve the parameterised adapter for the rootIds
 * field.
 */
public final class RootIdsToken extends TypeToken<List<Integer>> {}
