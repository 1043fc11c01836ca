/*
 * One playback record for a media item: device id, time, creation date, media duration, and zoom,
 * sound type and battery values. Its fields match the MultimediaMetrics table columns, and lists
 * of it form the body of APIService.sendMultimediaMetrics.
 */
package mx.eldanix.cityguide.db;

public class MultimediaMetric {
    private int idMultimedia;
    private String id_device;
    /**
     * time, createDate and durationMultimedia are strings, like the matching TEXT columns.
     */
    private String time ;
    private String createDate;
    private String durationMultimedia;
    private int zoom;
    private int soundType;

    public int getIdMultimedia() {
        return idMultimedia;
    }

    public void setIdMultimedia(int idMultimedia) {
        this.idMultimedia = idMultimedia;
    }

    public String getId_device() {
        return id_device;
    }

    public void setId_device(String id_device) {
        this.id_device = id_device;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDurationMultimedia() {
        return durationMultimedia;
    }

    public void setDurationMultimedia(String durationMultimedia) {
        this.durationMultimedia = durationMultimedia;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getSoundType() {
        return soundType;
    }

    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Declared after its accessors, but the constructor sets it like every other field.
     */
    private int battery;

    public MultimediaMetric(int idMultimedia, String id_device, String time, String createDate, String durationMultimedia, int zoom, int soundType, int battery) {
        this.idMultimedia = idMultimedia;
        this.id_device = id_device;
        this.time = time;
        this.createDate = createDate;
        this.durationMultimedia = durationMultimedia;
        this.zoom = zoom;
        this.soundType = soundType;
        this.battery = battery;
    }
}
