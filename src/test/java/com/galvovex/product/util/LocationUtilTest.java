/*
 * Checks how the app's location lookup fills its city and address. locate() grants the permission,
 * plants a last-known network fix, and optionally stubs the geocoder's answer. Idling the main
 * looper then runs the start-up lookup. The tests read the app's location, the "locMsg" and
 * "readerMsg" preferences, and ReaderApplication.savedCity, and check that the local channel and
 * the submit form follow the located city.
 */
package com.galvovex.product.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.home.ui.HomeChannelsTest;
import com.galvovex.product.home.ui.InteractionSubmitActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The fix the location service will give: a place in the locality given (null: no address). */
    private static ReaderApplication locate(String locality) {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        // Without this permission the lookup cannot read the planted fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.125);
        // The fix is stamped with the current time so it counts as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // With no place stubbed, the geocoder has no address for the fix.
        if (locality == null) {
            return app;  // a fix without an address
        }
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("浙江省");
        place.setLocality(locality);
        place.setSubLocality("西湖区");
        place.setThoroughfare("文三路");
        // The geocoder used by LocationClient answers any coordinates with this single place.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(place));
        return app;
    }

    @Test
    public void theStartUpFixFillsTheAppsCityAndLocMsg() {
        ReaderApplication app = locate("杭州市");
        // The saved city is made to differ from the located one so the replacement can be seen.
        ReaderApplication.savedCity = "北京";

        shadowOf(Looper.getMainLooper()).idle();

        // The city drops the trailing 市, so 杭州市 becomes 杭州. The address joins province, locality,
        // district and street in that order.
        assertEquals("杭州", app.location.getCity());
        assertEquals("浙江省杭州市西湖区文三路", app.location.getAddress());
        SharedPreferences locMsg = app.getSharedPreferences("locMsg", 0);
        assertEquals("杭州", locMsg.getString("locCity", null));
        assertEquals("浙江省杭州市西湖区文三路", locMsg.getString("location", null));
        // The latitude is stored as a float, and a delta of 0 demands the exact stored value.
        assertEquals(30.25f, locMsg.getFloat("latitude", 0), 0);
        // A located city other than the saved one replaces it.
        assertEquals("杭州", ReaderApplication.savedCity);
        assertEquals("杭州", app.getSharedPreferences("readerMsg", 0).getString("savedCity", null));
        assertTrue(app.location.cityChanged);
    }

    /** A failed attempt, or a fix without an address, keeps the user's city. */
    @Test
    public void aFixWithoutACityKeepsTheSavedCity() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        ReaderApplication.savedCity = "上海";
        shadowOf(Looper.getMainLooper()).idle();  // no location known: the attempt fails
        assertEquals("上海", ReaderApplication.savedCity);

        // This lookup has a fix but no address. It must still store the coordinates, yet leave the
        // city alone and not flag a change.
        LocationUtil located = new LocationUtil(locate(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.25f, app.getSharedPreferences("locMsg", 0).getFloat("latitude", 0), 0);
        assertEquals("上海", ReaderApplication.savedCity);
        assertFalse(located.cityChanged);
    }

    /** The start-up fix picks the city of the local channel and fills the submit form's address. */
    @Test
    public void theFixPicksTheLocalChannelAndTheSubmitFormsAddress() {
        // The locality 县区市 gives the city 县区, which must appear as the home screen's third tab.
        ReaderApplication app = locate("县区市");
        HomeActivity home = HomeChannelsTest.home();
        Await.until(() -> HomeChannelsTest.tabs(home).size() > 2 && "县区".equals(HomeChannelsTest.tabs(home).get(2)));

        // The form is given a column of style 5000 named 互动, and the test checks the address shown
        // on it.
        Column interaction = new Gson().fromJson("{columnId:20,columnName:'互动',columnStyle:'5000'}", Column.class);
        Activity form = Robolectric.buildActivity(InteractionSubmitActivity.class,
                new Intent().putExtra("column", interaction)).setup().get();
        // The form shows the full address stored by the start-up lookup, and not only the city.
        assertEquals("浙江省县区市西湖区文三路",
                ((TextView) form.findViewById(R.id.interaction_submit_location)).getText().toString());
    }
}
