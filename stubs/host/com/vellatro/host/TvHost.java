/*
 * Stand-in for the TV that hosts the app (its system and remote control), on Robolectric. It starts
 * the app's launcher activity through the app's own manifest and Application, creates the app's
 * services when the app starts or binds them, starts the activities the app asks for, reads
 * remote-control key names from standard input (DPAD_UP, ENTER, MENU, BACK, 0-9, ...; WAIT n lets
 * n seconds pass; QUIT ends), hands each key to the window in front, and after each key prints the
 * text on the screen and writes a PNG of it to target/screens/.
 */
package com.vellatro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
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
            if (!command(word)) {
                System.out.println("? unknown key " + word);
                continue;
            }
            show(word);
        }
    }

    /** The TV switched on: the app's services are ready to bind and its launcher starts. */
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services) {
            if (info.name.endsWith(".DVBService")) {
                ServiceController<? extends Service> controller = service(info.name);
                IBinder binder = controller.get().onBind(new Intent().setClassName(app, info.name));
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), binder);
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        startActivity(launch);
        run(2000);
    }

    /** Handles one typed word: a remote key or a host command. False when it is neither. */
    public boolean command(String word) throws Exception {
        if (word.startsWith("WAIT")) {
            String[] parts = word.split("\\s+");
            run(parts.length > 1 ? Integer.parseInt(parts[1]) * 1000 : 1000);
            return true;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + word);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            return false;
        }
        press(code);
        return true;
    }

    /** A remote key: down and up, to the dialog in front or else to the top activity. */
    public void press(int code) {
        KeyEvent down = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
        run(1000);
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

    /** Starts the services and activities the app asked for, and closes finished activities. */
    private void serve() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = resolveService(intent);
            if (component != null) {
                service(component.getClassName()).withIntent(intent).startCommand(0, 1);
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                controller.pause().stop().destroy();
                if (i == activities.size() && top() != null) {
                    activities.get(i - 1).resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().getClass().getName().equals(component.getClassName())
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (activities.size() > i + 1) {
                    activities.remove(activities.size() - 1).get().finish();
                }
                controller.newIntent(intent);
                return;
            }
        }
        if (top() != null) {
            activities.get(activities.size() - 1).pause();
        }
        try {
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            activities.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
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

    /** The text on the screen: the top activity, the dialogs and overlay windows in front, the last toast. */
    public String screenText() {
        return screenText(new ArrayList<View>());
    }

    private String screenText(List<View> windows) {
        StringBuilder text = new StringBuilder();
        if (top() != null) {
            View decor = top().getWindow().getDecorView();
            collectText(decor, text);
            windows.add(decor);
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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
