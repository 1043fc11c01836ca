/*
 * Holds one media item of a place: its URL, numeric type, position number, language,
 * default-language flag and autoplay value. The constructor sets the fields that have columns in
 * the Multimedia table. duration and zoomed have no column and stay 0 and false until set.
 * compareTo orders items by multimediaNumber, so sorting a list puts them in position order.
 */
package mx.eldanix.cityguide.db;

public class Multimedia implements Comparable<Multimedia>{
    private int duration;
    private boolean zoomed;

    private int idMultimedia;
    private int idPlaces;
    private String multimediaURL;
    private int multimediaType;
    private int multimediaNumber;
    /**
     * A boolean here, while the table's defaultLanguage column is TEXT.
     */
    private boolean defaultLanguage;
    private String language;
    private int autoPlay;

    public Multimedia(int idMultimedia, int idPlaces, String multimediaURL, int multimediaType, int multimediaNumber, boolean defaultLanguage, String language, int autoPlay) {
        this.idMultimedia = idMultimedia;
        this.idPlaces = idPlaces;
        this.multimediaURL = multimediaURL;
        this.multimediaType = multimediaType;
        this.multimediaNumber = multimediaNumber;
        this.defaultLanguage = defaultLanguage;
        this.language = language;
        this.autoPlay = autoPlay;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isZoomed() {
        return zoomed;
    }

    public void setZoomed(boolean zoomed) {
        this.zoomed = zoomed;
    }

    public int getIdMultimedia() {
        return idMultimedia;
    }

    public void setIdMultimedia(int idMultimedia) {
        this.idMultimedia = idMultimedia;
    }

    public int getIdPlaces() {
        return idPlaces;
    }

    public void setIdPlaces(int idPlaces) {
        this.idPlaces = idPlaces;
    }

    public String getMultimediaURL() {
        return multimediaURL;
    }

    public void setMultimediaURL(String multimediaURL) {
        this.multimediaURL = multimediaURL;
    }

    public int getMultimediaType() {
        return multimediaType;
    }

    public void setMultimediaType(int multimediaType) {
        this.multimediaType = multimediaType;
    }

    public int getMultimediaNumber() {
        return multimediaNumber;
    }

    public void setMultimediaNumber(int multimediaNumber) {
        this.multimediaNumber = multimediaNumber;
    }

    public boolean getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(boolean defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Ascending by multimediaNumber: numbers 3 and 5 give -2, so item 3 sorts first. Equal numbers
     * give 0, and a stable sort such as Collections.sort keeps their relative order.
     */
    @Override
    public int compareTo(Multimedia m) {
        return multimediaNumber - m.multimediaNumber;
    }
}
