package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Captures Map<Integer, Map<Integer, Double>> so Gson can resolve the parameterised adapter for
 * the weights field.
 */
public final class WeightMapToken extends TypeToken<Map<Integer, Map<Integer, Double>>> {}
