/*
 * Keeps one shared SQLite database for the app's cities, places, place locations, multimedia
 * entries, downloaded file paths, visits and multimedia metrics, and maps each table's rows to and
 * from model objects. Callers get the single instance through getInstance, which also sets the
 * language; that language scopes every read, write, update and delete on Places and Cities, while
 * Locations, Multimedia, Files, Visits and MultimediaMetrics ignore it. The same database handle
 * stays open for the life of the instance until closeDataSource closes it and clears the
 * singleton. The class also publishes CREATE and DROP statements for the tables as public
 * constants.
 */
package mx.eldanix.cityguide.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton: the constructor is private and the only path to an instance is getInstance, so every
 * caller shares the same open database handle and the same current language.
 */
public class DataSource {
    /**
     * Helper that produced the database handle; it is closed right after the database in
     * closeDataSource.
     */
    private HandlerSQLite openHelper;
    /**
     * Writable handle opened once in the constructor; every query, insert, update, delete and
     * execSQL in this class goes through it, so none of them can be used after closeDataSource.
     */
    private SQLiteDatabase database;
    /**
     * The shared instance: null before the first getInstance call and again after closeDataSource,
     * which is what makes the next getInstance open a fresh database.
     */
    private static DataSource instance;
    /**
     * Taken from the first getInstance call only; later calls with another context reuse the
     * existing instance and leave this value unchanged.
     */
    private Context context;
    /**
     * Current language used as a filter and as the stored value for Places and Cities rows; every
     * getInstance call and every setLanguage call overwrites it, so the most recent caller's value
     * applies to all users of the instance.
     */
    private String language;

    /**
     * Type names spliced into the CREATE scripts; SQLite gives TEXT affinity to TEXT and INTEGER
     * affinity to INTEGER columns.
     */
    private static final String STRING_TYPE = "TEXT";
    private static final String INTEGER_TYPE = "INTEGER";
    /**
     * SQLite maps a declared type containing "DOUB" to REAL affinity and an unknown name such as
     * DATE to NUMERIC affinity, so these names only steer how stored values are converted.
     */
    private static final String DOUBLE_TYPE ="DOUBLE";
    private static final String DATE_TYPE ="DATE";

    /**
     * Table names shared by the queries and the CREATE and DROP scripts; clear, clearVisits and
     * clearMultimediaMetrics spell the same names as SQL literals, so a rename here must be
     * repeated there.
     */
    private static final String PLACES_TABLE_NAME = "Places";
    private static final String CITIES_TABLE_NAME = "Cities";
    private static final String MULTIMEDIA_TABLE_NAME = "Multimedia";
    private static final String LOCATIONS_TABLE_NAME = "Locations";
    private static final String FILES_TABLE_NAME = "Files";
    private static final String VISITS_TABLE_NAME = "Visits";
    private static final String MULTIMEDIA_METRICS_TABLE_NAME = "MultimediaMetrics";

    /**
     * Closes the database before its helper and then clears the singleton, so the next getInstance
     * builds a new object and opens the database again. A reference to this object held elsewhere
     * still points at the closed handle and fails on its next query.
     */
    public void closeDataSource(){
        database.close();
        openHelper.close();
        DataSource.instance = null;
    }

