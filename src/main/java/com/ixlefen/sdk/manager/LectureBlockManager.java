/*
 * Checks with a server, at a fixed period, whether playback of a lecture may continue. The
 * constructor splits the given URL at '?' and decrypts the query through CDNPlay.decryptUrl. From
 * it, it takes the check URL and the period in seconds. startSession sends a first GET request on
 * a LectureBlockTask; if the reply allows playback, onPostExecute starts a Timer that calls
 * sendData every period, and each later reply updates isAllow. When a START reply or the latest
 * isAllow denies playback, the player is told through setLMSData and onCompletionHandler;
 * endSession stops the timer and sends one last request, and a period below 1 disables all of it.
 */
package com.ixlefen.sdk.manager;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.IPlayerComplete;
import com.ixlefen.sdk.dao.CDNDownloadSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LectureBlockManager {
    private Timer timer;
    /**
     * When the trimmed text of a code element equals this value, analysis reports a denial; any
     * other code allows playback.
     */
    private final String AUTH_ERROR = "400";

    private final int connectTimeout = 10 * 1000;
    private final int readMaxTimeout = 10 * 1000;

    private Context context;
    private String checkUrl = "";
    private String checkPeriod = "";
    /**
     * Check period in seconds, taken from the decrypted parameters; any value below 1 makes
     * startSession, endSession, sendData and startTimer return at once.
     */
    private int timeSec = 0;
    private String encodeType = "utf-8";
    private String urlStr = "";
    private IPlayerComplete playSdk;

    /**
     * Only one request task is tracked at a time; onPostExecute sets it back to null, and sendData
     * skips a tick while it is still set.
     */
    private LectureBlockTask lectureTask = null;
    private TimerTask task = null;
    /**
     * After session() runs, exactly one of these three flags is true; onPostExecute reads them to
     * decide what a reply means.
     */
    private boolean isStartSession = false;
    private boolean isSession = false;
    private boolean isEndSession = false;

    private final int START = 0;
    private final int DOING = 1;
    private final int END = 2;

    /**
     * Result of the latest periodic check; it starts as true, and only a reply in the DOING state
     * changes it.
     */
    private boolean isAllow = true;

    /**
     * 매니저 생성자
     *
     * @param context
     * @param playSdk
     * @param url
     */
    public LectureBlockManager(Context context, IPlayerComplete playSdk,
                               String url) {
        super();
        this.context = context;
        this.playSdk = playSdk;
        parseUrl(url);
    }

    /**
     * 강의실 인증에 필요한 파라미터 분해
     *
     * @param url
     */
    private void parseUrl(String url) {
        Logger.i("[url : " + url + " ]");
        String urlInfo = url;
        // Everything before '?' is the default check URL; the query is decoded only when the split
        // yields exactly two parts.
        String[] items = urlInfo.split("\\?");
        String req = items[0];

        urlStr = req;

        // 암호화된 파라미터
        if (items.length == 2) {
            String encryptStr = items[1];

            if (encryptStr.startsWith("param=")) {
                // replaceAll removes every occurrence of "param=" in the string, not just the
                // leading one.
                encryptStr = encryptStr.replaceAll("param=", "");
            }

            String orginStr = CDNPlay.decryptUrl(encryptStr);

            decryptData(orginStr);
        }

    }

    /**
     * 복호화된 파라미터 분석
     *
     * @param data
     */
    private void decryptData(final String data) {

        // The query is split on '&' before any URL-decoding, and only the PlayTimeCheckUrl value
        // is then decoded, as EUC-KR.
        String[] params = data.split("&");

        for (String param : params) {
            if (param.startsWith("PlayTimeCheckUrl=")) {
                try {
                    param = param.substring("PlayTimeCheckUrl=".length());
                    param = URLDecoder.decode(param, "EUC-KR");
                    // A decoded PlayTimeCheckUrl replaces the URL taken from before '?'; if
                    // decoding throws, the earlier value stays.
                    urlStr = param;
                } catch (UnsupportedEncodingException e) {
                    Logger.e("URL : ", e);
                }
            } else if (param.startsWith("PlayTimeCheckPeriod=")) {
                checkPeriod = param.substring("PlayTimeCheckPeriod=".length());

                // Examples: an empty period gives 0 and disables checks, "abc" fails to parse and
                // falls back to 10 seconds, and "30" gives 30.
                if (checkPeriod == null
                        || checkPeriod.length() < 1)
                    timeSec = 0;
                else {
                    try {
                        timeSec = Integer.parseInt(checkPeriod);
                    } catch (Exception e) {
                        timeSec = 10;
                    }
                }
            }
        }

        // Without a check URL there is nothing to call, so the period is forced to 0.
        if (urlStr == null
                || urlStr.length() < 1)
            timeSec = 0;

        checkUrl = urlStr;

        if (urlStr == null
                || urlStr.length() < 1)
            timeSec = 0;

        Logger.i("###[ LectureBlockManager ]###");
        Logger.i("[PlayTimeCheckUrl : " + checkUrl + " ]");
        Logger.i("[PlayTimeCheckPriod : " + checkPeriod + " ]");
        Logger.i("[timeSec : " + timeSec + " ]");
        Logger.i("SDK VERSION => [" + android.os.Build.VERSION.SDK_INT + "]");
    }

    /**
     * Encrypt
     *
     * @param to_encryptData
     * @param key
     * @return
     */
    public String encryptBlowfish(final String to_encryptData, final String key) {
        try {
            // Key bytes come from the platform default charset; any exception, including one for a
            // rejected key, makes the method return null.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),
                    "Blowfish");

            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] encrypted = cipher.doFinal((to_encryptData.getBytes()));

            // Base64 flag 0 (DEFAULT) wraps long output and ends it with a newline; the steps
            // below strip those breaks and any spaces.
            String result = new String(Base64.encode(encrypted, 0));

            result = result.trim();
            result = result.replace(" ", "");
            result = result.replace("\n", "");

            return result;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypt
     *
     * @param to_decryptData
     * @param key
     * @return
     */
    public String decryptBlowfish(final String to_decryptData, final String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),
                    "Blowfish");
            // With NoPadding the decoded input must be a multiple of 8 bytes, else null is
            // returned; any padding bytes stay in the output until trim() drops trailing
            // characters at or below U+0020.
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] decrypted = cipher.doFinal(Base64.decode(to_decryptData, 0));

            String result = new String(decrypted);

            return result.trim();

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 타이머 시작
     */
    private void startTimer() {
        // 체크 주기가 없으면 타이머를 시작하지 않는다.
        if (timeSec < 1)
            return;

        Logger.d("LectureBlockManager START_TIMER");

        // An existing timer is kept, so repeated calls do not stack schedules.
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Runs on the Timer thread. While the last check allowed playback it sends
                        // another check; otherwise it reports the stop to the player again on each
                        // tick until the timer is cancelled.
                        if (isAllow())
                            sendData();
                        else {
                            playSdk.setLMSData();
                            playSdk.onCompletionHandler(18, playSdk.getLMSData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The first run comes one period after scheduling and then repeats each period; with
            // timeSec 30, both the delay and the interval are 30000 ms.
            timer.schedule(task, timeSec * 1000, timeSec * 1000);
        }
    }

    /**
     * 타이머 종료
     */
    private boolean endTimer() {
        Logger.d("LectureBlockManager END_TIMER");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        // timer was cleared just above, so this returns true.
        return timer == null;
    }

    /**
     * 세션 설정
     *
     * @param type
     */
    private void session(int type) {
        isStartSession = type == START;
        isSession = type == DOING;
        isEndSession = type == END;
    }

    /**
     * 강의실 차단 시작
     */
    public synchronized void startSession() {

        // 체크 주기가 없으면 호출하지 않는다.
        if (timeSec < 1)
            return;

        String url = checkUrl;
        String[] params = new String[]{url};

        // A pending request is cancelled and dropped, so only the reply to the new START request
        // is tracked.
        if (lectureTask != null) {
            lectureTask.cancel(true);
            lectureTask = null;
        }

        session(START);
        lectureTask = new LectureBlockTask();
        lectureTask.execute(params);

        Logger.i("startSession : [" + url + "]");
    }

    /**
     * 강의실 차단 종료
     */
    public synchronized void endSession() {
        Logger.i("endSession");

        if (timeSec < 1)
            return;

        // The timer is stopped first so that no periodic check is queued after the final one.
        endTimer();

        String url = checkUrl;
        String[] params = new String[]{url};

        if (lectureTask != null) {
            lectureTask.cancel(true);
            lectureTask = null;
        }

        // The final request is sent only once; a second endSession finds isEndSession already set
        // and sends nothing.
        if (!isEndSession) {
            Logger.i("endSession : [" + url + "]");
            session(END);
            lectureTask = new LectureBlockTask();
            Logger.i("SDK VERSION => [" + android.os.Build.VERSION.SDK_INT + "]");
            lectureTask.execute(params);
        }
    }

    /**
     * 주기 체크 날림
     */
    private synchronized void sendData() {
        // 체크 주기가 없으면 호출하지 않는다.
        if (timeSec < 1)
            return;

        String url = checkUrl;
        String[] params = new String[]{url};

        Logger.i("sendData : [" + url + "]");

        // A tick is skipped while an earlier request is still pending, so a slow reply does not
        // pile up requests.
        if (lectureTask == null) {
            session(DOING);
            lectureTask = new LectureBlockTask();

            Logger.i("SDK VERSION => [" + android.os.Build.VERSION.SDK_INT + "]");
            lectureTask.execute(params);
        }
    }

    public int getTimeCycle() {
        return timeSec;
    }

    public boolean isAllow() {
        return isAllow;
    }

    /**
     * 서버 응답 XML의 code 값을 확인한다.
     *
     * @param xml XML tagging을 포함한 전체 스트링
     * @return
     */
    private boolean analysis(final String xml) throws Exception {
        Logger.i("LECTURE BLOCK : " + xml);

        // Defaults to allowing playback: a parse failure or a missing code element leaves isCode
        // empty, which does not match the denial code.
        boolean isSuccess = true;
        String isCode = "";

        try {
            // open xml parser file
            InputStream stream = new ByteArrayInputStream(xml.getBytes("utf-8"));

            // xml factory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            stream.close();

            // xml builder
            DocumentBuilder builder = factory.newDocumentBuilder();
            // xml document
            Document document = builder.parse(stream);

            // code 태그 값 얻어오기
            NodeList nodeList = document.getElementsByTagName("code");
            // When there are several code elements, the last one decides.
            for (int i = 0; i < nodeList.getLength(); i++) {
                isCode = nodeList.item(i).getTextContent();
            }
        } catch (Exception e) {
            Logger.e("DUP_USER_ERROR", e);
        }

        Logger.i("CODE : " + isCode);

        if (isCode != null) {
            // 사용자 인증 에러
            if (AUTH_ERROR.equals(isCode.trim())) {
                isSuccess = false;
            } else {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * 강의실 차단 확인 요청
     *
     */
    class LectureBlockTask extends PlutoTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isRet = true;
            int resCode = 0;
            HttpURLConnection conn = null;

            try {
                String url = params[0];
                Logger.i("URL : [" + url + "]");

                URL contentUrl = new URL(url);
                conn = CDNDownloadSDK.getHttpSetURLConnection(contentUrl);
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readMaxTimeout);
                conn.setRequestMethod("GET");
                resCode = conn.getResponseCode();
                Logger.i("RESPONSECODE : [ " + resCode + " ]");

                // HTTP status 400 and above is counted as allowed, so a failing check server does
                // not stop playback.
                if (resCode >= 400) {
                    isRet = true;

                } else {
                    InputStream is = conn.getInputStream();

                    // 입력스트림에 대한 버퍼 스트림
                    BufferedInputStream bis = new BufferedInputStream(is);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] byteBuffer = new byte[4048];
                    byte[] byteData = null;

                    int nLength = 0;

                    while ((nLength = bis.read(byteBuffer)) != -1) {
                        baos.write(byteBuffer, 0, nLength);
                    }

                    bis.close();

                    byteData = baos.toByteArray();
                    // The body is decoded with encodeType (UTF-8) before it is parsed as XML.
                    String xml = EncodingUtils.getString(byteData, encodeType);

                    // Codes below 400 other than 200 are thrown and caught below, which again
                    // yields true.
                    if (resCode != conn.HTTP_OK) {
                        throw new Exception(xml);
                    } else {
                        isRet = analysis(xml);
                    }
                }

            } catch (Exception e) {
                Logger.e("URL : [" + urlStr + "]", e);
                // Network and parsing failures also count as allowed.
                isRet = true;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return isRet;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Locking the manager keeps the flag reads and the lectureTask reset in step with the
            // synchronized session methods.
            synchronized (LectureBlockManager.this) {
            if (isStartSession) {
                // A denied START reply stops playback at once instead of starting the timer.
                if (result)
                    startTimer();
                else {
                    playSdk.setLMSData();
                    playSdk.onCompletionHandler(18, playSdk.getLMSData());
                }
            } else if (isSession) {
                isAllow = result;
            } else if (isEndSession) {
                // implementation is not necessary.
            }

            // Clearing the task lets the next timer tick send a new check.
            lectureTask = null;
            }
        }
    }
}
