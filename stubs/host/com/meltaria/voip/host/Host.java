// Stand-in for the Android host under Robolectric, for the run driver and the tests: it starts
// the activities the program asks for, starts and binds its SIP service, runs its AsyncTasks and
// threads to the end, keeps the app's files where the code expects them (/data/data/<package>),
// and reads or photographs what a screen shows.
package com.meltaria.voip.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltaria.voip.service.SipService;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public final class Host {
    private final PausedExecutorService background = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();
    private SipService sipService;
    /** The services of other apps the program asked for (Google's push registration), in order. */
    public final List<Intent> otherServices = new ArrayList<>();

    /** Takes over the AsyncTasks and gives the app its data directory under /data/data. */
    public Host() throws Exception {
        // AsyncTasks are queued on this paused executor and run only when settle drains it, not on
        // their own background threads as on a device.
        ShadowPausedAsyncTask.overrideExecutor(background);
        final Path link = Paths.get("/data/data", app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, app.getDataDir().toPath());
        // the device's notification sound: one second of it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public void stop() {
        background.shutdownNow();
    }

    /** Runs AsyncTasks, the main looper and started services until nothing is left to do. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Implicit intents other than the SIP service's action are only recorded and never
                // run, whereas Android would resolve them to a matching service.
                if (started.getComponent() != null || "com.meltaria.voip.service.SipService".equals(started.getAction())) {
                    service(started);
                } else {
                    otherServices.add(started);
                }
            }
        } while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Settles until the program's own threads have posted their work, or for at most the time given. */
    public void settle(long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        do {
            settle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !quiet());
        settle();
    }

    private boolean quiet() {
        // a thread of the program's own, or a plain thread running the program's code
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread() || !t.getKey().isAlive()) {
                continue;
            }
            if (t.getKey().getClass().getName().startsWith("com.meltaria.voip.")) {
                return false;
            }
            for (StackTraceElement frame : t.getValue()) {
                final String name = frame.getClassName();
                if (name.startsWith("com.meltaria.voip.") && !name.startsWith("com.meltaria.voip.stub.") && !name.startsWith("com.meltaria.voip.host.")) {
                    return false;
                }
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle() && !background.hasQueuedTasks();
    }

    /** The SIP service, created and started once, bound by whoever asks for it. */
    private SipService service(Intent intent) {
        if (sipService == null) {
            sipService = Robolectric.buildService(SipService.class, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, SipService.class), sipService.onBind(intent));
        }
        // The start id is always 1 and the flags always 0, whereas Android gives each start a new,
        // rising start id.
        sipService.onStartCommand(intent, 0, 1);
        return sipService;
    }

    /** The program's SIP service, once something started or bound it. */
    public SipService sipService() {
        return sipService;
    }

    /** Starts an activity the way the launcher or another screen does; a tab screen opens its current tab. */
    public <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // Every activity start here also starts the SIP service first, which Android does not do
        // when it starts an activity.
        service(new Intent("com.meltaria.voip.service.SipService"));
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof TabActivity && shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec() != null) {
            tab((TabActivity) activity, ((TabActivity) activity).getTabHost().getCurrentTabTag());
        }
        settle(3000);
        return activity;
    }

    /** Shows a tab of a tab screen: its activity is started inside the screen, as Android's LocalActivityManager does. */
    public Activity tab(TabActivity screen, String tag) throws InterruptedException {
        screen.getTabHost().setCurrentTabByTag(tag);
        final Intent intent = shadowOf(shadowOf(screen.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        try {
            final Activity child = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            shadowOf(screen).setCurrentActivity(child);
            return child;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the program asked for, started, or null when it asked for none. */
    public Activity next() throws Exception {
        final Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Every text the screen shows, its dialog's and the last toast's included. */
    public static String texts(Activity activity) {
        final StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the screen (run under native graphics). */
    public static void shot(Activity activity, String file) throws Exception {
        final View v = activity.getWindow().getDecorView();
        final Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
