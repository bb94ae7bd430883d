// Stand-in for the OkGo HTTP library (com.lzy.okgo.cache), not served by Maven Central.
package com.lzy.okgo.cache;

/**
 * Only NO_CACHE exists here, while OkGo's CacheMode also has modes that read from or write to a
 * cache.
 */
public enum CacheMode {
    NO_CACHE
}
