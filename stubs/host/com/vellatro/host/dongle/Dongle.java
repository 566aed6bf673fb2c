/*
 * Stand-in for the iCast USB DVB dongle (VID 0x29DF, PID 0x0001) and its native driver library:
 * the device on the TV's USB port (plug, unplug, the reset it does on vendor request 0xa0, the
 * smart card in its slot) and a small in-memory tuner. What the tuner receives is read from
 * stubs/dongle/streams.json (system property dongle.data names another file): transport streams
 * (source DVB-C or DTMB; "demo" ones only while demo parameters name their frequency), their
 * services and now/next events. The shadows beside this class answer the app's native methods
 * from this state and call the app back from background threads, as the library does.
 */
package com.vellatro.host.dongle;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class Dongle {

    /** A service the tuner has found: its data entry and the stream that carries it. */
    static final class Service {
        final JSONObject info;
        final JSONObject stream;

        Service(JSONObject info, JSONObject stream) {
            this.info = info;
            this.stream = stream;
        }

        boolean isTv() {
            int type = info.optInt("type");
            return type == 1 || type == 17 || type == 22 || type == 25;
        }

        /** Free, or scrambled with the card in and entitled to it. */
        boolean descrambles() {
            return !info.optBoolean("scrambled") || (cardIn && entitled(info.optInt("id")));
        }
    }

    static JSONObject data;
    static long airTime;
    static final List<Service> found = new ArrayList<>();
    static boolean plugged;
    static boolean cardIn;
    static int sourceType = 1;
    static int[] demoFrequencies = {};
    /** handle (1-based in found) of the service playing or last played, 0 for none */
    static int current;
    private static UsbDevice device;

    private Dongle() {
    }

    static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("dongle.data",
                        "stubs/dongle/streams.json"))), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("dongle data", e);
            }
            airTime = System.currentTimeMillis() / 60000 * 60000;
            cardIn = data.optJSONObject("smartcard").optBoolean("inserted");
        }
        return data;
    }

    static void reset() {
        data = null;
        found.clear();
        plugged = false;
        sourceType = 1;
        demoFrequencies = new int[0];
        current = 0;
        device = null;
    }

    static String device(String key) {
        return data().optJSONObject("device").optString(key);
    }

    static boolean entitled(int serviceId) {
        JSONArray ids = data().optJSONObject("smartcard").optJSONArray("entitled");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == serviceId) {
                return true;
            }
        }
        return false;
    }

    /** The stream the tuner locks on at this frequency (within half a channel), or null. */
    static JSONObject streamAt(int frequency) {
        JSONArray streams = data().optJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.optJSONObject(i);
            if (Math.abs(s.optInt("frequency") - frequency) < s.optInt("bandwidth") * 500 && receivable(s)) {
                return s;
            }
        }
        return null;
    }

    private static boolean receivable(JSONObject stream) {
        String source = stream.optString("source");
        if (source.equals("demo")) {
            for (int f : demoFrequencies) {
                if (f == stream.optInt("frequency")) {
                    return true;
                }
            }
            return false;
        }
        return source.equals(sourceType == 0 ? "DTMB" : "DVB-C");
    }

    /** The services of a group: 1 TV, 2 radio. */
    static List<Service> group(int groupId) {
        List<Service> list = new ArrayList<>();
        for (Service s : found) {
            if (s.isTv() == (groupId == 1)) {
                list.add(s);
            }
        }
        return list;
    }

    static Service byHandle(int handle) {
        return handle > 0 && handle <= found.size() ? found.get(handle - 1) : null;
    }

    static int handle(Service s) {
        return found.indexOf(s) + 1;
    }

    /** A time on the air clock, minutes from when the data was read, in the library's form. */
    static Object time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return make("CDVBSystemTime", "year", c.get(Calendar.YEAR), "month", c.get(Calendar.MONTH) + 1,
                "mday", c.get(Calendar.DAY_OF_MONTH), "wday", c.get(Calendar.DAY_OF_WEEK) - 1,
                "hour", c.get(Calendar.HOUR_OF_DAY), "minute", c.get(Calendar.MINUTE), "second", c.get(Calendar.SECOND));
    }

    static long eventTime(JSONArray event, int which) {
        data();
        return airTime + event.optLong(which) * 60000;
    }

    /** An object of one of the library's classes in com.vellatro.dvb, fields given as name, value pairs. */
    static Object make(String simpleName, Object... fields) {
        Object o = ReflectionHelpers.callConstructor(type(simpleName));
        for (int i = 0; i < fields.length; i += 2) {
            ReflectionHelpers.setField(o, (String) fields[i], fields[i + 1]);
        }
        return o;
    }

    static Object array(String simpleName, List<Object> items) {
        Object a = Array.newInstance(type(simpleName), items.size());
        for (int i = 0; i < items.size(); i++) {
            Array.set(a, i, items.get(i));
        }
        return a;
    }

    static Class<?> type(String simpleName) {
        try {
            return Class.forName("com.vellatro.dvb." + simpleName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the device on the TV's USB port

    private static ShadowUsbManager usb() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
    }

    private static UsbDevice usbDevice() {
        if (device == null) {
            IUsbSerialReader serial = new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return device("id");
                }
            };
            ClassParameter<Boolean> no = ClassParameter.from(boolean.class, false);
            device = ReflectionHelpers.callConstructor(UsbDevice.class, ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                    ClassParameter.from(int.class, 0x29DF), ClassParameter.from(int.class, 0x0001),
                    ClassParameter.from(int.class, 0xff), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(String.class, "SMIT"), ClassParameter.from(String.class, "iCast TV dongle"),
                    ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                    ClassParameter.from(IUsbSerialReader.class, serial), no, no, no, no, no);
        }
        return device;
    }

    /** Plugs the dongle in; with permission when the user has let the app use it by default. */
    public static UsbDevice plug(boolean permission) {
        data();
        plugged = true;
        usb().addOrUpdateUsbDevice(usbDevice(), permission);
        return usbDevice();
    }

    public static void unplug() {
        plugged = false;
        ShadowCDVB.stopAll();
        usb().removeUsbDevice(usbDevice());
    }

    /** Vendor request 0xa0: the dongle drops off the bus and comes back, its permission kept. */
    static void resetOnBus() {
        usb().removeUsbDevice(usbDevice());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (plugged) {
                usb().addOrUpdateUsbDevice(usbDevice(), true);
            }
        }, 1500);
    }

    /** Takes the smart card out of the dongle or puts it in; the library tells the CI menu. */
    public static void card(boolean in) {
        data();
        cardIn = in;
        new Thread(() -> new com.vellatro.livevideo.view.CIMenu().setSmartcardStatus(in ? 1 : 0), "dongle-ci").start();
        ShadowCDVB.cardChanged();
    }

    public static boolean cardIn() {
        data();
        return cardIn;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
