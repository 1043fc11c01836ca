/*
 * Builds the home screen from the stored city list and shows it in two panels: a vertical carousel
 * that can only be swiped up, and a two-column grid. showHome and showCities swap which panel is
 * visible and highlight its tab. The carousel adapter reports PAGES * LOOPS pages and maps each
 * position back to a city with position % PAGES, and the pager starts at FIRST_PAGE, halfway
 * through that range and far from both ends. The same list is handed to FragmentHolder, and
 * seeRoute reads the centred city back from it. PAGES must be set in onCreate before the adapter
 * is attached or seeRoute runs, since both take a modulo by it.
 */
package mx.eldanix.cityguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.various.CitiesAdapter;
import mx.eldanix.cityguide.various.CutLayout;
import mx.eldanix.cityguide.various.FragmentHolder;
import mx.eldanix.cityguide.various.OneDirectionInfiniteVerticalViewPager;
import mx.eldanix.cityguide.various.TypeFacesContainer;

public class HomeActivity extends AppCompatActivity {
    /**
     * Number of times the city list is repeated in the carousel; the page count is PAGES * LOOPS.
     */
    public int LOOPS = 100;
    /**
     * Start page halfway through the repeated range. Because LOOPS is even, PAGES * LOOPS / 2 is a
     * multiple of PAGES, so the carousel opens on the first city: 4 cities give 200, and 200 % 4 =
     * 0.
     */
    public int FIRST_PAGE;
    /**
     * Number of stored cities; the divisor in every page-to-city mapping.
     */
    public int PAGES;
    private OneDirectionInfiniteVerticalViewPager verticalViewPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        final TextView homeLabel = (TextView) findViewById(R.id.homeLabel);
        final TextView citiesLabel = (TextView) findViewById(R.id.citiesLabel);
        final TextView askShareApp = (TextView) findViewById(R.id.textViewToAskShareApp);

