package com.galvovex.product.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.galvovex.product.download.NewsReadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsReadProviderTest {

    @Test
    public void aReadMarkIsStoredOnceWithItsTime() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(NewsReadHelper.hasReadRecord(act, act, 1001));

        NewsReadHelper.insertReadRecord(act, act, 1001);
        NewsReadHelper.insertReadRecord(act, act, 1001);

        assertTrue(NewsReadHelper.hasReadRecord(act, act, 1001));
        assertFalse(NewsReadHelper.hasReadRecord(act, act, 1002));
        Cursor c = act.getContentResolver().query(NewsReadProvider.CONTENT_URI, NewsReadColumns.PROJECTION, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertTrue(c.getLong(c.getColumnIndex(NewsReadColumns.NEWS_READ_TIME)) > 0);
        c.close();
    }
}
