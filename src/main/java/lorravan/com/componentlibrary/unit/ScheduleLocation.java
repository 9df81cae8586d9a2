/*
 * Holds a point as longitude and latitude, a description, and a source type that defaults to
 * "gaode"; every setter stores its value as given except the description setter, which URL-encodes
 * first.
 */
package lorravan.com.componentlibrary.unit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScheduleLocation {
    public double longitude;
    public double latitude;
    public String positionDesc;
    public String source_type="gaode";

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getPositionDesc() {
        return positionDesc;
    }

    public void setPositionDesc(String positionDesc) {
        // UTF-8 form encoding turns a space into '+' and reserved characters into %XX escapes, so
        // the getter returns encoded text; if encoding throws, the raw text is stored.
        try {
            positionDesc = URLEncoder.encode(positionDesc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.positionDesc = positionDesc;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }
}