    /**
     * True only when Places holds no row in any language, since the query has no language filter;
     * getCount makes the cursor run the query before the cursor is closed.
     */
    public boolean isEmptyPlaces(){
        Cursor cursor = null;
        cursor = database.query(PLACES_TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
        boolean empty = cursor.getCount()==0;
        cursor.close();
        return empty;
    }

    /**
     * Same check for Cities, again across every language rather than just the current one.
     */
    public boolean isEmptyCities(){
        Cursor cursor = null;
        cursor = database.query(CITIES_TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
        boolean empty = cursor.getCount()==0;
        cursor.close();
        return empty;
    }

    /**
     * Same check for Multimedia; that table has no language column, so the answer never depends on
     * the current language.
     */
    public boolean isEmptyMultimedia(){
        Cursor cursor = null;
        cursor = database.query(MULTIMEDIA_TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
        boolean empty = cursor.getCount()==0;
        cursor.close();
        return empty;
    }

    /**
     * Same check for the Files table of url-to-path mappings.
     */
    public boolean isEmptyFiles(){
        Cursor cursor = null;
        cursor = database.query(FILES_TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
        boolean empty = cursor.getCount()==0;
        cursor.close();
        return empty;
    }

    /**
     * Same check for Locations, which are keyed only by place id.
     */
    public boolean isEmptyLocations(){
        Cursor cursor = null;
        cursor = database.query(LOCATIONS_TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
        boolean empty = cursor.getCount()==0;
        cursor.close();
        return empty;
    }

    /**
     * Stores a place in the current language, its related ids and, unless the place id already
     * has locations, each of its locations.
     */
    public void insert(Place place){
        // The language column comes from this instance's current language, not from the Place, so
        // the same Place object inserted under two languages gives two separate rows.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnPlaces.LANGUAGE_PLACES, this.language);
        contentValues.put(ColumnPlaces.ID_PLACES, place.getIdPlaces());
        contentValues.put(ColumnPlaces.NAME_PLACES, place.getName());
        contentValues.put(ColumnPlaces.DESCRIPTION_PLACES, place.getDescription());
        contentValues.put(ColumnPlaces.INFO_PLACES, place.getInfo());
        contentValues.put(ColumnPlaces.ABOUT_PLACES, place.getAbout());
        contentValues.put(ColumnPlaces.HOURS_PLACES, place.getHours());
        contentValues.put(ColumnPlaces.TEL_PLACES, place.getTel());
        contentValues.put(ColumnPlaces.PAGE_URL_PLACES, place.getPageURL());
        contentValues.put(ColumnPlaces.ADDRESS_PLACES, place.getAddress());
        contentValues.put(ColumnPlaces.LATITUDE_PLACES, place.getLatitude());
        contentValues.put(ColumnPlaces.LONGITUDE_PLACES, place.getLongitude());
        contentValues.put(ColumnPlaces.MINOR_PLACES, place.getMinor());
        contentValues.put(ColumnPlaces.UPDATE_PLACES, place.getStatusDate());
        contentValues.put(ColumnPlaces.ID_CITY_PLACES, place.getIdCity());
        contentValues.put(ColumnPlaces.DURATION_PLACES, place.getDuration());
        contentValues.put(ColumnPlaces.CURRENCY_PLACES , place.getCurrency());
        contentValues.put(ColumnPlaces.COST_PLACES , place.getCost());
        contentValues.put(ColumnPlaces.IMAGE_FULL_PLACES , place.getImagefull());
        contentValues.put(ColumnPlaces.IMAGELINKSPACE_PLACES , place.getImagelinkspace());
        // Joins the related place ids into one comma-separated string, skipping empty entries:
        // ["3", "", "7"] gives "3,7". An empty list or a list of only empty strings leaves "", the
        // value that selectPlacesByCity requires and selectRelatedPlacesWith excludes.
        String relatedPlaces = "";
        for (String related : place.getRelatedTo()) {
            if(!related.isEmpty()) {
                if(relatedPlaces.isEmpty())
                    relatedPlaces = related;
                else
                    relatedPlaces += "," + related;
            }
        }
        contentValues.put(ColumnPlaces.RELATED_TO , relatedPlaces);

        // Location rows are written before the place row, each as its own insert. They are keyed
        // only by place id, not by language, so they are written only when that id has none yet.
        if(selectLocations(place.getIdPlaces()).isEmpty())
            for(Place.Location location : place.getLocations()) {
                insert(location);
            }
        // The table's id column is auto-assigned, so inserting the same place id and language
        // twice creates two rows; SQLiteDatabase.insert reports a failure by returning -1, and
        // that result is not checked here.
        database.insert(PLACES_TABLE_NAME, null, contentValues);
    }

    /**
     * Writes one row per call with an auto-assigned id and no duplicate check, so calling it twice
     * for the same location stores it twice.
     */
    public void insert(Place.Location location){
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnLocations.ID_PLACES_LOCATIONS, location.getIdPlaces());
        contentValues.put(ColumnLocations.LATITUDE_LOCATIONS, location.getLatitude());
        contentValues.put(ColumnLocations.LONGITUDE_LOCATIONS, location.getLongitude());
        contentValues.put(ColumnLocations.RADIUS_LOCATIONS, location.getRadius());

        database.insert(LOCATIONS_TABLE_NAME, null, contentValues);
    }

    /**
     * Like the place insert, the row takes the current language and gets an auto-assigned id, so
     * repeated inserts of one city id in one language add duplicate rows.
     */
    public void insert(City city){
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnCities.LANGUAGE_CITIES, this.language);
        contentValues.put(ColumnCities.ID_CITIES, city.getIdCity());
        contentValues.put(ColumnCities.NAME_CITIES, city.getName());
        contentValues.put(ColumnCities.TITLE_CITIES, city.getTitle());
        contentValues.put(ColumnCities.SUBTITLE_CITIES, city.getSubtitle());
        contentValues.put(ColumnCities.TEXT_CITIES, city.getText());
        contentValues.put(ColumnCities.VIDEO_URL_CITIES, city.getVideoURL());
        contentValues.put(ColumnCities.UPDATE_CITIES, city.getUpdate());
        contentValues.put(ColumnCities.CITY_URL_CITIES, city.getCityURL());
        contentValues.put(ColumnCities.LATITUDE_CITIES, city.getLatitude());
        contentValues.put(ColumnCities.LONGITUDE_CITIES, city.getLongitude());
        contentValues.put(ColumnCities.TEL_CITIES, city.getTel());
        contentValues.put(ColumnCities.MAJOR_CITIES, city.getMajor());
        contentValues.put(ColumnCities.IMAGE_MEDIUM_CITIES, city.getImagemedium());
        contentValues.put(ColumnCities.IMAGE_FULL_CITIES, city.getImagefull());

        database.insert(CITIES_TABLE_NAME, null, contentValues);
    }

    /**
     * The language stored here is the multimedia object's own value, not the instance's current
     * language.
     */
    public void insert(Multimedia multimedia) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnMultimedia.ID_MULTIMEDIA, multimedia.getIdMultimedia());
        contentValues.put(ColumnMultimedia.ID_PLACES_MULTIMEDIA, multimedia.getIdPlaces());
        contentValues.put(ColumnMultimedia.URL_MULTIMEDIA, multimedia.getMultimediaURL());
        contentValues.put(ColumnMultimedia.TYPE_MULTIMEDIA, multimedia.getMultimediaType());
        contentValues.put(ColumnMultimedia.NUMBER_MULTIMEDIA, multimedia.getMultimediaNumber());
        // The boolean is stored as the text "true" or "false"; the select methods turn it back
        // with Boolean.parseBoolean, which gives false for anything other than "true" in any
        // letter case.
        contentValues.put(ColumnMultimedia.DEFAULT_LANGUAGE_MULTIMEDIA, Boolean.toString(multimedia.getDefaultLanguage()));
        contentValues.put(ColumnMultimedia.LANGUAGE_MULTIMEDIA, multimedia.getLanguage());
        contentValues.put(ColumnMultimedia.AUTOPLAY_MULTIMEDIA, multimedia.getAutoPlay());

        database.insert(MULTIMEDIA_TABLE_NAME, null, contentValues);
    }

    /**
     * url is the primary key of Files, so a second insert with an existing url is rejected;
     * SQLiteDatabase.insert then returns -1 and the earlier path stays in place.
     */
    public void insertFile(String url, String path) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnFiles.URL_FILES, url);
        contentValues.put(ColumnFiles.PATH_FILES, path);

