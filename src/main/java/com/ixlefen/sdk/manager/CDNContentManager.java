/*
 * Keeps all the SDK's tables in one SQLite database at schema version 1. Reads go through query,
 * which turns each result row into a map from column name to the cell's text and closes the cursor
 * even on error; count runs the full query and returns the number of rows. Writes go through exec
 * with bound arguments, so numbers and booleans are turned into strings first. Rows are looked up
 * by customer and cid, by file path, or by project and playlist id, and no table has a unique
 * constraint except the _id primary keys.
 */
package com.ixlefen.sdk.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlefen.sdk.dao.ContentInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's SQLite store: downloads, LMS and seek-LMS rows, watermarks, projects and playlists.
 * Rows come back as maps of column name to String.
 */
public class CDNContentManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "aquasdk.db";

	public CDNContentManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All download columns are TEXT, so resolution, the flags and the sizes are stored and
		// read back as strings.
		db.execSQL("CREATE TABLE download (cid TEXT, userid TEXT, customerid TEXT, listurl TEXT, contentpath TEXT, context TEXT, filepath TEXT, resolution TEXT, overwrite TEXT, updateright TEXT, playtime TEXT, totalSize TEXT)");
		db.execSQL("CREATE TABLE lms (customerid TEXT, userid TEXT, cid TEXT, tm TEXT, rt TEXT, pos TEXT, ts TEXT, cl TEXT)");
		db.execSQL("CREATE TABLE seeklms (customerid TEXT, userid TEXT, cid TEXT, st TEXT)");
		db.execSQL("CREATE TABLE megalms (customerid TEXT, userid TEXT, cid TEXT, tm TEXT, pt TEXT, et TEXT, b1 TEXT, b2 TEXT, b3 TEXT, b4 TEXT, b5 TEXT, b6 TEXT, b7 TEXT, b8 TEXT, b9 TEXT, b10 TEXT, t1 TEXT, t2 TEXT, t3 TEXT, t4 TEXT, t5 TEXT, t6 TEXT, t7 TEXT, t8 TEXT, t9 TEXT, t10 TEXT, st1 TEXT, st2 TEXT, st3 TEXT, st4 TEXT, st5 TEXT, st6 TEXT, st7 TEXT, st8 TEXT)");
		db.execSQL("CREATE TABLE watermark (customerid TEXT, isText TEXT, wmText TEXT, wmColor TEXT, wmSize TEXT, shadeColor TEXT, wmImage TEXT, wmPadding TEXT, wmPos TEXT)");
		// Only project and playlist get an autoincrement _id; the other tables hold plain rows
		// that may repeat.
		db.execSQL("CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, projectid INTEGER, position INTEGER, content TEXT, contentPath TEXT, filePath TEXT, parent TEXT, customer TEXT, customerid TEXT, userid TEXT, cid TEXT, saveTime TEXT, folder INTEGER)");
	}

	/**
	 * Left empty, a higher version leaves the existing tables as they are; onCreate runs only when
	 * the database file does not yet exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every cell is read with getString and cast unchecked to T, so the values are Strings
	 * whatever map type the caller declares; an empty result gives an empty list, never null.
	 */
	private <T> ArrayList<HashMap<String, T>> query(String sql, String... args) {
		ArrayList<HashMap<String, T>> list = new ArrayList<HashMap<String, T>>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				HashMap<String, T> map = new HashMap<String, T>();
				for (int i = 0; i < c.getColumnCount(); i++)
					map.put(c.getColumnName(i), (T) c.getString(i));
				list.add(map);
			}
		} finally {
			// Closing in finally keeps a failing moveToNext or getString from leaking the cursor.
			c.close();
		}
		return list;
	}

	/**
	 * Loads every matching row only to count them, so the select list does not matter.
	 */
	private int count(String sql, String... args) {
		return query(sql, args).size();
	}

	/**
	 * Bound arguments keep quotes inside values from breaking the SQL.
	 */
	private void exec(String sql, Object... args) {
		getWritableDatabase().execSQL(sql, args);
	}

	// downloads

	public ArrayList<HashMap<String, String>> getDownLoadList() {
		return query("SELECT * FROM download");
	}

	public void downloadAdd(String cid, String userid, String customerid, String listUrl, String contentPath,
			String context, String filePath, int resolution, boolean overwrite, boolean updateRight, String playTime) {
		// totalSize starts empty until setDownLoadFileSize fills it. The booleans are stored as
		// "1" or "0", which is what DownLoadInfo's map constructor reads back.
		exec("INSERT INTO download (cid, userid, customerid, listurl, contentpath, context, filepath, resolution, overwrite, updateright, playtime, totalSize) VALUES (?,?,?,?,?,?,?,?,?,?,?,'')",
				cid, userid, customerid, listUrl, contentPath, context, filePath, String.valueOf(resolution), overwrite ? "1" : "0",
				updateRight ? "1" : "0", playTime);
	}

	/**
	 * Returns the matching rows themselves; the filePath overload returns only their number.
	 */
	public ArrayList<HashMap<String, Object>> countDownload(String cid, String customerid) {
		return query("SELECT * FROM download WHERE cid=? AND customerid=?", cid, customerid);
	}

	public int countDownload(String filePath) {
		return count("SELECT * FROM download WHERE filepath=?", filePath);
	}

	public void updateDownloadFilePath(String cid, String customerid, String filePath) {
		exec("UPDATE download SET filepath=? WHERE cid=? AND customerid=?", filePath, cid, customerid);
	}

	/**
	 * One map per row with the key totalSize, whose value stays "" until setDownLoadFileSize runs
	 * for that path.
	 */
	public ArrayList<HashMap<String, Object>> getDownLoadFileSize(String filePath) {
		return query("SELECT totalSize FROM download WHERE filepath=?", filePath);
	}

	/** Records the full size of a download once the server has told it (read back on resume). */
	public void setDownLoadFileSize(String filePath, long totalSize) {
		exec("UPDATE download SET totalSize=? WHERE filepath=?", String.valueOf(totalSize), filePath);
	}

	/**
	 * Puts the size back to the empty string that downloadAdd starts with.
	 */
	public void resetDownLoadModify(String filePath) {
		exec("UPDATE download SET totalSize='' WHERE filepath=?", filePath);
	}

	public void deleteDownLoadList(String filePath) {
		exec("DELETE FROM download WHERE filepath=?", filePath);
	}

	// LMS

	public int getLMSInfoCount(String customerid, String cid) {
		return count("SELECT * FROM lms WHERE customerid=? AND cid=?", customerid, cid);
	}

	/**
	 * Inserts without checking for a row with the same customer and cid, and leaves cl empty until
	 * setLMS_DurationUpdate runs; getLMSInfoCount tells the caller whether such a row exists.
	 */
	public void setLMSAdd(String customerid, String userid, String cid, long tm, long rt, long pos, String ts) {
		exec("INSERT INTO lms (customerid, userid, cid, tm, rt, pos, ts, cl) VALUES (?,?,?,?,?,?,?,'')",
				customerid, userid, cid, String.valueOf(tm), String.valueOf(rt), String.valueOf(pos), ts);
	}

	/**
	 * This update and the ones below each rewrite one column on every row that matches customer
	 * and cid; with no match, nothing changes.
	 */
	public void setLMS_TSUpdate(String ts, String customerid, String cid) {
		exec("UPDATE lms SET ts=? WHERE customerid=? AND cid=?", ts, customerid, cid);
	}

	public void setLMS_TMUpdate(long tm, String customerid, String cid) {
		exec("UPDATE lms SET tm=? WHERE customerid=? AND cid=?", String.valueOf(tm), customerid, cid);
	}

	public void setLMS_RTUpdate(long rt, String customerid, String cid) {
		exec("UPDATE lms SET rt=? WHERE customerid=? AND cid=?", String.valueOf(rt), customerid, cid);
	}

	public void setLMS_DurationUpdate(long duration, String customerid, String cid) {
		exec("UPDATE lms SET cl=? WHERE customerid=? AND cid=?", String.valueOf(duration), customerid, cid);
	}

	public void setLMS_POSUpdate(long pos, String customerid, String cid) {
		exec("UPDATE lms SET pos=? WHERE customerid=? AND cid=?", String.valueOf(pos), customerid, cid);
	}

	/**
	 * Each map holds every column except customerid, the filter value.
	 */
	public ArrayList<HashMap<String, Object>> getLMSInfoList(String customerid) {
		return query("SELECT userid, cid, tm, rt, pos, ts, cl FROM lms WHERE customerid=?", customerid);
	}

	public ArrayList<HashMap<String, Object>> getLMSTMInfo(String customerid, String cid) {
		return query("SELECT tm FROM lms WHERE customerid=? AND cid=?", customerid, cid);
	}

	public ArrayList<HashMap<String, Object>> getLMSRTInfo(String customerid, String cid) {
		return query("SELECT rt FROM lms WHERE customerid=? AND cid=?", customerid, cid);
	}

	public ArrayList<HashMap<String, Object>> getLMSDuration(String customerid, String cid) {
		return query("SELECT cl FROM lms WHERE customerid=? AND cid=?", customerid, cid);
	}

	public void deleteLMSData(String customerid, String cid) {
		exec("DELETE FROM lms WHERE customerid=? AND cid=?", customerid, cid);
	}

	public int getSeekLMSInfoCount(String customerid, String cid) {
		return count("SELECT * FROM seeklms WHERE customerid=? AND cid=?", customerid, cid);
	}

	public void setSeekLMSAdd(String customerid, String userid, String cid, String st) {
		exec("INSERT INTO seeklms (customerid, userid, cid, st) VALUES (?,?,?,?)", customerid, userid, cid, st);
	}

	public void setSeekLMSUpdate(String customerid, String userid, String cid, String st) {
		// Also overwrites userid, so the row takes the latest user id for that customer and cid.
		exec("UPDATE seeklms SET st=?, userid=? WHERE customerid=? AND cid=?", st, userid, customerid, cid);
	}

	public ArrayList<HashMap<String, Object>> getSeekLMSInfo(String cid, String customerid) {
		return query("SELECT st FROM seeklms WHERE cid=? AND customerid=?", cid, customerid);
	}

	public ArrayList<HashMap<String, Object>> getSeekLMSInfoList(String customerid) {
		return query("SELECT userid, cid, st FROM seeklms WHERE customerid=?", customerid);
	}

	public void deleteSeekLMSData(String customerid, String cid) {
		exec("DELETE FROM seeklms WHERE customerid=? AND cid=?", customerid, cid);
	}

	public ArrayList<HashMap<String, Object>> getMegaLMSList(String customerid) {
		return query("SELECT * FROM megalms WHERE customerid=?", customerid);
	}

	public void deleteMegaLMSData(String customerid, String cid) {
		exec("DELETE FROM megalms WHERE customerid=? AND cid=?", customerid, cid);
	}

	// watermarks

	@SuppressWarnings("rawtypes")
	public ArrayList getWaterMarkList(String customerid) {
		return query("SELECT * FROM watermark WHERE customerid=?", customerid);
	}

	/** Keeps one watermark per customer (written by CDNSystemManager.parseWaterMarkInfo). */
	public void waterMarkAdd(String customerid, boolean isText, String wmText, String wmColor, int wmSize,
			String shadeColor, String wmImage, String wmPadding, int wmPos) {
		// The delete must come first, because the plain INSERT has no unique key that would
		// replace an existing row.
		exec("DELETE FROM watermark WHERE customerid=?", customerid);
		// The values are positional and must follow the CREATE TABLE column order: customerid,
		// isText, wmText, wmColor, wmSize, shadeColor, wmImage, wmPadding, wmPos.
		exec("INSERT INTO watermark VALUES (?,?,?,?,?,?,?,?,?)", customerid, isText ? "0" : "1", wmText, wmColor,
				String.valueOf(wmSize), shadeColor, wmImage, wmPadding, String.valueOf(wmPos));
	}

	// projects and playlists

	/** The projects, the default one (named defName) made on first use. */
	public ArrayList<HashMap<String, Object>> getProjectList(String defName) {
		// On an empty table the default project is inserted with _id 1, so later autoincrement ids
		// start at 2.
		if (count("SELECT * FROM project") == 0)
			exec("INSERT INTO project (_id, name) VALUES (1, ?)", defName);
		return query("SELECT _id, name FROM project ORDER BY _id");
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getPlayList(int projectId, boolean userType) {
		// projectId is bound as a string, and SQLite's numeric affinity on the INTEGER column
		// still makes it match.
		return query("SELECT * FROM playlist WHERE projectid=? ORDER BY position", String.valueOf(projectId));
	}

	public int getPlayListCount(int projectId) {
		return count("SELECT _id FROM playlist WHERE projectid=?", String.valueOf(projectId));
	}

	/**
	 * position is stored as given and no other entries are shifted, so callers must keep positions
	 * distinct themselves.
	 */
	public void playlistAdd(ContentInfo info, int position, int projectId) {
		ContentValues v = new ContentValues();
		v.put("projectid", projectId);
		v.put("position", position);
		v.put("content", info.getContent());
		v.put("filePath", info.getFilePath());
		v.put("parent", info.getParent());
		v.put("customer", info.getCustomer());
		v.put("customerid", info.getCustomerid());
		v.put("userid", info.getUserid());
		v.put("cid", info.getCid());
		v.put("saveTime", info.getSaveTime());
		v.put("folder", info.getFolder());
		getWritableDatabase().insert("playlist", null, v);
	}

	public void deletePlaylist(int id) {
		exec("DELETE FROM playlist WHERE _id=?", id);
	}

	/**
	 * Moves only this row; a reorder means calling this for each entry whose position changes.
	 */
	public void updatePlaylist(int id, int position) {
		exec("UPDATE playlist SET position=? WHERE _id=?", position, id);
	}

	/**
	 * Removes the project's playlist entries but not its row in project.
	 */
	public void deleteProjectPlayList(int projectId) {
		exec("DELETE FROM playlist WHERE projectid=?", projectId);
	}
}
