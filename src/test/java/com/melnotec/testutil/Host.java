package com.melnotec.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.util.MainActivity;
import com.android.providers.media.MediaStoreProvider;
import com.melnotec.pro.service.PlaybackServicePro;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the Android host for the app under Robolectric, the way a person taps its icon: fills the
 * MediaStore stand-in from a music folder, creates the playback service the launcher activity binds,
 * starts the LAUNCHER activity from the manifest and hands the service the intents the activity sends it.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public MediaStoreProvider mediaStore;
    public ActivityController<? extends Activity> activity;
    public ServiceController<PlaybackServicePro> service;
    /** The app's other started services that run, by class name. */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** A folder of a few generated songs with distinct titles, artists and albums. */
    public static File generatedMusic(File dir) throws Exception {
        WavFiles.write(new File(dir, "alpha.wav"), "Alpha Song", "Anna Artist", "First Album", 3, 440, 1, 2020, "Pop");
        WavFiles.write(new File(dir, "bravo.wav"), "Bravo Song", "Anna Artist", "First Album", 3, 550, 2, 2020, "Pop");
        WavFiles.write(new File(dir, "charlie.wav"), "Charlie Song", "Carl Composer", "Second Album", 3, 660, 1, 2021, "Jazz");
        return dir;
    }

    public Host withMusic(File dir) {
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        mediaStore.scan(dir);
        return this;
    }

    /** Starts the launcher activity; the service it starts and binds runs its onCreate, onBind and onStartCommand. */
    @SuppressWarnings("unchecked")
    public Activity start() throws Exception {
        MainActivity.playbackService = null; // a static: an earlier test's service must not be seen as bound
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        ComponentName component = new ComponentName(app, PlaybackServicePro.class);
        service = Robolectric.buildService(PlaybackServicePro.class, new Intent().setComponent(component)).create();
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.get().onBind(new Intent().setComponent(component)));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android: an unbind is no disconnect
        activity = Robolectric.buildActivity(activityClass, new Intent(launch).setClassName(app, info.activityInfo.name)).setup();
        deliverServiceIntents();
        return activity.get();
    }

    /**
     * Hands every intent the app started a service with to that service's onStartCommand, then idles. As
     * Android does, another service is created on its first start and destroyed once it stops itself.
     */
    @SuppressWarnings("unchecked")
    public void deliverServiceIntents() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent started;
        while ((started = shadowApp.getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (PlaybackServicePro.class.getName().equals(name)) {
                service.withIntent(started).startCommand(0, 1);
                continue;
            }
            ServiceController<? extends Service> other = services.get(name);
            if (other == null) {
                try {
                    other = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, other);
            }
            other.withIntent(started).startCommand(0, 1);
        }
        idle();
        services.values().removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && s.destroy() != null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts a person sees: every shown TextView's text. */
    public static List<String> visibleTexts(View v) {
        List<String> texts = new ArrayList<>();
        collect(v, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
