package com.galvovex.product.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.galvovex.product.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    @Test
    public void theStartUpFixFillsTheAppsCityAndLocMsg() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.125);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("浙江省");
        place.setLocality("杭州市");
        place.setSubLocality("西湖区");
        place.setThoroughfare("文三路");
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(place));
        ReaderApplication.savedCity = "北京";

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("杭州", app.location.getCity());
        assertEquals("浙江省杭州市西湖区文三路", app.location.getAddress());
        SharedPreferences locMsg = app.getSharedPreferences("locMsg", 0);
        assertEquals("杭州", locMsg.getString("locCity", null));
        assertEquals("浙江省杭州市西湖区文三路", locMsg.getString("location", null));
        assertEquals(30.25f, locMsg.getFloat("latitude", 0), 0);
        // A located city other than the saved one replaces it.
        assertEquals("杭州", ReaderApplication.savedCity);
        assertEquals("杭州", app.getSharedPreferences("readerMsg", 0).getString("savedCity", null));
    }
}
