package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.Set;

/**
 * Captures Map<String, Set<String>> so Gson can resolve the parameterised adapter for the
 * dependencies and dependents fields.
 */
public final class DependencyMapToken extends TypeToken<Map<String, Set<String>>> {}
