/*
 * Unchecked here; Swrve ignores empty names and non-positive amounts.
 */
package com.swrve.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the currencies and items a real-money purchase gives.
 */
public class SwrveIAPRewards {
    private final Map<String, Long> currencies = new LinkedHashMap<>();
    private final Map<String, Long> items = new LinkedHashMap<>();

    public void addCurrency(String currencyName, long amount) {
        currencies.put(currencyName, amount);
    }

    public void addItem(String resourceName, long quantity) {
        items.put(resourceName, quantity);
    }

    @Override
    public String toString() {
        return "currencies " + currencies + " items " + items;
    }
}
