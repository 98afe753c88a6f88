/*
 * Wraps the app's local SQLite database VKNOWDB, in which callers create one table per name and
 * store item rows with a quantity. A caller must call open() before any other method, since each
 * one uses the handle it sets, and close() when done. Tables whose names start with SOR or SRN
 * carry an extra Cadd_code column, so they are written with insertDbf2 and summed with getqty2.
 * Table names are joined into the SQL text.
 */
package my.com.quatato.www.vknowoffice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBadapter {

    /**
     * Holds the name most recently passed to createTable, shared by all instances because it is
     * static.
     */
    static String DATABASE_TABLE;
    static final int DATABASE_VERSION = 1;
    SQLiteDatabase db;
    final Context context;
    DatabaseHelper DBHelper;

    public DBadapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "VKNOWDB", null, DATABASE_VERSION);
        }

        /**
         * Creates nothing, because tables are made on demand by createTable.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
        }

        /**
         * Only writes a warning and changes no table; with the version fixed at 1 it runs only if
         * that constant is raised.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.w("DBAdapter", "Upgrading Database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }
    }

    public DBadapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    public void createTable(String Ctbname) {

        String DATABASE_CREATE =
                "create table " + Ctbname + " (_id integer primary key autoincrement, "
                + "Ctype text, Cloc text, Cid text, Cdevice text, Citem text, Cdesc text, Cimage text, Nqty integer)";

        // SOR and SRN tables carry an extra Cadd_code column
        if(Ctbname.substring(0, 3).matches("SOR") || Ctbname.substring(0, 3).matches("SRN")) {

            DATABASE_CREATE =
                    "create table " + Ctbname + " (_id integer primary key autoincrement, "
                            + "Ctype text, Cloc text, Cid text, Cadd_code text, Cdevice text, Citem text, Cdesc text, Cimage text, Nqty integer)";
        }

        // A failed create, for example when the table already exists, is only logged, and
        // DATABASE_TABLE is still set.
        try {

            db.execSQL(DATABASE_CREATE);

        } catch (SQLException e) {

            Log.d("Error", e.toString());
        }

        DATABASE_TABLE=Ctbname;
    }

    public void deleteTable(String Ctbname) {

        db.execSQL("DROP TABLE IF EXISTS "+Ctbname);
    }

    public void insertDbf(String pCtable, String pCtype, String pCloc, String pCid, String pCdevice, String pCitem, String pCdesc, String pCimage, int pNqty) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("Ctype", pCtype);
        initialValues.put("Cloc", pCloc);
        initialValues.put("Cid", pCid);
        initialValues.put("Cdevice", pCdevice);
        initialValues.put("Citem", pCitem);
        initialValues.put("Cdesc", pCdesc);
        initialValues.put("Cimage", pCimage);
        initialValues.put("Nqty", pNqty);

        // Cadd_code is not set here, so a row inserted into a SOR or SRN table this way leaves it
        // null.
        db.insert(pCtable, null, initialValues);
    }

    public void insertDbf2(String pCtable, String pCtype, String pCloc, String pCid, String pCadd_code, String pCdevice, String pCitem, String pCdesc, String pCimage, int pNqty) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("Ctype", pCtype);
        initialValues.put("Cloc", pCloc);
        initialValues.put("Cid", pCid);
        initialValues.put("Cadd_code", pCadd_code);
        initialValues.put("Cdevice", pCdevice);
        initialValues.put("Citem", pCitem);
        initialValues.put("Cdesc", pCdesc);
        initialValues.put("Cimage", pCimage);
        initialValues.put("Nqty", pNqty);

        db.insert(pCtable, null, initialValues);
    }

    public void deleteDbf(String pCtable, long row) {

        db.delete(pCtable, "_id=" + row, null);
    }

    public Cursor getTable() {

        // Lists only tables whose names start with one of the four prefixes PHY, SOR, SRN or TRF.
        return db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND (substr(name, 1, 3) ='PHY' OR substr(name, 1, 3) ='SOR' OR substr(name, 1, 3) ='SRN' OR substr(name, 1, 3) ='TRF')", null);
    }

    public Cursor getqty(String pCtable) {

        // Sums Nqty per location and id: rows (A, X, 2), (A, X, 3) and (A, Y, 1) give (A, X, 5)
        // and (A, Y, 1).
        return db.rawQuery("SELECT Cloc, Cid, SUM(Nqty) AS Nqty FROM "+pCtable+" GROUP BY Cloc, Cid", null);
    }

    public Cursor getqty2(String pCtable) {

        return db.rawQuery("SELECT Cloc, Cid, Cadd_code, SUM(Nqty) AS Nqty FROM "+pCtable+" GROUP BY Cloc, Cid, Cadd_code", null);
    }

    /**
     * pCwhere is passed as the limit argument of query, not as a filter: empty means all rows, and
     * a value such as 10 returns the ten newest rows by _id. A null pCwhere throws on matches.
     */
    public Cursor getallData(String pCtable, String pCwhere) {

        if(pCtable.substring(0, 3).matches("SOR") || pCtable.substring(0, 3).matches("SRN")) {

            if (pCwhere.matches("")) {

                return db.query(pCtable, new String[]{"_id", "Ctype", "Cloc", "Cdevice", "Citem", "Nqty", "Cid", "Cadd_code", "Cdesc", "Cimage"}, null, null, null, null, "_id DESC", null);

            } else {

                return db.query(pCtable, new String[]{"_id", "Ctype", "Cloc", "Cdevice", "Citem", "Nqty", "Cid", "Cadd_code", "Cdesc", "Cimage"}, null, null, null, null, "_id DESC", pCwhere);
            }

        }else{

            if (pCwhere.matches("")) {

                return db.query(pCtable, new String[]{"_id", "Ctype", "Cloc", "Cdevice", "Citem", "Nqty", "Cid", "Cdesc", "Cimage"}, null, null, null, null, "_id DESC", null);

            } else {

                return db.query(pCtable, new String[]{"_id", "Ctype", "Cloc", "Cdevice", "Citem", "Nqty", "Cid", "Cdesc", "Cimage"}, null, null, null, null, "_id DESC", pCwhere);
            }
        }
    }

    /**
     * Returns every row whose Citem equals pCitem, in no set order and without the Cadd_code
     * column.
     */
    public Cursor getaData(String pCtable, String pCitem) {

        return db.query(pCtable, new String[]{"_id", "Ctype", "Cloc", "Cdevice", "Citem", "Nqty", "Cid", "Cdesc", "Cimage"}, "Citem=?", new String[]{pCitem}, null, null, null, null);
    }

    /**
     * Replaces Nqty for the row with this _id rather than adding to it.
     */
    public void updateDbf(String pCtable, long row, int pNqty) {
        ContentValues vals = new ContentValues();

        vals.put("Nqty", pNqty);

        db.update(pCtable, vals, "_id=" + row, null);
    }
}
