/*
 * Holds fixed Korean labels that name screens of the app, grouped by section: main menu, ETS
 * study, the TOEIC zone and the TOEIC Speaking zone. Each label is built as the section name, an
 * underscore, and the sub-screen, so nested screens repeat their parent's prefix.
 */
package com.PelmeRa.utils;

/**
 * Fields declared in an interface are implicitly public static final, so these are compile-time
 * constants that any class can read without an instance.
 */
public interface FCMKey {
    // main 메뉴
    String VIEW_MAIN_APP_GUIDE = "메인_앱사용가이드";
    String VIEW_MAIN_DOWNLOAD = "메인_다운로드함";
    String VIEW_MAIN_DOWNLOAD_VOD = "메인_다운로드함_동영상강의";
    String VIEW_MAIN_DOWNLOAD_MP3 = "메인_다운로드함_교재MP3";
    String VIEW_MAIN_DOWNLOAD_MOC = "메인_다운로드함_모의고사채점";

    // ets 관련
    String VIEW_ETS_BOOK = "ETS 교재학습";
    String VIEW_ETS_SPEAKING_BOOK = "ETS 교재학습_toeic speaking";
    String VIEW_ETS_DAILY_MAIN = "데일리학습_main";
    String VIEW_ETS_DAILY_RC = "데일리학습_RC";
    String VIEW_ETS_DAILY_LC = "데일리학습_LC";
    String VIEW_ETS_DAILY_VOCA = "데일리학습_VOCA";
    String VIEW_ETS_VOCA_MAIN = "단어장_main";
    String VIEW_ETS_VOD_MAIN = "동영상 강의_main";

    // 토익존
    String VIEW_TOEIC_ZONE_MAIN = "토익존_main";
    String VIEW_TOEIC_ZONE_TIMER = "토익존_토익타이머";
    String VIEW_TOEIC_ZONE_SEARCH = "토익존_고사장찾기";
    String VIEW_TOEIC_ZONE_BOARD = "토익존_게시판";
    String VIEW_TOEIC_ZONE_INTRO = "토익존_시험소개";
    String VIEW_TOEIC_ZONE_RECEIPT = "토익존_시험접수";

    /**
     * The TOEIC zone's score screen has two sub-screens, registration and a score converter; the
     * speaking zone below has a registration entry only.
     */
    String VIEW_TOEIC_ZONE_SCORE = "토익존_성적관리";
    String VIEW_TOEIC_ZONE_SCORE_REGI = "토익존_성적관리_성적등록";
    String VIEW_TOEIC_ZONE_SCORE_TRANS = "토익존_성적관리_점수환산기";

    // 토익스피킹존
    String VIEW_TOEIC_SW_ZONE_MAIN = "토익스피킹존_main";
    String VIEW_TOEIC_SW_ZONE_TIMER = "토익스피킹존_스피킹타이머";
    String VIEW_TOEIC_SW_ZONE_SEARCH = "토익스피킹존_시험센터찾기";
    String VIEW_TOEIC_SW_ZONE_BOARD = "토익스피킹존_게시판";
    String VIEW_TOEIC_SW_ZONE_INTRO = "토익스피킹존_시험소개";
    String VIEW_TOEIC_SW_ZONE_RECEIPT = "토익스피킹존_시험접수";
    String VIEW_TOEIC_SW_ZONE_SCORE = "토익스피킹존_성적관리";
    String VIEW_TOEIC_SW_ZONE_SCORE_REGI = "토익스피킹존_성적관리_성적등록";
}
