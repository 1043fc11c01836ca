package mx.eldanix.cityguide.db;

/**
 * Time spent in range of a place. Its fields mirror the Visits columns, and it is sent in lists
 * through sendVisits.
 */
public class Visit {
    private int placeId;
    private String time;
    private String createDate;
    private String language;
    private String id_device;

    public Visit(int placeId, String time, String createDate, String language, String id_device) {
        this.placeId = placeId;
        this.time = time;
        this.createDate = createDate;
        this.language = language;
        this.id_device = id_device;
    }

    public int getPlaceId() {
        return placeId;
    }

    public String getTime() {
        return time;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getLanguage() {
        return language;
    }

    public String getId_device() {
        return id_device;
    }
}
