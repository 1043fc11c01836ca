package mx.eldanix.cityguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import mx.eldanix.cityguide.db.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CityGuideServer;

/**
 * The start: runs CityGuide in its host, Robolectric, the way a phone runs it. It starts the CityGuide
 * server stand-in, points the app at it, launches InitialActivity and starts each activity that the app
 * starts in turn, as Android would, until Home shows. For each screen it prints the activity and the
 * texts it shows and saves a PNG under target/start/. The tutorial's button is pressed once, as a
 * first-run user would. It shares the host's helpers with the tests (TestHost).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int screens;

    @Test
    public void start() throws Exception {
        CityGuideServer server = CityGuideServer.start(0);
        System.setProperty(RetrofitClient.SERVER_SETTING, server.baseUrl());
        Intent next = new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class);
        while (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            // A routing screen that finishes at once (InitialActivity) shows nothing. The others get
            // half a second to load their images, less than the splash needs to finish.
            if (!activity.isFinishing()) {
                TestHost.settle(500);
                show(activity);
            }
            if (activity instanceof HowToActivity) {
                findButton(activity.getWindow().getDecorView()).performClick();
            }
            next = TestHost.nextStarted(activity instanceof HomeActivity ? 0 : 30000);
        }
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        screens++;
        System.out.println("\n== Screen " + screens + ": " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + screens + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static View findButton(View view) {
        if (view instanceof Button) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View button = findButton(((ViewGroup) view).getChildAt(i));
            if (button != null) return button;
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
