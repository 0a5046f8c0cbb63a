/*
 * Collects static helpers used across the app: a shared wait dialog, storage detection and
 * deletion, a reversible XOR-plus-Base64 string encoding, formatting of yyyyMMdd-style date
 * strings with Korean weekday labels, network and input checks, file listing, zip extraction,
 * SharedPreferences wrappers and display measurements. Most methods stand alone, but some share
 * static state. pDlg is created by loadWaitDlg and cleared by closeWaitDlg, and both removeAllData
 * and unzip rely on that pair. getMicroSDCardDirectory1 writes SD, which removeAllData then reads.
 * unzip assigns download_pref and reads a "localPath" entry from it. ybmEncode and ybmDecode must
 * use the same YBM_KEY and both pass through the reflective Base64 helpers.
 */
package com.PelmeRa.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.NodeList;

public class YBMUtil {
    /**
     * XOR key cycled character by character by both ybmEncode and ybmDecode; changing it makes
     * text encoded earlier decode to different characters.
     */
    private static String YBM_KEY = "PelmeRaETSbook";
    public static String YBM_DRM_KEY = "YOUR_DRM_KEY";

    /**
     * Values for downloadApp's type argument; each one selects one branch of its switch.
     */
    public static final int DOWNLOAD_TSTORE = 0;
    public static final int DOWNLOAD_ANDMARKET = 1;
    public static final int DOWNLOAD_NAVER = 2;

    public static final int FREE = 0;
    public static final int Google = 1;
    public static final int TStore = 2;
    public static final int isPlayStore = 1;//0 : tstore, 1 : googleplay
    public static final int Naver = 3;

    /**
     * Single shared wait dialog. Null means none is showing, which loadWaitDlg checks so that a
     * second dialog is never stacked on the first.
     */
    public static ProgressDialog pDlg;
    public static boolean isPowerOff = false;

    public static String externalSD;
    /**
     * Set by getMicroSDCardDirectory1 to the removable mount point it finds, and read by
     * removeAllData to build the card-side ETSBook path.
     */
    public static String SD;

    public static Bitmap bitmap;
    public static String LOG_TAG = "YBMUtil.class";
    /**
     * Reassigned by unzip on every call from the "mp3_download" preferences, then read there for
     * the "localPath" entry.
     */
    public static SharedPreferences download_pref;

    public static String toeicDay = "";

