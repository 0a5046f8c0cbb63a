/*
 * Reads and writes single rows of the daily-study table. saveAnswer and getAnswer each open the
 * database file at DB_PATH + DB_NAME, pick one row by part, day of week and question number, and
 * close the database before returning, so no connection is kept between calls. setValData copies
 * every column of a cursor's current row into a Part_Val and strips HTML markup from the text
 * columns.
 */
package com.PelmeRa.Daily;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;

public class DailyManager implements DailyConst {
	/** 해당 문제의 답안을 기록하여 DB업데이트 한다. */
	public static void saveAnswer(int part, int day_of_week, int ques, int answer) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		
		ContentValues values = new ContentValues();
		values.put(COL_ANSWER, answer);	
		// The integers are written into the WHERE clause as quoted text, e.g. part 2, day 3,
		// question 4 gives "part='2' and day_of_week='3' and q_num='4'". The count of updated rows
		// is ignored, so if no row matches, nothing is written and no error is raised.
		db.update(DB_TABLE, values, COL_PART + "='" + part + "' and " + COL_DAY_OF_WEEK + "='" + day_of_week + "' and " + COL_Q_NUM + "='" + ques + "'", null);
		
		db.close();
	}
	/** 해당 문제의 답안을 가져온다. */
	public static int getAnswer(int part, int day_of_week, int ques) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query(
				DB_TABLE,							// 불러올 DB 테이블
				null, 					// 불러올 칼럼 명
				COL_PART + "='" + part + "' and " + COL_DAY_OF_WEEK + "='" + day_of_week + "' and " + COL_Q_NUM + "='" + ques + "'", 		// WHERE 절
				null, 				// WHERE 의 selection Arguments
				null, 				// Group by 절
				null, 				// Having 절
				null);				// Order by 절
		// When no row matches, the count is 0 and answer stays 0, so 0 means either "no row" or a
		// stored 0. When several rows match, only the first is read.
		cursor.moveToFirst();

		int answer = 0;
		if(cursor.getCount() > 0) {
			answer = cursor.getInt(cursor.getColumnIndex(COL_ANSWER));
		}
		
		cursor.close();
		db.close();
		return answer;
	}
	
	
	/**
	 * The cursor must already be positioned on a row, and it is not moved. Columns passed through
	 * Html.fromHtml(...).toString() lose their tags and become plain text. The choices ex1 to ex4
	 * and the file paths are copied unchanged.
	 */
	public static void setValData(Part_Val pVal, Cursor cursor) {
		pVal.q_num					= cursor.getInt(cursor.getColumnIndex(DailyConst.COL_Q_NUM));					// 문제번호
		pVal.day_of_week			= cursor.getInt(cursor.getColumnIndex(DailyConst.COL_DAY_OF_WEEK));
		pVal.part 						= cursor.getInt(cursor.getColumnIndex(DailyConst.COL_PART));					// part
		pVal.script 					= Html.fromHtml(cursor.getString(cursor.getColumnIndex(DailyConst.COL_SCRIPT))).toString();						// 스크립트
		pVal.script_tran 				= Html.fromHtml(cursor.getString(cursor.getColumnIndex(DailyConst.COL_SCRIPT_TRAN))).toString();		// 스크립트 해석
		pVal.audio_path			= cursor.getString(cursor.getColumnIndex(DailyConst.COL_AUDIO_PATH));			// 오디오 파일 위치
		pVal.image_para_path			= cursor.getString(cursor.getColumnIndex(DailyConst.COL_IMAGE_PARA_PATH));		//파라프레이즈 이미지 이름
		pVal.image_translation_para_path			= cursor.getString(cursor.getColumnIndex(DailyConst.COL_IMAGE_TRANSLATION_PATH));		//파라프레이즈(해석) 이미지 이름
		pVal.para 						= Html.fromHtml(cursor.getString(cursor.getColumnIndex(DailyConst.COL_PARA))).toString();						// 파라프레이즈
		pVal.voca 						= Html.fromHtml(cursor.getString(cursor.getColumnIndex(DailyConst.COL_VOCA))).toString();						// 어휘
		pVal.ques 						= Html.fromHtml(cursor.getString(cursor.getColumnIndex(DailyConst.COL_QUES))).toString();						// 문제
		pVal.ques_tran 				= Html.fromHtml(cursor.getString(cursor.getColumnIndex(DailyConst.COL_QUES_TRAN))).toString();		// 문제 해석
		pVal.ex1 						= cursor.getString(cursor.getColumnIndex(DailyConst.COL_EX1));					// ex1
		pVal.ex2 						= cursor.getString(cursor.getColumnIndex(DailyConst.COL_EX2));					// ex2
		pVal.ex3 						= cursor.getString(cursor.getColumnIndex(DailyConst.COL_EX3));					// ex3
		pVal.ex4 						= cursor.getString(cursor.getColumnIndex(DailyConst.COL_EX4));					// ex4
		pVal.explain 					= Html.fromHtml(cursor.getString(cursor.getColumnIndex(DailyConst.COL_EXPLAIN))).toString(); // 해설
		pVal.correct 					= cursor.getInt(cursor.getColumnIndex(DailyConst.COL_CORRECT));				// 정답 번호
		pVal.answer					= cursor.getInt(cursor.getColumnIndex(DailyConst.COL_ANSWER));					// 답안
	}
}
