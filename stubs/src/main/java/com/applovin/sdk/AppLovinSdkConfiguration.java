package com.applovin.sdk;

/**
 * Stand-in for the configuration the AppLovin SDK hands back once initialised.
 */
public class AppLovinSdkConfiguration {
}