        homeLabel.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        citiesLabel.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        askShareApp.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_REGULAR));

        verticalViewPager = (OneDirectionInfiniteVerticalViewPager) findViewById(R.id.cities_viewpager);
        verticalViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(final View page, final float position) {
                // Pages more than one page width from the centre get a fully transparent
                // background and front.
                if (position < -1 || position > 1) {
                    // This page is way off-screen to the left or right, position < -1 or position > 1
                    page.findViewById(R.id.cityBackground).setAlpha(0);
                    page.findViewById(R.id.layoutFront).setAlpha(0);
                } else if (position <= 0 || position <= 1) { // [-1,1]
                    // Fade the page according to its distance from the center
                    final float scaleFactor = position <= 0 ? position + 1 : 1 - position;
                    // scaleFactor is 1 - |position|, which is 1 for the centred page and 0 one
                    // page away. Alpha is 0.9 * scaleFactor + 0.1, so a page in this range never
                    // drops below 0.1; at position 0.5 the factor is 0.5 and the alpha 0.55.
                    final float factor = 0.9f;
                    page.findViewById(R.id.cityBackground).setAlpha(scaleFactor * factor + 0.1f);
                    page.findViewById(R.id.layoutFront).setAlpha(scaleFactor * factor + 0.1f);

                    // The hidden name and up arrow fade the opposite way, with alpha |position|,
                    // so they appear as the page leaves the centre and vanish when it is centred.
                    page.findViewById(R.id.nameHidden).setAlpha(Math.abs(1 - scaleFactor));
                    page.findViewById(R.id.up_arrow).setAlpha(Math.abs(1 - scaleFactor));
                } else if (position == 0) {
                    page.findViewById(R.id.cityBackground).setAlpha(1f);
                    page.findViewById(R.id.layoutFront).setAlpha(1f);
                }

                // Just before a page reaches a full width from the centre, its hidden name and
                // arrow are forced fully opaque, overriding the fade above.
                if (position > 0.8 && position < 1) {
                    page.findViewById(R.id.nameHidden).setAlpha(1);
                    page.findViewById(R.id.up_arrow).setAlpha(1);
                }
            }
        });

        // Cities are read for the device's current language code.
        DataSource dataSource = DataSource.getInstance(
                this, Locale.getDefault().getLanguage());


        // PAGES and the shared list come from separate selectAllCities calls; they must agree in
        // size for the modulo mapping in getItem and seeRoute to stay inside the list.
        PAGES = dataSource.selectAllCities().size();
        FIRST_PAGE = PAGES * LOOPS / 2;
        FragmentHolder.setCities(dataSource.selectAllCities());


        verticalViewPager.setAllowedSwipeDirection(OneDirectionInfiniteVerticalViewPager.SwipeDirection.UP);
        // Keeps three pages on each side of the current one alive, so nearby fragments are not
        // rebuilt while swiping.
        verticalViewPager.setOffscreenPageLimit(3);
        verticalViewPager.setAdapter(new CitiesViewPagerAdapter(getSupportFragmentManager()));
        // Set once the adapter is there; the pager ignores it before.
        verticalViewPager.setCurrentItem(FIRST_PAGE);
        // A negative margin of CutLayout.CUT_SIZE dp, converted to pixels for this screen, makes
        // neighbouring pages overlap by that amount.
        verticalViewPager.setPageMargin(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CutLayout.CUT_SIZE, this.getResources().getDisplayMetrics()));

        final RecyclerView recyclerCities = (RecyclerView) findViewById(R.id.recyclerCities);
        final List<City> cities;

        cities = dataSource.selectAllCities();

        final CitiesAdapter citiesAdapter = new CitiesAdapter(cities);


        // Two columns; the span lookup below lets the first item fill a whole row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerCities.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Item 0 spans both columns and every other item one, so with 5 cities the rows
                // hold city 0, then cities 1–2, then cities 3–4.
                switch (position) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        recyclerCities.setAdapter(citiesAdapter);
        recyclerCities.invalidateItemDecorations();


    }

    /**
     * Switches to the carousel when it is hidden. If the grid was showing, it is hidden with an
     * exit animation and its tab reset. The carousel is then shown, animated in from the left, its
     * tab highlighted, and raised above the grid.
     */
    public void showHome(final View view) {
        if (findViewById(R.id.cities_viewpager).getVisibility() != View.VISIBLE) {
            if (findViewById(R.id.citiesLayout).getVisibility() == View.VISIBLE) {
                findViewById(R.id.citiesLayout).setVisibility(View.GONE);

                findViewById(R.id.citiesLayout).startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.exit_to_right));

                findViewById(R.id.citiesButton).setBackground(
                        getResources().getDrawable(R.drawable.cities));
                ((TextView) findViewById(R.id.citiesLabel)).setTextColor(-1442840576);
            }
            findViewById(R.id.cities_viewpager).setVisibility(View.VISIBLE);

            findViewById(R.id.cities_viewpager).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.enter_from_left));

            findViewById(R.id.homeButton).setBackground(
                    getResources().getDrawable(R.drawable.home_selected));
            ((TextView) findViewById(R.id.homeLabel)).setTextColor(getResources().getColor(R.color.greenCityGuide));
            findViewById(R.id.cities_viewpager).bringToFront();
        }
        // Raised last on every call, even when nothing else changed, so the title stays above
        // whichever panel was brought to front.
        findViewById(R.id.homeTitle).bringToFront();
    }

    /**
     * Counterpart of showHome for the grid: it hides the carousel with an exit animation, brings
     * the grid in from the right, resets the home tab and highlights the cities tab.
     */
    public void showCities(final View view) {
        if (findViewById(R.id.citiesLayout).getVisibility() != View.VISIBLE) {
            if (findViewById(R.id.cities_viewpager).getVisibility() == View.VISIBLE) {
                findViewById(R.id.cities_viewpager).setVisibility(View.GONE);
                findViewById(R.id.cities_viewpager).startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.exit_to_left));

                findViewById(R.id.citiesLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.citiesLayout).startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.enter_from_right));

                findViewById(R.id.homeButton).setBackground(
                        getResources().getDrawable(R.drawable.home));
                ((TextView) findViewById(R.id.homeLabel)).setTextColor(-1442840576);
            }
            findViewById(R.id.citiesButton).setBackground(
                    getResources().getDrawable(R.drawable.cities_selected));
            ((TextView) findViewById(R.id.citiesLabel)).setTextColor(getResources().getColor(R.color.greenCityGuide));
            findViewById(R.id.citiesLayout).bringToFront();
        }
        findViewById(R.id.homeTitle).bringToFront();
    }

    /**
     * Opens the details of the city centred in the carousel. The current page modulo PAGES indexes
     * the list stored in FragmentHolder, using the same mapping as getItem, so page 203 with 4
     * cities gives city 3. That city's id is passed as the "idCity" extra.
     */
    public void seeRoute(final View view) {
        Intent intent = new Intent(this, CitiesInfoActivity.class);
        int currentIndexItem = verticalViewPager.getCurrentItem() % PAGES;
        City cityRequested = FragmentHolder.getCities().get(currentIndexItem);
        intent.putExtra("idCity", cityRequested.getIdCity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Slides the new screen in from the right while this one leaves to the left.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Fragment adapter for the carousel. Its count and item mapping both read the outer PAGES and
     * LOOPS, so it must be created after PAGES is set.
     */
    private class CitiesViewPagerAdapter extends FragmentPagerAdapter {
        public CitiesViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page becomes a carousel fragment for city position % PAGES, so pages PAGES
            // apart show the same city.
            return FragmentHolder.newInstance(FragmentHolder.CITIES_AT_HOME_CAROUSEL, position % PAGES);
        }

        @Override
        public int getCount() {
            return PAGES * LOOPS;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills 86.5% of the pager's size, so part of the next page stays in view.
            return 0.865f;
        }

    }
}
