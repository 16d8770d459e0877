// Stand-in for OkGo 3's com.lzy.okgo.cache.CacheMode. The callers use NO_CACHE only, so no cache is kept.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Every request goes to the network and nothing is stored. */
    NO_CACHE
}
