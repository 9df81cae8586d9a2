/*
 * Plain holder for a location: an image string, latitude and longitude as doubles, and a name and
 * an address, each with a getter and a setter that store values unchecked.
 */
package com.welbefen.kit.api.bean;

public class MXLocationData {

    private String MXLocationImage;
    /**
     * Both coordinates stay 0.0 until set, so these fields alone cannot tell an unset location
     * from one at 0,0.
     */
    private double MXLatitude;
    private double MXLongitide;
    private String MXLocationName;
    private String MXLocationAddress;

    public String getMXLocationImage() {
        return MXLocationImage;
    }
    public void setMXLocationImage(String mXLocationImage) {
        MXLocationImage = mXLocationImage;
    }
    public double getMXLatitude() {
        return MXLatitude;
    }
    public void setMXLatitude(double mXLatitude) {
        MXLatitude = mXLatitude;
    }
    public double getMXLongitide() {
        return MXLongitide;
    }
    public void setMXLongitide(double mXLongitide) {
        MXLongitide = mXLongitide;
    }
    public String getMXLocationName() {
        return MXLocationName;
    }
    public void setMXLocationName(String mXLocationName) {
        MXLocationName = mXLocationName;
    }
    public String getMXLocationAddress() {
        return MXLocationAddress;
    }
    public void setMXLocationAddress(String mXLocationAddress) {
        MXLocationAddress = mXLocationAddress;
    }
}
