package com.swrve.sdk;

/**
 * Stand-in for the answer to SwrveSDK.identify.
 */
public interface SwrveIdentityResponse {
    void onSuccess(String status, String swrveId);

    void onError(int responseCode, String errorMessage);
}
