package com.swrve.sdk;

/**
 * Stand-in for an A/B test the user is in: its name and case index.
 */
public class SwrveABTestDetails {
    private final String name;
    private final int caseIndex;

    SwrveABTestDetails(String name, int caseIndex) {
        this.name = name;
        this.caseIndex = caseIndex;
    }

    public String getName() {
        return name;
    }

    public int getCaseIndex() {
        return caseIndex;
    }
}
