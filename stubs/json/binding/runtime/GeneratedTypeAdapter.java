/*
 * Stand-in for the JSON binding runtime's marker of generated adapters, which no package registry
 * serves. See README.
 */
package json.binding.runtime;

/**
 * Marks a type adapter that was generated for a bound class.
 */
public interface GeneratedTypeAdapter {}
