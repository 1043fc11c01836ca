/*
 * Robolectric tests that drive ContentActivity through its place screen. Each test calls sync
 * first, then launch opens the activity with idPlace and idCity extras and settles it. The helpers
 * reach into the multimedia RecyclerView, the touch image and the share button. They idle the main
 * looper or poll so that clicks and image loads finish before the assertions run. The expected
 * values depend on fixture places 101 to 105 and 202 and on media 1006 to 1008.
 */
package mx.eldanix.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mx.eldanix.cityguide.db.MultimediaMetric;
import mx.eldanix.cityguide.db.Place;
import mx.eldanix.cityguide.various.MultimediaAdapter;
import mx.eldanix.cityguide.various.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The place content: the place's and its related places' media, the zoomable image with
 * its thumbnail, playback, the info and hours panels, sharing, the notice of another place in
 * range and the metrics stored on pause.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends RadarTestHost {
    /**
     * Puts the two extras ContentActivity reads and starts it through the host. Callers either
     * take get() or keep the controller so they can pause it later.
     */
    private ActivityController<ContentActivity> launch(int idPlace, int idCity) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("idPlace", idPlace).putExtra("idCity", idCity);
        ActivityController<ContentActivity> c = launchRadar(ContentActivity.class, intent);
        // Gives the first layout and data load time to run before any assertion.
        settle(100);
        return c;
    }

    /**
     * Registers the audio URL with ShadowMediaPlayer, with a duration of 125400 ms and a
     * preparation delay of 0. Without this the shadow player has no info for that source. The
     * metric test turns this into "125" seconds: 125400 / 1000 = 125.4, kept as 125.
     */
    private static void playableAudio() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "media/alhondiga.wav"),
                new ShadowMediaPlayer.MediaInfo(125400, 0));
    }

    private static MultimediaAdapter adapter(Activity a) {
        return (MultimediaAdapter) ((RecyclerView) a.findViewById(R.id.multimediaRecyclerView)).getAdapter();
    }

    /**
     * findViewHolderForAdapterPosition gives null for an item that is not laid out, so the
     * position must be on screen. Idling the looper runs whatever the click posted.
     */
    private static void clickItem(Activity a, int position) {
        ((RecyclerView) a.findViewById(R.id.multimediaRecyclerView)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the touch image shows a drawable other than the one given. */
    private static TouchImageView awaitImage(Activity a, Drawable previous) throws InterruptedException {
        TouchImageView image = (TouchImageView) a.findViewById(R.id.touchImage);
        // Polls up to 200 times. The identity check against previous notices a new image even when
        // the view already showed an older one.
        for (int i = 0; i < 200 && (image.getDrawable() == null || image.getDrawable() == previous); i++) settle(50);
        assertNotNull(image.getDrawable());
        assertTrue(image.getDrawable() != previous);
        return image;
    }

    /** One-finger drag from the centre of the image. */
    private static void drag(View view) {
        // Starts at the centre so that any zoom has room to move.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single MOVE of 40 px left and 30 px up. With one pointer and no scale in progress,
        // TouchImageView translates the image and calls its listener's onMove. At zoom 1,
        // keepInView centres the image again.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 40, y - 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 40, y - 30, 0));
    }

    private static String sharedText(Activity a) {
        ((ViewGroup) a.findViewById(R.id.actionBarLayout)).getChildAt(2).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the chooser's wrapped EXTRA_INTENT, not in the chooser itself.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * The click listener is on the icon's parent, not on the icon.
     */
    private static void clickStart(Activity a) {
        ((View) a.findViewById(R.id.startIcon).getParent()).performClick();
    }

    @Test
    public void placeMediaListImageZoomShareAndPlayback() throws Exception {
        // Done before launch so the activity finds the place and its media.
        sync();
        playableAudio();
        ContentActivity content = launch(103, 1).get();
        assertEquals("ALHÓNDIGA DE GRANADITAS", text(content, R.id.placeName));
        assertEquals(content.getString(R.string.experiences_in) + " Alhóndiga de Granaditas", text(content, R.id.experiencesLabel));

        // The place's media and those of its related place 104, by number.
        MultimediaAdapter adapter = adapter(content);
        assertEquals(3, adapter.getItemCount());
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) ids.add(adapter.getMultimedias().get(i).getIdMultimedia());
        // The adapter's own order, not ascending. Position 0 (1006) is the audio and position 1
        // (1008) is the related place's image, both clicked below.
        assertEquals(Arrays.asList(1006, 1008, 1007), ids);

        // The place image; zoomed in, a drag shows the thumbnail with the visible area, zoomed out hides it.
        TouchImageView image = awaitImage(content, null);
        View thumbnail = content.findViewById(R.id.imageMiniCanvas);
        // Zoom 3 makes isZoomed true, so the drag's onMove shows the thumbnail. At zoom 1 the same
        // drag hides it.
        image.setZoom(3f);
        drag(image);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        image.setZoom(1f);
        drag(image);
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
        // The share text names the current item, which is 1006 at launch.
        assertTrue(sharedText(content).contains("/1006"));

        // The image item of the related place becomes current; info tells about its own place.
        Drawable placeImage = image.getDrawable();
        clickItem(content, 1);
        awaitImage(content, placeImage);
        assertTrue(sharedText(content).contains("/1008"));
        content.findViewById(R.id.infoButton).performClick();
        assertEquals("Included in the Alhóndiga ticket.", text(content, R.id.infoText));
        // Start on an image item leaves the label at start, since there is nothing to play.
        clickStart(content);
        assertEquals(content.getString(R.string.start), text(content, R.id.startLabel));

        // The audio item plays; start toggles pause and play.
        clickItem(content, 0);
        assertEquals(View.VISIBLE, content.findViewById(R.id.contentAudioImageView).getVisibility());
        // The adapter owns the player. Each start tap toggles it, and the label names the action
        // the next tap will take.
        assertTrue(adapter.getMediaPlayer().isPlaying());
        assertEquals(content.getString(R.string.pause), text(content, R.id.startLabel));
        clickStart(content);
        assertFalse(adapter.getMediaPlayer().isPlaying());
        assertEquals(content.getString(R.string.start), text(content, R.id.startLabel));
        clickStart(content);
        assertTrue(adapter.getMediaPlayer().isPlaying());
        assertEquals(content.getString(R.string.pause), text(content, R.id.startLabel));
    }

    @Test
    public void infoAndHoursPanels() throws Exception {
        sync();
        ContentActivity content = launch(103, 1).get();
        View panel = content.findViewById(R.id.infoText);
        content.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Closed on Wednesdays.", text(content, R.id.infoText));
        // A tap on the panel closes it to GONE, not INVISIBLE.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        content.findViewById(R.id.hoursButton).performClick();
        // The hours text lists each day as "name: hours", and a day with no hours shows the closed
        // string.
        String hours = text(content, R.id.infoText);
        assertTrue(hours.contains(content.getString(R.string.monday) + ": 10:00-18:00"));
        assertTrue(hours.contains(content.getString(R.string.wednesday) + ": " + content.getString(R.string.closed)));
        assertTrue(hours.contains(content.getString(R.string.sunday) + ": 10:00-17:00"));

        // Saint Francis Church's hours end in empty days: closed.
        ContentActivity church = launch(202, 2).get();
        church.findViewById(R.id.hoursButton).performClick();
        hours = text(church, R.id.infoText);
        assertTrue(hours.contains(church.getString(R.string.friday) + ": 7:00-20:00"));
        assertTrue(hours.contains(church.getString(R.string.saturday) + ": " + church.getString(R.string.closed)));
        assertTrue(hours.contains(church.getString(R.string.sunday) + ": " + church.getString(R.string.closed)));

        // A place with no media of its own or of related places opens, and its panels tell of it.
        db().insert(new Place(105, "Mummy Museum", "", "Open daily.", "", "9:00-18:00", "", "", "", 0, 0, "",
                5, 1, 30, "MXN", 0, "", "", Collections.<Place.Location>emptyList()));
        ContentActivity bare = launch(105, 1).get();
        assertEquals("Mummy Museum", text(bare, R.id.placeName));
        bare.findViewById(R.id.infoButton).performClick();
        assertEquals("Open daily.", text(bare, R.id.infoText));
    }

    @Test
    public void anotherPlaceInRangeShowsANoticeThatOpensIt() throws Exception {
        sync();
        ContentActivity content = launch(103, 1).get();
        View notice = content.findViewById(R.id.newPlaceNotification);
        // INVISIBLE keeps the notice's space in the layout.
        assertEquals(View.INVISIBLE, notice.getVisibility());

        // A point in range of place 101, whose name then shows in the notice.
        fix(21.0173, -101.2522);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Juárez Theatre", text(content, R.id.newPlaceText));
        // Leaving range hides the notice, and a nearby point shows it again.
        fix(FAR);
        assertEquals(View.INVISIBLE, notice.getVisibility());
        fix(21.0174, -101.2521);
        assertEquals(View.VISIBLE, notice.getVisibility());

        notice.performClick();
        // The tap finishes this screen and starts ContentActivity for 101 in city 1.
        assertTrue(content.isFinishing());
        Intent next = shadowOf(content).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("idPlace", 0));
        assertEquals(1, next.getIntExtra("idCity", 0));

        // Out of range again before the tap: nothing opens.
        ContentActivity other = launch(103, 1).get();
        fix(21.0173, -101.2522);
        fix(FAR);
        other.findViewById(R.id.newPlaceNotification).performClick();
        // The toast text is checked word for word.
        assertEquals("Place is not longer close", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void pauseStoresOneMetricPerBoundItem() throws Exception {
        sync();
        playableAudio();
        // Sent as a sticky broadcast before launch, so the activity can read it when it starts.
        // Level 90 on scale 200 gives 90 * 100 / 200 = 45, which is checked below.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200));
        ActivityController<ContentActivity> controller = launch(103, 1);
        ContentActivity content = controller.get();
        // Sent after launch with state 1; every metric is then expected to have soundType 2.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        TouchImageView image = awaitImage(content, null);

        clickItem(content, 0);
        // Keeps the audio item current long enough that its time reaches at least 1.
        settle(1000);
        Drawable placeImage = image.getDrawable();
        clickItem(content, 1);
        awaitImage(content, placeImage);
        // 4.5 stays under the maximum of 5, so the image item is recorded as zoomed.
        image.setZoom(4.5f);
        drag(image);

        controller.pause();
        resumed.remove(controller);
        Map<Integer, MultimediaMetric> metrics = new HashMap<>();
        for (MultimediaMetric m : db().selectMultimediaMetrics()) metrics.put(m.getIdMultimedia(), m);
        // The list size is checked separately, because keying by id would hide duplicate rows.
        assertEquals(3, db().selectMultimediaMetrics().size());
        assertEquals(new HashSet<>(Arrays.asList(1006, 1007, 1008)), metrics.keySet());
        // Audio: timed from its click to the next one, its length in seconds.
        assertTrue(Integer.parseInt(metrics.get(1006).getTime()) >= 1);
        assertEquals("125", metrics.get(1006).getDurationMultimedia());
        // Image: zoomed, no playing length; the "see" item was only shown in the list.
        assertEquals(1, metrics.get(1008).getZoom());
        assertEquals("-1", metrics.get(1008).getDurationMultimedia());
        assertEquals(0, metrics.get(1006).getZoom());
        // 1007 was bound in the list but never clicked, so its time is "0".
        assertEquals("0", metrics.get(1007).getTime());
        for (MultimediaMetric m : metrics.values()) {
            assertEquals(2, m.getSoundType());
            assertEquals(45, m.getBattery());
            assertFalse(m.getId_device().isEmpty());
        }
    }
}
