/* Stub server (test only): the endpoints of the app's start path: the exam-date schedules
   (toeic_schedule.asp, swt_schedule.asp; also read by the TOEIC and S&W zones), the version/notice check
   SDChecker makes (version_chk.asp) and the store page IntroActivity and SettingActivity read for a version.
   Data: stubs/server/data/start/. */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class StartEndpoints {
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
	private static final String XML = "application/xml; charset=UTF-8";
	private static final String[] EXAM_FIELDS = {"times", "examdate", "startdate", "enddate", "scoredate", "regtype"};

	private StartEndpoints() {
	}

	public static void register() {
		// form date=yyyyMM (IntroActivity), subject=1..3 (S&W zone) or nothing (TOEIC zone): the exams of the named
		// month (default this month) and the eleven after it, one element each, with no whitespace inside an element
		// (the TOEIC zone's pull parser keeps the last text it sees under a tag name)
		StubServer.on("/mobileapp/toeic_schedule\\.asp$", ex -> schedule(ex, "start/toeic_schedule.tsv", "receipt", 0));
		StubServer.on("/mobileapp/swt_schedule\\.asp$", ex -> schedule(ex, "start/swt_schedule.tsv", "schedule", 1));
		// ?appid=&store=&platform=: the app's minimum OS level (the system property stubserver.start.osver_min
		// overrides it), latest version and notices
		StubServer.on("/mobile/version/version_chk\\.asp$", StartEndpoints::versionCheck);
		// ?id=: the store page with its "additional information" block; the 4th item is the current version
		StubServer.on("^/store/apps/details$", StartEndpoints::storePage);
	}

	static List<String[]> rows(String rel) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(StubServer.data(rel).toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
		return rows;
	}

	/* skip = leading columns before the exam fields (the S&W subject) */
	private static void schedule(Exchange ex, String data, String element, int skip) throws Exception {
		String date = ex.param("date"), subject = ex.param("subject");
		YearMonth from = date != null && date.matches("\\d{6}") ? YearMonth.parse(date, MONTH) : YearMonth.now();
		String first = from.format(MONTH), end = from.plusMonths(12).format(MONTH);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
		for (String[] r : rows(data)) {
			String month = r[skip + 1].substring(0, 6);
			if (month.compareTo(first) < 0 || month.compareTo(end) >= 0) continue;
			if (skip > 0 && subject != null && !subject.equals(r[0])) continue;
			sb.append('<').append(element).append('>');
			for (int i = skip; i < r.length && i - skip < EXAM_FIELDS.length; i++)
				sb.append('<').append(EXAM_FIELDS[i - skip]).append('>').append(r[i]).append("</").append(EXAM_FIELDS[i - skip]).append('>');
			sb.append("</").append(element).append(">\n");
		}
		ex.send(200, XML, sb.append("</list>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void versionCheck(Exchange ex) throws Exception {
		String appid = ex.param("appid"), store = ex.param("store");
		for (String[] app : rows("start/version_chk.tsv")) {
			if (!app[0].equals(appid) || !app[1].equals(store)) continue;
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n");
			sb.append("<osver_min>").append(System.getProperty("stubserver.start.osver_min", app[2])).append("</osver_min>\n<appver>").append(app[3]).append("</appver>\n");
			for (String[] n : rows("start/notices.tsv"))
				if (n[0].equals(appid))
					sb.append("<notice><noticeid>").append(n[1]).append("</noticeid><message>").append(escape(n[2])).append("</message></notice>\n");
			ex.send(200, XML, sb.append("</result>\n").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.send(404, "text/plain", ("unknown app " + appid + " in store " + store).getBytes(StandardCharsets.UTF_8));
	}

	private static final String[] STORE_LABELS = {"업데이트 날짜", "크기", "설치 수", "현재 버전", "필요한 Android 버전", "제공"};

	private static void storePage(Exchange ex) throws Exception {
		String id = ex.param("id");
		for (String[] app : rows("start/store.tsv")) {
			if (!app[0].equals(id)) continue;
			StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(escape(app[1]))
					.append("</title></head><body>\n<h1>").append(escape(app[1])).append("</h1>\n<div class=\"IxB2fe\">");
			for (int i = 0; i < STORE_LABELS.length; i++)
				sb.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(STORE_LABELS[i])
						.append("</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">")
						.append(escape(app[i + 2])).append("</span></div></span></div>\n");
			ex.sendText(sb.append("</div>\n</body></html>\n").toString());
			return;
		}
		ex.send(404, "text/html; charset=UTF-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
