package mx.eldanix.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.CityGuideServer;

/**
 * The part of the host that the tests share: the CityGuide server stand-in with the app's server
 * setting pointed at it, the main looper run while the app's background threads work, the
 * activities the app starts, and a fresh database for each test.
 */
public abstract class TestHost {
    protected static CityGuideServer server;

    @Before
    public void startServer() {
        if (server == null) server = CityGuideServer.start(0);
        server.setPostStatus(201);
        server.visits().clear();
        server.metrics().clear();
        System.setProperty(RetrofitClient.SERVER_SETTING, server.baseUrl());
    }

    @After
    public void closeDatabase() {
        db().closeDataSource();
    }

    protected static DataSource db() {
        return DataSource.getInstance(RuntimeEnvironment.getApplication(), Locale.getDefault().getLanguage());
    }

    /** Runs the main looper for about this long while real background threads go on. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The next activity the app started, waiting up to the timeout for it; null if none. */
    public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        for (long t = 0; t <= timeoutMillis; t += 100) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            settle(100);
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Runs the splash, as the app does after the tutorial, and returns what it started. */
    protected static Intent sync() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextStarted(20000);
    }
}
