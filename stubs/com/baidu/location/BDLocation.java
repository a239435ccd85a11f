/*
 * Stand-in for the Baidu location SDK (a device's location service, not rebuilt here): one fix.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude, longitude;
    private final String district, street, time;

    BDLocation(int locType, double latitude, double longitude, String district, String street) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.district = district;
        this.street = street;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String getTime() { return time; }
    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /**
     * Always 0 in this stub, whereas the Baidu SDK reports the fix's accuracy radius in metres.
     */
    public float getRadius() { return 0f; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return null; }

    public String getAddrStr() {
        return district == null ? null : district + (street == null ? "" : street);
    }
}
