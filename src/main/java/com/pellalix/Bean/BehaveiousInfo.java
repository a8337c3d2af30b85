/*
 * Holds the single type string parsed from a Behaveious JSON request.
 */
package com.pellalix.Bean;

public class BehaveiousInfo {
    public String type;
}
