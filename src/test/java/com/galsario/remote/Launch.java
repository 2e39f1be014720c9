/*
 * Runs the app as a JUnit run driven from main. The arguments become launch.* system properties,
 * JUnitCore runs Run (or RunPlain under a plain Application), and the exit code reports the
 * outcome. Run builds the first intent from those properties or from the manifest's launcher entry
 * and starts it. It then repeatedly idles the main looper and starts the next in-package activity
 * that was requested, following at most ten hand-offs. Finally it prints the view tree of the last
 * activity started and draws that window to a PNG; because firstIntent reads the properties, they
 * must be set before JUnitCore runs.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric: the manifest's application, then its launcher activity
 * (or launch.activity / launch.action / launch.data / launch.extras "k=v,k2=v2"), following the
 * activities each one starts; prints the activity showing and its view tree and writes
 * target/launch-NAME.png.
 * Args: [activity [action [data [extras]]]] set the same properties.
 */
public class Launch {
    public static void main(String[] args) {
        String[] keys = {"launch.activity", "launch.action", "launch.data", "launch.extras"};
        for (int i = 0; i < args.length && i < keys.length; i++) {
            // An empty argument keeps its slot but sets nothing, and so does one still in ${...}
            // form, as a build tool passes an unset placeholder. For example, {"",
            // "android.intent.action.VIEW"} sets only launch.action.
            if (!args[i].isEmpty() && !args[i].startsWith("${")) System.setProperty(keys[i], args[i]);
        }
        // launch.application picks the class. RunPlain inherits Run's test and runner and changes
        // only the application class.
        Result r = JUnitCore.runClasses("plain".equals(System.getProperty("launch.application")) ? RunPlain.class : Run.class);
        // runClasses attaches no text listener, so failures are printed here with their traces.
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.out.println("launch: " + (r.wasSuccessful() ? "ok" : "failed"));
        // An exit status of 0 or 1 lets a calling script tell whether the launch worked.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The same run under a plain Application (launch.application=plain), while the manifest's one can't start. */
    @Config(application = Application.class)
    public static class RunPlain extends Run {
    }

    /**
     * NATIVE graphics mode makes Robolectric draw with real rendering, so the bitmap written by
     * snapshot holds actual pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Activity shown = start(app, firstIntent(app));
            // Following at most ten hand-offs stops activities that keep starting each other from
            // looping forever.
            for (int i = 0; i < 10; i++) {
                // Idling first lets an activity start its successor from posted work before the
                // queues are read.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                // The shown activity's own queue is used as a second source whenever the
                // application's queue is empty.
                if (next == null && shown != null) next = shadowOf(shown).getNextStartedActivity();
                // An intent with no component, or one aimed at another package, is only printed.
                // The loop stops when the current activity is still up or when nothing was
                // started; if the current activity is finishing, it goes round again in case an
                // in-package start follows.
                if (next == null || next.getComponent() == null
                        || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                    if (next != null) System.out.println("started outside: " + next);
                    if (shown != null && !shown.isFinishing()) break;
                    if (next == null) break;
                    continue;
                }
                Activity a = start(app, next);
                if (a != null) shown = a;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (shown == null) {
                System.out.println("showing: nothing");
                return;
            }
            System.out.println("showing: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
            // The decor view is the window's root, so the dump and the image cover everything the
            // activity put in its window.
            View root = shown.getWindow().getDecorView();
            dump(root, "  ");
            snapshot(root, "target/launch-" + shown.getClass().getSimpleName() + ".png");
        }

        private static Intent firstIntent(Application app) {
            String act = System.getProperty("launch.activity");
            String action = System.getProperty("launch.action");
            String data = System.getProperty("launch.data");
            String extras = System.getProperty("launch.extras");
            Intent intent;
            if (act != null && !act.isEmpty()) {
                intent = new Intent(action != null && !action.isEmpty() ? action : Intent.ACTION_MAIN);
                // A leading dot names a class in the app's package, so ".MainActivity" becomes the
                // package name followed by ".MainActivity".
                intent.setComponent(new ComponentName(app, act.startsWith(".") ? app.getPackageName() + act : act));
            } else {
                // With no activity named, the package manager resolves the manifest's launcher
                // entry. If launch.action is set, it replaces MAIN on that intent.
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
                if (ri == null) throw new IllegalStateException("no launcher activity in the manifest");
                intent = main.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                if (action != null && !action.isEmpty()) intent.setAction(action);
            }
            if (data != null && !data.isEmpty()) intent.setData(Uri.parse(data));
            if (extras != null && !extras.isEmpty()) {
                for (String kv : extras.split(",")) {
                    int eq = kv.indexOf('=');
                    // Each pair splits at its first '=', so "a=1,b=x=y" gives the String extras
                    // a="1" and b="x=y". A pair with an empty key or no '=' is dropped.
                    if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
            return intent;
        }

        private static Activity start(Application app, Intent intent) throws ClassNotFoundException {
            System.out.println("starting: " + intent);
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            try {
                // An activity that finishes in onCreate (the launcher hands on at once) is not shown:
                // its held splash screen would keep the window redrawing.
                if (!c.create().get().isFinishing()) c.start().postCreate(null).resume().visible();
            } catch (RuntimeException e) {
                // The failure is printed and rethrown, so the JUnit run fails and main exits with
                // 1.
                System.out.println("failed to start " + cls.getName() + ": " + e);
                throw e;
            }
            return c.get();
        }

        private static void dump(View v, String indent) {
            // A view that is not VISIBLE is skipped together with all its children, so the dump
            // lists only what is on screen.
            if (v.getVisibility() != View.VISIBLE) return;
            StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    // An id missing from the resource table makes getResourceEntryName throw. Such
                    // a view is printed without a name.
                    sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (Exception ignored) {
                }
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            System.out.println(sb);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
            }
        }

        private static void snapshot(View root, String path) throws Exception {
            // A window that was never laid out has zero size, so a 480×800 bitmap is used in its
            // place.
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File f = new File(path);
            // The path given here always has a parent directory, and mkdirs creates target when it
            // is missing.
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the quality argument has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + f.getPath() + " " + w + "x" + h);
        }
    }
}
