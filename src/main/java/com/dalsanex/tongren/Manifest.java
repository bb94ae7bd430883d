/*
 * Exposes one permission name as a constant so callers need not repeat the literal.
 */
package com.dalsanex.tongren;

public final class Manifest {
    public static final class permission {
        /**
         * current appId permission
         */
        public static final String JPUSH_MESSAGE = "com.dalsanex.tongren.permission.JPUSH_MESSAGE";
    }
}
