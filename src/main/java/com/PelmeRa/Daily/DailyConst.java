/*
 * Constants shared by the daily-study code: the SQLite file name, folder and table, the names of
 * that table's columns, and a folder for each part on external storage. Classes that implement
 * this interface, such as DailyManager, use the names without a prefix.
 */
package com.PelmeRa.Daily;

import android.os.Environment;

public interface DailyConst {
	String DB_NAME 					= "DailyStudyDB.db";
	/**
	 * DailyManager joins this directly with DB_NAME, so it must end with a slash.
	 */
	String DB_PATH 					= "/data/data/com.PelmeRa.ETSbook/databases/";
	String DB_TABLE 					= "daily_study";
	
	String COL_ID 							= "_id";
	String COL_Q_NUM						= "q_num";		// 문제번호
	String COL_DAY_OF_WEEK			= "day_of_week";
	String COL_PART					= "part";			// 파트 (1~5)
	String COL_SCRIPT					= "script";		// 스크립트
	String COL_SCRIPT_TRAN			= "script_tran";		// 스크립트의 해석
	String COL_AUDIO_PATH			= "audio_path";		// 오디오 파일위치
	String COL_IMAGE_PARA_PATH			= "image_para_path";		// 이미지 파라프레이즈 파일위치
	String COL_IMAGE_TRANSLATION_PATH			= "image_translation_para_path";		// 이미지 파라프레이즈 해석 파일위치
	String COL_PARA					= "para";			// 파라프레이즈
	String COL_VOCA					= "voca";			// 어휘
	String COL_QUES						= "ques";			// 질문
	String COL_QUES_TRAN				= "ques_tran";		// 질문의 해석
	String COL_EX1							= "ex1";				// 보기 1번
	String COL_EX2						= "ex2";
	String COL_EX3						= "ex3";
	String COL_EX4						= "ex4";
	String COL_CORRECT				= "correct";		// 정답
	String COL_EXPLAIN				= "explain";		// 해설
	String COL_ANSWER					= "answer";		// 답안

	/**
	 * Evaluated once, when the interface is first initialized. Each PART path below is built from
	 * it, so changing it moves all five folders.
	 */
	String SD_PATH 			= Environment.getExternalStorageDirectory().getAbsolutePath() + "/ybm/ETSBook/Daily/";
	
	String PART1_PATH			= SD_PATH + "part1/";
	String PART2_PATH			= SD_PATH + "part2/";
	String PART3_PATH			= SD_PATH + "part3/";
	String PART4_PATH			= SD_PATH + "part4/";
	String PART5_PATH			= SD_PATH + "part5/";
}
