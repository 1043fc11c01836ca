/*
 * Holds one city's data as a value object. The constructor takes all fourteen values in field
 * order, and the getters only read them back. No method here changes a field after construction.
 */
package mx.eldanix.cityguide.db;

/**
 * A city with its route. Field names are the JSON names the server sends, and each maps to a column of the
 * Cities table.
 */
public class City {
    /**
     * Places carry this same id in their own idCity field, as the test's Place built with idCity 1
     * does for launch(105, 1).
     */
    private int idCity;
    private String name;
    private String title;
    private String subtitle;
    private String text;
    private String videoURL;
    /**
     * Kept as a String; nothing here parses or checks it.
     */
    private String update;
    private String cityURL;
    private double latitude;
    private double longitude;
    private String tel;
    private int major;
    private String imagemedium;
    private String imagefull;

    /**
     * The arguments are positional and many of them are Strings, so swapping two (say title and
     * subtitle) still compiles but stores each value in the other's field. Callers must keep this
     * order.
     */
    public City(int idCity, String name, String title, String subtitle, String text, String videoURL, String update, String cityURL, double latitude, double longitude, String tel, int major, String imagemedium, String imagefull) {
        this.idCity = idCity;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.videoURL = videoURL;
        this.update = update;
        this.cityURL = cityURL;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tel = tel;
        this.major = major;
        this.imagemedium = imagemedium;
        this.imagefull = imagefull;
    }

    public int getIdCity() {
        return idCity;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getUpdate() {
        return update;
    }

    public String getCityURL() {
        return cityURL;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTel() {
        return tel;
    }

    public int getMajor() {
        return major;
    }

    public String getImagemedium() {
        return imagemedium;
    }

    public String getImagefull() {
        return imagefull;
    }
}
