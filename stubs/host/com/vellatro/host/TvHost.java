/*
 * Stand-in for the TV that hosts the app (its system and remote control), on Robolectric. It starts
 * the app's launcher activity through the app's own manifest and Application, creates the app's
 * services when the app starts or binds them, starts the activities the app asks for, reads
 * remote-control key names from standard input (DPAD_UP, ENTER, MENU, BACK, 0-9, ...; WAIT n lets
 * n seconds pass; QUIT ends), hands each key to the window in front, and after each key prints the
 * text on the screen and writes a PNG of it to target/screens/. The dongle stand-in
 * (com.vellatro.host.dongle) is plugged in at the start; the words PLUG, UNPLUG, CARD (takes the
 * smart card out or puts it in) act on the TV's USB port, "USB folder" puts in a USB stick
 * holding that folder's files, and LAUNCH opens the app from the TV's launcher (after HOME, say).
 * Other apps bind the app's services (the system hands on the binder from the service's onBind)
 * and the TV's voice service (com.vellatro.host.voice) is installed.
 */
package com.vellatro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.vellatro.host.dongle.Dongle;
import com.vellatro.host.voice.VoiceHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvHost {

    /** a 1920x1080 TV screen */
    public static final String SCREEN = "w1920dp-h1080dp-land-television-mdpi";

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The TV's home screen is in front of the app's activities, which are stopped behind it. */
    private boolean home;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private int shot;

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(TvHost.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        start();
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String word = line.trim().toUpperCase();
            if (word.isEmpty()) {
                continue;
            }
            if (word.equals("QUIT")) {
                break;
            }
            if (word.startsWith("USB ")) {
                usbStick(new File(line.trim().substring(4).trim()));
            } else if (!command(word)) {
                System.out.println("? unknown key " + word);
                continue;
            }
            show(word);
        }
    }

    /** The TV switched on with the dongle plugged in (the app may use it): see start(boolean). */
    public void start() throws Exception {
        start(true);
    }

    /**
     * The TV switched on, with or without the dongle: the app's services are ready to bind, the
     * dongle's stream plays in the TV's media player, and the launcher starts.
     */
    public void start(boolean dongle) throws Exception {
        boot(dongle);
        launch();
    }

    /**
     * The TV boots, with or without the dongle, and tells the apps so (BOOT_COMPLETED): another app
     * may bind this app's services by the actions they declare (the service is created when first
     * used), and the voice service (VoiceHost) is installed.
     */
    public void boot(boolean dongle) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a TV is driven by its remote: never in touch mode
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // the TV's clock is set to the date and time, which the framework then reads as the app does
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the display draws a frame each vsync as time passes (an endless animation then ends no run)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        com.vellatro.host.server.WebServer.start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:51818/10.ts"),
                new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 300));
        ShadowMediaPlayer.setMediaInfoProvider(TvMediaPlayer::read);
        if (dongle) {
            Dongle.plug(true);
        }
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services) {
            if (info.name.endsWith(".DVBService")) {
                ServiceController<? extends Service> controller = service(info.name);
                IBinder binder = controller.get().onBind(new Intent().setClassName(app, info.name));
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), binder);
            }
            ComponentName component = new ComponentName(app, info.name);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(component)) {
                for (Iterator<String> action = filter.actionsIterator(); action.hasNext(); ) {
                    Intent bind = new Intent(action.next()).setPackage(app.getPackageName());
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder(info.name, bind));
                }
            }
        }
        VoiceHost.install(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /** The binder a service hands out for an intent: from its onBind when first called (Android binds once per intent). */
    private IBinder binder(String name, Intent intent) {
        IBinder[] bound = new IBinder[1];
        return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
            if (bound[0] == null) {
                bound[0] = service(name).get().onBind(intent);
            }
            return method.invoke(bound[0], args);
        });
    }

    /** The user opens the app from the TV's launcher. */
    public void launch() {
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        run(2000);
    }

    /** Another app starts one of this app's activities. */
    public void send(Intent intent) {
        startActivity(intent);
        run(1000);
    }

    /** Lets time pass until the screen shows text, at most ms; true when it does. */
    public boolean runUntil(String text, long ms) {
        for (long t = 0; t < ms && !screenText().contains(text); t += 250) {
            run(250);
        }
        return screenText().contains(text);
    }

    /** Handles one typed word: a remote key or a host command. False when it is neither. */
    public boolean command(String word) throws Exception {
        if (word.startsWith("WAIT")) {
            String[] parts = word.split("\\s+");
            run(parts.length > 1 ? Integer.parseInt(parts[1]) * 1000 : 1000);
            return true;
        }
        if (word.equals("LAUNCH")) {
            launch();
            return true;
        }
        if (word.equals("UNPLUG") || word.equals("PLUG") || word.equals("CARD")) {
            usb(word);
            run(3000);
            return true;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + word);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            return false;
        }
        press(code);
        return true;
    }

    /**
     * The TV's USB ports: UNPLUG and PLUG take the dongle out and put it back (the system then
     * offers it to the app's USB_DEVICE_ATTACHED activity, and the app has to ask for permission),
     * CARD takes its smart card out or puts it in.
     */
    public void usb(String word) throws Exception {
        if (word.equals("UNPLUG")) {
            Dongle.unplug();
        } else if (word.equals("PLUG")) {
            startActivity(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName())
                    .putExtra(UsbManager.EXTRA_DEVICE, Dongle.plug(false)));
        } else if (word.equals("CARD")) {
            Dongle.card(!Dongle.cardIn());
        }
    }

    /** A USB stick holding a folder's files goes into the TV: the app finds it as removable external storage. */
    public void usbStick(File folder) throws Exception {
        File dir = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageRemovable(dir, true);
        ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        File root = new File(dir.getPath().substring(0, dir.getPath().indexOf("/Android/data/")));
        for (File file : folder.listFiles()) {
            Files.copy(file.toPath(), new File(root, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        run(1000);
    }

    /** A remote key: down and up, to the dialog in front or else to the top activity; HOME is the system's. */
    public void press(int code) {
        if (code == KeyEvent.KEYCODE_HOME) {
            // the system closes its dialogs for the home key and shows the TV's home screen
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            run(1000);
            if (top() != null) {
                stop(activities.get(activities.size() - 1).pause());
                home = true;
            }
            return;
        }
        // the screen draws what the app has just shown before the user can press a key on it
        shadowOf(Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
        KeyEvent down = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            if (!dialog.dispatchKeyEvent(down)) {
                moveFocus(dialog.getWindow().getDecorView(), code);
            }
            dialog.dispatchKeyEvent(up);
        } else if (top() != null) {
            if (!top().dispatchKeyEvent(down)) {
                moveFocus(top().getWindow().getDecorView(), code);
            }
            top().dispatchKeyEvent(up);
        }
        run(1000);
    }

    /** An arrow key nothing handled moves the focus, as the window's input stage does. */
    private static void moveFocus(View window, int code) {
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.findFocus();
        if (direction == 0) {
            return;
        } else if (focused == null) {
            window.restoreDefaultFocus();
        } else {
            View next = focused.focusSearch(direction);
            if (next != null && next != focused) {
                next.requestFocus(direction);
            }
        }
    }

    /** Lets ms of time pass: the main looper and the app's own threads run, and the host answers the app's requests. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            serve();
        }
    }

    /** Starts (and stops) the services and starts the activities the app asked for, and closes finished activities. */
    private void serve() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = resolveService(intent);
            // (another app's service, here the voice service, is that app's own)
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                service(component.getClassName()).withIntent(intent).startCommand(0, 1);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ComponentName component = resolveService(intent);
            ServiceController<? extends Service> stopped = component == null ? null : services.remove(component.getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                // only the activity in front is resumed; those behind it are paused or stopped already
                (i == activities.size() ? controller.pause() : controller).stop().destroy();
                if (i == activities.size() && top() != null) {
                    toFront(activities.get(i - 1));
                }
            }
        }
        task(top() == null ? null : top().getComponentName());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TV's task list: the activity in front, or else the TV's home screen. */
    private void task(ComponentName front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = front != null ? front : new ComponentName("com.vellatro.host", TvHost.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private ServiceController<? extends Service> service(String name) {
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    private ComponentName resolveService(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** Starts an activity of the app as the system would: a new one, or an existing single-task one brought to the front. */
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("(no activity for " + intent + ")");
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        if (!component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(outside activity " + intent + ")");
            return;
        }
        if (home) {
            // the app's task comes back from behind the home screen, as it was; opened from the launcher, that is all
            home = false;
            toFront(activities.get(activities.size() - 1));
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                return;
            }
        }
        boolean singleTask;
        try {
            singleTask = app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().getClass().getName().equals(component.getClassName())
                    && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                if (controller.get() == top()) {
                    // the activity in front is paused for its new intent and resumed after
                    controller.pause().newIntent(intent).resume();
                } else {
                    // those above it close, and it is resumed once they have gone
                    for (int k = i + 1; k < activities.size(); k++) {
                        activities.get(k).get().finish();
                    }
                    controller.newIntent(intent);
                }
                return;
            }
        }
        ActivityController<? extends Activity> behind = top() == null ? null : activities.get(activities.size() - 1);
        if (behind != null) {
            behind.pause();
        }
        try {
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            activities.add(controller);
            task(component);
            controller.setup();
            surfacesCreated(controller.get().getWindow().getDecorView());
            // a full-screen activity covers the one behind, which stops; a floating one leaves it shown, paused
            if (behind != null && !controller.get().getWindow().isFloating()) {
                stop(behind);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A paused activity that the TV no longer shows stops, and its window is hidden. */
    private static void stop(ActivityController<? extends Activity> controller) {
        controller.stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    /** The activity comes to the front: restarted and shown again if it was stopped, and resumed. */
    private static void toFront(ActivityController<? extends Activity> controller) {
        View decor = controller.get().getWindow().getDecorView();
        if (decor.getVisibility() != View.VISIBLE) {
            controller.restart();
            decor.setVisibility(View.VISIBLE);
        }
        controller.resume();
    }

    /** The TV's display gives the activity's video surfaces their surface. */
    private static void surfacesCreated(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfacesCreated(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The app's screens close one by one, each letting go of what it holds (the dongle service among them). */
    public void closeScreens() {
        while (top() != null) {
            top().finish();
            run(100);
        }
    }

    public Activity top() {
        return activities.isEmpty() || home ? null : activities.get(activities.size() - 1).get();
    }

    private Dialog frontDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Prints the screen's text and writes a PNG of it. */
    public void show(String label) throws Exception {
        Activity top = top();
        System.out.println("=== " + label + ": " + (top == null ? "(no activity)" : top.getClass().getSimpleName()));
        if (top == null) {
            return;
        }
        List<View> windows = new ArrayList<>();
        System.out.print(screenText(windows));
        System.out.flush();
        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.save();
            canvas.translate((1920 - window.getWidth()) / 2f, (1080 - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%03d.png", shot++));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(screen " + file.getPath() + ")");
    }

    /** The text on the screen: the activities shown (the top one and any behind a floating one), the dialogs and overlay windows in front, the last toast. */
    public String screenText() {
        return screenText(new ArrayList<View>());
    }

    private String screenText(List<View> windows) {
        StringBuilder text = new StringBuilder();
        for (ActivityController<? extends Activity> controller : activities) {
            View decor = controller.get().getWindow().getDecorView();
            if (decor.isShown()) {
                collectText(decor, text);
                windows.add(decor);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                text.append("[dialog]\n");
                collectText(dialog.getWindow().getDecorView(), text);
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (!windows.contains(view) && view.isShown()) {
                text.append("[window]\n");
                collectText(view, text);
                windows.add(view);
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            text.append("[toast] ").append(toast).append('\n');
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.toString().trim().length() > 0) {
                text.append(s.toString().trim()).append('\n');
            }
        }
        if (view instanceof android.webkit.WebView && ((android.webkit.WebView) view).getUrl() != null) {
            // a web page, which Robolectric does not render: the page and the data its URL hands it
            text.append("[web] ").append(android.net.Uri.decode(((android.webkit.WebView) view).getUrl())).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
