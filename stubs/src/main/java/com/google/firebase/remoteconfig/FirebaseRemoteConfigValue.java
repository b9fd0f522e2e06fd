package com.google.firebase.remoteconfig;

/**
 * Stand-in for a Remote Config value: its text, read as a boolean, number or string, and where it
 * came from.
 */
public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public boolean asBoolean() {
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public double asDouble() {
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    public String asString() {
        return value;
    }

    public int getSource() {
        return source;
    }
}
