/*
 * Declares the contract for one metric type: converting a string, number or boolean into a metric,
 * plus queries about its class, data type, units, tags, category, health indicator, external
 * relationship and metadata. The has* methods pair with getters on the same subject, so callers
 * can test before reading.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoRelationshipReferenceType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.health.IHealthIndicator;
import com.garterel.exuno.result.ExUnoMetric;

import java.util.Map;
import java.util.Set;

/**
 * Definition of one metric type of a resource; turns collected values into metrics.
 */
public interface IMetricDefinition {
    /**
     * There is one overload per collected value type; which checks each one applies is left to the
     * implementation.
     */
    ExUnoMetric toMetric(String value);
    ExUnoMetric toMetric(Number value);
    ExUnoMetric toMetric(Boolean value);

    String getType();
    String getTypeLabel();

    boolean isMetric();
    boolean isProperty();
    boolean isKey();

    boolean isString();
    boolean isBoolean();
    boolean isNumeric();
    boolean isInteger();
    boolean isFloat();
    boolean isCounter();
    boolean isEnum();
    boolean isDelimitedString();

    Set<String> getValidEnumValues();
    ExUnoUnit getUnits();
    ExUnoDataType getDataType();
    Set<String> getTags();

    boolean hasDescription();
    String getDescription();
    boolean hasDelimiter();
    String getDelimiter();
    boolean hasLimitation();
    String getLimitation();
    boolean isHidden();
    boolean hasTag(String tag);
    boolean isCategorized();
    String getCategory();
    boolean hasHealthIndicator();
    IHealthIndicator getHealthIndicator();
    boolean isExternalRelationshipMetric();
    ExUnoRelationshipReferenceType getExternalRelationshipType();
    String getMetadata(String key);
    Map<String, String> getMetadataMap();
    boolean hasMetadata(String key);

    /**
     * Renders the definition prefixed by the given number of spaces, the form the common indent
     * helper builds.
     */
    String toString(int spaces);
}
