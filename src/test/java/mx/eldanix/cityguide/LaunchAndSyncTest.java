/*
 * Checks the start-up path and the sync behind it. The launcher routes to the tutorial or the
 * splash depending on stored cities, and the tutorial leads on to the splash. The splash sync
 * replaces stored content, prunes downloaded files and opens home. Resource qualifiers change the
 * device language for the language tests. The last two tests store one visit and one metric, then
 * check that these are posted over Wi-Fi and deleted after an accepted post, and kept when off
 * Wi-Fi or refused.
 */
package mx.eldanix.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.MultimediaMetric;
import mx.eldanix.cityguide.db.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Launch routing, the tutorial, the data sync and the metrics upload.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndSyncTest extends TestHost {

    /**
     * Takes the next started intent off the queue and returns its class name. With no started
     * activity, getNextStartedActivity returns null and this throws.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensTutorialWithoutCitiesElseSplash() {
        // With an empty database the launcher starts the tutorial and finishes itself. One stored
        // city is enough to route to the splash instead.
        Activity first = Robolectric.buildActivity(InitialActivity.class).setup().get();
        assertEquals(HowToActivity.class.getName(), started(first));
        assertTrue(first.isFinishing());

        db().insert(new City(1, "Guanajuato", "", "", "", "", "", "", 0, 0, "", 12300, "", ""));
        Activity again = Robolectric.buildActivity(InitialActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), started(again));
    }

    @Test
    public void tutorialShowsFivePagesAndGoesOnToSplash() throws Exception {
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        ViewPager pager = (ViewPager) howTo.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Position 3 is the fourth page. The pager's attached children include neighbouring pages,
        // so the page text is looked for among all of them rather than at a fixed child.
        pager.setCurrentItem(3);
        settle(100);
        List<String> pageTexts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pageTexts.add(text(pager.getChildAt(i), R.id.bottonimageView));
        }
        assertTrue(pageTexts.contains(howTo.getString(R.string.manual_4)));

        // Back on the tutorial goes to the device home screen and leaves the activity running.
        howTo.onBackPressed();
        Intent home = shadowOf(howTo).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(howTo.isFinishing());

        ((ViewGroup) pager.getParent()).getChildAt(1).performClick();
        // Child 1 of the pager's parent is the control that continues to the splash, which also
        // finishes the tutorial.
        assertEquals(SplashActivity.class.getName(), started(howTo));
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void splashReplacesContentDropsUnusedFilesAndOpensHome() throws Exception {
        db().insert(new City(99, "Old city", "", "", "", "", "", "", 0, 0, "", 99900, "", ""));
        // Two file rows are stored: one for a URL the server does not serve, one for a city image
        // it does serve. Only the first file and its row must go.
        File stale = File.createTempFile("stale", ".png");
        File kept = File.createTempFile("kept", ".png");
        db().insertFile("http://old.example/gone.png", stale.getPath());
        String usedUrl = server.baseUrl() + "media/guanajuato_full.png";
        db().insertFile(usedUrl, kept.getPath());

        long start = System.currentTimeMillis();
        Intent home = sync();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The splash holds for at least 800 ms before home starts, measured around the whole sync.
        assertTrue(System.currentTimeMillis() - start >= 800);

        // Old city 99 is dropped. The served content has two cities, three places in city 1, and
        // place 101 with two locations and three media items.
        assertNull(db().selectCity(99));
        assertEquals(2, db().selectAllCities().size());
        assertEquals(3, db().selectPlacesByCity(1).size());
        assertEquals(2, db().selectPlace(101).getLocations().size());
        assertEquals(3, db().selectMultimediaByPlace(101).size());
        assertFalse(stale.exists());
        assertNull(db().selectFile("http://old.example/gone.png"));
        assertTrue(kept.exists());
        assertEquals(kept.getPath(), db().selectFile(usedUrl));
    }

    @Test
    @Config(qualifiers = "es")
    public void splashStoresTheDeviceLanguage() throws Exception {
        sync();
        // With the "es" qualifier, the stored subtitle is the Spanish one.
        assertEquals("Callejones, minas y leyendas", db().selectCity(1).getSubtitle());
    }

    @Test
    @Config(qualifiers = "fr")
    public void splashKeepsStoredContentWhenTheServerSendsNone() throws Exception {
        // The server has no French content: it answers 404, with no body.
        db().insert(new City(1, "Guanajuato", "", "", "", "", "", "", 0, 0, "", 12300, "", ""));
        // After the 404, the stored city keeps its name and home still opens.
        assertEquals(HomeActivity.class.getName(), sync().getComponent().getClassName());
        assertEquals("Guanajuato", db().selectCity(1).getName());
    }

    private void storeVisitAndMetric() {
        // One visit for place 101 and one metric for media 1001, the ids that the posted JSON is
        // checked for.
        db().insert(new Visit(101, "30", "17-12-2026", "en", "device"));
        db().insert(new MultimediaMetric(1001, "device", "12", "2026-12-17 10:00:00.000", "60", 0, 1, 80));
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void awaitPosts() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, until both a visit post and a metric post
        // have arrived. It then waits 500 ms more so the app can act on the responses before the
        // asserts.
        for (int i = 0; i < 100 && (server.visits().isEmpty() || server.metrics().isEmpty()); i++) settle(50);
        settle(500);
    }

    @Test
    public void onWifiVisitsAndMetricsAreSentAndClearedOn201() throws Exception {
        onWifi();
        storeVisitAndMetric();
        sync();
        awaitPosts();
        // The posted bodies carry the stored ids, and after the accepted posts both tables are
        // empty.
        assertTrue(server.visits().get(0).contains("\"placeId\":101"));
        assertTrue(server.metrics().get(0).contains("\"idMultimedia\":1001"));
        assertEquals(Collections.emptyList(), db().selectVisits());
        assertEquals(Collections.emptyList(), db().selectMultimediaMetrics());
    }

    @Test
    public void visitsAndMetricsStayWhenTheServerRefusesOrNoWifi() throws Exception {
        storeVisitAndMetric();
        // With no Wi-Fi network set, the sync posts nothing.
        sync();
        settle(500);
        assertTrue(server.visits().isEmpty());

        onWifi();
        // On Wi-Fi with the server answering 500, the visit is posted once and both stored rows
        // remain.
        server.setPostStatus(500);
        sync();
        awaitPosts();
        assertEquals(1, server.visits().size());
        assertEquals(1, db().selectVisits().size());
        assertEquals(1, db().selectMultimediaMetrics().size());
    }
}
