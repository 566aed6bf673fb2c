/*
 * Holds two custom permission name strings as constants inside a nested class named permission.
 */
package com.vellatro.livevideo;

public final class Manifest {
    
    public static final class permission {
        public static final String DATA_PROVIDER = "com.vellatro.icast.DATA_PROVIDER";
        public static final String DVB_SERVICE_PERMISSION = "com.vellatro.icast.DVB_SERVICE_PERMISSION";
    }
}
