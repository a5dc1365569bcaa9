// Stand-in for Baidu location's LocationClient (com.baidu.location): answers from Android's own location services.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * start() answers one fix on the main thread, from Android's LocationManager (the newest last
 * known location of any provider; GPS only when the option opens it) and, when the option asks
 * for an address, android.location.Geocoder (province = admin area, city = locality, district =
 * sub-locality, street = thoroughfare, address = first address line). A GPS fix is reported as
 * TypeGpsLocation, any other as TypeNetWorkLocation; with no known location the result has
 * TypeCriteriaException. Coordinates are Android's as they are. All clients of one application
 * ask the same Geocoder (getGeocoder), so a test can give it the place.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final Map<Context, Geocoder> geocoders = new WeakHashMap<>();

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();

    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Each call answers once; unlike Baidu's client, which with a scan span set keeps locating
     * until stop, nothing here repeats, so a caller wanting more fixes has to call start again.
     */
    public void start() {
        handler.post(request);
    }

    /**
     * Drops a request not yet answered.
     */
    public void stop() {
        handler.removeCallbacks(request);
    }

    /**
     * The Geocoder that the clients of this context's application take addresses from.
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        Geocoder geocoder = geocoders.get(app);
        if (geocoder == null) {
            geocoder = new Geocoder(app);
            geocoders.put(app, geocoder);
        }
        return geocoder;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
        } catch (SecurityException e) {
            // No location permission: nothing to locate by.
            Log.w(TAG, "no location permission", e);
        }
        if (best == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(best.getTime()));
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        result.radius = best.getAccuracy();
        result.speed = best.getSpeed();
        result.altitude = best.getAltitude();
        result.direction = best.getBearing();
        if (best.getExtras() != null) {
            result.satelliteNumber = best.getExtras().getInt("satellites");
        }
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = getGeocoder(context).getFromLocation(result.latitude, result.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.province = address.getAdminArea();
                    result.city = address.getLocality();
                    result.district = address.getSubLocality();
                    result.street = address.getThoroughfare();
                    if (address.getMaxAddressLineIndex() >= 0) {
                        result.addrStr = address.getAddressLine(0);
                    }
                }
            } catch (IOException e) {
                // The fix stands without an address.
                Log.w(TAG, "no address for the fix", e);
            }
        }
        return result;
    }
}
