/*
 * Drives the home screen and the city info screen through Robolectric against the content that
 * sync() stores, checking shown text, visibility and the intents each control starts. Home is
 * built from the intent sync() returns. Both screens get settle() time after setup so pager pages,
 * grid rows and carousel cards exist before they are looked up. Gestures go through touch(), which
 * builds a timed DOWN, MOVE…, UP sequence, and carousel taps go through tapCard(). The hours
 * checks compute today's weekday index with Monday as 0, so the expected texts follow the day the
 * test runs on.
 */
package mx.eldanix.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Home with its pager and grid, opening a city, and the city info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCityInfoTest extends TestHost {

    /**
     * Builds a fully set-up HomeActivity from the intent the sync started, then settles for 200 ms
     * so the pager fragments and their views exist before callers look them up.
     */
    private static HomeActivity home() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, sync()).setup().get();
        settle(200);
        return home;
    }

    /**
     * The id travels as the "idCity" extra, the same key that the see-route and grid intents are
     * checked for below.
     */
    private static CitiesInfoActivity cityInfo(int idCity) throws Exception {
        CitiesInfoActivity info = Robolectric.buildActivity(CitiesInfoActivity.class,
                new Intent().putExtra("idCity", idCity)).setup().get();
        settle(200);
        return info;
    }

    /** The pager page at this position (FragmentPagerAdapter tags its fragments so). */
    private static View page(HomeActivity home, int position) {
        // findFragmentByTag returns null for a page the pager has not created, and getView() would
        // then throw. Callers therefore only ask for the current page or its next neighbour.
        return home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.cities_viewpager + ":" + position).getView();
    }

    /**
     * Sends one gesture at a fixed x. The first y is the DOWN, the last y is the UP and any
     * between are MOVEs, each 20 ms after the one before. For example, 300, 280, …, 40 is an
     * upward drag of 260 px over 120 ms; with a single y only a DOWN is sent.
     */
    private static void touch(View view, float x, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x, ys[i], 0));
        }
    }

    /** A tap on a carousel card: its FlingCardListener reports a click when the card did not move. */
    private static void tapCard(SwipeFlingAdapterView carousel) {
        // Three events at the same point (20, 20), DOWN, MOVE and UP, with no travel, so the
        // listener sees a click rather than a swipe. Idling the main looper then runs what the
        // touch queued there before the caller checks the result.
        touch(carousel.getSelectedView(), 20, 20, 20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsEndlessUpwardPagerAndGridOfCities() throws Exception {
        HomeActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.cities_viewpager);
        // The adapter reports 200 pages for the two served cities, so pages repeat cities; the
        // test reads the start item instead of assuming it.
        assertEquals(200, pager.getAdapter().getCount());
        int first = pager.getCurrentItem();
        assertEquals("QUERÉTARO", text(page(home, first), R.id.cityName));
        assertEquals("THE CITY OF THE AQUEDUCT", text(page(home, first), R.id.subtitle));

        // An upward drag from y 300 to 40 moves to the next page.
        touch(pager, 10, 300, 280, 240, 180, 120, 60, 40);
        settle(300);
        assertEquals(first + 1, pager.getCurrentItem());
        assertEquals("GUANAJUATO", text(page(home, first + 1), R.id.cityName));
        // A downward drag from 60 to 320 does not go back: the current item stays first + 1.
        touch(pager, 10, 60, 80, 120, 180, 240, 300, 320);
        settle(300);
        assertEquals(first + 1, pager.getCurrentItem());

        View grid = home.findViewById(R.id.citiesLayout);
        // The grid starts hidden. The cities button swaps it in for the pager, and the home button
        // swaps them back.
        assertEquals(View.GONE, grid.getVisibility());
        home.findViewById(R.id.citiesButton).performClick();
        settle(100);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        RecyclerView cities = (RecyclerView) home.findViewById(R.id.recyclerCities);
        assertEquals(2, cities.getChildCount());
        View top = cities.findViewHolderForAdapterPosition(0).itemView;
        View other = cities.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("QUERÉTARO", text(top, R.id.titleText));
        // The first row shows the stops "2" and the duration "0.8 hrs.". The second row hides both
        // fields with INVISIBLE rather than GONE, so they keep their space.
        assertEquals("2", text(top, R.id.stopsText));
        assertEquals("0.8 hrs.", text(top, R.id.durationText));
        assertEquals(View.VISIBLE, top.findViewById(R.id.stopsText).getVisibility());
        assertEquals("GUANAJUATO", text(other, R.id.titleText));
        assertEquals(View.INVISIBLE, other.findViewById(R.id.stopsText).getVisibility());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.durationText).getVisibility());

        home.findViewById(R.id.homeButton).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void reusedGridRowsAndRecreatedPagesKeepTheirCity() throws Exception {
        // sync() runs before the ten extra cities (ids 7 to 16) are inserted; the splash test
        // shows the sync dropping a city that was stored beforehand.
        Intent started = sync();
        for (int id = 7; id < 17; id++) db().insert(new City(id, "City " + id, "", "", "", "", "", "", 0, 0, "", 70000 + id, "", ""));
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, started).setup();
        settle(200);
        c.get().findViewById(R.id.citiesButton).performClick();
        settle(100);
        RecyclerView cities = (RecyclerView) c.get().findViewById(R.id.recyclerCities);
        // 16 sp converted to pixels with the display metrics is the title size that every visible
        // row must have after reuse.
        float normal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, c.get().getResources().getDisplayMetrics());
        // Down and back up, so rows get holders that showed other rows.
        cities.scrollBy(0, 3000);
        settle(100);
        cities.scrollBy(0, -3000);
        settle(100);
        // Row 0 shows its stops field, so its reused holder must make that field visible again
        // even if the holder last showed a row that hid it.
        assertEquals(View.VISIBLE, cities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stopsText).getVisibility());
        // After 400 px down, the rows on screen mix fresh and reused holders. Each title is
        // compared with a 0.1 px tolerance.
        cities.scrollBy(0, 400);
        settle(100);
        for (int i = 0; i < cities.getChildCount(); i++) {
            assertEquals(normal, ((TextView) cities.getChildAt(i).findViewById(R.id.titleText)).getTextSize(), 0.1f);
        }

        // The name on the page after the current one is read before recreate() and must match the
        // page at that position afterwards.
        int first = ((ViewPager) c.get().findViewById(R.id.cities_viewpager)).getCurrentItem();
        String second = text(page(c.get(), first + 1), R.id.cityName);
        c.recreate();
        settle(200);
        assertEquals(second, text(page(c.get(), first + 1), R.id.cityName));
    }

    @Test
    public void seeRouteAndGridCellOpenThatCity() throws Exception {
        HomeActivity home = home();
        int current = ((ViewPager) home.findViewById(R.id.cities_viewpager)).getCurrentItem();
        // The see-route button on the current page, Querétaro, must start the info screen with id
        // 2.
        page(home, current).findViewById(R.id.seeRouteButton).performClick();
        Intent seeRoute = shadowOf(home).getNextStartedActivity();
        assertEquals(CitiesInfoActivity.class.getName(), seeRoute.getComponent().getClassName());
        assertEquals(2, seeRoute.getIntExtra("idCity", 0));

        home.findViewById(R.id.citiesButton).performClick();
        settle(100);
        RecyclerView cities = (RecyclerView) home.findViewById(R.id.recyclerCities);
        cities.findViewHolderForAdapterPosition(1).itemView.performClick();
        // getNextStartedActivity takes intents off a queue, so this read sees only the intent from
        // the grid click. Row 1, Guanajuato, carries id 1.
        Intent cell = shadowOf(home).getNextStartedActivity();
        assertEquals(CitiesInfoActivity.class.getName(), cell.getComponent().getClassName());
        assertEquals(1, cell.getIntExtra("idCity", 0));
    }

    @Test
    public void cityInfoShowsCarouselThatSwipesAndOpensDetail() throws Exception {
        sync();
        CitiesInfoActivity info = cityInfo(1);
        assertEquals("GUANAJUATO", text(info.getWindow().getDecorView(), R.id.cityName));
        assertEquals("ALLEYS, MINES AND LEGENDS", text(info.getWindow().getDecorView(), R.id.citySubtitle));
        assertEquals("3", text(info.getWindow().getDecorView(), R.id.stopsText));
        assertEquals("1.9 hrs.", text(info.getWindow().getDecorView(), R.id.durationText));
        assertEquals("1 / 3", text(info.getWindow().getDecorView(), R.id.pageCountText));

        SwipeFlingAdapterView carousel = (SwipeFlingAdapterView) info.findViewById(R.id.carousel);
        SwipeFlingAdapterView detail = (SwipeFlingAdapterView) info.findViewById(R.id.carouselDetail);
        assertEquals("JUÁREZ THEATRE", text(carousel.getSelectedView(), R.id.titleText));
        assertEquals("40 min.", text(carousel.getSelectedView(), R.id.durationText));

        // Tapping the top card replaces the carousel with the detail carousel on the same place.
        // The detail shows the duration "40" without the "min." of the list card.
        tapCard(carousel);
        settle(100);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(View.GONE, carousel.getVisibility());
        View card = detail.getSelectedView();
        assertEquals("JUÁREZ THEATRE", text(card, R.id.titleText));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 5 modulo 7 gives Monday
        // 0 through Saturday 5 and Sunday 6. For example, Monday is 2 + 5 = 7, giving 0, and
        // Sunday is 1 + 5 = 6. The expected hours are closed on Monday, 10:00-18:00 Tuesday to
        // Friday and 10:00-14:00 on the weekend.
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0
        String today = day == 0 ? "Closed" : day < 5 ? "10:00-18:00" : "10:00-14:00";
        assertEquals("Today: " + today, text(card, R.id.hoursText));
        assertEquals("40", text(card, R.id.durationText));
        assertEquals("$45.5", text(card, R.id.costText));
        assertEquals("A neoclassical theatre with a bronze-muse façade.", text(card, R.id.descriptionText));
        // Tapping the hours shows the whole week in a toast, one "Day: hours hrs. " line per day
        // from Monday. Only the Sunday line has no trailing newline.
        card.findViewById(R.id.hoursText).performClick();
        String week = ShadowToast.getTextOfLatestToast();
        assertTrue(week, week.startsWith("Monday:") && week.contains("\nTuesday: 10:00-18:00 hrs. \n"));
        assertTrue(week, week.endsWith("\nSaturday: 10:00-14:00 hrs. \nSunday: 10:00-14:00 hrs. "));

        closeDetail(detail);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        assertEquals(View.GONE, detail.getVisibility());

        // Both swipe directions move forward: a left swipe gives "2 / 3", then a right swipe gives
        // "3 / 3".
        carousel.getTopCardListener().selectLeft();
        settle(300);
        assertEquals("2 / 3", text(info.getWindow().getDecorView(), R.id.pageCountText));
        assertEquals("ALLEY OF THE KISS", text(carousel.getSelectedView(), R.id.titleText));
        carousel.getTopCardListener().selectRight();
        settle(300);
        assertEquals("3 / 3", text(info.getWindow().getDecorView(), R.id.pageCountText));
        assertEquals("ALHÓNDIGA DE GRANADITAS", text(carousel.getSelectedView(), R.id.titleText));

        // The tapped card opens in the detail; the place a detail swipe brings is the list's on close.
        tapCard(carousel);
        settle(100);
        assertEquals("ALHÓNDIGA DE GRANADITAS", text(detail.getSelectedView(), R.id.titleText));
        // In the detail, a left swipe from the third place wraps round to the first, "1 / 3".
        detail.getTopCardListener().selectLeft();
        settle(300);
        assertEquals("1 / 3", text(info.getWindow().getDecorView(), R.id.pageCountText));
        assertEquals("JUÁREZ THEATRE", text(detail.getSelectedView(), R.id.titleText));
        closeDetail(detail);
        assertEquals("JUÁREZ THEATRE", text(carousel.getSelectedView(), R.id.titleText));

        // Another city counts its own swipes.
        CitiesInfoActivity other = cityInfo(2);
        ((SwipeFlingAdapterView) other.findViewById(R.id.carousel)).getTopCardListener().selectLeft();
        settle(300);
        // City 2 has two places, so one swipe from its first place reads "2 / 2".
        assertEquals("2 / 2", text(other.getWindow().getDecorView(), R.id.pageCountText));
    }

    /** The close "X" sits beside the title of the detail card. */
    private static void closeDetail(SwipeFlingAdapterView detail) throws InterruptedException {
        ((ViewGroup) detail.getSelectedView().findViewById(R.id.titleText).getParent()).getChildAt(1).performClick();
        settle(100);
    }

    private static Place place(int id, String name, String hours, int duration, double cost) {
        // Only the id, name, hours, duration and cost vary. The 7 matches the City inserted with
        // id 7, whose info screen lists these places. The id also fills a second numeric field.
        return new Place(id, name, "", "", "", hours, "", "", "", 0, 0, "", id, 7, duration, "MXN", cost, "", "",
                Collections.<Place.Location>emptyList());
    }

    /** Seven day fields from Monday with today's field set to this value and the others "1:00-2:00". */
    private static String week(int today, String value, String others) {
        String[] fields = new String[7];
        // With today 2 (Wednesday), value "9:00-17:00" and others "X", Monday and Tuesday get
        // "1:00-2:00", Wednesday gets "9:00-17:00" and Thursday to Sunday get "X". The seven
        // fields are then joined with commas.
        for (int i = 0; i < 7; i++) fields[i] = i == today ? value : i < today ? "1:00-2:00" : others;
        return String.join(",", fields);
    }

    @Test
    public void detailCardsFollowTheHoursCostAndDurationRules() throws Exception {
        // This is the same Monday-0 index as above, so each place's test value lands on today's
        // field.
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0
        db().insert(new City(7, "Test city", "", "", "", "", "", "", 0, 0, "", 70000, "", ""));
        db().insert(place(1, "Open", week(day, "9:00-17:00", "1:00-2:00"), 0, 0));
        // "Shut" has empty fields for today and every later day, so today reads Closed.
        db().insert(place(2, "Shut", week(day, "", ""), 25, 12.34));
        // Null hours give "N/A" both on the card and in its toast.
        db().insert(place(3, "Unset", null, 90, 80));
        // "Weekdays" has empty Saturday and Sunday fields.
        db().insert(place(4, "Weekdays", "7:00-20:00,7:00-20:00,7:00-20:00,7:00-20:00,7:00-20:00,,", 30, 10));
        CitiesInfoActivity info = cityInfo(7);

        SwipeFlingAdapterView detail = (SwipeFlingAdapterView) info.findViewById(R.id.carouselDetail);
        tapCard((SwipeFlingAdapterView) info.findViewById(R.id.carousel));
        settle(100);
        ArrayList<String> cards = new ArrayList<>();
        // Reading the children from the last index down yields the cards in place order, starting
        // with Open.
        for (int i = detail.getChildCount() - 1; i >= 0; i--) {
            View card = detail.getChildAt(i);
            cards.add(text(card, R.id.titleText) + "|" + text(card, R.id.hoursText) + "|"
                    + text(card, R.id.durationText) + "|" + text(card, R.id.costText));
        }
        // A duration of 0 shows "N/A" and a cost of 0 shows "Free". The cost 12.34 shows one
        // decimal as "$12.3", while 80 shows as "$80".
        assertEquals(Arrays.asList("OPEN|Today: 9:00-17:00|N/A|Free", "SHUT|Today: Closed|25|$12.3",
                "UNSET|Today: N/A|90|$80"), cards.subList(0, 3));
        // childCount - 3 is the third card in that reversed order, Unset, whose hours toast is
        // just "N/A".
        detail.getChildAt(detail.getChildCount() - 3).findViewById(R.id.hoursText).performClick();
        assertEquals("N/A", ShadowToast.getTextOfLatestToast());

        // With four cards, child 0 is the fourth, Weekdays. Its toast lists Monday to Friday only,
        // each line ending in a newline; the empty weekend fields add no lines.
        detail.getChildAt(0).findViewById(R.id.hoursText).performClick();
        assertEquals("Monday: 7:00-20:00 hrs. \nTuesday: 7:00-20:00 hrs. \nWednesday: 7:00-20:00 hrs. \n"
                + "Thursday: 7:00-20:00 hrs. \nFriday: 7:00-20:00 hrs. \n", ShadowToast.getTextOfLatestToast());
    }
}
