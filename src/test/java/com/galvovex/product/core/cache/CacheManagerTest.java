/*
 * Checks that CacheManager stores text and objects under any string key. Read-back, replacement
 * and removal are checked, and so is the rule that text never reads back as an object.
 */
package com.galvovex.product.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    /**
     * getInstance returns a shared cache, so each test uses keys that no other test writes to.
     */
    private final CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void textIsReadBackReplacedAndRemovedUnderAnyKey() {
        // A URL with '/', '?', '&' and '=' is used to show that keys need no escaping by the
        // caller.
        String key = "http://127.0.0.1:18089/getColumns?siteId=1&parentColumnId=0";
        assertNull(cache.getAsString(key));

        cache.put(key, "{\"version\":1}");
        assertEquals("{\"version\":1}", cache.getAsString(key));
        cache.put(key, "新闻");
        assertEquals("新闻", cache.getAsString(key));

        // remove reports true only when something was removed, so a second call returns false.
        assertTrue(cache.remove(key));
        assertNull(cache.getAsString(key));
        assertFalse(cache.remove(key));
    }

    @Test
    public void objectsAreReadBackAndTextIsNoObject() {
        cache.put("ids", new ArrayList<>(Arrays.asList(3, 5)));
        cache.put("count", 7);
        cache.put("text", "plain");

        assertEquals(Arrays.asList(3, 5), cache.getAsObject("ids"));
        assertEquals(7, cache.getAsObject("count"));
        // Text stored with put(String, String) reads back as null from getAsObject, and so does a
        // key that was never stored.
        assertNull(cache.getAsObject("text"));
        assertNull(cache.getAsObject("missing"));
    }
}
