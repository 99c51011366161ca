package com.garterel.exuno.result;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;

import java.util.Date;

/**
 * One collected value of a resource.
 */
public interface IMetric {
    String getType();
    String getTypeLabel();
    ExUnoDataType getDataType();
    String getStringValue();
    /**
     * ExUnoResource checks getDataType().isNumeric before reading this.
     */
    Number getNumberValue();
    Double getDoubleValue();
    /**
     * Key metrics make up the resource's unique id.
     */
    boolean isKey();
    boolean hasTag(String tag);
    ExUnoUnit getUnits();
    /** Null when no timestamp was set. */
    Date getTimestamp();
}
