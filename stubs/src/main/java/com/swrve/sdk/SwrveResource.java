package com.swrve.sdk;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a Swrve resource: named attributes with string values.
 */
public class SwrveResource {
    final Map<String, String> attributes;

    SwrveResource(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Set<String> getAttributeKeys() {
        return attributes.keySet();
    }
}
