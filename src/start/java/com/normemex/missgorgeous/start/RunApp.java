package com.normemex.missgorgeous.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app: launches the manifest's launcher activity in a Robolectric sandbox, with the
 * REST stand-in in the same JVM, and prints what the screen shows.
 * Run: mvn -B -q test-compile exec:exec@run-app
 */
public final class RunApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // Must run before the activity touches ApiClient, so that the api.host setting and
            // Retrofit's main-thread callbacks are already in place.
            Host.start();
            Context ctx = RuntimeEnvironment.getApplication();
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() drives the activity through create, start and resume; try-with-resources
            // closes the controller after the dump.
            try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).setup().visible()) {
                Host.idle();
                View root = c.get().getWindow().getDecorView();
                // An exact 1080 by 1920 measure and layout give every view real bounds, which the
                // dump prints.
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                System.out.println("launched " + cls.getName());
                dump(root, 0);
            }
        }

        private static void dump(View v, int depth) {
            // A GONE view is skipped along with its whole subtree, while INVISIBLE views are still
            // printed.
            if (v.getVisibility() == View.GONE) return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getName());
            if (v.getId() != View.NO_ID) {
                // Ids not defined in resources make getResourceEntryName throw, and such views
                // print without a name.
                try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
            }
            // Each line reads class, then #entry if any, then [left,top widthxheight], then the
            // quoted text for a TextView, indented two spaces per depth.
            sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                    .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
            if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
            System.out.println(sb);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
