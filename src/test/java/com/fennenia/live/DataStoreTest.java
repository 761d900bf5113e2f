/*
 * Robolectric tests that write to the app's SQLite adapters through the application context and
 * read the rows back with cursors, checking counts and column values. They cover the static camera
 * store, the live incident store, the settings store, and the favourites and history stores.
 * Settings are shared across adapters: a value written through SettingsDBAdapter changes what the
 * live store inserts, and the camera store reads it back too.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.fennenia.live.livedata.LiveDBAdapter;
import com.fennenia.live.livedata.LiveDataColumns;
import com.fennenia.live.navigation.db.FavoriteDBAdapter;
import com.fennenia.live.navigation.db.FavoriteDataColumns;
import com.fennenia.live.navigation.db.HistoryDBAdapter;
import com.fennenia.live.navigation.db.HistoryDataColumns;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDBAdapter;
import com.fennenia.live.staticdata.StaticDataColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SQLite stores that the camera, incident, settings and navigation jobs read and write. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one report object for the result arrays. The id is also used to build the
     * description, so each row stays distinct, and every report is active with speed 50.
     */
    private static String report(int id, int type, double lat, double lng, double direction) {
        return "{\"Report_Id\":" + id + ",\"TypeId\":" + type + ",\"Latitude\":" + lat + ",\"Longitude\":" + lng
                + ",\"Direction\":" + direction + ",\"IsActive\":1,\"Speed\":50,\"Description\":\"d" + id
                + "\",\"Created_Date\":\"2026/12/12 10:00:00+0000\"}";
    }

    @Test
    public void staticInsertReplacesTableAndFetchesBoundingBox() {
        StaticDBAdapter adapter = new StaticDBAdapter(context);
        adapter.insertValues("{\"GetStaticDataResult\":[" + report(1, 1, 40.0, -3.0, 90) + "]}");
        // This second insert is called without open(), like the first. The count of 2 that
        // follows, rather than 3, shows that each insert replaces the table instead of appending
        // to it.
        adapter.insertValues("{\"GetStaticDataResult\":[" + report(2, 5, 40.1, -3.1, 90) + ","
                + report(3, 7, 41.0, -3.1, 180) + "]}");
        adapter.open();
        assertEquals(2, adapter.getRecordsCount());
        // Only report 2 (40.1, -3.1) falls inside the box. Report 3 is left out because its
        // latitude is 41.0.
        Cursor inBox = adapter.fetchRows(40.0, 40.2, -3.2, -3.0);
        assertEquals(1, inBox.getCount());
        inBox.moveToFirst();
        assertEquals(2, inBox.getInt(inBox.getColumnIndex(StaticDataColumns.REPORT_ID)));
        assertEquals(5, inBox.getInt(inBox.getColumnIndex(StaticDataColumns.TYPE_ID)));
        inBox.close();
        // With the latitude bounds swapped, the range is empty and returns no rows, so the bounds
        // are not reordered.
        assertEquals(0, adapter.fetchRows(40.2, 40.0, -3.2, -3.0).getCount());
        adapter.close();

        // A payload that cannot be read keeps the stored cameras, and says so.
        try {
            adapter.insertValues("not json");
            fail();
        } catch (android.database.SQLException expected) {
        }
        adapter.open();
        assertEquals(2, adapter.getRecordsCount());
        adapter.close();
        // A setting read through the camera store.
        SettingsDBAdapter settings = new SettingsDBAdapter(context);
        settings.open();
        settings.insertValues(SettingsAdapterColumns.SOUND_ALERTS, "true");
        settings.close();
        // The camera adapter is closed here, yet it still returns the value that was just written
        // through the settings store.
        assertEquals("true", adapter.getRecordByType(SettingsAdapterColumns.SOUND_ALERTS));
    }

    /**
     * The opposite-lane setting is written before the insert because the live insert depends on
     * it. The cursor comes back with the live adapter still open, and the caller closes the
     * cursor.
     */
    private Cursor liveRows(String setting, String json) {
        SettingsDBAdapter settings = new SettingsDBAdapter(context);
        settings.open();
        settings.insertValues(SettingsAdapterColumns.OPPOSITE_LANE_SCOUTS, setting);
        settings.close();
        LiveDBAdapter live = new LiveDBAdapter(context);
        assertTrue(live.insertValues(json));
        live.open();
        return live.getRecords();
    }

    @Test
    public void liveInsertMirrorsOppositeLaneOnlyWhenSettingIsTrue() {
        String json = "{\"GetDynamicDataResult\":[" + report(12, 40, 40.0, -3.0, 270) + ","
                + report(13, 41, 40.0, -3.0, 90) + "]}";
        Cursor cursor = liveRows("true", json);
        // There are two reports plus one mirrored row. That row sits at position 1, with id 512
        // and direction 90, which is 180 degrees from report 12's 270.
        assertEquals(3, cursor.getCount());
        cursor.moveToPosition(1);
        assertEquals(512, cursor.getInt(cursor.getColumnIndex(LiveDataColumns.REPORT_ID)));
        assertEquals(90.0, cursor.getDouble(cursor.getColumnIndex(LiveDataColumns.DIRECTION)), 0.0);
        assertEquals(0, cursor.getInt(cursor.getColumnIndex(LiveDataColumns.IS_TRUTH)));
        cursor.moveToPosition(2);
        assertEquals(13, cursor.getInt(cursor.getColumnIndex(LiveDataColumns.REPORT_ID)));
        cursor.close();
        LiveDBAdapter live = new LiveDBAdapter(context);
        // The mirrored row is flagged as not truth, and the original row is flagged as truth.
        assertEquals(0, live.isTruthRecord(512));
        assertEquals(1, live.isTruthRecord(12));

        // The last settings row wins: "false" turns the mirrored rows off.
        cursor = liveRows("false", json);
        // The count is 2, not 5, so the live insert also replaces the earlier rows.
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void settingsReadTheLastRowAndCastNumbers() {
        SettingsDBAdapter settings = new SettingsDBAdapter(context);
        settings.open();
        settings.insertValues(SettingsAdapterColumns.STATIC_RED_LIGHT, "250 m");
        // There are two rows for the same key, and the later one wins on reads.
        settings.insertValues(SettingsAdapterColumns.STATIC_RED_LIGHT, "700 m");
        settings.insertValues(SettingsAdapterColumns.STATIC_POLICE_CONTROL, "OFF");
        settings.close();
        assertEquals("700 m", settings.getRecordByType(SettingsAdapterColumns.STATIC_RED_LIGHT));
        // The leading number is read: "700 m" gives 700. A value with no number, such as "OFF", or
        // a missing key gives 0.
        assertEquals(700, settings.getTypeValue(SettingsAdapterColumns.STATIC_RED_LIGHT));
        assertEquals(0, settings.getTypeValue(SettingsAdapterColumns.STATIC_POLICE_CONTROL));
        assertEquals("", settings.getRecordByType("missing"));
        assertEquals(0, settings.getTypeValue("missing"));

        settings.open();
        settings.updateKeyValue(SettingsAdapterColumns.STATIC_RED_LIGHT, "2 km");
        settings.close();
        // "2 km" gives 2, because the unit is not applied and only the digits are kept.
        assertEquals(2, settings.getTypeValue(SettingsAdapterColumns.STATIC_RED_LIGHT));
    }

    @Test
    public void favouritesAndHistoryInsertUpdateListAndDelete() {
        FavoriteDBAdapter favorites = new FavoriteDBAdapter(context);
        assertTrue(favorites.insertValues("Home", "", 1, "false"));
        assertTrue(favorites.insertValues("Gym", "Calle 1", 4, "true"));
        // This updates row id 1, which is "Home", the first insert. The cursor below returns that
        // row first.
        assertTrue(favorites.updateRecords(1, "Plaza Mayor", "true"));
        favorites.close();
        // getRecords is called after close(), so the adapter must reopen on its own.
        Cursor cursor = favorites.getRecords();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Plaza Mayor", cursor.getString(cursor.getColumnIndex(FavoriteDataColumns.FAV_ADDRESS)));
        cursor.close();
        assertTrue(favorites.deleteRecordById(2));
        assertEquals(1, favorites.getRecords().getCount());

        HistoryDBAdapter history = new HistoryDBAdapter(context);
        history.insertValues("", "", "Madrid,Spain", "", "", "", "1", "");
        history.insertValues("", "", "Toledo,Spain", "", "", "", "2", "");
        cursor = history.getRecords();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // History lists the newest entry first, so Toledo, inserted last, comes before Madrid.
        assertEquals("Toledo,Spain", cursor.getString(cursor.getColumnIndex(HistoryDataColumns.DESTINATION)));
        // The id is read from the cursor rather than assumed, then used to delete that row.
        int newest = cursor.getInt(cursor.getColumnIndex(HistoryDataColumns.RECORD_ID));
        cursor.close();
        assertTrue(history.deleteRecordById(newest));
        assertEquals(1, history.getRecords().getCount());
    }
}