    /**
     * Shows an indeterminate please-wait dialog only when pDlg is null, so repeated calls before
     * closeWaitDlg do not open extra dialogs.
     */
    public static void loadWaitDlg(Context context) {
        if (pDlg == null) {
            try {
                // Any throwable is swallowed and pDlg stays null, so a later call can try again.
                pDlg = ProgressDialog.show(context, "", "잠시만 기다려 주세요.", true);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Does nothing when no dialog is held.
     */
    public static void closeWaitDlg() {
        if (pDlg != null) {
            try {
                pDlg.dismiss();
            } catch (Throwable e) {
            }
            // Cleared even when dismiss threw, so the next loadWaitDlg builds a fresh dialog
            // instead of reusing a broken one.
            pDlg = null;
        }
    }

    /**
     * 로컬 디렉토리 삭제
     */
    public static void removeAllData(Context context) {
        // Shows the wait dialog, then deletes the ETSBook folders on a background thread. The
        // dialog is closed in finally on that thread whether deletion finishes or throws.
        loadWaitDlg(context);
        // Copied into a final local so the anonymous Runnable can reach the content resolver.
        final Context activity = context;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 0 means primary storage only and 1 means a removable card mount was also
                    // found. -1, when storage is not mounted, falls to default and deletes
                    // nothing.
                    switch (checkExternalMount()) {
                        case 0: // 내부저장소
                            deleteFolder("" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/ybm/ETSBook");
                            break;
                        case 1: // 외부저장소
                            // On API levels above 10 the card-side folder is removed through
                            // MediaFile, using the SD path just recorded by checkExternalMount's
                            // scan. After that, externalSD and the primary-storage folder are
                            // deleted directly.
                            if (Build.VERSION.SDK_INT > 10)
                                new MediaFile(activity.getContentResolver(), new File("" + SD + "/ybm/ETSBook")).delete();
                            deleteFolder("" + externalSD);
                            deleteFolder("" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/ybm/ETSBook");

                            break;
                        default:
                    }
                } catch (Exception e) {
                    // Failures are only logged; the finally block still closes the dialog.
                    LogActivity.e(LOG_TAG, "removeAllData() : " + e.toString());
                } finally {
                    closeWaitDlg();
                }
            }
        });
        th.start();
    }

    /**
     * Returns 0 when primary external storage is mounted and getMicroSDCardDirectory1 finds no
     * removable mount, and 1 when it finds one, which also updates SD. Returns -1 when primary
     * storage is not mounted read-write.
     */
    public static int checkExternalMount() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            if (getMicroSDCardDirectory1().equals("") || getMicroSDCardDirectory1() == "")
                return 0;
            else
                return 1;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            return -1;
        }
    }

    /**
     * Scans /proc/mounts for a writable removable-card mount point and returns it, also storing it
     * in SD. Returns an empty string when no line matches or the file can't be read.
     */
    public static String getMicroSDCardDirectory1() {
        String txt = "";
        BufferedReader reader = null;
        InputStreamReader is = null;
        FileInputStream file = null;
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        try {
            file = new FileInputStream("/proc/mounts");
            is = new InputStreamReader(file);
            reader = new BufferedReader(is);

            String line;
            String[] fields;

            while ((line = reader.readLine()) != null) {
                // Splitting on spaces and commas also breaks up the option list. For example
                // "/dev/block/vold/179:1 /storage/sdcard1 vfat rw,dirsync 0 0" gives fields[1] =
                // "/storage/sdcard1" and fields[3] = "rw", the first mount option.
                fields = line.split(" |,");
                // Check if the line is beginning with /dev/block/vold
                if (Build.VERSION.SDK_INT < 19) {
                    if (fields[0].contains("/dev/block/vold")
                            && fields[3].equals("rw")) {
                        if (fields[1].equals("/storage/sdcard0")) {
                            continue;
                        } else {
                            txt = fields[1];
                            SD = fields[1];
                            // The first matching line wins and later lines are not read.
                            break;
                        }
                    }
                } else {
                    if (fields[1].contains("/storage/extSdCard")
                            && fields[3].equals("rw")) {
                        txt = fields[1];
                        SD = fields[1];
                        break;
                        // Note. fields[0] can touch different device file like
                        // /dev/block/vold/179
                    } else if (fields[1].contains("/storage/external_SD")
                            && fields[3].equals("rw")) {
                        txt = fields[1];
                        SD = fields[1];
                        break;
                    } else if (fields[1].equals("/storage/sdcard1")
                            && fields[3].equals("rw")) {
                        txt = fields[1];
                        SD = fields[1];
                        break;
                    }
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ioex) {
            // Should we re-throw as e.g. IllegalStateException?
        } finally {
            // Each reader layer is closed separately and close errors are ignored, so a failure
            // here never hides the path already found.
            try {
                if (reader != null)
                    reader.close();
                if (is != null)
                    is.close();
                if (file != null)
                    file.close();
            } catch (IOException ex) {
            }
        }
        return txt;
    }


    /**
     * 외부 스토리지 폴더 경로 확인하는 메서드
     */
    public static String getMicroSDCardDirectory() {
        // Reads mount lines from a spawned process's output and returns the first mount point
        // accepted by isAvailableFileSystem. Returns null when none is accepted or the process
        // can't be started.
        try {
            Process proc = Runtime.getRuntime().exec("");
            BufferedReader mountReader = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()));

            String mountPoint = "";
            String line = "";
            while ((line = mountReader.readLine()) != null) {    // get the
                // current
                // mount
                // point
                // entry
                String str[] = line.split("");
                // Guarantees that the indexed fields used below exist.
                if (str.length < 4)  // we should only care about those lines with at least 4 attributes
                    continue;

                mountPoint = str[0];    // attribute first is the mount point
                // Uppercased so the file-system name test below does not depend on letter case.
                str[1] = str[1].toUpperCase();
                if (str[1].contains("")  // attribute 2 is the file system name
                        && isAvailableFileSystem(mountPoint)) // check if it is available accessable
                    // microSD card file
                    // system
                    return mountPoint; // return if touched
            }
        } catch (IOException e) {
            LogActivity.e(LOG_TAG, "getMicroSDCardDirectory() : " + e.toString());
        }
        return null;
    }

    /**
     * 외부 스토리지 경로가 사용 가능한 파일시스텀 경로 인지 확인하는 메서드
     */
    private static boolean isAvailableFileSystem(String mountPoint) {

        String[] exCase = {"/dev", "", "",
                "/system", "/data", "/cache", ""};

        // A mount point containing any entry of exCase is rejected.
        for (int i = 0; i < exCase.length; i++) {
            if ((mountPoint).contains(exCase[i]))
                return false;
        }

        String sdpath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // The primary external storage directory is also rejected, so only a different volume can
        // pass.
        if (sdpath.equals(mountPoint))
            return false;
        else
            return true;
    }

    /**
     * 외부 스토리지가 Read, Write가 가능한 상태인지 확인하는 메서드
     */
    private static boolean isExternalStorageAvailable() {
        // True only for MEDIA_MOUNTED; a read-only mount gives false here and true in
        // isExternalStorageReadOnly.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()))
            return true;
        else
            return false;
    }

    private static boolean isExternalStorageReadOnly() {
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
                .getExternalStorageState()))
            return true;
        else
            return false;
    }

    /**
     * YBM Encode
     *
     * @param encStr
     * @return
     */
    public static String ybmEncode(String encStr) {
        // XORs each character with the next character of YBM_KEY, wrapping to the start after its
        // last character. Each result is written as a decimal followed by a comma, and the UTF-8
        // bytes of that list are then Base64-encoded.
        byte[] ret = null;

        StringBuffer sb;
        try {
            sb = new StringBuffer();
            // j is the key position. Setting it to -1 at the key's end lets the loop's j++ bring
            // it back to 0.
            for (int i = 0, j = 0; i < encStr.length(); i++, j++) {
                char ch = encStr.charAt(i);
                ch ^= YBM_KEY.charAt(j);

                // For example, input 'A' (65) XOR a key character 'P' (80) gives 17, so "17," is
                // appended.
                sb.append(String.format("%d,", (int) ch));

                if (j + 1 >= YBM_KEY.length()) {
                    j = -1;
                }
            }

            // Odd-length input gets a trailing space. ybmDecode trims every field and skips empty
            // ones, so the space never reaches the decoded text.
            if (encStr.length() % 2 == 1) {
                sb.append(" ");
            }
            ret = encodeBase64(sb.toString().getBytes("utf-8"));
        } catch (Throwable e) {
            // Errors are only logged through printError.
            printError(e);
        }
        return new String(ret);
    }

    /**
     * YBM DeCode
     *
     * @param decStr
     * @return
     */
    public static String ybmDecode(String decStr) {

        // A null input gives null. Otherwise the text is Base64-decoded and split on commas, and
        // each decimal is XORed with the same cycling key, reversing ybmEncode.
        if (decStr == null)
            return null;

        StringBuffer sb = new StringBuffer();
        try {
            byte[] b64 = decodeBase64(decStr.getBytes());
            String[] strAsc = new String(b64, "utf8").split(",");

            int j = 0;
            for (int i = 0; i < strAsc.length; i++) {
                if (strAsc[i] == null)
                    continue;
                strAsc[i] = strAsc[i].trim();
                if (strAsc[i].length() < 1)
                    continue;

                // ybmEncode writes plain decimals without leading zeros, so Integer.decode reads
                // them as base 10.
                int ch = Integer.decode(strAsc[i]);
                ch ^= YBM_KEY.charAt(j);
                sb.append((char) ch);

                ;
                // The key position advances only for non-empty fields, which keeps it aligned with
                // the positions ybmEncode used.
                if (j + 1 >= YBM_KEY.length()) {
                    j = -1;
                }
                j++;
            }
        } catch (Throwable e) {
            // After a failure, the characters decoded so far are still returned.
            printError(e);
        }
        return sb.toString();
    }

    /**
     * Base64 Encode with reflection
     *
     * @param b
     * @return
     */
    private static byte[] encodeBase64(byte[] b) {
        // Loads the codec class by name and calls its static encodeBase64(byte[]) reflectively. If
        // the class or method is missing or the call throws, the error is logged and null is
        // returned.
        byte[] enc = null;
        try {
            Class<?> cls = Class
                    .forName("org.apache.commons.codec.binary.Base64");
            Method encfn = cls.getMethod("encodeBase64", new Class[]{byte[].class});
            enc = (byte[]) encfn.invoke(cls, new Object[]{b});
        } catch (Throwable e) {
            printError(e);
        }
        return enc;
    }

    /**
     * Base64 DeCode with reflection
     *
     * @param b
     * @return
     */
    private static byte[] decodeBase64(byte[] b) {
        // Same reflective lookup as encodeBase64, calling decodeBase64; returns null on any
        // failure.
        byte[] dec = null;
        try {
            Class<?> cls = Class
                    .forName("org.apache.commons.codec.binary.Base64");
            Method encfn = cls.getMethod("decodeBase64", new Class[]{byte[].class});
            dec = (byte[]) encfn.invoke(cls, new Object[]{b});
        } catch (Throwable e) {
            printError(e);
        }
        return dec;
    }


    public static String makeDayOfWeek(String str_date) {
        // Requires at least eight characters in yyyyMMdd form. Shorter input throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException. The result
        // is getWeek's short label, such as "(월)".
        String year = str_date.substring(0, 4);
        String month = str_date.substring(4, 6);
        String day = str_date.substring(6, 8);

        int type = getWeekday(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));
        String result = getWeek(type);

        return result;
    }

    public static String getMonthDayText(String str_date) {
        String month = str_date.substring(4, 6);
        String day = str_date.substring(6, 8);

        // Parsing to int drops leading zeros, so month "03" and day "07" produce "3월 7일".
        int monthInt = Integer.parseInt(month);
        int dayInt = Integer.parseInt(day);

        String result = monthInt + "월 " + dayInt + "일";
        return result;
    }


    public static int getWeekday(int year, int month, int day) {
        Calendar cal = new GregorianCalendar();
        // month arrives 1-based and is shifted to Calendar's 0-based month. The result is a
        // Calendar.DAY_OF_WEEK value from 1 for Sunday to 7 for Saturday. A lenient
        // GregorianCalendar rolls out-of-range days into the next month.
        cal.set(year, month - 1, day);

        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static int getWeekday2(String str_date) {
        // Same as getWeekday but takes the date as a yyyyMMdd string with the same length rules as
        // makeDayOfWeek.
        String year = str_date.substring(0, 4);
        String month = str_date.substring(4, 6);
        String day = str_date.substring(6, 8);

        return getWeekday(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
    }


    public static String getWeek2(int day) {
        // Maps a Calendar.DAY_OF_WEEK value to the full Korean weekday name; any other int leaves
        // result unchanged.
        String result = "";

        switch (day) {
            case Calendar.MONDAY:
                result = "월요일";
                break;
            case Calendar.TUESDAY:
                result = "화요일";
                break;
            case Calendar.WEDNESDAY:
                result = "수요일";
                break;
            case Calendar.THURSDAY:
                result = "목요일";
                break;
            case Calendar.FRIDAY:
                result = "금요일";
                break;
            case Calendar.SATURDAY:
                result = "토요일";
                break;
            case Calendar.SUNDAY:
                result = "일요일";
                break;
        }

        return result;
    }

    public static String getWeek(int day) {
        // Same mapping as getWeek2 but in the short parenthesised form that the date formatters
        // below append.
        String result = "";

        switch (day) {
            case Calendar.MONDAY:
                result = "(월)";
                break;
            case Calendar.TUESDAY:
                result = "(화)";
                break;
            case Calendar.WEDNESDAY:
                result = "(수)";
                break;
            case Calendar.THURSDAY:
                result = "(목)";
                break;
            case Calendar.FRIDAY:
                result = "(금)";
                break;
            case Calendar.SATURDAY:
                result = "(토)";
                break;
            case Calendar.SUNDAY:
                result = "(일)";
                break;
        }

        return result;
    }

    /**
     * 년 + 월을 구해오는 함수
     *
     * @param calendar
     * @return
     */
    public static String makeYearMonth(Calendar calendar) {
        String return_date;
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added and single digits are zero-padded; a MONTH of 2
        // yields the year followed by "03".
        int month = calendar.get(Calendar.MONTH);

        return_date = String.valueOf(year);
        month += 1;
        if (month < 10)
            return_date += "0";
        return_date += String.valueOf(month);

        return return_date;
    }

    /**
     * 시간 만들기
     *
     * @param str_Date
     * @param end_Date
     * @return
     */
    public static String makeDuDate(String str_Date, String end_Date) {
        // Copies characters 4 to 8 of each yyyyMMdd string into "(MM/dd~MM/dd)". The year is
        // dropped and nothing is parsed, so the digits appear exactly as given.
        String du_Date = "(";

        du_Date += str_Date.substring(4, 6) + "/" + str_Date.substring(6, 8);
        du_Date += "~";
        du_Date += end_Date.substring(4, 6) + "/" + end_Date.substring(6, 8);
        du_Date += ")";

        return du_Date;
    }

    /**
     * 토익일경우 시간만들기
     *
     * @param str_date
     * @return
     */
    public static String makeToeicDay(String str_date) {

        // Formats a yyyyMMdd string as "yyyy.MM.dd" followed by the short weekday. The weekday is
        // computed from the parsed fields, with the month shifted to Calendar's 0-based range.
        Calendar cal = Calendar.getInstance();
        String date = str_date.substring(0, 4) + "." + str_date.substring(4, 6) + "." + str_date.substring(6, 8); //server calendar

        int year = Integer.parseInt(str_date.substring(0, 4));
        int month = Integer.parseInt(str_date.substring(4, 6)) - 1;
        int day = Integer.parseInt(str_date.substring(6, 8));

        // set leaves the current time of day in place, which does not affect DAY_OF_WEEK.
        cal.set(year, month, day);

        date += getWeek(cal.get(Calendar.DAY_OF_WEEK));

        return date;
    }


    public static String makeToeicDate(String str_date) {

        // Same "yyyy.MM.dd" plus short weekday output as makeToeicDay.
        Calendar cal = Calendar.getInstance();
        String date = str_date.substring(0, 4) + "." + str_date.substring(4, 6) + "." + str_date.substring(6, 8); //server calendar

        int year = Integer.parseInt(str_date.substring(0, 4));
        int month = Integer.parseInt(str_date.substring(4, 6)) - 1;
        int day = Integer.parseInt(str_date.substring(6, 8));

        cal.set(year, month, day);

        date += getWeek(cal.get(Calendar.DAY_OF_WEEK));
        date += "";

        return date;
    }

    public static String makeToeicTime(String str_date) {

        // Requires at least twelve characters (yyyyMMddHHmm). After the weekday it appends the
        // hour and minute copied as text; hour "09" and minute "30" add " 09:30".
        Calendar cal = Calendar.getInstance();
        String date = str_date.substring(0, 4) + "." + str_date.substring(4, 6) + "." + str_date.substring(6, 8); //server calendar

        int year = Integer.parseInt(str_date.substring(0, 4));
        int month = Integer.parseInt(str_date.substring(4, 6)) - 1;
        int day = Integer.parseInt(str_date.substring(6, 8));

        cal.set(year, month, day);

        date += getWeek(cal.get(Calendar.DAY_OF_WEEK));
        date += " " + str_date.substring(8, 10) + ":";
        date += str_date.substring(10, 12);

        return date;
    }

    /**
     * 전송하는 일시 형태 만들기
     *
     * @param str_date
     * @return
     */
    public static String makeSnsDay(String str_date) {

        Calendar cal = Calendar.getInstance();
        // Characters 2 to 4 give a two-digit year, so the text is "yy/MM/dd" plus the weekday. The
        // weekday itself is still computed from the full four-digit year.
        String date = str_date.substring(2, 4) + "/" + str_date.substring(4, 6) + "/" + str_date.substring(6, 8); //server calendar

        int year = Integer.parseInt(str_date.substring(0, 4));
        int month = Integer.parseInt(str_date.substring(4, 6)) - 1;
        int day = Integer.parseInt(str_date.substring(6, 8));

        cal.set(year, month, day);

        date += getWeek(cal.get(Calendar.DAY_OF_WEEK));

        return date;
    }

    /**
     * 토익일경우 시간만들기
     *
     * @param str_date
     * @return
     */
    public static String makeSnsToeicDay(String str_date) {

        Calendar cal = Calendar.getInstance();
        // Only month and day appear, as "MM.dd" plus the weekday; the year is still parsed so the
        // weekday is correct.
        String date = str_date.substring(4, 6) + "." + str_date.substring(6, 8);

        int year = Integer.parseInt(str_date.substring(0, 4));
        int month = Integer.parseInt(str_date.substring(4, 6)) - 1;
        int day = Integer.parseInt(str_date.substring(6, 8));

        cal.set(year, month, day);

        date += getWeek(cal.get(Calendar.DAY_OF_WEEK));
        date += "";

        return date;
    }

    /**
     * 전송하는 일시 형태 만들기
     *
     * @param str_date
     * @return
     */
    public static String makeFullDate(String str_date) {

        // Requires at least ten characters (yyyyMMddHH). It appends the date, the weekday and a
        // 12-hour Korean time label.
        Calendar cal = Calendar.getInstance();
        String date = str_date.substring(0, 4) + "." + str_date.substring(4, 6) + "." + str_date.substring(6, 8); //server calendar

        int year = Integer.parseInt(str_date.substring(0, 4));
        int month = Integer.parseInt(str_date.substring(4, 6)) - 1;
        int day = Integer.parseInt(str_date.substring(6, 8));

        cal.set(year, month, day);

        date += getWeek(cal.get(Calendar.DAY_OF_WEEK));

        int hh = Integer.parseInt(str_date.substring(8, 10));

        // Hours 0 to 11 print raw under 오전, so hour 0 prints "오전 0시". Hour 12 stays 12 under 오후.
        // Hours 13 to 22 subtract 12, so 15 becomes "오후 3시". Hour 23 and above print the fixed
        // text "오후 11시".
        if (hh < 12) {
            date += " 오전 " + hh + "시";
        } else {
            if (hh == 12) {
                date += " 오후 " + hh + "시";
            } else {
                if (hh < 23) {
                    hh = hh - 12;
                    date += " 오후 " + hh + "시";
                } else {
                    date += " 오후 11시";
                }
            }
        }

        return date;
    }


    /**
     * 네트워크가 연결되어 있는지 체크하는 함수
     */
    public static boolean checkNetwork(Activity act) {
        // True when the active network is connected or still connecting; false when there is no
        // active network.
        boolean retVal = false;
        ConnectivityManager conMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        retVal = (netInfo != null && netInfo.isConnectedOrConnecting());

        return retVal;

    }

    /**
     * Wifi 여부 체크하는 함수
     */
    public static boolean checkWIFI(Activity act) {

        // False without a ConnectivityManager; otherwise the connected state of the Wi-Fi network
        // info.
        ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return false;

        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * 3G 여부 체크하는 함수
     */
    public static boolean check3G(Activity act) {
        // Mobile data connection state; a device that reports no mobile network info gives false.
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return false;

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobile != null) {
            result = mobile.isConnected();
        }

        return result;
    }

    /**
     * WIMAX 여부 체크하는 함수
     */
    public static boolean checkWIMAX(Activity act) {
        // Any exception is swallowed and false returned, including one from an absent network info
        // for the queried type.
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null)
                return false;

            result = connectivityManager.getNetworkInfo(6).isConnected();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * GPS 여부 체크하는 함수
     */
    public static boolean checkGPS(Activity act) {

        // True only when the allowed-location-providers setting text contains "gps".
        String provider = Settings.Secure.getString(act.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (provider.indexOf("gps", 0) < 0)
            return false;
        else
            return true;

    }

    /**
     * 어플리케이션을 다운로드 하는 함수
     */
    public static void downloadApp(Context context, String app, int type) {
        // Opens the store page for package app in the store chosen by type; a type matching no
        // constant does nothing.
        switch (type) {
            // android market
            case DOWNLOAD_ANDMARKET:
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setData(Uri.parse("market://details?id=" + app));
                context.startActivity(marketIntent);
                break;

            // tstore
            case DOWNLOAD_TSTORE:
                try {
                    // Starts the store app with a collaboration intent naming the product. If the
                    // app is not installed, the launch intent is null and nothing happens. Any
                    // throwable falls back to the store's web product page.
                    PackageManager manager = context.getPackageManager();
                    if (manager != null) {
                        Intent intent = manager.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                            intent.setAction("COLLAB_ACTION");
                            // The product URI is passed as a byte array extra rather than a
                            // string.
                            intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + app + "/0").getBytes());
                            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

                            context.startActivity(intent);
                        }
                    }
                } catch (Throwable e) {
                    Uri tmUri = Uri.parse("http://www.tstore.co.kr/userpoc/game/viewProduct.omp?insDpCatNo=DP08001&insProdId=" + app);
                    Intent in = new Intent("android.intent.action.VIEW", tmUri);
                    context.startActivity(in);
                }
                break;

            // naver
            case DOWNLOAD_NAVER:
                Uri uri = Uri.parse("appstore://store?packageName=" + app);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // FLAG_ACTIVITY_NEW_TASK lets this branch start from a non-Activity context; the
                // other two branches do not add it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * 이메일 체크 함수
     *
     * @param txt_email
     * @return
     */
    public static String checkEmail(EditText txt_email) {
        // Returns null when the trimmed text matches the pattern, otherwise a message ready to
        // show the user.
        String email = null;
        email = txt_email.getText().toString().trim();

        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
        pattern = Pattern.compile(EMAIL_PATTERN);

        matcher = pattern.matcher(email);

        if (matcher.matches()) {
            return null;
        } else
            return "이메일 형식이 올바르지 않습니다.";
    }

    /**
     * 전화번호 체크 함수
     *
     * @param txt_phone
     * @return
     */
    public static String checkPhone(EditText txt_phone) {
        // Removes dashes, then returns null for a valid number or a message for the user. The
        // number must start with 0 and be 9 to 11 characters. Only numbers starting with "02" may
        // be 9 long, so "021234567" passes and "031234567" fails.
        String phone = txt_phone.getText().toString().trim().replaceAll("-", "");

        if (phone == null || phone.equals(""))
            return "전화번호를 입력해 주세요.";

        if (phone.charAt(0) != '0')
            return "전화번호 형식이 올바르지 않습니다.";

        if (phone.lastIndexOf("-") > 0)
            if (phone.length() - (phone.lastIndexOf("-") + 1) > 4)
                return "전화번호 형식이 올바르지 않습니다.";

        if (phone.length() < 9 || phone.length() > 11)
            return "전화번호 형식이 올바르지 않습니다.";

        if (!phone.substring(0, 2).equals("02") && phone.length() < 10)
            return "전화번호 형식이 올바르지 않습니다.";

        return null;
    }



    /**
     * 안드로이드 화면 해상도를 가져오는 함수
     *
     * @param ctx
     * @return
     */
    public static int checkWidthSize(Context ctx) {
        // Pixel width of the default display, read through Display.getWidth.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        return width;
    }

    /**
     * Throwable 에러 처리 스타일을 만들기 위한 메소드
     *
     * @param e
     */
    public static void printError(Throwable e) {
        // Logs one line per stack frame from com.PelmeRa classes, giving file name, method and
        // line number. Native frames and frames from other packages are skipped, and the
        // throwable's message is not logged.
        StackTraceElement elements[] = e.getStackTrace();
        if (elements == null)
            return;
        StackTraceElement elm;
        for (int i = 0, len = elements.length; i < len; i++) {
            elm = elements[i];
            if (elm == null || elm.isNativeMethod())
                continue;
            String cName = elm.getClassName();
            if (cName == null || !cName.startsWith("com.PelmeRa"))
                continue;
            if (elm.getMethodName() == null) {
                LogActivity.e(elm.getFileName(), "line : " + elm.getLineNumber());
            } else {
                LogActivity.e(elm.getFileName(), "[" + elm.getMethodName() + "] line : "
                        + elm.getLineNumber());
            }
        }
    }

    /**
     * Xml 파싱하기 쉽게 만들어놓은 메소드
     *
     * @param nodeList
     * @param index
     * @return
     */
    public static String getNodeValue(NodeList nodeList, int index) {
        // Returns the value of the first child of the node at index, so for <a>x</a> it returns
        // "x". Returns null when the node or its first child is missing.
        if (nodeList.item(index) == null)
            return null;

        if (nodeList.item(index).getFirstChild() == null)
            return null;

        return nodeList.item(index).getFirstChild().getNodeValue();
    }


    /**
     * 강제로 에디트박스의 키보드를 닫는 메소드
     *
     * @param ctx
     */
    public static void hideSoftKeyboard(Context ctx, EditText txt_label) {
        // Hides the keyboard for the EditText's window; flags 0 places no condition on hiding.
        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(txt_label.getWindowToken(), 0);
    }

    /**
     * 강제로 에디트 박스의 키보드를 열어주는 메소드
     *
     * @param ctx
     */
    public static void showSoftKeyboard(Context ctx, EditText txt_label) {
        // Toggles the input method with SHOW_FORCED, so the keyboard's current state decides
        // whether it opens or closes; txt_label is not used.
        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 해당 패키지가 설치되어 있는지 여부 체크
     *
     * @param ctx
     * @param pkgname
     * @return
     */
    public static boolean checkInstall(Context ctx, String pkgname) {
        // Uses the launch intent as the install test, so an installed package without a launcher
        // activity also gives false.
        Intent intent = ctx.getPackageManager()
                .getLaunchIntentForPackage(pkgname);
        if (intent == null)
            return false;
        else
            return true;
    }

    /**
     * 해당 경로의 DB파일이 존재하는지 확인하는 메서드
     *
     * @param ctx
     * @return
     */
    public static boolean isLocalDBExist(Context ctx, String DBName) {
        // Resolves DBName in the app's database directory and reports whether that file is
        // readable; a missing file gives false.
        boolean result = false;
        String DBPath = ctx.getApplicationContext().getDatabasePath(DBName)
                .getPath();
        LogActivity.i("isLocalDBExist", "DBPath = " + DBPath);
        File file = new File(DBPath);
        result = file.canRead();
        return result;
    }

    public static boolean isTableCheck(Context context, String tableName) {

        // Opens or creates VocaDB.db and looks up tableName in sqlite_master. When the table is
        // absent, the "date" entry of the voca_date preferences is reset to the fixed value below
        // before false is returned.
        SharedPreferences pref = context.getSharedPreferences("voca_date", 0);
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase("VocaDB.db", 0x10000000, null);
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        // try-with-resources closes the cursor on both paths, while the database is closed
        // explicitly on each path.
        try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tableName)})) {    // 기존에 있던 Table DISTINCT
            if (cursor == null || !(cursor.getCount() > 0)) {

                db.close();
                setPrefs(pref, "date", "190001010000");
                return false;
            }
        }
        db.close();
        return true;
    }//end isTableCheck()

    /**
     * 해당 경로에 해당 File이 존재하는지 확인하는 메서드
     *
     * @param ctx
     * @return
     */
    public static boolean isExternalFileExist(Context ctx, String FullPath) {
        // True only when the file exists and is readable.
        boolean result = false;
        LogActivity.i("isExternalFileExist", "FilePath = " + FullPath);
        File file = new File(FullPath);
        result = file.canRead();
        return result;
    }

    public static boolean createFile(String fullPath) {
        if (fullPath != null) {
            // Splits at the last '/' so the directory part keeps its trailing slash: "/a/b/c.txt"
            // gives "/a/b/" and "c.txt".
            String path = fullPath.substring(0, fullPath.lastIndexOf("/") + 1);
            String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
            return createFile(path, fileName);
        }

        return false;
    }

    public static boolean createFile(String path, String fileName) {
        // Creates missing parent folders and then the file. Returns true if the file already
        // existed or was created, and false for null arguments or an I/O error. path must end with
        // a separator because the two parts are joined directly.
        if (path == null || fileName == null)
            return false;

        File f = new File(path);
        if (!f.exists())
            f.mkdirs();

        f = new File(path + fileName);
        if (!f.exists()) {
            try {
                return f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 해당경로에 해당 파일을 삭제해주는 메서드
     *
     * @param path
     * @param fileName
     */
    public static boolean deleteFile(String path, String fileName) {
        // Returns false when the folder or file is missing, and true after calling delete on an
        // existing file. path must end with a separator because fileName is appended directly.
        File dir = new File(path);
        if (!dir.exists())
            return false;

        File file = new File(path + fileName);
        if (file.exists()) {
            file.delete();
            return true;
        }

        return false;
    }

    /**
     * 전체경로에서 해당 파일을 삭제해주는 메서드
     *
     * @param fullPath
     * @return
     */
    public static boolean deleteFile(String fullPath) {
        // The folder is everything before the last '/'; a path without '/' throws
        // StringIndexOutOfBoundsException.
        File dir = new File(fullPath.substring(0, fullPath.lastIndexOf("/")));
        if (!dir.exists())
            return false;

        File file = new File(fullPath);
        if (file.exists()) {
            file.delete();
            return true;
        }

        return false;
    }

    /**
     * 외부 메모리 확인 메서드
     */
    public static boolean externalMemoryAvailable() {

        // True only for MEDIA_MOUNTED; a read-only mount gives false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 외부 메모리 용량 확인 메서드
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static long getAvailableExternalMemorySize(Context context, int saveLocation) {
        // saveLocation 1 means the removable card and 0 means primary external storage; any other
        // value returns -1. Free space is available blocks times block size, so 1000 blocks of
        // 4096 bytes gives 4,096,000.
        if (saveLocation == 1) {
            // Below API 19 the card choice measures the primary external directory as well. From
            // API 19 the second entry of getExternalFilesDirs is measured instead.
            if (Build.VERSION.SDK_INT < 19) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return availableBlocks * blockSize;
            } else {
                // No removable card mounted: the callers' -2, "SD card not mounted".
                File[] dirs = context.getExternalFilesDirs(null);
                if (dirs.length < 2 || dirs[1] == null)
                    return -2;
                File path = new File(dirs[1].toString());
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return availableBlocks * blockSize;
            }
        } else if (saveLocation == 0) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 해당 위치에 있는 file 카운트를 가져오는 메소드
     *
     * @param fullPath
     * @return
     * @throws IOException
     */
    public static int getFileCount(String fullPath) throws IOException {
        // Recursively counts regular files under fullPath, skipping names that contain "nomedia".
        // Returns -1 when fullPath is not an existing directory or cannot be listed.
        int cnt = 0;
        File file = new File(fullPath);

        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();

            if (files == null)
                return -1;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    if (!files[i].getName().contains("nomedia"))
                        cnt++;
                } else {
                    cnt += getFileCount(files[i].getPath());
                }
            }
            return cnt;
        }
        return -1;
    }

    /**
     * 특정 경로의 확장자별 파일 카운트를 가져오는 메소드
     *
     * @param fullPath
     * @param fileExt
     * @return
     * @throws IOException
     */
    public static int getFileCount(String fullPath, String fileExt)
            throws IOException {
        // Counts files whose text after the last '.' equals fileExt, recursing into subfolders. A
        // subfolder result of 0 or -1 adds nothing. Returns -1 when fullPath is not a listable
        // directory.
        int cnt = 0; // file 카운트
        String file_ext = ""; // file 확장자

        File file = new File(fullPath);
        if (!(file.exists()) || !(file.isDirectory())) {
            return -1;
        }
        File[] files = file.listFiles();

        if (files == null) {
            return -1;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                String fileName = files[i].getName();
                // Without a '.', lastIndexOf is -1 and the whole name is compared; "song.mp3"
                // gives "mp3".
                file_ext = fileName.substring(fileName.lastIndexOf(".") + 1); // 확장자

                if (file_ext.equals(fileExt)) {
                    cnt++;
                }
                if (fileName.contains("nomedia")) {
                    cnt++;
                }

            } else {
                int sub = getFileCount(files[i].getPath(), fileExt);
                if (sub > 0)
                    cnt += sub;
            }
        }
        return cnt;
    }

    /**
     * 특정 확장자의 전체 파일 이름을 가져오는 메소드
     *
     * @param path
     * @param fileExt
     * @return
     * @throws IOException
     */
    public static String[] getListFile(String path, String fileExt)
            throws IOException {
        // Collects names whose extension equals fileExt, walking the listing from last entry to
        // first. Returns null when path is not a listable directory, and a null fileExt matches
        // nothing.
        File file = new File(path);

        if (!(file.exists()) || !(file.isDirectory())) {
            return null;
        }
        File[] files = file.listFiles();

        if (files == null) {
            return null;
        }
        String[] fileNames = new String[files.length];

        int j = 0;
        for (int i = 0; i < files.length; i++) {
            String fileName = files[files.length - (i + 1)].getName();
            if (fileExt != null
                    && fileName.substring(fileName.lastIndexOf(".") + 1).equals(
                    fileExt)) {
                fileNames[j++] = fileName;
            }
        }
        // 채워진 앞부분만 정렬하고 남는 칸은 null로 둔다
        Arrays.sort(fileNames, 0, j);
        return fileNames;
    }

    /**
     * Makes two passes over the listing. The first counts matching names without "Part", and the
     * second fills an array of exactly that size, which is then sorted. Unlike getListFile, there
     * are no null slots.
     */
    public static String[] getListFileCheck(String path, String fileExt)
            throws IOException {
        File file = new File(path);

        if (!(file.exists()) || !(file.isDirectory())) {
            return null;
        }
        File[] files = file.listFiles();

        if (files == null) {
            return null;
        }

        int cnt = 0;
        for (int i = 0; i < files.length; i++) {
            String fileName = files[files.length - (i + 1)].getName();
            if (!fileName.contains("Part")) {
                if (fileExt != null
                        && fileName.substring(fileName.lastIndexOf(".") + 1).equals(
                        fileExt)) {
                    cnt++;
                }
            }
        }

        String[] fileNames = new String[cnt];

        for (int i = 0, j = 0; i < files.length; i++) {
            String fileName = files[files.length - (i + 1)].getName();
            if (!fileName.contains("Part")) {
                if (fileExt != null
                        && fileName.substring(fileName.lastIndexOf(".") + 1).equals(
                        fileExt)) {
                    fileNames[j++] = fileName;
                }
            }
        }
        Arrays.sort(fileNames);
        return fileNames;
    }

    /**
     * 특정 확장자의 전체 파일 이름을 가져오는 메소드 (리스트로 반환 받기)
     *
     * @param path
     * @param fileExt
     * @return
     * @throws IOException
     */
    public static ArrayList<String> getArrayListFile(String path, String fileExt, int mode)
            throws IOException {
        // Keeps names with extension fileExt and always excludes ".nomedia". Mode 0 or below keeps
        // them all, mode 1 keeps only names containing "Part", and any higher mode keeps only
        // names without it. The result is sorted and is null when path is not a listable
        // directory.
        File file = new File(path);

        if (!(file.exists()) || !(file.isDirectory())) {
            return null;
        }
        File[] files = file.listFiles();

        if (files == null) {
            return null;
        }
        ArrayList<String> fileNames = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            String fileName = files[files.length - (i + 1)].getName();
            if (!fileName.equalsIgnoreCase(".nomedia")) {
                if (fileExt != null
                        && fileName.substring(fileName.lastIndexOf(".") + 1).equals(
                        fileExt)) {
                    if (mode > 0) {
                        if (mode == 1) {
                            if (fileName.contains("Part"))
                                fileNames.add(fileName);
                            continue;
                        }
                        if (!fileName.contains("Part"))
                            fileNames.add(fileName);
                        continue;
                    }
                    fileNames.add(fileName);
                }
            }
        }
        Collections.sort(fileNames);
        return fileNames;
    }

    /**
     * 해당폴더와 그 하위폴더의 모든 파일들 삭제
     *
     * @param path
     * @return
     */
    public static boolean deleteFolder(String path) {
        // Deletes files and recurses into subfolders depth-first, then deletes dir itself and
        // returns that result. A plain file path is simply deleted. A failed child delete is only
        // logged, which leaves dir non-empty, so the final delete then returns false.
        File dir = new File(path);
        File[] files;

        if (dir.isDirectory()) {


            files = dir.listFiles();
            // An unlistable folder returns false without attempting to delete it.
            if (files == null) {
                return false;
            } else {

                int size = files.length;
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (files[i].isFile()) {
                            boolean result = files[i].delete();
                            LogActivity.i("deltrace", files[i] + ":" + result + " delete");
                        } else {
                            deleteFolder(files[i].getAbsolutePath());

                        }
                    }
                }

            }
        }
        LogActivity.i("deltrace", dir + " folder delete");
        return dir.delete();

    }


    /**
     * 해당폴더와 그 하위폴더의 모든 파일들 ArrayList에 저장
     *
     * @param path
     * @param list
     */
    public static void getFileList(String path, ArrayList<File> list) {
        // Adds every file under path except ".nomedia", recursing into subfolders. Each file is
        // inserted at index 0, so the list ends in reverse visit order, after any entries the
        // caller already had.
        File dir = new File(path);
        File[] files = dir.listFiles();

        if (files == null)
            return;

        int size = files.length;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (files[i].isFile()) {
                    if (!files[i].getName().equals(".nomedia"))
                        list.add(0, files[i]);
                } else {
                    getFileList(files[i].getAbsolutePath(), list);
                }
            }
        }
    }

    // 건너뛸 폴더 목록에 없는 하위 폴더만 list에 추가
    public static void getFolderList(String path, ArrayList<File> list, String[] SkipFolderList) {
        // Looks only at direct subfolders, without recursion.
        File dir = new File(path);
        File[] files = dir.listFiles();

        if (files == null)
            return;

        int size = files.length;
        int skipCheck;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (files[i].isDirectory()) {
                    skipCheck = 1;
                    for (int j = 0; j < SkipFolderList.length; j++) {
                        // The last path segment must equal a SkipFolderList entry exactly, so
                        // "mp3" does not skip "mp3_old".
                        if (files[i].toString().substring(files[i].toString().lastIndexOf("/") + 1).equals(SkipFolderList[j])) {
                            skipCheck = 0;
                            break;
                        }
                    }
                    if (skipCheck == 1) {
                        list.add(files[i]);
                    }
                }
            }
        }
    }

    /**
     * 해당 경로에 파일의 크기를 리턴한다.
     *
     * @param path
     * @return
     */
    public static int getFileLength(String path) {
        // File.length is 0 for a missing path, and sizes above 2147483647 bytes do not fit the int
        // result.
        File file = new File(path);

        return (int) file.length();
    }

    /**
     * 해당 날짜에 포함된 일주일의 날짜 세팅해 주는 메소드
     *
     * @param str_date ex) yyyymmdd 형식으로
     * @throws Exception
     */
    public static String[] weekCalendar(String str_date) throws Exception {

        // Returns seven yyyyMMdd strings for consecutive days. With no date, the run starts at
        // this week's Monday. With a yyyyMMdd date, it starts at that date whatever its weekday.
        Calendar cal = Calendar.getInstance();

        if (str_date == null || str_date.equals("")) {
            // 오늘날짜로 기본 설정
            int this_year = cal.get(Calendar.YEAR);
            int this_month = cal.get(Calendar.MONTH) + 1;
            int this_day = cal.get(Calendar.DAY_OF_MONTH);
            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

            // Converts Calendar's Sunday-first numbering to Monday 1 through Sunday 7, so moving
            // back day_of_week minus 1 days lands on Monday; a Wednesday (3) moves back 2.
            switch (day_of_week) {
                case Calendar.MONDAY:
                    day_of_week = 1;
                    break;
                case Calendar.TUESDAY:
                    day_of_week = 2;
                    break;
                case Calendar.WEDNESDAY:
                    day_of_week = 3;
                    break;
                case Calendar.THURSDAY:
                    day_of_week = 4;
                    break;
                case Calendar.FRIDAY:
                    day_of_week = 5;
                    break;
                case Calendar.SATURDAY:
                    day_of_week = 6;
                    break;
                case Calendar.SUNDAY:
                    day_of_week = 7;
                    break;
                default:
                    break;
            }
            // 이번주 월요일 날짜
            cal.set(this_year, this_month - 1, this_day - day_of_week + 1);
        } else {
            String set_year = str_date.substring(0, 4);
            String set_month = str_date.substring(4, 6);
            String set_day = str_date.substring(6, 8);
            // 다른 날짜 설정 했을때
            cal.set(Integer.parseInt(set_year),
                    Integer.parseInt(set_month) - 1,
                    Integer.parseInt(set_day));
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH); // 0 based
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String[] week = new String[7];
        String w, o, d;

        for (int idx = 0; idx < week.length; idx++) {
            // Lenient Calendar rolls overflow into the next month, so day 30 plus idx 3 in a
            // 31-day month becomes the 2nd of the following month, and the year advances the same
            // way.
            cal.set(year, month, day + idx);
            w = Integer.toString(cal.get(Calendar.YEAR));
            o = Integer.toString(cal.get(Calendar.MONTH) + 1);
            if (o.length() == 1)
                o = "0" + o;
            d = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
            if (d.length() == 1)
                d = "0" + d;

            week[idx] = w + o + d;
            // Each day string is also written to standard output.
            System.out.println(w + o + d);
        }
        return week;
    }

    /**
     * 입력받은 두 날짜간의 차이(일)를 long type으로 되돌려줌
     */
    public static long diffDate(String stdate, String eddate) {

        // Parses both yyyyMMdd strings and returns the absolute number of whole days between them,
        // so argument order does not matter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Date s_date = null, e_date;
        try {
            s_date = sdf.parse(stdate);
            e_date = sdf.parse(eddate);

        } catch (Exception e) {
            e.printStackTrace();
            e_date = null;
        }

        long cal_date = s_date.getTime() - e_date.getTime();
        // The millisecond difference is divided by 86,400,000 before the absolute value is taken,
        // which truncates any partial day toward zero.
        long substract = Math.abs(cal_date / (24 * 60 * 60 * 1000));

        return substract;
    }

    /**
     * Shared Preference의 데이터를 가져오는 함수 - String 형식으로 리턴해주는 함수
     */
    public static String getPrefs(final SharedPreferences pref, final String key, final String valueDefault) {

        return pref.getString(key, valueDefault);
    }

    /**
     * Shared Preference의 데이터를 가져오는 함수 - Integer 형식으로 리턴해주는 함수
     */
    public static int getPrefs(final SharedPreferences pref, final String key, final int valueDefault) {

        return pref.getInt(key, valueDefault);
    }

    /**
     * Shared Preference의 데이터를 가져오는 함수 - boolean 형식으로 리턴해주는 함수
     */
    public static boolean getPrefs(final SharedPreferences pref, final String key, final boolean valueDefault) {

        return pref.getBoolean(key, valueDefault);
    }

    /**
     * Shared Preference의 데이터를 저장하는 함수 - String 형식으로 저장해주는 함수
     */
    public static boolean setPrefs(final SharedPreferences pref, final String key, final String value) {

        // commit writes synchronously and returns whether the write succeeded; every setPrefs
        // overload and deletePrefs work the same way.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);

        return editor.commit();
    }

    /**
     * Shared Preference의 데이터를 저장하는 함수 - Integer 형식으로 저장해주는 함수
     */
    public static boolean setPrefs(final SharedPreferences pref, final String key, final int value) {

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);

        return editor.commit();
    }

    /**
     * Shared Preference의 데이터를 저장하는 함수 - boolean 형식으로 저장해주는 함수
     */
    public static boolean setPrefs(final SharedPreferences pref, final String key, final boolean value) {

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Shared Preference의 데이터를 저장하는 함수 - long 형식으로 저장해주는 함수
     */
    public static boolean setPrefs(final SharedPreferences pref, final String key, final long value) {

        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Shared Preference 데이터만 삭제 시키는 함수 but preference 자체는 유지
     *
     * @param pref
     * @param key
     * @return
     */
    public static boolean deletePrefs(final SharedPreferences pref, final String key) {
        // Removes one key and leaves the rest of the preferences file intact.
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        return editor.commit();
    }


    /**
     * 압축 풀기
     *
     * @param context
     * @param path
     * @param isRemove zip파일이 필요없을시 삭제의 기능도 있음
     */

    public static void unzip(Context context, String path, boolean isRemove) {
        // Extracts each file entry of the zip at path into the folder that holds the zip, creating
        // parent folders as needed. Directory entries are created under the "localPath" preference
        // instead. Entries that resolve outside their target folder are skipped. An extraction
        // error deletes the zip and closes the wait dialog. Otherwise the zip is deleted only when
        // isRemove is true.
        download_pref = context.getSharedPreferences("mp3_download", 0);
        FileOutputStream out = null;
        InputStream in = null;
        try {
            ZipFile zipFile = new ZipFile(path);
            try {
                for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    in = zipFile.getInputStream(entry);
                    String str = entry.getName();

                    if (entry.isDirectory()) {
                        // Assume directories are stored parents first then children.
                        String localPath = getPrefs(download_pref, "localPath", "");
                        String dirPath = localPath + str;
                        // The folder is created only when it resolves inside the folder part of
                        // localPath.
                        if (isInsideDir(localPath.substring(0, localPath.lastIndexOf("/") + 1), dirPath))
                            (new File(dirPath)).mkdirs();
                        continue;
                    }

                    String targetDir = path.substring(0, path.lastIndexOf("/")) + "/";
                    // Rejects names that resolve outside targetDir: with targetDir "/a/b/", entry
                    // "../c" resolves to "/a/c" and is skipped after its stream is closed.
                    if (!isInsideDir(targetDir, targetDir + str)) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                        continue;
                    }

                    File file = new File(targetDir + str);
                    if (!file.isDirectory()) {
                        // The canonical path is split at its last '/' so any missing folders can
                        // be created before the file is opened.
                        String fileName = file.getCanonicalPath();
                        String fileNameOnly = fileName.substring(fileName.lastIndexOf("/") + 1);
                        String filePath = fileName.substring(0, fileName.lastIndexOf("/"));

                        //폴더가 없다면 만들어 준다.
                        new File(filePath).mkdirs();

                        File input = new File(filePath, fileNameOnly);
                        input.createNewFile();

                        out = new FileOutputStream(input);

                        // Copied in 1024-byte chunks until read reports the end of the entry; a
                        // copy error is printed and the next entry continues.
                        byte[] buf = new byte[1024];
                        int len;
                        try {
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                                LogActivity.d("DDDDDDDDDDDDD", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                out.close();
                            } catch (Exception e) {
                            }
                            try {
                                in.close();
                            } catch (Exception e) {
                            }

                        }
                    }
                    // These closes also cover an entry whose target already exists as a folder,
                    // where no copy ran; close failures are ignored.
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }//for
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    out.close();
                } catch (Exception e1) {
                }
                try {
                    in.close();
                } catch (Exception e1) {
                }
                new File(path).delete();
                closeWaitDlg();
            }
            // Also runs after the inner catch, where the zip was already deleted.
            if (isRemove)
                new File(path).delete();
        } catch (IOException | IllegalArgumentException e) {
            // Failures opening the ZipFile itself, such as a missing or non-zip file, land here
            // and delete nothing.
            e.printStackTrace();
            try {
                out.close();
            } catch (Exception e1) {
            }
            try {
                in.close();
            } catch (Exception e1) {
            }
        }
    }

    private static boolean isInsideDir(String dir, String fullPath) throws IOException {
        // Compares canonical paths so ".." and symbolic links are resolved before the prefix test.
        // The separator appended to base stops "/a/bc" from matching base "/a/b". The second test
        // accepts a target equal to the folder itself.
        String base = new File(dir).getCanonicalPath();
        String target = new File(fullPath).getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        return target.startsWith(base) || (target + File.separator).equals(base);
    }

    public static void installInitDBData(Context context, String path, String file_name) {
        InputStream in = null;
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        FileOutputStream fout = null;
        File installDb = null;
        // Copies the asset named file_name to path/file_name, creating path first and overwriting
        // any existing file. I/O errors are logged and leave whatever was already written.
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();

        AssetManager assetManager = context.getResources().getAssets();
        installDb = new File(file + "/" + file_name);

        try {
            in = assetManager.open(file_name);

            bin = new BufferedInputStream(in);
            fout = new FileOutputStream(installDb);
            bout = new BufferedOutputStream(fout);

            byte[] buf = new byte[1024];
            while (true) {
                int len = bin.read(buf, 0, 1024);
                if (len == -1)
                    break;
                bout.write(buf, 0, len);
            }
            // Flushed here because finally closes fout before bout, so bout's own close can no
            // longer write the buffered tail.
            bout.flush();

        } catch (IOException e) {
            LogActivity.e(LOG_TAG, "installInitDBData() : " + e.toString());
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                bin.close();
            } catch (Exception e) {
            }
            try {
                fout.close();
            } catch (Exception e) {
            }
            try {
                bout.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * XML parsing전에 '<'까지 지움
     *
     * @throws Exception
     */
    public static void initXMLStream(InputStream in) throws Exception {
        // Consumes bytes up to and including the first '<', or to the end of the stream, and logs
        // each skipped character.
        for (; ; ) {
            int read = in.read();
            // 스트림 끝에 도달하면 중단
            if (read == -1 || (char) read == '<')
                break;
            LogActivity.i("XML", "read Stream = " + (char) read);
        }
    }

    // 문자열의 width size구하는 함수
    public static int getStringWidth(Context ctx, String text, int textSize) {
        // Converts textSize from dp to pixels by density/160 and applies an extra factor of 1.3
        // before measuring; at 320 dpi and textSize 10 the paint size is 1.3 × 2 × 10 = 26 px.
        Paint paint = new Paint();
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);

        int density = outMetrics.densityDpi;
        paint.setTextSize(1.3f * (density / 160f) * textSize);

        int dimension = (int) paint.measureText(text);

        return dimension;
    }

    /**
     * .nomedia파일 생성하는 메소드
     */
    public static void createNoMediaFile(String path) throws Exception {
        // path must end with a separator because ".nomedia" is appended directly; an existing
        // .nomedia file is left untouched.
        File file = new File(path);
        if (!file.exists()) file.mkdirs();

        file = new File(path + ".nomedia");
        if (!file.exists()) {
            FileOutputStream outputStream = new FileOutputStream(file);
            String data = "";
            outputStream.write(data.getBytes());
            outputStream.close();
        }
    }

    // 두 날짜 비교: 앞이 늦으면 1, 빠르면 -1, 같으면 0
    public static int compareDates(String curDate, String convDate) throws ParseException {
        // Both strings must be in "yyyy-MM-dd HH:mm:ss" form, or parse throws ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date currentDt = dateFormat.parse(curDate);
        Date convenientDt = dateFormat.parse(convDate);

        if (currentDt.after(convenientDt)) {
            return 1;
        } else if (currentDt.before(convenientDt)) {
            return -1;
        } else {
            return 0;
        }
    }

    public static int getDisplayWidth(Activity activity) {
        // Pixel width taken from the activity's default display metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    protected static Context getApplicationContext() {
        return null;
    }
}
