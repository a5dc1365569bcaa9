/*
 * A lazily created singleton whose only job is to hold the shared CacheManager, taken from the
 * application context.
 */
package com.galvovex.product.cache.core;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.core.cache.CacheManager;

/**
 * Reaches the app's shared disk cache (the same CacheManager as CacheManagerHolder.cache).
 */
public class CacheHelper {
    private static volatile CacheHelper instance;

    public CacheManager cache = CacheManager.getInstance(ReaderApplication.appContext);

    private CacheHelper() {
    }

    public static CacheHelper getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized read see a fully
        // built instance, and the second check inside the lock stops two threads from creating two
        // helpers.
        if (instance == null) {
            synchronized (CacheHelper.class) {
                if (instance == null) {
                    instance = new CacheHelper();
                }
            }
        }
        return instance;
    }
}
