/*
 * Builds one carousel page as a Fragment, choosing its content from two integers stored in its
 * arguments. The mode picks a city page (name, subtitle and full image) or a place page (image
 * only), and the section is the index of that city or place in lists held in static fields. Those
 * lists are shared by every instance and must be set through setCities or setPlaces before a page
 * of that mode creates its view. Any other mode, including
 * PLACES_IN_DETAIL_AT_CITIES_INFO_CAROUSEL, gives a fragment with no view.
 */
package mx.eldanix.cityguide.various;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mx.eldanix.cityguide.R;
import mx.eldanix.cityguide.SplashActivity;
import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.Place;

public class FragmentHolder extends Fragment {


    /**
     * Values for the mode argument; only the first two have a branch in onCreateView.
     */
    public static final int CITIES_AT_HOME_CAROUSEL = 0;
    public static final int PLACES_AT_CITIES_INFO_CAROUSEL = 1;
    public static final int PLACES_IN_DETAIL_AT_CITIES_INFO_CAROUSEL = 2;

    public static Activity activity;

    /**
     * Static, so one list serves all pages at once, and replacing it changes only what pages
     * created afterwards show.
     */
    private static List<City> cities;
    private static List<Place> places;

    /**
     * Copied from the arguments each time onCreateView runs.
     */
    private int section;
    private int mode;

    /**
     * Returns a new instance of this fragment for the given mode and section
     * number.
     */
    public static FragmentHolder newInstance(int mode, int sectionNumber) {
        FragmentHolder fragment = new FragmentHolder();
        // Kept as arguments, which a fragment rebuilt through the no-argument constructor (after
        // a rotation or process death) gets back, so it shows the same page.
        Bundle args = new Bundle();
        args.putInt("section", sectionNumber);
        args.putInt("mode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    public FragmentHolder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // getArguments is non-null only for fragments made by newInstance or rebuilt from one, so
        // a fragment created with the plain constructor fails here.
        section = getArguments().getInt("section");
        mode = getArguments().getInt("mode");
        switch (mode) {
            case CITIES_AT_HOME_CAROUSEL:
                rootView = createCityFragment(inflater, container);
                break;
            case PLACES_AT_CITIES_INFO_CAROUSEL:
                rootView = createPlaceFragment(inflater, container);
                break;

            default:
                rootView = null;
                break;
        }

        return rootView;
    }

    public static List<City> getCities() {
        return cities;
    }

    public static void setCities(List<City> cities) {
        FragmentHolder.cities = cities;
    }

    public static List<Place> getPlaces() {
        return places;
    }

    public static void setPlaces(List<Place> places) {
        FragmentHolder.places = places;
    }


    private View createCityFragment(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_cities_home, container, false);

        int pos = section;
        // The section must be a valid index into the cities list; for example, section 2 needs at
        // least three cities.
        City city = cities.get(pos);

        TextView cityName = (TextView) rootView.findViewById(R.id.cityName);
        TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle);
        TextView nameHidden = (TextView) rootView.findViewById(R.id.nameHidden);
        Button seeRouteButton = (Button) rootView.findViewById(R.id.seeRouteButton);


        cityName.setTypeface(TypeFacesContainer.getInstance(getContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        subtitle.setTypeface(TypeFacesContainer.getInstance(getContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        seeRouteButton.setTypeface(TypeFacesContainer.getInstance(getContext()).getTypeFace(TypeFacesContainer.MUSEO_SANZ_900));
        nameHidden.setTypeface(TypeFacesContainer.getInstance(getContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));

        cityName.setText(city.getName().toUpperCase());
        subtitle.setText(city.getSubtitle().toUpperCase());
        // nameHidden repeats the same upper-cased name in the same typeface as cityName.
        nameHidden.setText(city.getName().toUpperCase());

        ImageView image = (ImageView) rootView.findViewById(R.id.cityBackground);

        SplashActivity.urlIntoImageView(getContext(), city.getImagefull(), image);

        return rootView;
    }

    private View createPlaceFragment(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.fragment_places, container, false);

        int pos = section;

        // The same index rule applies here to the places list, and only the place's image is shown
        // on this page.
        Place place = places.get(pos);

        ImageView image = (ImageView) rootView.findViewById(R.id.cardImage);

        SplashActivity.urlIntoImageView(getContext(), place.getImagelinkspace(), image);

        return rootView;
    }

}
