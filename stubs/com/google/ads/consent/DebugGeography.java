// Stand-in for the consent SDK (not served here): a location to pretend for testing.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