        database.insert(FILES_TABLE_NAME, null,contentValues);
    }

    /**
     * Appends one visit row; rows build up until clearVisits deletes all of them.
     */
    public void insert(Visit visit) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnVisits.ID_PLACES_VISITS, visit.getPlaceId());
        contentValues.put(ColumnVisits.TIME_VISITS, visit.getTime());
        contentValues.put(ColumnVisits.CREATE_DATE_VISITS, visit.getCreateDate());
        contentValues.put(ColumnVisits.LANGUAGE_VISITS, visit.getLanguage());
        contentValues.put(ColumnVisits.ID_DEVICE_VISITS, visit.getId_device());

        database.insert(VISITS_TABLE_NAME, null, contentValues);
    }

    /**
     * Appends one metrics row; rows build up until clearMultimediaMetrics deletes all of them.
     */
    public void insert(MultimediaMetric multimediaMetric) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnMultimediaMetrics.ID_MULTIMEDIA_METRICS, multimediaMetric.getIdMultimedia());
        contentValues.put(ColumnMultimediaMetrics.ID_DEVICE_METRICS, multimediaMetric.getId_device());
        contentValues.put(ColumnMultimediaMetrics.TIME_METRICS, multimediaMetric.getTime());
        contentValues.put(ColumnMultimediaMetrics.CREATE_DATE_METRICS, multimediaMetric.getCreateDate());
        contentValues.put(ColumnMultimediaMetrics.DURATION_MULTIMEDIA_METRICS, multimediaMetric.getDurationMultimedia());
        contentValues.put(ColumnMultimediaMetrics.ZOOM_METRICS, multimediaMetric.getZoom());
        contentValues.put(ColumnMultimediaMetrics.SOUND_TYPE_METRICS, multimediaMetric.getSoundType());
        contentValues.put(ColumnMultimediaMetrics.BATTERY_METRICS, multimediaMetric.getBattery());

        database.insert(MULTIMEDIA_METRICS_TABLE_NAME, null, contentValues);
    }

    /**
     * Returns the current language's places of one city whose relatedTo is the empty string, that
     * is, places stored with no related ids. Rows come back in the database's own order, since no
     * ORDER BY is given.
     */
    public List<Place> selectPlacesByCity(int idCity){
        String WHERE = ColumnPlaces.ID_CITY_PLACES + " = ? AND " + ColumnPlaces.LANGUAGE_PLACES + " = ? AND "+ ColumnPlaces.RELATED_TO + " = ?";
        // The third argument binds the empty string so that any place carrying related ids is
        // filtered out of this list.
        String [] WHERE_Args = {String.valueOf(idCity), language, ""};

        Cursor cursor =database.query(PLACES_TABLE_NAME,null,WHERE, WHERE_Args,null,null,null);
        ArrayList<Place> placesByCity = new ArrayList<>();
        // Each row runs one more query through selectLocations to attach that place id's
        // locations, so the call costs one query per returned place.
        while(cursor.moveToNext()){
            placesByCity.add(new Place(
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.NAME_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.DESCRIPTION_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.INFO_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.ABOUT_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.HOURS_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.TEL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.PAGE_URL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.ADDRESS_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LATITUDE_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LONGITUDE_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.UPDATE_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.MINOR_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_CITY_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.DURATION_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.CURRENCY_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.COST_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGE_FULL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGELINKSPACE_PLACES)),
                    this.selectLocations(cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES)))));
        }
        cursor.close();
        return placesByCity;
    }

    /**
     * Finds places in the current language whose comma-separated relatedTo list contains idPlace.
     * With relatedTo "3,7", idPlace 7 matches and 5 does not.
     */
    public List<Place> selectRelatedPlacesWith(int idPlace){
        String WHERE =  ColumnPlaces.RELATED_TO + " != ?" + " AND " + ColumnPlaces.LANGUAGE_PLACES + " = ? ";
        String [] WHERE_Args = {"", language};

        Cursor cursor =database.query(PLACES_TABLE_NAME,null,WHERE, WHERE_Args,null,null,null);
        ArrayList<Place> relatedPlaces = new ArrayList<>();
        while(cursor.moveToNext()){
            // Splitting "3,7" gives ["3", "7"]; the insert path only writes numeric text joined by
            // commas, which is what parseInt below needs.
            String [] idRelated = cursor.getString(cursor.getColumnIndex(ColumnPlaces.RELATED_TO)).split(",");
            for(String related : idRelated) {
                // Each entry is parsed on its own, so a list such as "7,7" adds the same place
                // twice; an entry that is not a plain integer, for example " 7" with a space,
                // makes parseInt throw NumberFormatException and ends the whole call.
                if(Integer.parseInt(related) == idPlace) {
                    relatedPlaces.add(new Place(
                            cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.NAME_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.DESCRIPTION_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.INFO_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.ABOUT_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.HOURS_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.TEL_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.PAGE_URL_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.ADDRESS_PLACES)),
                            cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LATITUDE_PLACES)),
                            cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LONGITUDE_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.UPDATE_PLACES)),
                            cursor.getInt(cursor.getColumnIndex(ColumnPlaces.MINOR_PLACES)),
                            cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_CITY_PLACES)),
                            cursor.getInt(cursor.getColumnIndex(ColumnPlaces.DURATION_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.CURRENCY_PLACES)),
                            cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.COST_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGE_FULL_PLACES)),
                            cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGELINKSPACE_PLACES)),
                            this.selectLocations(cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES)))));
                }
            }
        }
        cursor.close();
        return relatedPlaces;
    }

    /**
     * Looks up one place by id in the current language and returns null when there is no such row.
     * If duplicate rows exist, the first row the cursor returns is used.
     */
    public Place selectPlace(int idPlace){
        Place placeSelect = null;

        String WHERE = ColumnPlaces.ID_PLACES +" = ? AND " + ColumnPlaces.LANGUAGE_PLACES + " = ?";
        String [] WHERE_Args = {String.valueOf(idPlace), this.language};

        Cursor cursor =database.query(PLACES_TABLE_NAME,null,WHERE, WHERE_Args,null,null,null);
        cursor.moveToFirst();
        // Only the first row is read; its place id then drives the selectLocations call that fills
        // the returned Place.
        if (cursor.moveToFirst()){
            placeSelect = new Place(
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.NAME_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.DESCRIPTION_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.INFO_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.ABOUT_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.HOURS_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.TEL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.PAGE_URL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.ADDRESS_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LATITUDE_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LONGITUDE_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.UPDATE_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.MINOR_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_CITY_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.DURATION_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.CURRENCY_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.COST_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGE_FULL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGELINKSPACE_PLACES)),
                    this.selectLocations(cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES))));
        }
        cursor.close();
        return placeSelect;
    }

    /**
     * Looks up a place by city id and minor number in the current language, returning null when
     * none matches. If several rows share that pair, the first one the cursor yields wins.
     */
    public Place selectPlaceByMinor(int idCity, int minor){
        Place placeSelect = null;

        String WHERE = ColumnPlaces.ID_CITY_PLACES +" = ? AND " + ColumnPlaces.MINOR_PLACES + " = ?" + " AND " + ColumnPlaces.LANGUAGE_PLACES + " = ?";
        String [] WHERE_Args = {String.valueOf(idCity), String.valueOf(minor), this.language};

        Cursor cursor =database.query(PLACES_TABLE_NAME,null,WHERE, WHERE_Args,null,null,null);
        cursor.moveToFirst();
        if (cursor.moveToFirst()){
            placeSelect = new Place(
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.NAME_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.DESCRIPTION_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.INFO_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.ABOUT_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.HOURS_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.TEL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.PAGE_URL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.ADDRESS_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LATITUDE_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.LONGITUDE_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.UPDATE_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.MINOR_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_CITY_PLACES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnPlaces.DURATION_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.CURRENCY_PLACES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnPlaces.COST_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGE_FULL_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.IMAGELINKSPACE_PLACES)),
                    this.selectLocations(cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES))));
        }
        cursor.close();
        return placeSelect;
    }

    /**
     * Returns every location row for a place id, with no language filter. insert(Place) also uses
     * it to decide whether locations must still be written, and each place reader calls it to fill
     * the Place it builds.
     */
    public List<Place.Location> selectLocations(int idPlace){
        List<Place.Location> locations = new ArrayList<>();
        String WHERE = ColumnLocations.ID_PLACES_LOCATIONS +" = ?";
        String [] WHERE_Args = {String.valueOf(idPlace)};

        Cursor cursor =database.query(LOCATIONS_TABLE_NAME,null, WHERE, WHERE_Args,null,null,null);
        while(cursor.moveToNext()){
            locations.add(new Place.Location(
                    cursor.getInt(cursor.getColumnIndex(ColumnLocations.ID_PLACES_LOCATIONS)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnLocations.LATITUDE_LOCATIONS)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnLocations.LONGITUDE_LOCATIONS)),
                    cursor.getInt(cursor.getColumnIndex(ColumnLocations.RADIUS_LOCATIONS))));
        }

        cursor.close();
        return locations;
    }

    /**
     * Returns all multimedia rows for a place, sorted ascending by multimediaNumber. Because the
     * table has no language filter here, entries for every language come back and the caller has
     * to choose among them.
     */
    public List<Multimedia> selectMultimediaByPlace(int idPlaces){

        String WHERE = ColumnMultimedia.ID_PLACES_MULTIMEDIA + " = ? ";
        String [] WHERE_Args = {String.valueOf(idPlaces)};

        Cursor cursor =database.query(MULTIMEDIA_TABLE_NAME,null,WHERE, WHERE_Args,null,null,
                                      ColumnMultimedia.NUMBER_MULTIMEDIA );
        List<Multimedia> multimediaList = new ArrayList<>();

        while(cursor.moveToNext()){
            multimediaList.add(new Multimedia(
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.ID_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.ID_PLACES_MULTIMEDIA)),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimedia.URL_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.TYPE_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.NUMBER_MULTIMEDIA)),
                    Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ColumnMultimedia.DEFAULT_LANGUAGE_MULTIMEDIA))),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimedia.LANGUAGE_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.AUTOPLAY_MULTIMEDIA))));
        }
        cursor.close();
        return multimediaList;
    }

    /**
     * Collects every URL to download for the current language. For each city, in descending idCity
     * order, it adds each listed place's multimedia URLs, then that place's two image URLs, then
     * the city's two image URLs. Places with a non-empty relatedTo are never visited, because
     * selectPlacesByCity excludes them, so their images and multimedia are not included. The list
     * may repeat a URL and may hold nulls where a column is NULL.
     */
    public List<String> selectAllUrls(){
        List<String> listUrls = new ArrayList<>();
        List<City> cities = selectAllCities();
        for(City city : cities){
            List<Place> places = selectPlacesByCity(city.getIdCity());
            for(Place place : places){
                List<Multimedia> multimediaList = selectMultimediaByPlace(place.getIdPlaces());
                for(Multimedia multimedia : multimediaList)
                    listUrls.add(multimedia.getMultimediaURL());
                listUrls.add(place.getImagefull());
                listUrls.add(place.getImagelinkspace());
            }
            listUrls.add(city.getImagefull());
            listUrls.add(city.getImagemedium());
        }
        return listUrls;
    }

    /**
     * Same walk as selectAllUrls but without the multimedia query per place, so it yields only
     * place and city image URLs, in the same order and with the same exclusions.
     */
    public List<String> selectCitiesAndPlacesUrls(){
        List<String> listUrls = new ArrayList<>();
        List<City> cities = selectAllCities();
        for(City city : cities){
            List<Place> places = selectPlacesByCity(city.getIdCity());
            for(Place place : places){
                listUrls.add(place.getImagefull());
                listUrls.add(place.getImagelinkspace());
            }
            listUrls.add(city.getImagefull());
            listUrls.add(city.getImagemedium());
        }
        return listUrls;
    }

    /**
     * Returns the first row whose idMultimedia matches, or null. idMultimedia is not a key column,
     * so when rows for several languages share it, which one comes first is up to the database.
     */
    public Multimedia selectMultimedia(int idMultimedia){

        String WHERE = ColumnMultimedia.ID_MULTIMEDIA + " = ? ";
        String [] WHERE_Args = {String.valueOf(idMultimedia)};

        Cursor cursor =database.query(MULTIMEDIA_TABLE_NAME,null,WHERE, WHERE_Args,null,null,null);

        Multimedia multimedia = null;
        if(cursor.moveToFirst()) {
            multimedia = new Multimedia(
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.ID_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.ID_PLACES_MULTIMEDIA)),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimedia.URL_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.TYPE_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.NUMBER_MULTIMEDIA)),
                    Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ColumnMultimedia.DEFAULT_LANGUAGE_MULTIMEDIA))),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimedia.LANGUAGE_MULTIMEDIA)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.AUTOPLAY_MULTIMEDIA))
            );
        }
        cursor.close();
        return multimedia;
    }

    /**
     * Cities of the current language only, ordered by idCity descending; selectAllUrls and
     * selectCitiesAndPlacesUrls inherit this order.
     */
    public List<City> selectAllCities(){
        String WHERE = ColumnCities.LANGUAGE_CITIES +" = ?";
        String [] WHERE_Args = {this.language};

        Cursor cursor =database.query(CITIES_TABLE_NAME,null,WHERE, WHERE_Args,null,null,
                                ColumnCities.ID_CITIES + " DESC");
        ArrayList<City> cities = new ArrayList<>();
        while(cursor.moveToNext()){
            cities.add(new City(
                    cursor.getInt(cursor.getColumnIndex(ColumnCities.ID_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.NAME_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.TITLE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.SUBTITLE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.TEXT_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.VIDEO_URL_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.UPDATE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.CITY_URL_CITIES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnCities.LATITUDE_CITIES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnCities.LONGITUDE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.TEL_CITIES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnCities.MAJOR_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.IMAGE_MEDIUM_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.IMAGE_FULL_CITIES))));
        }
        cursor.close();
        return cities;
    }

    /**
     * Returns every stored visit, in every language and in database order; nothing is removed
     * until clearVisits runs.
     */
    public List<Visit> selectVisits(){
        Cursor cursor =database.query(VISITS_TABLE_NAME,null,null, null,null,null, null);
        ArrayList<Visit> visits = new ArrayList<>();
        while(cursor.moveToNext()){
            visits.add(new Visit(
                    cursor.getInt(cursor.getColumnIndex(ColumnVisits.ID_PLACES_VISITS)),
                    cursor.getString(cursor.getColumnIndex(ColumnVisits.TIME_VISITS)),
                    cursor.getString(cursor.getColumnIndex(ColumnVisits.CREATE_DATE_VISITS)),
                    cursor.getString(cursor.getColumnIndex(ColumnVisits.LANGUAGE_VISITS)),
                    cursor.getString(cursor.getColumnIndex(ColumnVisits.ID_DEVICE_VISITS))));
        }
        cursor.close();
        return visits;
    }

    /**
     * Returns every stored multimedia metric row in database order; nothing is removed until
     * clearMultimediaMetrics runs.
     */
    public List<MultimediaMetric> selectMultimediaMetrics(){
        Cursor cursor =database.query(MULTIMEDIA_METRICS_TABLE_NAME,null,null, null,null,null, null);
        ArrayList<MultimediaMetric> multimediaMetrics = new ArrayList<>();
        while(cursor.moveToNext()){
            multimediaMetrics.add(new MultimediaMetric(
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimediaMetrics.ID_MULTIMEDIA_METRICS)),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimediaMetrics.ID_DEVICE_METRICS)),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimediaMetrics.TIME_METRICS)),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimediaMetrics.CREATE_DATE_METRICS)),
                    cursor.getString(cursor.getColumnIndex(ColumnMultimediaMetrics.DURATION_MULTIMEDIA_METRICS)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimediaMetrics.ZOOM_METRICS)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimediaMetrics.SOUND_TYPE_METRICS)),
                    cursor.getInt(cursor.getColumnIndex(ColumnMultimediaMetrics.BATTERY_METRICS))));
        }
        cursor.close();
        return multimediaMetrics;
    }

    /**
     * Looks up a city by id in the current language; null when no row matches, the first row when
     * several do.
     */
    public City selectCity(int idCity){
        City citySelected = null;
        String WHERE = ColumnCities.ID_CITIES +" = ? AND " + ColumnCities.LANGUAGE_CITIES + " = ?";
        String [] WHERE_Args = {String.valueOf(idCity), this.language};

        Cursor cursor =database.query(CITIES_TABLE_NAME,null, WHERE, WHERE_Args,null,null,null);
        if(cursor.moveToFirst()){
            citySelected =  new City(
                    cursor.getInt(cursor.getColumnIndex(ColumnCities.ID_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.NAME_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.TITLE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.SUBTITLE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.TEXT_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.VIDEO_URL_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.UPDATE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.CITY_URL_CITIES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnCities.LATITUDE_CITIES)),
                    cursor.getDouble(cursor.getColumnIndex(ColumnCities.LONGITUDE_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.TEL_CITIES)),
                    cursor.getInt(cursor.getColumnIndex(ColumnCities.MAJOR_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.IMAGE_MEDIUM_CITIES)),
                    cursor.getString(cursor.getColumnIndex(ColumnCities.IMAGE_FULL_CITIES)));
        }
        cursor.close();
        return citySelected;
    }

    /**
     * Normalises the major value to its first three digits followed by "00" before the lookup.
     * 12345 gives "123" and then "12300"; a two-digit 45 is not cut and gives "4500"; -1234 keeps
     * its sign and gives "-1200". The result is bound as text, and the INTEGER affinity of the
     * major column makes SQLite compare it as a number. Returns null when no city in the current
     * language matches.
     */
    public City selectCityByMajor(int major){
        City citySelected = null;
        String majorS = String.valueOf(major);
        if(majorS.length()>=3)
            majorS = majorS.substring(0,3);
        majorS += "00";
        String WHERE = ColumnCities.MAJOR_CITIES + " = ? AND " + ColumnCities.LANGUAGE_CITIES + " = ?";
        String [] WHERE_Args = {majorS, this.language};

        Cursor cursor =database.query(CITIES_TABLE_NAME,null, WHERE, WHERE_Args,null,null,null);
        if(cursor.moveToFirst()){
            citySelected =  new City(
                            cursor.getInt(cursor.getColumnIndex(ColumnCities.ID_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.NAME_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.TITLE_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.SUBTITLE_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.TEXT_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.VIDEO_URL_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.UPDATE_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.CITY_URL_CITIES)),
                            cursor.getDouble(cursor.getColumnIndex(ColumnCities.LATITUDE_CITIES)),
                            cursor.getDouble(cursor.getColumnIndex(ColumnCities.LONGITUDE_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.TEL_CITIES)),
                            cursor.getInt(cursor.getColumnIndex(ColumnCities.MAJOR_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.IMAGE_MEDIUM_CITIES)),
                            cursor.getString(cursor.getColumnIndex(ColumnCities.IMAGE_FULL_CITIES)));
        }
        cursor.close();
        return citySelected;
    }

    /**
     * Returns the stored path for a url, or null when none is stored; url is the table's primary
     * key, so at most one row can match.
     */
    public String selectFile(String url) {
        String fileSelected = null;
        String WHERE = ColumnFiles.URL_FILES +" = ?";
        // String.valueOf on a null String returns the text "null", so a null url looks up that
        // literal value.
        String [] WHERE_Args = {String.valueOf(url)};
        Cursor cursor =database.query(FILES_TABLE_NAME,null, WHERE, WHERE_Args,null,null,null);
        if(cursor.moveToFirst()){
            fileSelected =  cursor.getString(cursor.getColumnIndex(ColumnFiles.PATH_FILES));
        }
        cursor.close();
        return fileSelected;
    }

    /**
     * Loads the whole Files table into a url-to-path map; because url is the primary key, no entry
     * overwrites another.
     */
    public Map<String, String> selectAllFiles(){
        Cursor cursor =database.query(FILES_TABLE_NAME,null,null, null,null,null, null);
        Map<String, String> files = new HashMap<>();
        while(cursor.moveToNext()){
            files.put(cursor.getString(cursor.getColumnIndex(ColumnFiles.URL_FILES)),
                      cursor.getString(cursor.getColumnIndex(ColumnFiles.PATH_FILES))
                     );
        }
        cursor.close();
        return files;
    }

    /**
     * Empties the four content tables for every language at once, while downloaded file paths,
     * visits and metrics stay. Each statement runs by itself, so a failure partway through leaves
     * the earlier tables already emptied.
     */
    public void clear(){
        database.execSQL("delete from Cities");
        database.execSQL("delete from Places");
        database.execSQL("delete from Multimedia");
        database.execSQL("delete from Locations");
    }

    /**
     * Deletes all visit rows.
     */
    public void clearVisits(){
        database.execSQL("delete from Visits");
    }

    /**
     * Deletes all multimedia metric rows.
     */
    public void clearMultimediaMetrics(){
        database.execSQL("delete from MultimediaMetrics");
    }

    /**
     * Opens the writable database at construction, so every other method can use the handle
     * without checking for it.
     */
    private DataSource(Context context, String language){
        this.context = context;
        this.language = language;
        this.openHelper = new HandlerSQLite(context);
        this.database = openHelper.getWritableDatabase();
    }

    /**
     * Synchronized, so two threads calling at once cannot each build an instance. The language
     * argument is applied on every call, even when the instance already exists, which means two
     * callers asking for different languages share one object and the later call decides what both
     * see.
     */
    public static synchronized DataSource getInstance(Context context, String language){
        if(DataSource.instance == null){
            DataSource.instance = new DataSource(context, language);
        }
        DataSource.instance.setLanguage(language);
        return DataSource.instance;
    }

    /**
     * Changes only which Places and Cities rows later calls read and write; rows already stored
     * keep their own language value.
     */
    public void setLanguage(String language){
        this.language = language;
    }

    public String getLanguage(){
        return this.language;
    }

    /**
     * Maps each place id in the current language to its "modified" value. If duplicate rows share
     * an id, the row read later replaces the earlier one in the map.
     */
    public Map<Integer,String>  selectAllPlacesStatus(){
        String WHERE = ColumnPlaces.LANGUAGE_PLACES + " = ? ";
        String [] WHERE_Args = {this.language};

        Cursor cursor =database.query(PLACES_TABLE_NAME,null,WHERE, WHERE_Args,null,null, null);

        Map<Integer,String> placesStatus = new HashMap<>();
        while(cursor.moveToNext()){
            placesStatus.put(cursor.getInt(cursor.getColumnIndex(ColumnPlaces.ID_PLACES)),
                    cursor.getString(cursor.getColumnIndex(ColumnPlaces.UPDATE_PLACES))
            );
        }
        cursor.close();
        return placesStatus;
    }

    /**
     * Maps each city id in the current language to its "modified" value; as with places, a later
     * duplicate row replaces an earlier one.
     */
    public Map<Integer,String>  selectAllCitiesStatus(){
        String WHERE = ColumnCities.LANGUAGE_CITIES + " = ? ";
        String [] WHERE_Args = {this.language};

        Cursor cursor =database.query(CITIES_TABLE_NAME,null,WHERE, WHERE_Args,null,null, null);

        Map<Integer,String> citiesStatus = new HashMap<>();
        while(cursor.moveToNext()){
            citiesStatus.put(cursor.getInt(cursor.getColumnIndex(ColumnCities.ID_CITIES)),
                             cursor.getString(cursor.getColumnIndex(ColumnCities.UPDATE_CITIES))
                    );
        }
        cursor.close();
        return citiesStatus;
    }

    /**
     * Rewrites every place column except relatedTo, which keeps its stored value, and never
     * touches the Locations table. All rows with this id and language are changed, duplicates
     * included; when none match, nothing is written, because update does not insert.
     */
    public void update(Place place){

        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnPlaces.LANGUAGE_PLACES, this.language);
        contentValues.put(ColumnPlaces.ID_PLACES, place.getIdPlaces());
        contentValues.put(ColumnPlaces.NAME_PLACES, place.getName());
        contentValues.put(ColumnPlaces.DESCRIPTION_PLACES, place.getDescription());
        contentValues.put(ColumnPlaces.INFO_PLACES, place.getInfo());
        contentValues.put(ColumnPlaces.ABOUT_PLACES, place.getAbout());
        contentValues.put(ColumnPlaces.HOURS_PLACES, place.getHours());
        contentValues.put(ColumnPlaces.TEL_PLACES, place.getTel());
        contentValues.put(ColumnPlaces.PAGE_URL_PLACES, place.getPageURL());
        contentValues.put(ColumnPlaces.ADDRESS_PLACES, place.getAddress());
        contentValues.put(ColumnPlaces.LATITUDE_PLACES, place.getLatitude());
        contentValues.put(ColumnPlaces.LONGITUDE_PLACES, place.getLongitude());
        contentValues.put(ColumnPlaces.MINOR_PLACES, place.getMinor());
        contentValues.put(ColumnPlaces.UPDATE_PLACES, place.getStatusDate());
        contentValues.put(ColumnPlaces.ID_CITY_PLACES, place.getIdCity());
        contentValues.put(ColumnPlaces.DURATION_PLACES, place.getDuration());
        contentValues.put(ColumnPlaces.CURRENCY_PLACES , place.getCurrency());
        contentValues.put(ColumnPlaces.COST_PLACES , place.getCost());
        contentValues.put(ColumnPlaces.IMAGE_FULL_PLACES , place.getImagefull());
        contentValues.put(ColumnPlaces.IMAGELINKSPACE_PLACES , place.getImagelinkspace());

        String WHERE = ColumnPlaces.ID_PLACES + " = ? AND "+ ColumnPlaces.LANGUAGE_PLACES + " = ?";
        String [] WHERE_Args = {String.valueOf(place.getIdPlaces()), this.language};

        database.update(PLACES_TABLE_NAME,contentValues,WHERE,WHERE_Args);
    }

    /**
     * Rewrites every matching row for this city id in the current language and does nothing when
     * no row matches.
     */
    public void update(City city){
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnCities.LANGUAGE_CITIES, this.language);
        contentValues.put(ColumnCities.ID_CITIES, city.getIdCity());
        contentValues.put(ColumnCities.NAME_CITIES, city.getName());
        contentValues.put(ColumnCities.TITLE_CITIES, city.getTitle());
        contentValues.put(ColumnCities.SUBTITLE_CITIES, city.getSubtitle());
        contentValues.put(ColumnCities.TEXT_CITIES, city.getText());
        contentValues.put(ColumnCities.VIDEO_URL_CITIES, city.getVideoURL());
        contentValues.put(ColumnCities.UPDATE_CITIES, city.getUpdate());
        contentValues.put(ColumnCities.CITY_URL_CITIES, city.getCityURL());
        contentValues.put(ColumnCities.LATITUDE_CITIES, city.getLatitude());
        contentValues.put(ColumnCities.LONGITUDE_CITIES, city.getLongitude());
        contentValues.put(ColumnCities.TEL_CITIES, city.getTel());
        contentValues.put(ColumnCities.MAJOR_CITIES, city.getMajor());
        contentValues.put(ColumnCities.IMAGE_MEDIUM_CITIES, city.getImagemedium());
        contentValues.put(ColumnCities.IMAGE_FULL_CITIES, city.getImagefull());

        String WHERE = ColumnCities.ID_CITIES + " = ? AND " + ColumnCities.LANGUAGE_CITIES + " = ?";
        String [] WHERE_Args = {String.valueOf(city.getIdCity()), this.language};

        database.update(CITIES_TABLE_NAME,contentValues,WHERE,WHERE_Args);
    }

    /**
     * Rewrites every row with this idMultimedia across all languages, including the language
     * column itself.
     */
    public void update(Multimedia multimedia) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnMultimedia.ID_MULTIMEDIA, multimedia.getIdMultimedia());
        contentValues.put(ColumnMultimedia.ID_PLACES_MULTIMEDIA, multimedia.getIdPlaces());
        contentValues.put(ColumnMultimedia.URL_MULTIMEDIA, multimedia.getMultimediaURL());
        contentValues.put(ColumnMultimedia.TYPE_MULTIMEDIA, multimedia.getMultimediaType());
        contentValues.put(ColumnMultimedia.NUMBER_MULTIMEDIA, multimedia.getMultimediaNumber());
        contentValues.put(ColumnMultimedia.DEFAULT_LANGUAGE_MULTIMEDIA, Boolean.toString(multimedia.getDefaultLanguage()));
        contentValues.put(ColumnMultimedia.LANGUAGE_MULTIMEDIA, multimedia.getLanguage());
        contentValues.put(ColumnMultimedia.AUTOPLAY_MULTIMEDIA, multimedia.getAutoPlay());

        // The id is an int, so the concatenated condition can only hold digits and an optional
        // minus sign.
        String WHERE = ColumnMultimedia.ID_MULTIMEDIA + " = " + multimedia.getIdMultimedia();

        database.update(MULTIMEDIA_TABLE_NAME,contentValues,WHERE,null);
    }

    /**
     * Removes only the current language's rows for this city; places that point to the city stay.
     */
    public void deleteCity(int idCity) {
        String WHERE = ColumnCities.ID_CITIES +" = ? AND " + ColumnCities.LANGUAGE_CITIES + " = ?";
        String [] WHERE_Args = {String.valueOf(idCity), this.language};
        database.delete(CITIES_TABLE_NAME, WHERE, WHERE_Args);
    }

    /**
     * Removes only the current language's rows for this place; its locations and multimedia, keyed
     * by place id alone, stay.
     */
    public void deletePlace(int idPlace) {
        String WHERE = ColumnPlaces.ID_PLACES +" = ? AND " + ColumnPlaces.LANGUAGE_PLACES + " = ?";
        String [] WHERE_Args = {String.valueOf(idPlace), this.language};
        database.delete(PLACES_TABLE_NAME, WHERE, WHERE_Args);
    }

    /**
     * Removes every row with this idMultimedia, whatever its language.
     */
    public void deleteMultimedia(int idMultimedia) {
        String WHERE = ColumnMultimedia.ID_MULTIMEDIA +" = ?";
        String [] WHERE_Args = {String.valueOf(idMultimedia)};
        database.delete(MULTIMEDIA_TABLE_NAME, WHERE, WHERE_Args);
    }

    /**
     * Removes only the url-to-path row; whatever is stored at that path is not touched by this
     * method.
     */
    public void deleteFile(String url) {
        String WHERE = ColumnFiles.URL_FILES + " = ?";
        String [] WHERE_Args = {String.valueOf(url)};
        database.delete(FILES_TABLE_NAME, WHERE, WHERE_Args);

    }

    //Visits table
    private static class ColumnVisits{
        /**
         * The name idPlaces is reused by Visits, Multimedia, Places and Locations, and in each it
         * holds a place id.
         */
        static final String ID_PLACES_VISITS = "idPlaces";
        static final String TIME_VISITS = "time";
        static final String CREATE_DATE_VISITS = "createDate";
        static final String LANGUAGE_VISITS = "language";
        static final String ID_DEVICE_VISITS = "id_device" ;
    }

    //Files table
    private static class ColumnFiles{
        /**
         * url is the primary key of Files, which keeps at most one path per url.
         */
        static final String URL_FILES = "url";
        static final String PATH_FILES = "path";
    }

    //Multimedia table
    private static class ColumnMultimedia{
        /**
         * Not a key column: the table's own primary key is a separate auto-assigned id, so several
         * rows can share one idMultimedia.
         */
        static final String ID_MULTIMEDIA = "idMultimedia";
        static final String ID_PLACES_MULTIMEDIA = "idPlaces";
        static final String URL_MULTIMEDIA = "multimediaURL";
        static final String TYPE_MULTIMEDIA = "multimediaType";
        static final String NUMBER_MULTIMEDIA = "multimediaNumber";
        /**
         * Holds the text "true" or "false", not an integer.
         */
        static final String DEFAULT_LANGUAGE_MULTIMEDIA = "defaultLanguage";
        static final String LANGUAGE_MULTIMEDIA = "language";
        static final String AUTOPLAY_MULTIMEDIA = "autoplay";
    }

    //Multimedia Metrics table
    private static class ColumnMultimediaMetrics{
        /**
         * Ties a metric row to a multimedia id; no foreign key is declared.
         */
        static final String ID_MULTIMEDIA_METRICS = "idMultimedia";
        static final String ID_DEVICE_METRICS = "id_device";
        static final String TIME_METRICS = "time";
        static final String CREATE_DATE_METRICS = "createDate";
        static final String DURATION_MULTIMEDIA_METRICS = "durationMultimedia";
        static final String ZOOM_METRICS = "zoom";
        static final String SOUND_TYPE_METRICS = "soundType";
        static final String BATTERY_METRICS = "battery";
    }

    //Places table
    private static class ColumnPlaces{
        /**
         * A place's own id, separate from the auto-assigned "id" primary key, so one place can
         * have one row per language.
         */
        static final String ID_PLACES = "idPlaces";
        static final String NAME_PLACES = "name";
        static final String DESCRIPTION_PLACES = "description";
        static final String INFO_PLACES = "info";
        static final String ABOUT_PLACES = "about";
        static final String HOURS_PLACES = "hours";
        static final String TEL_PLACES = "tel";
        /**
         * The column for a place's page URL is named "url", the same name that Files uses for its
         * key.
         */
        static final String PAGE_URL_PLACES = "url";
        static final String ADDRESS_PLACES = "address";
        static final String LATITUDE_PLACES = "latitude";
        static final String LONGITUDE_PLACES = "longitude";
        /**
         * Holds the place's status date; selectAllPlacesStatus reads it back per place id.
         */
        static final String UPDATE_PLACES = "modified";
        static final String MINOR_PLACES = "minor";
        static final String ID_CITY_PLACES = "idCity";
        static final String DURATION_PLACES = "duration";
        static final String CURRENCY_PLACES ="currency";
        static final String COST_PLACES = "cost";
        static final String IMAGE_FULL_PLACES = "imageFull";
        static final String IMAGELINKSPACE_PLACES = "imagelinkspace";
        static final String LANGUAGE_PLACES = "language";
        /**
         * Comma-separated related place ids, or "" when there are none; the place readers decide
         * between their two lists on this value.
         */
        static final String RELATED_TO = "relatedTo";
    }

    //Cities table
    private static class ColumnCities{
        /**
         * A city's own id, separate from the auto-assigned "id" primary key, so one city can have
         * one row per language.
         */
        static final String ID_CITIES = "idCity";
        static final String NAME_CITIES = "name";
        static final String TITLE_CITIES = "title";
        static final String SUBTITLE_CITIES = "subtitle";
        static final String TEXT_CITIES = "text";
        static final String VIDEO_URL_CITIES = "videoURL";
        static final String UPDATE_CITIES = "modified";
        static final String CITY_URL_CITIES = "cityURL";
        static final String LATITUDE_CITIES = "latitude";
        static final String LONGITUDE_CITIES = "longitude";
        static final String TEL_CITIES = "tel";
        /**
         * The value selectCityByMajor matches after normalising its argument to three digits plus
         * "00".
         */
        static final String MAJOR_CITIES = "major";
        static final String IMAGE_MEDIUM_CITIES = "imagemedium";
        static final String IMAGE_FULL_CITIES = "imagefull";
        static final String LANGUAGE_CITIES = "language";
    }

    //Locations table
    private static class ColumnLocations{
        /**
         * Links each location to a place id; locations carry no language column.
         */
        static final String ID_PLACES_LOCATIONS = "idPlaces";
        static final String LATITUDE_LOCATIONS = "latitude";
        static final String LONGITUDE_LOCATIONS = "longitude";
        static final String RADIUS_LOCATIONS = "radius";
    }

    //Drop table Places
    public static final String DROP_TABLE_PLACES = "DROP TABLE IF EXISTS "
            + PLACES_TABLE_NAME;

    //Drop table Visits
    public static final String DROP_VISITS = "DROP TABLE IF EXISTS "
            + VISITS_TABLE_NAME;

    //Drop table MultimediaMetrics
    public static final String DROP_MULTIMEDIA_METRICS = "DROP TABLE IF EXISTS "
            + MULTIMEDIA_METRICS_TABLE_NAME;

    //Drop table Places
    public static final String DROP_PLACES = "DROP TABLE IF EXISTS "
            + PLACES_TABLE_NAME;

    //Drop table Multimedia
    public static final String DROP_MULTIMEDIA = "DROP TABLE IF EXISTS "
            + MULTIMEDIA_TABLE_NAME;

    //Drop table Locations
    public static final String DROP_LOCATIONS = "DROP TABLE IF EXISTS "
            + LOCATIONS_TABLE_NAME;

    /**
     * Every DROP statement uses IF EXISTS, so running it against a database that lacks the table
     * does not fail.
     */
    public static final String DROP_FILES = "DROP TABLE IF EXISTS "
            + FILES_TABLE_NAME;

    /**
     * The id column, declared INTEGER PRIMARY KEY, becomes the SQLite rowid and is assigned
     * automatically because the insert methods never set it. Latitude and longitude are declared
     * TEXT, so the doubles written to them are stored as text and turned back into numbers by
     * getDouble.
     */
    public static final String CREATE_PLACES_SCRIPT =
            "CREATE TABLE "+ PLACES_TABLE_NAME + " ( "+
                    "id "+ INTEGER_TYPE+" PRIMARY KEY NOT NULL, "+
                    ColumnPlaces.LANGUAGE_PLACES + " "+ STRING_TYPE +", "+
                    ColumnPlaces.ID_PLACES + " "+ INTEGER_TYPE+", "+
                    ColumnPlaces.NAME_PLACES+ " "+ STRING_TYPE+", "+
                    ColumnPlaces.DESCRIPTION_PLACES+" "+ STRING_TYPE+", "+
                    ColumnPlaces.INFO_PLACES+" "+ STRING_TYPE+", "+
                    ColumnPlaces.ABOUT_PLACES+" "+STRING_TYPE+", "+
                    ColumnPlaces.HOURS_PLACES+" "+STRING_TYPE+", "+
                    ColumnPlaces.TEL_PLACES+" "+STRING_TYPE+", "+
                    ColumnPlaces.PAGE_URL_PLACES+" "+STRING_TYPE+", "+
                    ColumnPlaces.ADDRESS_PLACES+" "+STRING_TYPE+", "+
                    ColumnPlaces.LATITUDE_PLACES+" "+STRING_TYPE+", "+
                    ColumnPlaces.LONGITUDE_PLACES+" "+STRING_TYPE+", "+
                    ColumnPlaces.UPDATE_PLACES+" "+DATE_TYPE+", "+
                    ColumnPlaces.MINOR_PLACES+" "+INTEGER_TYPE+", "+
                    ColumnPlaces.ID_CITY_PLACES+" "+INTEGER_TYPE+", "+
                    ColumnPlaces.DURATION_PLACES+" "+INTEGER_TYPE+", "+
                    ColumnPlaces.CURRENCY_PLACES + " "+STRING_TYPE+" , "+
                    ColumnPlaces.COST_PLACES +" "+ DOUBLE_TYPE+", "+
                    ColumnPlaces.IMAGE_FULL_PLACES + " "+STRING_TYPE+", "+
                    ColumnPlaces.IMAGELINKSPACE_PLACES + " "+STRING_TYPE+", "+
            ColumnPlaces.RELATED_TO + " "+STRING_TYPE+
                    " )";

    /**
     * Same auto-assigned id scheme; latitude and longitude are REAL here, unlike in Places.
     */
    public static final String CREATE_LOCATIONS_SCRIPT =
            "CREATE TABLE "+LOCATIONS_TABLE_NAME+" ( "+
                    "id "+INTEGER_TYPE+" PRIMARY KEY NOT NULL, "+
                    ColumnLocations.ID_PLACES_LOCATIONS+" "+INTEGER_TYPE+", "+
                    ColumnLocations.LATITUDE_LOCATIONS+" "+DOUBLE_TYPE+", "+
                    ColumnLocations.LONGITUDE_LOCATIONS+" "+DOUBLE_TYPE+", "+
                    ColumnLocations.RADIUS_LOCATIONS+" "+INTEGER_TYPE+
                    " )";

    /**
     * The auto-assigned id is the key, leaving idMultimedia free to repeat across rows.
     */
    public static final String CREATE_MULTIMEDIA_SCRIPT =
            "CREATE TABLE "+MULTIMEDIA_TABLE_NAME+" ( "+
                    "id "+INTEGER_TYPE+" PRIMARY KEY NOT NULL, "+
                    ColumnMultimedia.ID_MULTIMEDIA + " "+INTEGER_TYPE+", "+
                    ColumnMultimedia.ID_PLACES_MULTIMEDIA + " "+INTEGER_TYPE+", "+
                    ColumnMultimedia.URL_MULTIMEDIA + " "+STRING_TYPE+", "+
                    ColumnMultimedia.TYPE_MULTIMEDIA + " "+INTEGER_TYPE+", "+
                    ColumnMultimedia.NUMBER_MULTIMEDIA + " "+INTEGER_TYPE+", "+
                    ColumnMultimedia.DEFAULT_LANGUAGE_MULTIMEDIA + " "+STRING_TYPE+", "+
                    ColumnMultimedia.LANGUAGE_MULTIMEDIA + " "+STRING_TYPE+", "+
                    ColumnMultimedia.AUTOPLAY_MULTIMEDIA + " "+INTEGER_TYPE +
                    " )";

    /**
     * No rowid alias: url is a TEXT primary key, so a duplicate url is rejected instead of being
     * added as a second row.
     */
    public static final String CREATE_FILES_SCRIPT =
            "CREATE TABLE "+FILES_TABLE_NAME+" ( "+
                    ColumnFiles.URL_FILES + " "+STRING_TYPE+" PRIMARY KEY NOT NULL, "+
                    ColumnFiles.PATH_FILES +" "+STRING_TYPE+
                    " )";

    /**
     * Auto-assigned id key with the city id and language stored as plain columns, allowing one row
     * per city per language.
     */
    public static final String CREATE_CITIES_SCRIPT =
            "CREATE TABLE "+CITIES_TABLE_NAME+" ( "+
                    "id "+INTEGER_TYPE +" PRIMARY KEY NOT NULL, "+
                    ColumnCities.LANGUAGE_CITIES+" "+ STRING_TYPE+ ", "+
                    ColumnCities.ID_CITIES+" "+INTEGER_TYPE+", "+
                    ColumnCities.NAME_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.TITLE_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.SUBTITLE_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.TEXT_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.VIDEO_URL_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.UPDATE_CITIES+" "+DATE_TYPE+", "+
                    ColumnCities.CITY_URL_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.LATITUDE_CITIES+" "+DOUBLE_TYPE+", "+
                    ColumnCities.LONGITUDE_CITIES+" "+DOUBLE_TYPE+", "+
                    ColumnCities.TEL_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.MAJOR_CITIES+" "+INTEGER_TYPE+", "+
                    ColumnCities.IMAGE_MEDIUM_CITIES+" "+STRING_TYPE+", "+
                    ColumnCities.IMAGE_FULL_CITIES+" "+STRING_TYPE+
                    " )";

    /**
     * Append-only log table with an auto-assigned id; no column is unique besides that id.
     */
    public static final String CREATE_VISITS_SCRIPT =
            "CREATE TABLE "+VISITS_TABLE_NAME+" ( "+
                    "id " + INTEGER_TYPE + " PRIMARY KEY NOT NULL, "+
                    ColumnVisits.ID_PLACES_VISITS +" "+INTEGER_TYPE+", "+
                    ColumnVisits.TIME_VISITS +" "+STRING_TYPE+", "+
                    ColumnVisits.CREATE_DATE_VISITS +" "+STRING_TYPE+", "+
                    ColumnVisits.LANGUAGE_VISITS +" "+STRING_TYPE+", "+
                    ColumnVisits.ID_DEVICE_VISITS + " " + STRING_TYPE +
                    " )";

    /**
     * Append-only metrics table with an auto-assigned id; durationMultimedia is stored as text,
     * while zoom, soundType and battery are integers.
     */
    public static final String CREATE_MULTIMEDIA_METRICS_SCRIPT =
            "CREATE TABLE "+MULTIMEDIA_METRICS_TABLE_NAME+" ( "+
                    "id " + INTEGER_TYPE  + " PRIMARY KEY NOT NULL, "+
                    ColumnMultimediaMetrics.ID_MULTIMEDIA_METRICS +" "+INTEGER_TYPE+", "+
                    ColumnMultimediaMetrics.ID_DEVICE_METRICS + " " + STRING_TYPE +", "+
                    ColumnMultimediaMetrics.TIME_METRICS +" "+STRING_TYPE+", "+
                    ColumnMultimediaMetrics.CREATE_DATE_METRICS +" "+STRING_TYPE+", "+
                    ColumnMultimediaMetrics.DURATION_MULTIMEDIA_METRICS +" "+STRING_TYPE+", "+
                    ColumnMultimediaMetrics.ZOOM_METRICS +" "+INTEGER_TYPE+", "+
                    ColumnMultimediaMetrics.SOUND_TYPE_METRICS +" "+INTEGER_TYPE+", "+
                    ColumnMultimediaMetrics.BATTERY_METRICS +" "+INTEGER_TYPE +
                    " )";

    //Projection used by the emptiness checks
    private static final String[] ALL_COLUMNS = {"*"};
}
