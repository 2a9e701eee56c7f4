/*
 * Opens one activity of the app under Robolectric, chosen from system properties, and walks it
 * through a list of clicks, reporting each screen it reaches. launch builds the intent, starts the
 * back end and hands the intent to show. show builds the activity, lets its worker threads finish
 * through settle and calls report. report writes a numbered screenshot and prints the view tree
 * through dump. After each click it runs settle, then shows the activity the click started or
 * reports the same screen again.
 */
package testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.InvApiServer;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the app under Robolectric: {@code mvn -q test -Dtest=AppLauncher}. Opens the manifest's launcher
 * activity (or -Dlaunch.activity=FQCN), prints its view tree and writes target/screenshots/launch-N-Name.png;
 * -Dlaunch.clicks=id1,id2 clicks those view ids in order, following each activity a click starts;
 * -Dlaunch.qualifiers=... sets the device qualifiers. The back end's stand-in runs at invoice.base_url meanwhile. Not a test: its name is outside surefire's includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Counts screenshots across the run; it is incremented before use, so the first file is
     * numbered 1.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("launch.qualifiers", "");
        // Set before any activity is built, so the first screen already uses these qualifiers.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        // An empty launch.activity falls back to the package's launcher intent, which can be null
        // and is asserted below.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        assertNotNull("no launcher activity in the manifest", intent);
        InvApiServer backEnd = BackEnd.start(); // the back end's stand-in, at invoice.base_url
        System.out.println("== back end stand-in at " + backEnd.baseUrl());
        Activity activity = show(intent);

        // An unset launch.clicks splits into a single empty id, which is skipped, so no click
        // happens.
        for (String id : System.getProperty("launch.clicks", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            // getIdentifier returns 0 for an unknown name; that case and a view missing from the
            // current screen both end the click sequence.
            int resId = activity.getResources().getIdentifier(id.trim(), "id", context.getPackageName());
            View view = resId == 0 ? null : activity.findViewById(resId);
            if (view == null) {
                System.out.println("== no view with id " + id + " on " + activity.getClass().getName());
                break;
            }
            System.out.println("== click " + id);
            view.performClick();
            settle();
            // Only a started intent with a component is followed, since show needs its class name.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = show(next);
            } else {
                report(activity);
            }
        }
    }

    private Activity show(Intent intent) throws Exception {
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        report(activity);
        return activity;
    }

    private void report(Activity activity) throws Exception {
        File png = Screenshots.capture(activity, "launch-" + (++shot) + "-" + activity.getClass().getSimpleName());
        System.out.println("== " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    /** Lets worker threads post back to the main looper and runs what they posted. */
    private static void settle() throws InterruptedException {
        // Twenty-five rounds of idle plus a 20 ms sleep give worker threads about half a second to
        // post results; the final idle runs what they posted during the last sleep.
        for (int i = 0; i < 25; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry fall back to printing the number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text is printed when present, else the hint, so empty fields still show what they
            // expect.
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            else if (text.getHint() != null) line.append(" hint=\"").append(text.getHint()).append('"');
        }
        // Bounds relative to the parent, written as [left,top widthxheight].
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each child is printed two spaces deeper than its parent.
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
