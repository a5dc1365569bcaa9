/*
 * A singleton that sends the app config, column permission and column list requests through
 * PostRequestClient and writes reply bodies into the shared CacheManager. The config and column
 * loaders wrap the caller's callback: onStart and onFail pass straight through, while onSuccess
 * caches the body first. The permission request hands the caller's callback over as is and caches
 * nothing. isNewTemplate runs synchronously and uses the same cache to remember the last template
 * name for each site.
 */
package com.galvovex.product.cache.manager;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.network.http.client.PostRequestClient;

/**
 * Loads the app config, the column permission and column lists from the server, and keeps the
 * shared cache they are stored in.
 */
public class CacheManagerHolder {
    private static volatile CacheManagerHolder instance;

    /**
     * The app's shared disk cache.
     */
    public CacheManager cache = CacheManager.getInstance(ReaderApplication.appContext);

    private CacheManagerHolder() {
    }

    public static CacheManagerHolder getInstance() {
        // Double-checked locking on the volatile field, so only one holder is created even when
        // several threads ask for it first.
        if (instance == null) {
            synchronized (CacheManagerHolder.class) {
                if (instance == null) {
                    instance = new CacheManagerHolder();
                }
            }
        }
        return instance;
    }

    /**
     * GETs the config of app appId. The body is stored under "cache_config_appID_<appId>" before
     * onSuccess, so readers of that key find it once the callback has run.
     */
    public void loadAppConfig(final String appId, final ResponseCallback<String> callback) {
        String url = ReaderApplication.appContext.getString(R.string.app_global_address) + "getConfig?appID=" + appId;
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String body) {
                // Every successful body is cached exactly as received, without parsing, and
                // replaces the config stored earlier for that appId.
                cache.put("cache_config_appID_" + appId, body);
                callback.onSuccess(body);
            }

            @Override
            public void onFail(String msg) {
                // Failures only reach the caller; any config cached by an earlier success stays in
                // place.
                callback.onFail(msg);
            }
        });
    }

    /**
     * True when templateName differs from the template name last seen for this site; the new
     * name is then remembered under "cache_template_name_siteID_<siteId>". An empty name is never
     * new.
     */
    public boolean isNewTemplate(String templateName) {
        // Null and "" return false before the cache is touched, so they never replace the stored
        // name.
        if (templateName == null || templateName.length() == 0) {
            return false;
        }
        // The key includes the current siteId, so each site keeps its own last name.
        String key = "cache_template_name_siteID_" + ReaderApplication.siteId;
        // Example: with "blue" stored, a call with "red" fails equals, stores "red" and returns
        // true; a second call with "red" returns false. When nothing is stored yet, a nonempty
        // name does not match and so counts as new.
        if (templateName.equals(cache.getAsString(key))) {
            return false;
        }
        cache.put(key, templateName);
        return true;
    }

    /**
     * GETs the column ids user uid may see on this site (uid -1 when logged out). The reply is
     * {code, ColumnId}; callers store ColumnId themselves.
     */
    public void getColumnPermission(int uid, ResponseCallback<String> callback) {
        // uid and the current siteId go into the query string; the callback receives the raw body,
        // uncached.
        String url = ReaderApplication.serverUrl + "getColumnPermission?uid=" + uid + "&siteID=" + ReaderApplication.siteId;
        PostRequestClient.getInstance().request(url, callback);
    }

    /**
     * GETs the child columns of parentColumnId ({version, columns}). The body is stored under
     * "cache_allColumns_<parentColumnId>_siteID_<siteId>" before onSuccess, the key the offline
     * start reads.
     */
    public void loadColumns(final String siteId, final String parentColumnId, String version, final ResponseCallback<String> callback) {
        // columnType is always -1 in this request; version is added to the URL as text.
        String url = ReaderApplication.serverUrl + "getColumns?siteId=" + siteId + "&parentColumnId=" + parentColumnId
                + "&version=" + version + "&columnType=-1";
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String body) {
                // Uses the siteId argument, not ReaderApplication.siteId, so the key follows the
                // site that was requested.
                cache.put("cache_allColumns_" + parentColumnId + "_siteID_" + siteId, body);
                callback.onSuccess(body);
            }

            @Override
            public void onFail(String msg) {
                // On failure, the body cached by an earlier success for the same parent and site
                // stays in place.
                callback.onFail(msg);
            }
        });
    }
}
