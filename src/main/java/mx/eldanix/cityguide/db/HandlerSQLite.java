/*
 * Creates and versions the local SQLite file CityGuide2.db with seven tables: places, multimedia,
 * cities, stored files and locations, plus visit and multimedia metric records. SQLiteOpenHelper
 * runs onCreate when the file does not exist yet, and onUpgrade when its stored version is lower
 * than DATABASE_VERSION.
 */
package mx.eldanix.cityguide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class HandlerSQLite extends SQLiteOpenHelper
{


    public static final String DATABASE_NAME = "CityGuide2.db";
    /**
     * Raising this to 2 makes onUpgrade drop and recreate every table, discarding all stored rows.
     */
    public static final int DATABASE_VERSION = 1;

    public HandlerSQLite(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // idPlaces and language are plain columns beside the row id, so the same place may appear
        // in several rows. Coordinates are TEXT here but DOUBLE in Cities and Locations.
        db.execSQL( "CREATE TABLE Places ( id INTEGER PRIMARY KEY NOT NULL, language TEXT, idPlaces INTEGER, name TEXT, description TEXT, info TEXT, about TEXT, hours TEXT, tel TEXT, url TEXT, address TEXT, latitude TEXT, longitude TEXT, modified DATE, minor INTEGER, idCity INTEGER, duration INTEGER, currency TEXT , cost DOUBLE, imageFull TEXT, imagelinkspace TEXT, relatedTo TEXT )");
        db.execSQL( "CREATE TABLE Multimedia ( id INTEGER PRIMARY KEY NOT NULL, idMultimedia INTEGER, idPlaces INTEGER, multimediaURL TEXT, multimediaType INTEGER, multimediaNumber INTEGER, defaultLanguage TEXT, language TEXT, autoplay INTEGER )");
        db.execSQL( "CREATE TABLE Cities ( id INTEGER PRIMARY KEY NOT NULL, language TEXT, idCity INTEGER, name TEXT, title TEXT, subtitle TEXT, text TEXT, videoURL TEXT, modified DATE, cityURL TEXT, latitude DOUBLE, longitude DOUBLE, tel TEXT, major INTEGER, imagemedium TEXT, imagefull TEXT )");
        // The URL is the key, so each URL maps to one stored path and a second insert of the same
        // URL conflicts with the key.
        db.execSQL( "CREATE TABLE Files ( url TEXT PRIMARY KEY NOT NULL, path TEXT )");
        // Each row ties a center and radius to a place; several rows may share one idPlaces.
        db.execSQL( "CREATE TABLE Locations ( id INTEGER PRIMARY KEY NOT NULL, idPlaces INTEGER, latitude DOUBLE, longitude DOUBLE, radius INTEGER )");
        // time is TEXT; StartRouteActivity builds a visit's length as a string of whole seconds.
        db.execSQL( "CREATE TABLE Visits ( id INTEGER PRIMARY KEY NOT NULL, idPlaces INTEGER, time TEXT, createDate TEXT, language TEXT, id_device TEXT )");
        db.execSQL( "CREATE TABLE MultimediaMetrics ( id INTEGER PRIMARY KEY NOT NULL, idMultimedia INTEGER, id_device TEXT, time TEXT, createDate TEXT, durationMultimedia TEXT, zoom INTEGER, soundType INTEGER, battery INTEGER )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled, and it rebuilds the same schema onCreate makes, so
        // rows are lost while columns stay unchanged. Any other pair of versions leaves the
        // database untouched.
        if ( (oldVersion == 1) && (newVersion == 2)){
            db.execSQL( "DROP TABLE IF EXISTS Places" );
            db.execSQL( "CREATE TABLE Places ( id INTEGER PRIMARY KEY NOT NULL, language TEXT, idPlaces INTEGER, name TEXT, description TEXT, info TEXT, about TEXT, hours TEXT, tel TEXT, url TEXT, address TEXT, latitude TEXT, longitude TEXT, modified DATE, minor INTEGER, idCity INTEGER, duration INTEGER, currency TEXT , cost DOUBLE, imageFull TEXT, imagelinkspace TEXT, relatedTo TEXT )");
            db.execSQL( "DROP TABLE IF EXISTS Multimedia" );
            db.execSQL( "CREATE TABLE Multimedia ( id INTEGER PRIMARY KEY NOT NULL, idMultimedia INTEGER, idPlaces INTEGER, multimediaURL TEXT, multimediaType INTEGER, multimediaNumber INTEGER, defaultLanguage TEXT, language TEXT, autoplay INTEGER )");
            db.execSQL( "DROP TABLE IF EXISTS Cities" );
            db.execSQL( "CREATE TABLE Cities ( id INTEGER PRIMARY KEY NOT NULL, language TEXT, idCity INTEGER, name TEXT, title TEXT, subtitle TEXT, text TEXT, videoURL TEXT, modified DATE, cityURL TEXT, latitude DOUBLE, longitude DOUBLE, tel TEXT, major INTEGER, imagemedium TEXT, imagefull TEXT )");
            db.execSQL( "DROP TABLE IF EXISTS Files" );
            db.execSQL( "CREATE TABLE Files ( url TEXT PRIMARY KEY NOT NULL, path TEXT )");
            db.execSQL( "DROP TABLE IF EXISTS Locations" );
            db.execSQL( "CREATE TABLE Locations ( id INTEGER PRIMARY KEY NOT NULL, idPlaces INTEGER, latitude DOUBLE, longitude DOUBLE, radius INTEGER )");
            db.execSQL( "DROP TABLE IF EXISTS Visits" );
            db.execSQL( "CREATE TABLE Visits ( id INTEGER PRIMARY KEY NOT NULL, idPlaces INTEGER, time TEXT, createDate TEXT, language TEXT, id_device TEXT )");
            db.execSQL( "DROP TABLE IF EXISTS MultimediaMetrics" );
            db.execSQL( "CREATE TABLE MultimediaMetrics ( id INTEGER PRIMARY KEY NOT NULL, idMultimedia INTEGER, id_device TEXT, time TEXT, createDate TEXT, durationMultimedia TEXT, zoom INTEGER, soundType INTEGER, battery INTEGER )");        }
    }
}
