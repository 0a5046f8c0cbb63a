/*
 * Plain holder for one daily-study question row; answer and correct are compared as 1-based choice
 * numbers.
 */
package com.PelmeRa.Daily;

public class Part_Val {
	int part;
	int day_of_week;
	int q_num = 0;
	int answer;
	int correct;
	
	String script = "";
	String script_tran = "";
	String audio_path = "";
	String image_para_path = "";
	String image_translation_para_path = "";
	String para = "";
	String voca = "";
	String ques = "";
	String ques_tran = "";
	String ex1 = "";
	String ex2 = "";
	String ex3 = "";
	String ex4 = "";
	String explain = "";
}
