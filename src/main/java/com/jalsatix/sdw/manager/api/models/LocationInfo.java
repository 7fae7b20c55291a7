/*
 * Coordinate pair sent as the location PUT body, for example {"latitude":52.5,"longitude":13.25}.
 */
package com.jalsatix.sdw.manager.api.models;

public class LocationInfo {
    private double latitude;
    private double longitude;

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
