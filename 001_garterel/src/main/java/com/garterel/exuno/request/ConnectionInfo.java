package com.garterel.exuno.request;

import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.IParameterDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a user entered to connect to a target, by parameter id. Values are kept as text; the
 * typed getters parse them. A getter without a default returns null for a key that has no value.
 */
public class ConnectionInfo {
    /**
     * A key set to null counts as having no value, both for the getters and for applyDefaults.
     */
    private final Map<String, String> values = new HashMap<>();

    public ConnectionInfo() {
    }

    /**
     * Copies the entries, so later set calls on either object do not reach the other.
     */
    public ConnectionInfo(ConnectionInfo other) {
        values.putAll(other.values);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public Integer getInteger(String key) {
        String value = values.get(key);
        // Surrounding whitespace is ignored. Text that is not an integer, or is outside int range,
        // throws NumberFormatException.
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public Long getLong(String key) {
        String value = values.get(key);
        // Same rules as getInteger, within long range.
        return value == null ? null : Long.valueOf(value.trim());
    }

    /**
     * "true" in any case is true, any other value false.
     */
    public Boolean getBoolean(String key) {
        String value = values.get(key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = getBoolean(key);
        // Only a missing value gives the default; a present value other than "true" is false, not
        // the default.
        return value == null ? defaultValue : value;
    }

    /**
     * Stores the default of each parameter that has one and no value here.
     */
    public void applyDefaults(IConnectionInfoDefinition definition) {
        for (IParameterDefinition parameter : definition.getParameterDefinitions()) {
            String defaultValue = parameter.getDefaultValue();
            // Only missing or null entries are filled, so a value the user entered always wins
            // over the default.
            if (defaultValue != null && values.get(parameter.getId()) == null) {
                values.put(parameter.getId(), defaultValue);
            }
        }
    }
}
