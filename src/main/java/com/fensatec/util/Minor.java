package com.fensatec.util;

/**
 * Anti-addiction age band. GameConf sends the ordinal as fcm_minor, so the order is fixed.
 */
public enum Minor {
    ADULT,
    OVER16,
    OVER8,
    UNDER8
}
