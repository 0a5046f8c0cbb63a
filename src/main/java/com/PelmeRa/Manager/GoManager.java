/*
 * Gathers the app's screen changes into static helpers, so that menus and lists can open a screen
 * with a single call. Most helpers build an explicit Intent for an activity, attach extras such as
 * book_name, book_menu_index and book_isbn, and start it. When isFinish is set, or always in the
 * daily-study helpers, they then close the calling screen, which therefore has to be an Activity.
 * Other helpers open outside apps or web pages through ACTION_VIEW, or fall back to
 * YBMUtil.downloadApp when the target cannot be opened. A few helpers choose the destination by
 * comparing the book title against exact title strings.
 */
package com.PelmeRa.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.PelmeRa.Daily.DailyStudyActivity_LC_Main;
import com.PelmeRa.Daily.DailyStudyActivity_RC_Main;
import com.PelmeRa.Daily.DailyStudyActivity_VOCA_Main;
import com.PelmeRa.Dictation.BookStudyActivity_Dictation;
import com.PelmeRa.Dictation.BookStudyActivity_Dictation_NewLc;
import com.PelmeRa.ETSbook.BookIntroduceActivity;
import com.PelmeRa.ETSbook.BookStudyActivity_Vocaschedule;
import com.PelmeRa.ETSbook.BookStudyActivity_mock_exp;
import com.PelmeRa.ETSbook.BookStudyActivity_mocktest_grade;
import com.PelmeRa.ETSbook.BookStudyActivity_mp3down;
import com.PelmeRa.ETSbook.BookStudyActivity_mp3main;
import com.PelmeRa.ETSbook.BookStudyActivity_schedule;
import com.PelmeRa.ETSbook.NoticeZoneActivity;
import com.PelmeRa.SWZone.CenterSearchActivity;
import com.PelmeRa.SWZone.SWZoneActivity_Receipt;
import com.PelmeRa.SWZone.SWZoneActivity_Schedule;
import com.PelmeRa.SWZone.SWZoneActivity_ScoreManage;
import com.PelmeRa.SWZone.SWZoneActivity_Timer;
import com.PelmeRa.ToeicZone.ToeicZoneActivity_Receipt;
import com.PelmeRa.ToeicZone.ToeicZoneActivity_Schedule;
import com.PelmeRa.ToeicZone.ToeicZoneActivity_ScoreManage;
import com.PelmeRa.ToeicZone.ToeicZoneActivity_Timer;
import com.PelmeRa.Voca.BookWordMainListActivity;
import com.PelmeRa.Vod.Vod_Special_List;
import com.PelmeRa.utils.YBMUtil;

/**
 * Holds no state; every method is static and works only with the Context it is given.
 */
public class GoManager {

    /**
     * These values select the receipt deep link in goOtherApp; any int other than TYPE_SW takes
     * the second branch there.
     */
    public static final int TYPE_SW = 0;
    public static final int TYPE_TOEIC = 1;

    /**
     * Tries to open another app's receipt screen and falls back to a download when that is not
     * possible. download_type picks the fallback: 0 passes down_path to YBMUtil.downloadApp, 1 and
     * 2 pass uri with that mode, and any other value does nothing.
     */
    public static void goOtherApp(Context context, String uri, String down_path, int type, int download_type) {

        // The installed check is keyed by uri, while the launch below uses a fixed deep link, so
        // uri only has to identify the installed app.
        if (YBMUtil.checkInstall(context, uri)) {

            try {

                // setAction on the next lines replaces ACTION_MAIN, so the intent that is sent is
                // ACTION_VIEW with CATEGORY_DEFAULT and the deep-link data.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_VIEW);
                // With type equal to TYPE_SW (0) the data becomes the brandapp_toeic receipt link;
                // with any other type it becomes the brandapp_sw receipt link.
                if (type == TYPE_SW)
                    intent.setData(Uri.parse("brandapp_toeic://receipt"));
                else
                    intent.setData(Uri.parse("brandapp_sw://receipt"));

                // If no installed activity handles the deep link, startActivity throws
                // ActivityNotFoundException, which the catch below handles.
                context.startActivity(intent);

            } catch (Exception e) {

                // A short toast asks the user to update the app, and then the same download_type
                // fallback as the not-installed branch runs.
                Toast.makeText(context, "에듀스터디 앱을 최신버전으로 업데이트 해주세요.", Toast.LENGTH_SHORT).show();

                if (download_type == 1)
                    YBMUtil.downloadApp(context, uri, 1);
                else if (download_type == 0)
                    YBMUtil.downloadApp(context, down_path, 0);
                else if (download_type == 2)
                    YBMUtil.downloadApp(context, uri, 2);

            }

        } else {
            // The app is not detected here, so the fallback runs directly, with no attempt to
            // launch and no toast.
            if (download_type == 1)
                YBMUtil.downloadApp(context, uri, 1);
            else if (download_type == 0)
                YBMUtil.downloadApp(context, down_path, 0);
            else if (download_type == 2)
                YBMUtil.downloadApp(context, uri, 2);
        }
    }

