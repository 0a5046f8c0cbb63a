/* Stub server (test only): the daily study, word book and dictation services.
   - /mobile/ETS_TOEIC/student/XML/daily_voca.asp?day=N, daily_part1..4.asp, daily_part5.asp?day=N: the week's
     questions from data/daily/daily_questions.txt as the XML the app's pull parser reads (a line break after
     every closing tag, since it skips one event after each); media names become URLs of daily_media/.
   - /mobile/ETS_TOEIC/student/daily_media/NAME: the file data/daily/media/NAME with its true Content-Length.
   - /mobile/ets_toeic/student/xml/voca_check.asp?date=YYYY-MM-DD&time=HH:MM: <voca_A> holds the VocaDB.db URL
     when data/daily/voca_words.txt was updated after that moment, else it is empty.
   - /mobile/ets_toeic/student/xml/VocaDB.db: an SQLite file (voca_table) built from data/daily/voca_words.txt.
   - /mobile/ETS_TOEIC/dictation/PartN/NAME.mp3 and /mobile/ETS_TOEIC/dictation_new/PartN/NAME.mp3: the audio
     data/daily/dictation/PartN/NAME.mp3. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class DailyEndpoints {
	static final String MEDIA = "/mobile/ETS_TOEIC/student/daily_media/";
	static final String VOCA = "/mobile/ets_toeic/student/xml/";

	private DailyEndpoints() {
	}

	public static void register() {
		StubServer.on("^/mobile/ETS_TOEIC/student/XML/daily_(voca|part[1-5])\\.asp$", DailyEndpoints::dailyPage);
		StubServer.on("^" + MEDIA + "[^/]+$", ex -> {
			String name = ex.path().substring(MEDIA.length());
			ex.sendFile(StubServer.data("daily/media/" + name), name.endsWith(".jpg") ? "image/jpeg" : "audio/mpeg");
		});
		StubServer.on("^" + VOCA + "voca_check\\.asp$", DailyEndpoints::vocaCheck);
		StubServer.on("^" + VOCA + "VocaDB\\.db$", ex -> ex.send(200, "application/octet-stream", vocaDb()));
		StubServer.on("^/mobile/ETS_TOEIC/dictation(_new)?/Part[1-4]/[^/]+\\.mp3$", ex -> {
			String p = ex.path();
			String part = p.substring(p.indexOf("/Part") + 1, p.lastIndexOf('/'));
			ex.sendFile(StubServer.data("daily/dictation/" + part + p.substring(p.lastIndexOf('/'))), "audio/mpeg");
		});
	}

	/** The questions of one page (and day) of this week, each as its fields in file order. */
	static List<Map<String, String>> questions(String page, int day) throws Exception {
		List<String[]> heads = new ArrayList<>();
		List<Map<String, String>> all = new ArrayList<>();
		TreeSet<String> weeks = new TreeSet<>();
		for (String line : Files.readAllLines(StubServer.data("daily/daily_questions.txt").toPath())) {
			if (line.startsWith("== ")) {
				String[] h = line.substring(3).trim().split("\\s+");
				heads.add(h);
				weeks.add(h[0]);
				all.add(new LinkedHashMap<>());
			} else if (!all.isEmpty() && line.indexOf(": ") > 0 && !line.startsWith("#")) {
				all.get(all.size() - 1).put(line.substring(0, line.indexOf(": ")), line.substring(line.indexOf(": ") + 2));
			}
		}
		List<String> w = new ArrayList<>(weeks);
		String week = w.get(LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) % w.size());
		List<Map<String, String>> out = new ArrayList<>();
		for (int i = 0; i < heads.size(); i++) {
			String[] h = heads.get(i);
			if (h[0].equals(week) && h[1].equals(page) && (h.length < 3 ? day == 0 : h[2].equals(String.valueOf(day))))
				out.add(all.get(i));
		}
		return out;
	}

	static void dailyPage(Exchange ex) throws Exception {
		String p = ex.path();
		String page = p.substring(p.lastIndexOf('/') + 1, p.length() - 4);
		boolean byDay = page.equals("daily_voca") || page.equals("daily_part5");
		String d = ex.param("day");
		int day = 0;
		if (byDay) {
			day = d == null || !d.matches("[1-5]") ? -1 : Integer.parseInt(d);
			if (day < 0) {
				ex.send(400, "text/plain", "day must be 1..5".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<daily>\n");
		for (Map<String, String> q : questions(page, day)) {
			xml.append("<question>\n");
			for (Map.Entry<String, String> f : q.entrySet()) {
				String v = f.getValue();
				if (!v.isEmpty() && (f.getKey().equals("stn_mp3") || f.getKey().startsWith("stn_img")))
					v = "http://" + ex.host() + MEDIA + v;
				xml.append('<').append(f.getKey()).append('>').append(escape(v)).append("</").append(f.getKey()).append(">\n");
			}
			xml.append("</question>\n");
		}
		ex.send(200, "text/xml; charset=utf-8", xml.append("</daily>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void vocaCheck(Exchange ex) throws Exception {
		String date = ex.param("date"), time = ex.param("time");
		LocalDateTime since;
		try {
			since = LocalDateTime.parse(date + " " + time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		} catch (RuntimeException bad) {
			ex.send(400, "text/plain", "date=YYYY-MM-DD&time=HH:MM".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String url = updated().isAfter(since) ? "https://" + ex.host() + VOCA + "VocaDB.db" : "";
		ex.send(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<voca>\n<voca_A>" + url
				+ "</voca_A>\n</voca>\n").getBytes(StandardCharsets.UTF_8));
	}

	static LocalDateTime updated() throws Exception {
		for (String line : Files.readAllLines(StubServer.data("daily/voca_words.txt").toPath()))
			if (line.startsWith("updated:"))
				return LocalDateTime.parse(line.substring(8).trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		throw new IllegalStateException("voca_words.txt has no updated: line");
	}

	static final String VOCA_TABLE = "CREATE TABLE voca_table(_id INTEGER, kind INTEGER, type INTEGER, section TEXT, "
			+ "title TEXT, num INTEGER, voca_eng TEXT, voca_kor TEXT, isCheck INTEGER DEFAULT '0', entrydate TEXT)";

	/** The rows of voca_table (_id, kind, type, section, title, num, voca_eng, voca_kor, isCheck, entrydate). */
	static byte[] vocaDb() throws Exception {
		List<Object[]> rows = new ArrayList<>();
		Object[] chapter = null;
		int num = 0;
		for (String line : Files.readAllLines(StubServer.data("daily/voca_words.txt").toPath())) {
			if (line.startsWith("== ")) {
				String[] h = line.substring(3).split("\\|");
				String[] k = h[0].trim().split("\\s+", 4);
				chapter = new Object[] {Long.valueOf(k[2]), Long.valueOf(k[0]), Long.valueOf(k[1]), k[3], h[1].trim(), -1L, null, null, 0L, h[2].trim()};
				rows.add(chapter);
				num = 0;
			} else if (chapter != null && line.contains(" = ")) {
				String[] w = line.split(" = ", 2);
				rows.add(new Object[] {chapter[0], chapter[1], chapter[2], chapter[3], chapter[4], (long) ++num, w[0].trim(), w[1].trim(), 0L, chapter[9]});
			}
		}
		return sqlite(VOCA_TABLE, "voca_table", rows);
	}

	/* A one-table SQLite 3 file: page 1 holds sqlite_master, page 2 the table's rows (one leaf page of 64 KiB). */
	static byte[] sqlite(String sql, String table, List<Object[]> rows) {
		final int size = 65536;
		List<byte[]> master = new ArrayList<>();
		master.add(cell(1, new Object[] {"table", table, table, 2L, sql}));
		List<byte[]> cells = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) cells.add(cell(i + 1, rows.get(i)));
		ByteBuffer db = ByteBuffer.allocate(2 * size);
		db.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
		db.putShort((short) 1).put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 64).put((byte) 32).put((byte) 32);
		db.putInt(1).putInt(2).putInt(0).putInt(0).putInt(1).putInt(4).putInt(0).putInt(0).putInt(1);
		db.putInt(92, 1).putInt(96, 3045000);
		leaf(db, 0, 100, size, master);
		leaf(db, size, 0, size, cells);
		return db.array();
	}

	private static void leaf(ByteBuffer db, int page, int head, int size, List<byte[]> cells) {
		int end = page + size;
		int[] at = new int[cells.size()];
		for (int i = 0; i < cells.size(); i++) {
			end -= cells.get(i).length;
			at[i] = end - page;
			db.put(end, cells.get(i));
		}
		if (end < page + head + 8 + 2 * cells.size()) throw new IllegalStateException("rows do not fit one page");
		db.put(page + head, (byte) 13).putShort(page + head + 1, (short) 0).putShort(page + head + 3, (short) cells.size());
		db.putShort(page + head + 5, (short) (end - page == size ? 0 : end - page)).put(page + head + 7, (byte) 0);
		for (int i = 0; i < at.length; i++) db.putShort(page + head + 8 + 2 * i, (short) at[i]);
	}

	/** A table b-tree leaf cell: payload length, rowid, then the record (header of serial types, then values). */
	private static byte[] cell(long rowid, Object[] values) {
		ByteArrayOutputStream types = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		for (Object v : values) {
			if (v == null) {
				varint(types, 0);
			} else if (v instanceof Long) {
				long n = (Long) v;
				varint(types, 6);
				body.writeBytes(ByteBuffer.allocate(8).putLong(n).array());
			} else {
				byte[] t = ((String) v).getBytes(StandardCharsets.UTF_8);
				varint(types, 13 + 2L * t.length);
				body.writeBytes(t);
			}
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		varint(header, types.size() + 1);
		header.writeBytes(types.toByteArray());
		ByteArrayOutputStream cell = new ByteArrayOutputStream();
		varint(cell, header.size() + body.size());
		varint(cell, rowid);
		cell.writeBytes(header.toByteArray());
		cell.writeBytes(body.toByteArray());
		return cell.toByteArray();
	}

	private static void varint(ByteArrayOutputStream out, long v) {
		if (v < 0x80) {
			out.write((int) v);
			return;
		}
		byte[] b = new byte[9];
		int n = 0;
		while (v != 0 && n < 8) {
			b[n++] = (byte) (v & 0x7f);
			v >>>= 7;
		}
		for (int i = n - 1; i >= 0; i--) out.write(b[i] | (i > 0 ? 0x80 : 0));
	}
}
