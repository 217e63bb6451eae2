/* Stand-in for the response-cache settings of the app's HTTP client library. Written from this app's
 * calls: new CacheParams(1, 12 hours in ms, false). The first value picks the cache place
 * (1 internal, 2 external, as CacheManager.getUsedCacheSize reads them), the second how long a stored
 * answer stays good, the third asks for a fresh answer even when a stored one is still good. */
package com.android.framework.http.client;

public class CacheParams {

    final int cacheType;
    final long maxAgeMillis;
    final boolean refresh;

    public CacheParams(int cacheType, long maxAgeMillis, boolean refresh) {
        this.cacheType = cacheType;
        this.maxAgeMillis = maxAgeMillis;
        this.refresh = refresh;
    }
}