    /**
     * Has the same structure and fallback as goOtherApp, but when the check passes it opens a
     * fixed Google Play details page instead of a deep link; the type argument plays no part.
     */
    public static void goVocaApp(Context context, String uri, String down_path, int type, int download_type) {

        if (YBMUtil.checkInstall(context, uri)) {

            try {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_VIEW);
                // The Play listing is opened with ACTION_VIEW, so the system chooses the handler,
                // such as the Play Store app or a browser.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelmera.etsvoca"));

                context.startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(context, "에듀스터디 앱을 최신버전으로 업데이트 해주세요.", Toast.LENGTH_SHORT).show();

                if (download_type == 1)
                    YBMUtil.downloadApp(context, uri, 1);
                else if (download_type == 0)
                    YBMUtil.downloadApp(context, down_path, 0);
                else if (download_type == 2)
                    YBMUtil.downloadApp(context, uri, 2);

            }

        } else {
            if (download_type == 1)
                YBMUtil.downloadApp(context, uri, 1);
            else if (download_type == 0)
                YBMUtil.downloadApp(context, down_path, 0);
            else if (download_type == 2)
                YBMUtil.downloadApp(context, uri, 2);
        }
    }


    /**
     * Opens the book introduction screen; the extras keys must match the ones that
     * BookIntroduceActivity reads.
     */
    public static void goBookIntroduce(Context context, boolean isFinish, String bookName,
                                       String[] bookMenuIndex, int bookNum, int storeKind, String isbn) {

        Intent nextIntent = new Intent(context, BookIntroduceActivity.class);
        nextIntent.putExtra("book_name", bookName);
        nextIntent.putExtra("book_menu_index", bookMenuIndex);
        nextIntent.putExtra("book_num", bookNum);
        nextIntent.putExtra("book_store_kind", storeKind);
        nextIntent.putExtra("book_isbn", isbn);

        context.startActivity(nextIntent);

        // The cast needs context to be an Activity whenever isFinish is true, or it throws
        // ClassCastException; finishing after the start keeps the caller off the back stack.
        if (isFinish)
            ((Activity) context).finish();
    }

    /**
     * Sends known titles to Vod_Special_List with a numeric type and sends any other title to an
     * external video page after a data-charge warning. bookName must not be null, because equals
     * is called on it.
     */
    public static void goBookVod(Context context, boolean isFinish, String bookName, String[] bookMenuIndex, int bookNum, String isbn) {

        // Matching is on exact title strings; a title that differs in any character falls through
        // to the warning dialog.
        if (bookName.equals("ETS 토익 공식문제집 LC")
                || bookName.equals("ETS 토익 공식문제집 RC")) {

            Intent nextIntent = new Intent(context, Vod_Special_List.class);
            nextIntent.putExtra("title", bookName);
            nextIntent.putExtra("menu_type", 1);
            nextIntent.putExtra("book_menu_index", bookMenuIndex);
            nextIntent.putExtra("book_isbn", isbn);

            // Within each pair the LC or RC suffix picks the type: this pair gives 2 for LC and 3
            // for RC.
            if (bookName.contains("LC"))
                nextIntent.putExtra("type", 2);
            else
                nextIntent.putExtra("type", 3);

            context.startActivity(nextIntent);

            if (isFinish)
                ((Activity) context).finish();

        } else if (bookName.equals("ETS 토익기출 공식종합서 RC")
                || bookName.equals("ETS 토익기출 공식종합서 LC")) {

            // This pair of titles maps to type 4 for LC and 5 for RC, while menu_type stays 1 as
            // in the other branches.
            Intent nextIntent = new Intent(context, Vod_Special_List.class);
            nextIntent.putExtra("title", bookName);
            nextIntent.putExtra("menu_type", 1);
            nextIntent.putExtra("book_menu_index", bookMenuIndex);
            nextIntent.putExtra("book_isbn", isbn);

            if (bookName.contains("LC"))
                nextIntent.putExtra("type", 4);
            else
                nextIntent.putExtra("type", 5);

            context.startActivity(nextIntent);

            if (isFinish)
                ((Activity) context).finish();

        } else if (bookName.equals("ETS 토익기출 공식입문서 RC")
                || bookName.equals("ETS 토익기출 공식입문서 LC")) {

            Intent nextIntent = new Intent(context, Vod_Special_List.class);
            nextIntent.putExtra("title", bookName);
            nextIntent.putExtra("menu_type", 1);
            nextIntent.putExtra("book_menu_index", bookMenuIndex);
            nextIntent.putExtra("book_isbn", isbn);

            // This pair uses 6 for LC and 8 for RC; for example the LC title of this pair starts
            // the list with type 6.
            if (bookName.contains("LC"))
                nextIntent.putExtra("type", 6);
            else
                nextIntent.putExtra("type", 8);

            context.startActivity(nextIntent);

            if (isFinish)
                ((Activity) context).finish();

        } else {
            // A final copy is taken so that the anonymous click listener below can capture the
            // context.
            final Context _context = context;

            // The wrapper applies the Holo light dialog theme only to this dialog, whatever the
            // theme of the caller.
            AlertDialog.Builder v_builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Light_Dialog));

            // The message warns that mobile data may be charged, asks the user to check Wi-Fi, and
            // asks whether to continue.
            v_builder.setMessage("데이터 네트워크를 이용하실 경우 통신 요금이 부과될 수 있습니다. Wi-Fi 연결을 확인하고 이용하시기 바랍니다. 계속 이용하시겠습니까?");
            // The button in the negative slot carries the confirm label and opens the video page,
            // so these slots do not follow the usual Android placement of confirm and cancel.
            v_builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    YoutubeVideo(_context);

                }
            });
            // The positive-slot button, labeled cancel, has no listener, so pressing it only
            // dismisses the dialog.
            v_builder.setPositiveButton("취소", null);
            v_builder.show();
        }
    }

    /**
     * Opens a fixed video channel page with ACTION_VIEW, and the system picks the handling app;
     * isFinish plays no part on this path, so the caller stays open.
     */
    private static void YoutubeVideo(Context context) {

        String url = "https://youtube.com/ybmbooks";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Opens the MP3 main screen of a book, closing the caller afterwards when isFinish is set.
     */
    public static void goMp3Main(Context context, boolean isFinish, String bookName, String[] bookMenuIndex, String isbn) {

        Intent nextIntent = new Intent(context, BookStudyActivity_mp3main.class);
        nextIntent.putExtra("book_menu_index", bookMenuIndex);
        nextIntent.putExtra("book_name", bookName);
        nextIntent.putExtra("book_isbn", isbn);

        context.startActivity(nextIntent);

        if (isFinish)
            ((Activity) context).finish();
    }

    /**
     * Unlike most helpers this one never finishes the caller and sends no menu index.
     */
    public static void goMp3Down(Context context, String bookName, String isbn) {

        Intent nextIntent = new Intent(context, BookStudyActivity_mp3down.class);
        nextIntent.putExtra("book_name", bookName);
        nextIntent.putExtra("book_isbn", isbn);

        context.startActivity(nextIntent);
    }

    /**
     * Both branches send the same extras and differ only in the activity class they start.
     */
    public static void goDictation(Context context, boolean isFinish, String bookName, String[] bookMenuIndex, String isbn) {

        // Only this exact title opens the newer dictation screen; every other title uses
        // BookStudyActivity_Dictation.
        if (bookName.equals("ETS TOEIC\u00AE Listening Prep Book 최신개정판")) {
            Intent nextIntent = new Intent(context, BookStudyActivity_Dictation_NewLc.class);
            nextIntent.putExtra("book_menu_index", bookMenuIndex);
            nextIntent.putExtra("book_name", bookName);
            nextIntent.putExtra("book_isbn", isbn);
            context.startActivity(nextIntent);

            if (isFinish)
                ((Activity) context).finish();
        } else {
            Intent nextIntent = new Intent(context, BookStudyActivity_Dictation.class);
            nextIntent.putExtra("book_menu_index", bookMenuIndex);
            nextIntent.putExtra("book_name", bookName);
            nextIntent.putExtra("book_isbn", isbn);
            context.startActivity(nextIntent);

            if (isFinish)
                ((Activity) context).finish();
        }
    }

    /**
     * Opens the mock-test grading screen with the same three extras as goMp3Main.
     */
    public static void goAnswerInput(Context context, boolean isFinish, String bookName, String[] bookMenuIndex, String isbn) {

        Intent nextIntent = new Intent(context, BookStudyActivity_mocktest_grade.class);
        nextIntent.putExtra("book_menu_index", bookMenuIndex);
        nextIntent.putExtra("book_name", bookName);
        nextIntent.putExtra("book_isbn", isbn);

        context.startActivity(nextIntent);

        if (isFinish)
            ((Activity) context).finish();
    }

    /**
     * Opens the mock-test explanation screen; the extras and finish behavior are the same as in
     * goAnswerInput.
     */
    public static void goMockExp(Context context, boolean isFinish, String bookName, String[] bookMenuIndex, String isbn) {

        Intent nextIntent = new Intent(context, BookStudyActivity_mock_exp.class);
        nextIntent.putExtra("book_menu_index", bookMenuIndex);
        nextIntent.putExtra("book_name", bookName);
        nextIntent.putExtra("book_isbn", isbn);

        context.startActivity(nextIntent);

        if (isFinish)
            ((Activity) context).finish();
    }

    /**
     * Passes kind, type and gotype to the word list without interpreting them, so the ints must be
     * values that BookWordMainListActivity understands.
     */
    public static void goWord(Context context, boolean isFinish, String[] bookMenuIndex, int kind, int type, int gotype) {

        Intent nextIntent = new Intent(context, BookWordMainListActivity.class);
        nextIntent.putExtra("book_menu_index", bookMenuIndex);
        nextIntent.putExtra("kind", kind);
        nextIntent.putExtra("type", type);
        nextIntent.putExtra("gotype", gotype);

        context.startActivity(nextIntent);

        if (isFinish)
            ((Activity) context).finish();
    }

    /**
     * The caller must always be an Activity, because the cast below runs whether or not isFinish
     * is set.
     */
    public static void goStudySchedule(Context context, boolean isFinish, String bookName, String[] bookMenuIndex, String isbn) {
        Intent nextIntent;
        Activity activity = (Activity) context;
        // Only this exact title opens the vocabulary schedule; all other titles open the general
        // schedule screen with the same extras.
        if (bookName.equals("ETS TOEIC\u00AE VOCA 전면개정")) {
            nextIntent = new Intent(context, BookStudyActivity_Vocaschedule.class);
        } else {
            nextIntent = new Intent(context, BookStudyActivity_schedule.class);
        }

        nextIntent.putExtra("book_name", bookName);
        nextIntent.putExtra("book_menu_index", bookMenuIndex);
        nextIntent.putExtra("book_isbn", isbn);

        activity.startActivity(nextIntent);

        if (isFinish)
            activity.finish();

    }

    /**
     * Each of the four helpers that follow opens a plain screen with no extras and leaves the
     * caller open.
     */
    public static void goToeicTimer(Context context) {
        Intent intent = new Intent(context, ToeicZoneActivity_Timer.class);
        context.startActivity(intent);
    }

    public static void goToeicReceipt(Context context) {
        Intent intent = new Intent(context, ToeicZoneActivity_Receipt.class);
        context.startActivity(intent);
    }

    public static void goToeicCalendar(Context context) {
        Intent intent = new Intent(context, ToeicZoneActivity_Schedule.class);
        context.startActivity(intent);
    }

    public static void goToeicScoreManage(Context context) {
        Intent intent = new Intent(context, ToeicZoneActivity_ScoreManage.class);
        context.startActivity(intent);
    }

    /**
     * Passes the url and a type code through to NoticeZoneActivity, which decides how to show
     * them.
     */
    public static void goNotice(Context context, String url, int type) {
        Intent intent = new Intent(context, NoticeZoneActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Opens any URI string with ACTION_VIEW; if nothing can handle it, startActivity throws
     * ActivityNotFoundException, which this method does not catch.
     */
    public static void openWeb(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * CenterSearchActivity is shared by both zones, and type 0 selects this zone's search while
     * goSWCenter passes 1.
     */
    public static void goToeicCenter(Context context) {
        Intent intent = new Intent(context, CenterSearchActivity.class);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    public static void goSWTimer(Context context) {
        Intent intent = new Intent(context, SWZoneActivity_Timer.class);
        context.startActivity(intent);
    }

    public static void goSWReceipt(Context context) {
        Intent intent = new Intent(context, SWZoneActivity_Receipt.class);
        context.startActivity(intent);
    }

    public static void goSWCalendar(Context context) {
        Intent intent = new Intent(context, SWZoneActivity_Schedule.class);
        context.startActivity(intent);
    }

    public static void goSWScoreManage(Context context) {
        Intent intent = new Intent(context, SWZoneActivity_ScoreManage.class);
        context.startActivity(intent);
    }

    public static void goSWCenter(Context context) {
        Intent intent = new Intent(context, CenterSearchActivity.class);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /**
     * Each daily helper finishes the caller every time, so context must be an Activity and the
     * caller leaves the back stack.
     */
    public static void goDailyLC(Context context) {
        Intent intent = new Intent(context, DailyStudyActivity_LC_Main.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static void goDailyRC(Context context) {
        Intent intent = new Intent(context, DailyStudyActivity_RC_Main.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static void goDailyVOCA(Context context) {
        Intent intent = new Intent(context, DailyStudyActivity_VOCA_Main.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
