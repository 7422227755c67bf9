// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device here has no positioning: start() reports one fix, posted on the main looper to every
 * registered listener after FIX_DELAY_MS (a fix takes a moment on a device too), whose city is the
 * system property "carrental.location.city" (default "三亚市"), read at start().
 */
public class LocationClient {
    private static final String CITY_PROPERTY = "carrental.location.city";
    private static final long FIX_DELAY_MS = 1000;

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        BDLocation location = new BDLocation(option.isNeedAddress ? System.getProperty(CITY_PROPERTY, "三亚市") : null);
        List<BDAbstractLocationListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (BDAbstractLocationListener listener : targets) {
                listener.onReceiveLocation(location);
            }
        }, FIX_DELAY_MS);
    }
}
