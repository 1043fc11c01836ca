/*
 * Holds one route stop as a value object. The constructor takes every field in order except
 * relatedTo, which starts as a new empty list, and the getters return the values. Nested Location
 * objects are the points of the place, each with its own radius. The place keeps the very list
 * objects it holds and getLocations and getRelatedTo return them directly, so a caller that
 * changes one of those lists changes the place.
 */
package mx.eldanix.cityguide.db;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop of a city route. Field names are the JSON names the server sends.
 */
public class Place {
    private int idPlaces;
    private String name;
    private String description;
    private String info;
    private String about;
    private String hours;
    private String tel;
    private String pageURL;
    private String address;
    /**
     * The place's own point, separate from the points in locations.
     */
    private double latitude;
    private double longitude;
    private String statusDate;
    private int minor;
    private int idCity;
    /**
     * An int, so durations are whole units; the test stores 30.
     */
    private int duration;
    private String currency;
    /**
     * Paired with currency; a free place is stored with cost 0, as the test's Mummy Museum is with
     * "MXN".
     */
    private double cost;
    private String imagefull;
    private String imagelinkspace;
    /**
     * Assigned from the constructor argument without a copy. An unmodifiable list passed in, such
     * as Collections.emptyList() in the test, stays unmodifiable here, and null stays null.
     */
    private List<Location> locations;
    /**
     * Given an initial value here rather than in the constructor, so a Place built by the
     * constructor has an empty list instead of null.
     */
    private List<String> relatedTo = new ArrayList<>();

    /**
     * Twenty arguments in field order, relatedTo not among them. For example, the test builds
     * place 105 with minor 5, idCity 1, duration 30, cost 0 and an empty location list.
     */
    public Place(int idPlaces, String name, String description, String info, String about, String hours, String tel, String pageURL, String address, double latitude, double longitude, String statusDate, int minor, int idCity, int duration, String currency, double cost, String imagefull, String imagelinkspace, List<Location> locations) {
        this.idPlaces = idPlaces;
        this.name = name;
        this.description = description;
        this.info = info;
        this.about = about;
        this.hours = hours;
        this.tel = tel;
        this.pageURL = pageURL;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.statusDate = statusDate;
        this.minor = minor;
        this.idCity = idCity;
        this.duration = duration;
        this.currency = currency;
        this.cost = cost;
        this.imagefull = imagefull;
        this.imagelinkspace = imagelinkspace;
        this.locations = locations;
    }

    public int getIdPlaces() {
        return idPlaces;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getInfo() {
        return info;
    }

    public String getAbout() {
        return about;
    }

    public String getHours() {
        return hours;
    }

    public String getTel() {
        return tel;
    }

    public String getPageURL() {
        return pageURL;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStatusDate() {
        return statusDate;
    }

    public int getMinor() {
        return minor;
    }

    public int getIdCity() {
        return idCity;
    }

    public int getDuration() {
        return duration;
    }

    public String getCurrency() {
        return currency;
    }

    public double getCost() {
        return cost;
    }

    public String getImagefull() {
        return imagefull;
    }

    public String getImagelinkspace() {
        return imagelinkspace;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Ids of the places this one is related to; empty for a top-level place. It comes from the
     * server only, since the constructor is used for places read back from the table.
     */
    public List<String> getRelatedTo() {
        return relatedTo;
    }

    /**
     * One point of a place, with the radius in metres inside which the place is in range.
     */
    public static class Location {
        /**
         * Repeats an id of its place; nothing here checks that it equals the idPlaces of the Place
         * whose list holds this point.
         */
        private int idPlaces;
        private double latitude;
        private double longitude;
        /**
         * An int, so radii are whole metres.
         */
        private int radius;

        public Location(int idPlaces, double latitude, double longitude, int radius) {
            this.idPlaces = idPlaces;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        public int getIdPlaces() {
            return idPlaces;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getRadius() {
            return radius;
        }
    }
}
