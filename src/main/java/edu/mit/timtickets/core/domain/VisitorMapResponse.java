/*
 * Adds a map string, kept package-visible, to the shared API response fields.
 */
package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

public class VisitorMapResponse extends ApiResponseBase {
    String map;

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }
}
