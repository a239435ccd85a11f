/*
 * Stand-in for the Baidu location SDK (a device's location service, not rebuilt here).
 * The fix comes from system properties: location.longitude and location.latitude (and
 * location.district, location.street for the address). Each start() or requestLocation() of a
 * started client hands the listeners one fix on the main thread: a GPS fix when both coordinates
 * are set, else a failed one (TypeCriteriaException).
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        deliver();
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private void deliver() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = currentFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    private static BDLocation currentFix() {
        String longitude = System.getProperty("location.longitude");
        String latitude = System.getProperty("location.latitude");
        if (longitude == null || latitude == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
        }
        return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(latitude), Double.parseDouble(longitude),
                System.getProperty("location.district", ""), System.getProperty("location.street", ""));
    }
}
