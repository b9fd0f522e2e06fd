package com.swrve.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Swrve's resource manager. Its resources and A/B test details come from a JSON file,
 * {"resources": {"name": {"attribute": "value"}}, "abTests": [{"name": "test", "caseIndex": 0}]};
 * none without it.
 */
public class SwrveResourceManager {
    private final Map<String, SwrveResource> resources = new HashMap<>();
    private final List<SwrveABTestDetails> abTestDetails = new ArrayList<>();

    /**
     * Resources and A/B test details are read once from a local JSON file here, unlike Swrve,
     * which downloads them from its servers; a null file leaves both empty.
     */
    SwrveResourceManager(String file) {
        if (file == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
            JSONObject resourcesJson = json.getJSONObject("resources");
            for (Iterator<String> names = resourcesJson.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject attributesJson = resourcesJson.getJSONObject(name);
                Map<String, String> attributes = new HashMap<>();
                for (Iterator<String> keys = attributesJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    attributes.put(key, attributesJson.getString(key));
                }
                resources.put(name, new SwrveResource(attributes));
            }
            JSONArray abTests = json.getJSONArray("abTests");
            for (int i = 0; i < abTests.length(); i++) {
                JSONObject abTest = abTests.getJSONObject(i);
                abTestDetails.add(new SwrveABTestDetails(abTest.getString("name"), abTest.getInt("caseIndex")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read Swrve resources from " + file, e);
        }
    }

    public Map<String, SwrveResource> getResources() {
        return resources;
    }

    public SwrveResource getResource(String resourceId) {
        return resources.get(resourceId);
    }

    private String getAttribute(String resourceId, String attributeId) {
        SwrveResource resource = resources.get(resourceId);
        return resource != null ? resource.attributes.get(attributeId) : null;
    }

    public boolean getAttributeAsBoolean(String resourceId, String attributeId, boolean defaultValue) {
        String value = getAttribute(resourceId, attributeId);
        return value != null ? value.equalsIgnoreCase("true") || value.equals("1") : defaultValue;
    }

    public float getAttributeAsFloat(String resourceId, String attributeId, float defaultValue) {
        String value = getAttribute(resourceId, attributeId);
        return value != null ? Float.parseFloat(value) : defaultValue;
    }

    public String getAttributeAsString(String resourceId, String attributeId, String defaultValue) {
        String value = getAttribute(resourceId, attributeId);
        return value != null ? value : defaultValue;
    }

    public List<SwrveABTestDetails> getABTestDetails() {
        return abTestDetails;
    }
}
