/* Stub server (test only): the TOEIC and TOEIC Speaking & Writing exam zones' remote services:
   the month calendars (the sessions of data/start/*.tsv, which StartEndpoints answers toeic_schedule.asp and
   swt_schedule.asp with, plus the TOEIC special registration windows here), the registration app's time-window
   check, test-centre search, the score login gateway and the official scores, the introduction and notice pages.
   Answers are computed from the request and the files in stubs/server/data/zones/; XML is sent compact (no
   whitespace between tags), because several of the app's pull parsers take whitespace text as the value of the
   tag that just closed. The system property stubserver.zones.time (yyyy-MM-dd HH:mm:ss) sets the check's clock. */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ZoneEndpoints {
	private ZoneEndpoints() {
	}

	public static void register() {
		StubServer.on("/mobileapp/toeic_schedule_month\\.asp$", ex -> ex.sendText(toeicMonth(ex.param("date"))));
		StubServer.on("/mobileapp/swt_schedule_month\\.asp$", ex -> ex.sendText(swMonth(ex.param("date"))));
		StubServer.on("/BrandApp_ExamApp_Check\\.asp$", ex -> ex.sendText(examAppCheck(ex.param("appkind"))));
		StubServer.on("/mobileapp/toeic_school_search\\.asp$",
				ex -> ex.sendText(schoolSearch(ex.param("kind"), ex.param("searchkey", "EUC-KR"))));
		StubServer.on("/mobileapp/swt_group_search\\.asp$", ex -> ex.sendText(groupSearch(ex.param("searchkey", "EUC-KR"))));
		StubServer.on("/brandApp/logingw\\.asp$", ex -> ex.sendText(
				xml("<login><ResultCode>" + (user(ex.param("id"), ex.param("pw")) != null ? "1" : "0") + "</ResultCode></login>")));
		StubServer.on("/mobileapp/toeic_score_new\\.asp$", ex -> ex.sendText(scores(false, ex.param("userid"), ex.param("passwd"))));
		StubServer.on("/mobileapp/swt_score_new\\.asp$", ex -> ex.sendText(scores(true, ex.param("userid"), ex.param("passwd"))));
		StubServer.on("/mobileapp/web/\\w+\\.asp$|/toeicswt/app_sw_company\\.html$", ex -> {
			String name = ex.path().substring(ex.path().lastIndexOf('/') + 1).replaceAll("\\.\\w+$", "");
			ex.sendFile(StubServer.data("zones/pages/" + name + ".html"), "text/html; charset=UTF-8");
		});
	}

	/** Rows of a data file split at sep, '#' and blank lines left out. */
	static List<String[]> rows(String file, String sep) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(StubServer.data(file).toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(sep, -1));
		return rows;
	}

	static List<String[]> rows(String file) throws Exception {
		return rows("zones/" + file, "\\|");
	}

	static String xml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body;
	}

	static String el(String tag, String value) {
		return "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}

	static String record(String tag, String[] names, String[] values) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (int i = 0; i < names.length; i++) sb.append(el(names[i], values[i]));
		return sb.append("</" + tag + ">").toString();
	}

	/** Does a date (yyyyMMdd...) fall in month yyyyMM, or a from..to window reach into it? */
	static boolean inMonth(String month, String date, String from, String to) {
		return date.startsWith(month) || from.substring(0, 6).compareTo(month) <= 0 && to.substring(0, 6).compareTo(month) >= 0;
	}

	/** TOEIC sessions with the exam, score day, regular or special registration in month yyyyMM. */
	static String toeicMonth(String month) throws Exception {
		Map<String, String[]> add = new HashMap<>();
		for (String[] w : rows("toeic_add_windows.txt")) add.put(w[0], w);
		StringBuilder sb = new StringBuilder("<schedule>");
		for (String[] r : rows("start/toeic_schedule.tsv", "\t")) {
			String[] w = add.get(r[0]);
			if (w == null || !(inMonth(month, r[1], r[2], r[3]) || inMonth(month, r[4], w[1], w[2]))) continue;
			sb.append("<month>" + el("times", r[0]) + el("examdate", r[1]) + el("startdate", r[2]) + el("enddate", r[3])
					+ el("scoredate", r[4]) + el("addstartdate", w[1]) + el("addenddate", w[2]) + el("offstartdate", w[3])
					+ el("offenddate", w[4]) + "</month>");
		}
		return xml(sb.append("</schedule>").toString());
	}

	/** Speaking & Writing sessions with the exam, score day or registration in month yyyyMM; examdate as yyyyMMdd. */
	static String swMonth(String month) throws Exception {
		StringBuilder sb = new StringBuilder("<schedule>");
		for (String[] r : rows("start/swt_schedule.tsv", "\t"))
			if (inMonth(month, r[2], r[3], r[4]) || r[5].startsWith(month))
				sb.append("<month>" + el("times", r[1]) + el("examdate", r[2].substring(0, 8)) + el("startdate", r[3])
						+ el("enddate", r[4]) + el("scoredate", r[5]) + el("validsubject", r[0]) + "</month>");
		return xml(sb.append("</schedule>").toString());
	}

	/** The app kind's check window that has not ended yet (else its last one), with the server's time. */
	static String examAppCheck(String appkind) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = System.getProperty("stubserver.zones.time", f.format(new Date()));
		String[] window = null;
		for (String[] r : rows("exam_app_check.txt")) {
			if (!r[0].equals(appkind)) continue;
			if (window == null || window[2].compareTo(now) < 0) window = r;
		}
		if (window == null) return xml("<check>" + el("servertime", now) + "</check>");
		return xml("<check>" + el("check_Sdate", window[1]) + el("check_Edate", window[2]) + el("action_Type", window[3])
				+ el("check_msg", window[4]) + el("servertime", now) + "</check>");
	}

	/** TOEIC centres whose school name (kind=school) or area name and address (kind=area) hold the key. */
	static String schoolSearch(String kind, String key) throws Exception {
		String[] names = {"times", "examdate", "schoolcode", "area", "areaname", "schoolname", "addr", "receipt"};
		String k = key == null ? "" : key.trim();
		StringBuilder sb = new StringBuilder("<schoolList>");
		for (String[] r : rows("toeic_centers.txt")) {
			boolean hit = "area".equals(kind) ? r[4].contains(k) || r[6].contains(k) : r[5].contains(k);
			if (!k.isEmpty() && hit) sb.append(record("schoolSearch", names, r));
		}
		return xml(sb.append("</schoolList>").toString());
	}

	/** Speaking & Writing centre groups whose name or area holds the key (all for an empty key). */
	static String groupSearch(String key) throws Exception {
		String[] names = {"groupid", "areaname", "groupname", "addr1"};
		String k = key == null ? "" : key.trim();
		StringBuilder sb = new StringBuilder("<groupList>");
		for (String[] r : rows("sw_groups.txt"))
			if (r[2].contains(k) || r[1].contains(k)) sb.append(record("group", names, r));
		return xml(sb.append("</groupList>").toString());
	}

	/** The account id for the app's ybmEncode'd id and password, or null. The form's raw '+' arrives as ' '. */
	static String user(String encId, String encPw) throws Exception {
		if (encId == null || encPw == null) return null;
		String id = ybmDecode(encId.replace(' ', '+')), pw = ybmDecode(encPw.replace(' ', '+'));
		for (String[] r : rows("users.txt"))
			if (r[0].equals(id) && r[1].equals(pw)) return id;
		return null;
	}

	/** The app's own decoder (YBMUtil.ybmDecode), reached by name: this source root builds before the app does. */
	static String ybmDecode(String s) throws Exception {
		return (String) Class.forName("com.PelmeRa.utils.YBMUtil").getMethod("ybmDecode", String.class).invoke(null, s);
	}

	/** The user's official scores, newest first as in the file, or an error element. */
	static String scores(boolean sw, String encId, String encPw) throws Exception {
		String id = user(encId, encPw);
		if (id == null) return xml("<result>" + el("error", "로그인 정보가 일치하지 않습니다.") + "</result>");
		StringBuilder sb = new StringBuilder();
		for (String[] r : rows(sw ? "sw_scores.txt" : "toeic_scores.txt")) {
			if (!r[0].equals(id)) continue;
			if (sw) sb.append("<scoreList>" + el("times", r[1]) + el("examdate", r[2]) + el("spkScaled", r[4]) + el("wrtScaled", r[6])
					+ el("spkLevel", r[3]) + el("wrtLevel", r[5]) + "</scoreList>");
			else sb.append("<testScore>" + el("times", r[1]) + el("examdate", r[2]) + el("lc", r[3]) + el("rc", r[4])
					+ el("total", String.valueOf(Integer.parseInt(r[3]) + Integer.parseInt(r[4]))) + "</testScore>");
		}
		if (sb.length() == 0) sb.append(el("error", "조회된 성적이 없습니다."));
		return xml("<result>" + sb + "</result>");
	}
}
