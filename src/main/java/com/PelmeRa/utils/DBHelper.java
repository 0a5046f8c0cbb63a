/*
 * Opens one of five SQLite files chosen by db_type, an index into DB_NAME and CREATE_TABLE, and
 * creates that file's single table the first time the file is opened. Every file is at schema
 * version 1 and onUpgrade is empty, so raising the version would not change existing tables.
 */
package com.PelmeRa.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {


	public static final int STUDY_UI = 0;
	public static final int TOEIC_SCORE_MANAGE = 1;
	public static final int SW_SCORE_MANAGE = 2;
	public static final int DAILY_STUDY = 3;
	public static final int VOCA_DB = 4;

	public static final String[] DB_NAME = {
		"uidb.db",
		"ToeicScoreDB.db",
		"SWScoreDB.db",
		"DailyStudyDB.db",
		"VocaDB.db"
	};
	
	/**
	 * Entries line up with the index constants above. The TOEIC and SW files both name their table
	 * score_table, which works because each lives in its own file.
	 */
	private final String[] CREATE_TABLE = {
			"CREATE TABLE study_ui_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, bookname TEXT, bookcover TEXT, bookmenu_index TEXT, bookversion INTEGER DEFAULT(0));",
			"CREATE TABLE score_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, lc TEXT, rc\tTEXT, type INTEGER, msg TEXT);",
			"CREATE TABLE score_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, speaking_level TEXT, speaking_score TEXT, writing_level TEXT, writing_score, type INTEGER, msg TEXT);",
			"CREATE TABLE daily_study(_id INTEGER PRIMARY KEY AUTOINCREMENT, q_num INTEGER NOT NULL, day_of_week INTEGER, part INTEGER NOT NULL, script TEXT, script_tran TEXT, audio_path TEXT, para TEXT, voca TEXT, image_para_path TEXT, image_translation_para_path TEXT, ques TEXT, ques_tran TEXT, ex1 TEXT, ex2 TEXT, ex3 TEXT, ex4 TEXT, explain TEXT, correct INTEGER NOT NULL, answer INTEGER);",
			"CREATE TABLE voca_table(_id INTEGER, kind INTEGER, type INTEGER, section TEXT, title TEXT, num INTEGER, voca_eng TEXT, voca_kor TEXT, isCheck INTEGER DEFAULT '0');"
	};

	private int db_type;
	
	public DBHelper(Context context, int db_type) {
		// A db_type outside 0 to 4 throws ArrayIndexOutOfBoundsException here, before any file is
		// opened.
		super(context, DB_NAME[db_type], null, 1);
		this.db_type = db_type;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE[this.db_type]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
