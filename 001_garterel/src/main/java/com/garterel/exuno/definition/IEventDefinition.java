package com.garterel.exuno.definition;

import com.garterel.exuno.result.ExUnoEvent;
import com.garterel.exuno.result.IResourceEvent;

/**
 * Definition of one event type of a resource.
 */
public interface IEventDefinition {
    String getType();
    String getTypeLabel();
    IResourceEvent.Severity getSeverity();
    /**
     * Null when there is no recommendation.
     */
    String getRecommendation();
    /**
     * Null for a key that has no metadata.
     */
    String getMetadata(String key);
    ExUnoEvent toEvent(String message);
}
