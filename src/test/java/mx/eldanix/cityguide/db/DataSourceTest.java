/*
 * Exercises DataSource on a real SQLite database: each test builds rows with the small factories
 * below, inserts them through the instance db() returns, and checks what the select, isEmpty and
 * clear calls give back. The instance is shared, so a test that wants a second language gets it
 * from getInstance and then sees its language switched by the next call. Places built from JSON
 * are the only ones that carry relatedTo, which decides whether a place is top-level or related.
 * Ids are sorted before comparing, so queries may return rows in any order unless a test checks
 * order itself.
 */
package mx.eldanix.cityguide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.eldanix.cityguide.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The DataSource rules the screens rest on, on Robolectric's real SQLite: which places are top-level
 * and which are related, language scoping, the beacon major lookup, the Files table, what clear()
 * keeps, and the URL lists the splash keeps and the first download fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest extends TestHost {

    /**
     * The last two arguments are distinct URLs per city ("cm1", "cf1" for city 1), so the URL
     * lists can be checked entry by entry; major feeds selectCityByMajor.
     */
    private static City city(int id, String subtitle, int major) {
        return new City(id, "City " + id, "", subtitle, "", "", "", "", 0, 0, "", major, "cm" + id, "cf" + id);
    }

    /**
     * The image URLs "pf" + id and "ps" + id let the URL-list test tell a place's two images
     * apart; locations are stored with the place row.
     */
    private static Place place(int id, int idCity, String name, Place.Location... locations) {
        return new Place(id, name, "", "", "", "", "", "", "", 0, 0, "", id, idCity, 10, "MXN", 0,
                "pf" + id, "ps" + id, Arrays.asList(locations));
    }

    /** A place as the server sends it: relatedTo is only ever set from JSON. */
    private static Place related(int id, int idCity, String relatedTo) {
        // relatedTo is spliced in as raw JSON text, so a caller passes a whole array such as
        // ["12","","7"]; fields absent from the JSON keep Gson's defaults.
        return new Gson().fromJson("{\"idPlaces\":" + id + ",\"idCity\":" + idCity + ",\"name\":\"P" + id
                + "\",\"imagefull\":\"pf" + id + "\",\"imagelinkspace\":\"ps" + id
                + "\",\"locations\":[],\"relatedTo\":" + relatedTo + "}", Place.class);
    }

    /**
     * number is the ordering key selectMultimediaByPlace sorts by; the URL is "mu" + id.
     */
    private static Multimedia media(int id, int idPlace, int number) {
        return new Multimedia(id, idPlace, "mu" + id, 1, number, true, "es", 0);
    }

    /**
     * Sorted so the assertions do not depend on the order the query returns rows in.
     */
    private static List<Integer> ids(List<Place> places) {
        List<Integer> ids = new ArrayList<>();
        for (Place p : places) ids.add(p.getIdPlaces());
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void topLevelPlacesHaveNoRelatedIdsAndRelatedOnesAreFoundByEachListedId() {
        DataSource db = db();
        db.insert(place(7, 1, "Seven"));
        db.insert(place(12, 1, "Twelve"));
        db.insert(place(21, 2, "Other city"));
        // Place 30 lists 12 and 7 with an empty entry between them, place 31 starts with an empty
        // entry, and place 32 has only empty entries.
        db.insert(related(30, 1, "[\"12\",\"\",\"7\"]"));
        db.insert(related(31, 1, "[\"\",\"7\"]"));
        db.insert(related(32, 1, "[\"\",\"\"]"));

        // An all-empty relatedTo list joins to "", so place 32 counts as top-level.
        assertEquals(Arrays.asList(7, 12, 32), ids(db.selectPlacesByCity(1)));
        // Place 21 belongs to city 2 and must not show up in city 1's list.
        assertEquals(Collections.singletonList(21), ids(db.selectPlacesByCity(2)));
        // Empty entries are skipped when joining, else parsing "12,,7" or ",7" would throw.
        assertEquals(Arrays.asList(30, 31), ids(db.selectRelatedPlacesWith(7)));
        assertEquals(Collections.singletonList(30), ids(db.selectRelatedPlacesWith(12)));
        // Whole ids only: "12" is not 1 or 2.
        assertTrue(db.selectRelatedPlacesWith(1).isEmpty());
        assertTrue(db.selectRelatedPlacesWith(2).isEmpty());
        // The related place keeps the name set in its JSON ("P30").
        assertEquals("P30", db.selectRelatedPlacesWith(12).get(0).getName());
    }

    @Test
    public void placesAndCitiesArePerLanguageMultimediaAndLocationsAreNot() {
        // Spanish rows go in first; db() then switches this same instance to the default locale's
        // language, English here.
        DataSource es = DataSource.getInstance(RuntimeEnvironment.getApplication(), "es");
        es.insert(city(1, "Callejones", 12300));
        es.insert(city(3, "Solo en español", 78900));
        es.insert(place(101, 1, "Teatro Juárez", new Place.Location(101, 21.0173, -101.2522, 60)));
        es.insert(media(1001, 101, 1));

        // getInstance hands out the one shared instance and switches its language.
        DataSource en = db();
        assertSame(es, en);
        assertEquals("en", es.getLanguage());
        // Rows stored under Spanish are invisible to every English select, including the major
        // lookup.
        assertNull(en.selectCity(1));
        assertTrue(en.selectAllCities().isEmpty());
        assertNull(en.selectPlace(101));
        assertTrue(en.selectPlacesByCity(1).isEmpty());
        assertNull(en.selectCityByMajor(12300));
        // isEmptyCities counts rows of every language: English has no city yet, but the Spanish
        // ones make it false.
        assertFalse(en.isEmptyCities());

        en.insert(city(1, "Alleys", 12300));
        en.insert(place(101, 1, "Juárez Theatre"));
        assertEquals("Alleys", en.selectCity(1).getSubtitle());
        assertEquals(1, en.selectAllCities().size());
        assertEquals("Juárez Theatre", en.selectPlace(101).getName());
        // The location stored with the Spanish row belongs to the place in every language.
        assertEquals(60, en.selectPlace(101).getLocations().get(0).getRadius());
        // The English place was inserted with no locations, yet it reports exactly one: the
        // location from the Spanish insert, not a copy.
        assertEquals(1, en.selectPlace(101).getLocations().size());
        assertEquals(1001, en.selectMultimediaByPlace(101).get(0).getIdMultimedia());

        en.setLanguage("es");
        assertEquals("Callejones", en.selectCity(1).getSubtitle());
        assertEquals("Teatro Juárez", en.selectPlacesByCity(1).get(0).getName());
        // Spanish holds cities 1 and 3, so two cities are listed.
        assertEquals(2, en.selectAllCities().size());
    }

    @Test
    public void cityByMajorUsesTheFirstThreeDigitsFollowedByZeros() {
        DataSource db = db();
        db.insert(city(1, "", 12300));
        db.insert(city(2, "", 45600));
        db.insert(city(4, "", 4500));

        // 12345 keeps its first three digits, 123, and adds two zeros: 12300, city 1.
        assertEquals(1, db.selectCityByMajor(12345).getIdCity());
        assertEquals(1, db.selectCityByMajor(123).getIdCity());
        assertEquals(2, db.selectCityByMajor(45678).getIdCity());
        // Fewer than three digits are not padded to five: 45 looks for 4500.
        assertEquals(4, db.selectCityByMajor(45).getIdCity());
        // 12 becomes 1200, which no city has; 99999 becomes 99900, also absent.
        assertNull(db.selectCityByMajor(12));
        assertNull(db.selectCityByMajor(99999));
    }

    @Test
    public void cityPhoneOfDigitsIsReadBackAsStored() {
        DataSource db = db();
        db.insert(new City(1, "Guanajuato", "", "", "", "", "", "", 0, 0, "0473555010", 12300, "", ""));
        // The leading zero survives, so the phone is not read back through a number.
        assertEquals("0473555010", db.selectCity(1).getTel());
    }

    @Test
    public void filesMapEachUrlToTheFirstPathStored() {
        DataSource db = db();
        assertNull(db.selectFile("http://a/x.png"));
        db.insertFile("http://a/x.png", "/files/x1");
        // A second path for the same URL does not replace the first.
        db.insertFile("http://a/x.png", "/files/x2");
        db.insertFile("http://a/y.png", "/files/y");
        assertEquals("/files/x1", db.selectFile("http://a/x.png"));
        Map<String, String> all = new HashMap<>();
        all.put("http://a/x.png", "/files/x1");
        all.put("http://a/y.png", "/files/y");
        // selectAllFiles holds one entry per URL, with its first path.
        assertEquals(all, db.selectAllFiles());

        // Deleting by URL leaves the other URL's row.
        db.deleteFile("http://a/x.png");
        assertNull(db.selectFile("http://a/x.png"));
        assertEquals(Collections.singletonMap("http://a/y.png", "/files/y"), db.selectAllFiles());
    }

    @Test
    public void clearEmptiesContentOfAllLanguagesAndKeepsFilesVisitsAndMetrics() {
        DataSource es = DataSource.getInstance(RuntimeEnvironment.getApplication(), "es");
        es.insert(city(1, "", 12300));
        DataSource db = db();
        db.insert(city(1, "", 12300));
        db.insert(place(101, 1, "Theatre", new Place.Location(101, 21.0, -101.0, 50)));
        db.insert(media(1001, 101, 1));
        db.insertFile("http://a/x.png", "/files/x");
        db.insert(new Visit(101, "30", "17-12-2026", "en", "device"));
        db.insert(new MultimediaMetric(1001, "device", "12", "2026-12-17 10:00:00.000", "60", 0, 1, 80));

        // clear drops cities, places, multimedia and locations of both languages, as the Spanish
        // city 1 shows.
        db.clear();
        assertTrue(db.isEmptyCities());
        assertTrue(db.isEmptyPlaces());
        assertTrue(db.isEmptyMultimedia());
        assertTrue(db.isEmptyLocations());
        assertEquals("/files/x", db.selectFile("http://a/x.png"));
        assertEquals(1, db.selectVisits().size());
        assertEquals(1, db.selectMultimediaMetrics().size());

        // Each of the narrower clears removes only its own table.
        db.clearVisits();
        assertTrue(db.selectVisits().isEmpty());
        assertEquals(1, db.selectMultimediaMetrics().size());
        db.clearMultimediaMetrics();
        assertTrue(db.selectMultimediaMetrics().isEmpty());
        // Files survive clear, clearVisits and clearMultimediaMetrics alike.
        assertFalse(db.isEmptyFiles());
    }

    @Test
    public void urlListsWalkCitiesNewestFirstWithTopLevelPlacesOnly() {
        DataSource db = db();
        db.insert(city(1, "", 12300));
        db.insert(city(2, "", 45600));
        db.insert(place(11, 1, "Top"));
        db.insert(related(12, 1, "[\"11\"]"));
        db.insert(place(21, 2, "Top 2"));
        db.insert(media(113, 11, 3));
        // Inserted as 3, 1, 2, so the check below shows the list is sorted by number, not by
        // insert order.
        db.insert(media(111, 11, 1));
        db.insert(media(112, 11, 2));
        db.insert(media(121, 12, 1));
        db.insert(media(211, 21, 1));

        List<Integer> numbers = new ArrayList<>();
        for (Multimedia m : db.selectMultimediaByPlace(11)) numbers.add(m.getMultimediaNumber());
        assertEquals(Arrays.asList(1, 2, 3), numbers);

        // City 2 first (idCity DESC); per top-level place its media, then its two images; then the city's.
        // The related place 12 and its media are not in either list.
        assertEquals(Arrays.asList("mu211", "pf21", "ps21", "cf2", "cm2",
                "mu111", "mu112", "mu113", "pf11", "ps11", "cf1", "cm1"), db.selectAllUrls());
        // The same walk without multimedia: only place and city images, city 2 first.
        assertEquals(Arrays.asList("pf21", "ps21", "cf2", "cm2", "pf11", "ps11", "cf1", "cm1"),
                db.selectCitiesAndPlacesUrls());
    }
}
