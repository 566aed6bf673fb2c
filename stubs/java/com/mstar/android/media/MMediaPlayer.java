/*
 * Stand-in for the MStar platform player (com.mstar.android.media.MMediaPlayer), which only MStar
 * TV firmware carries. It plays like the plain MediaPlayer it extends; the vendor parameters are
 * kept in memory, so a value set is the value read back.
 */
package com.mstar.android.media;

import android.media.MediaPlayer;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public class MMediaPlayer extends MediaPlayer {

    private final Map<Integer, Object> parameters = new HashMap<Integer, Object>();

    public boolean setParameter(int key, String value) {
        parameters.put(key, value);
        return true;
    }

    public boolean setParameter(int key, Parcel value) {
        parameters.put(key, value);
        return true;
    }

    public Parcel getParcelParameter(int key) {
        Object value = parameters.get(key);
        if (value instanceof Parcel) {
            return (Parcel) value;
        }
        Parcel reply = Parcel.obtain();
        if (value != null) {
            reply.writeString(value.toString());
            reply.setDataPosition(0);
        }
        return reply;
    }
}
