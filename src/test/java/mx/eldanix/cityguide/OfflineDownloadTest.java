/*
 * Exercises the download button of the city info screen against the files the server serves from a
 * local media folder. download() presses the button and polls the "downloadedIdCities" preference
 * until the city id appears. assertStored then checks that each expected URL has a Files row
 * pointing at a file of the served length. The button's state is read from the drawable resource
 * its background was created from: download, cancel or delete. Each test runs the sync first so
 * the city and place rows and their media URLs exist.
 */
package mx.eldanix.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download button of a city stores its media (and on a first download the city and
 * place images) for offline use, cancels a running download, and removes a downloaded city's media.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest extends TestHost {
    /**
     * Folder holding the files the server serves; stored copies are compared with these by length.
     */
    private static final File MEDIA = new File("stubs/server/media");
    /** City 1's multimedia with a URL, minus the SimpleTips code (1005) and related place 104's item. */
    private static final List<String> CITY1_MEDIA = Arrays.asList("teatro_juarez.wav",
            "teatro_juarez_interior.png", "guanajuato.mp4", "callejon_balcones.png", "alhondiga.wav", "alhondiga_see.png");
    private static final List<String> CITY2_MEDIA = Arrays.asList("queretaro.mp4", "acueducto_see.png",
            "san_francisco.wav", "san_francisco_cupula.png");
    /**
     * City and place images, fetched on the first download and kept when a city's media is
     * removed.
     */
    private static final List<String> IMAGES = Arrays.asList("guanajuato_full.png", "guanajuato_medium.png",
            "queretaro_full.png", "queretaro_medium.png", "teatro_juarez_full.png", "teatro_juarez_space.png",
            "callejon_full.png", "callejon_space.png", "alhondiga_full.png", "alhondiga_space.png",
            "acueducto_full.png", "acueducto_space.png", "san_francisco_full.png", "san_francisco_space.png");

    /**
     * The media URL as the server serves it, which is also the key of its Files row.
     */
    private static String url(String name) {
        return server.baseUrl() + "media/" + name;
    }

    private static CitiesInfoActivity open(int idCity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitiesInfoActivity.class).putExtra("idCity", idCity);
        return Robolectric.buildActivity(CitiesInfoActivity.class, intent).setup().get();
    }

    private static List<String> downloaded() {
        // Ids of downloaded cities as strings, read from the same preference the activity writes.
        return CitiesInfoActivity.getStringArrayPref(RuntimeEnvironment.getApplication(), "downloadedIdCities");
    }

    private static int background(CitiesInfoActivity activity) {
        // Resource id the button's background drawable was loaded from, for example
        // R.drawable.cancel while a download runs.
        return shadowOf(activity.findViewById(R.id.download).getBackground()).getCreatedFromResId();
    }

    /** Presses download and waits until the city is listed as downloaded. */
    private static void download(CitiesInfoActivity activity, String idCity) throws InterruptedException {
        activity.findViewById(R.id.download).performClick();
        // Right after the press, before any waiting, the progress bar shows and the button turns
        // into cancel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.cancel, background(activity));
        // Up to 200 polls of 50 ms, about 10 s.
        for (int i = 0; i < 200 && !downloaded().contains(idCity); i++) settle(50);
        assertTrue(downloaded().contains(idCity));
    }

    /** Each name's URL has a Files row whose file holds the served bytes. */
    private static void assertStored(List<String> names) {
        for (String name : names) {
            String path = db().selectFile(url(name));
            assertNotNull(name, path);
            // A stored file with the same length as the served file counts as a complete copy.
            assertEquals(name, new File(MEDIA, name).length(), new File(path).length());
        }
    }

    @Test
    public void downloadStoresCityMediaAndImagesThenPressAgainRemovesTheMedia() throws Exception {
        sync();
        CitiesInfoActivity info = open(1);
        download(info, "1");
        assertStored(CITY1_MEDIA);
        assertStored(IMAGES);
        // The SimpleTips code has no URL and city 2's video belongs to the other city, so neither
        // is stored.
        assertNull(db().selectFile("ST-1001"));
        assertNull(db().selectFile(url("queretaro.mp4")));
        assertEquals(View.GONE, info.findViewById(R.id.progressBar).getVisibility());
        // Once the download is done, the progress bar hides and the button offers delete.
        assertEquals(R.drawable.delete, background(info));

        // Images now load from the stored file: swap in a 480 px wide picture for the 320 px one.
        String medium = db().selectFile(url("guanajuato_medium.png"));
        // The medium image's stored path is kept so the served bytes can be copied back before
        // later assertStored calls compare lengths.
        Files.copy(new File(MEDIA, "guanajuato_full.png").toPath(), new File(medium).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        CitiesInfoActivity again = open(1);
        assertEquals(R.drawable.delete, background(again));
        ImageView cityPic = (ImageView) again.findViewById(R.id.cityPic);
        // The picture loads asynchronously, so this polls up to 100 times at 50 ms until a bitmap
        // is set.
        for (int i = 0; i < 100 && !(cityPic.getDrawable() instanceof BitmapDrawable); i++) settle(50);
        assertEquals(480, ((BitmapDrawable) cityPic.getDrawable()).getBitmap().getWidth());
        Files.copy(new File(MEDIA, "guanajuato_medium.png").toPath(), new File(medium).toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // The paths are read before the second press, because the removal deletes the rows that
        // hold them.
        List<String> mediaPaths = new ArrayList<>();
        for (String name : CITY1_MEDIA) mediaPaths.add(db().selectFile(url(name)));
        again.findViewById(R.id.download).performClick();
        for (int i = 0; i < CITY1_MEDIA.size(); i++) {
            assertFalse(new File(mediaPaths.get(i)).exists());
            assertNull(db().selectFile(url(CITY1_MEDIA.get(i))));
        }
        assertFalse(downloaded().contains("1"));
        assertEquals(R.drawable.download, background(again));
        // Images survive the removal, which finishes with no progress bar showing.
        assertStored(IMAGES);
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void pressWhileRunningCancelsAndTheCityStaysNotDownloaded() throws Exception {
        sync();
        CitiesInfoActivity info = open(1);
        View button = info.findViewById(R.id.download);
        // The second press, made at once, cancels the running download. The cancel progress shows
        // while the normal bar hides and the line goes invisible.
        button.performClick();
        button.performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.progressBar_cancel).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.line).getVisibility());

        // Waits up to about 10 s for the cancel to finish and its bar to hide.
        for (int i = 0; i < 200 && info.findViewById(R.id.progressBar_cancel).getVisibility() == View.VISIBLE; i++) {
            settle(50);
        }
        assertEquals(View.GONE, info.findViewById(R.id.progressBar_cancel).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.line).getVisibility());
        assertEquals(R.drawable.download, background(info));
        // No city is listed as downloaded, and the last item of city 1's media has no row.
        assertTrue(downloaded().isEmpty());
        assertNull(db().selectFile(url("alhondiga_see.png")));
    }

    @Test
    public void secondCityFetchesOnlyItsMediaAndItsRemovalLeavesTheFirst() throws Exception {
        sync();
        download(open(1), "1");
        // The city image path after the first download, which the second download must not
        // replace.
        String cityImage = db().selectFile(url("guanajuato_full.png"));

        CitiesInfoActivity second = open(2);
        download(second, "2");
        assertStored(CITY2_MEDIA);
        assertNull(db().selectFile("ST-2001"));
        assertEquals(cityImage, db().selectFile(url("guanajuato_full.png")));

        // Removing city 2 leaves only "1" listed, with city 1's media and all images still stored.
        second.findViewById(R.id.download).performClick();
        assertEquals(Arrays.asList("1"), downloaded());
        assertNull(db().selectFile(url("queretaro.mp4")));
        assertStored(CITY1_MEDIA);
        assertStored(IMAGES);
    }
}
