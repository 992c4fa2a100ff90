/*
 * SQLite helper for the local LogError table. The static LogError method opens the database,
 * inserts one row and closes the helper again on every call.
 */
package com.tallatro.estusolucionMaxicargo.utilidades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database of errors: one row per uncaught exception.
 */
public class LogErrorDB extends SQLiteOpenHelper {

    public static final String DB_NAME = "logerror.db";

    public LogErrorDB(Context context) {
        // This is version 1 with no upgrade steps; the table is created the first time the
        // database is opened.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE LogError (id INTEGER PRIMARY KEY AUTOINCREMENT, idUsuario INTEGER, error TEXT, clase TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void LogError(int idUsuario, String error, String clase, String url, Context context) {
        // Using the application context keeps the helper from holding on to an activity.
        // Try-with-resources closes the helper even if the insert throws.
        try (LogErrorDB logErrorDB = new LogErrorDB(context.getApplicationContext())) {
            // The values are bound as arguments, so quotes inside an error text are stored
            // literally.
            logErrorDB.getWritableDatabase().execSQL("INSERT INTO LogError (idUsuario, error, clase, url) VALUES (?, ?, ?, ?)",
                    new Object[]{idUsuario, error, clase, url});
        }
    }
}
