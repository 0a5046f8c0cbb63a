/*
 * Parses a text subtitle into tracks of timed lines and reports the text that belongs on screen as
 * playback time moves. load reads and decodes the bytes, then picks a parser by extension or by
 * sniffing the text. Each parser fills Track objects whose Line lists are sorted by start; empty
 * tracks are dropped and only the first remaining one starts enabled. sync records the time, joins
 * the current line of every enabled track and calls the listener only when that joined text
 * differs from the last one. Delay, track selection and the timing queries share this state under
 * the object's lock, while the listener is called outside it.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text subtitle file (SRT/WebVTT, SAMI, LRC) parsed into tracks of timed lines. sync/seek give the playback
 * time in ms; when the text of the selected tracks changes, the listener gets it (HTML). A positive delay (ms)
 * shows the lines later. Bitmap subtitles are not decoded by this class.
 */
public class Subtitle {
	/**
	 * Only onSubtitleText is called by this class; it receives the joined HTML of the enabled
	 * tracks.
	 */
	public interface OnSubtitleListener {
		void onSubtitleText(Subtitle subtitle, String text);

		void onSubtitleBitmap(Subtitle subtitle, Bitmap bitmap);
	}

	/**
	 * end is not final because the SAMI and LRC parsers create lines open-ended (Long.MAX_VALUE)
	 * and close them when a later timing is met.
	 */
	private static class Line {
		final long start;
		long end;
		final String text;

		Line(long start, long end, String text) {
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}

	/**
	 * Only enabled tracks feed sync; language is set only from a SAMI style's lang declaration.
	 */
	private static class Track {
		String name;
		String language = "";
		boolean enabled;
		final List<Line> lines = new ArrayList<Line>();
	}

	/**
	 * Groups 1-4 are start hours (optional), minutes, seconds and fraction, and 5-8 the same for
	 * the end, so both "00:01:02,500 --> 00:01:04,250" and the shorter "01:02.500 --> 01:04.250"
	 * match.
	 */
	private static final Pattern SRT_TIME = Pattern.compile(
			"(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{1,3})");
	private static final Pattern SMI_SYNC = Pattern.compile("<sync\\s+start\\s*=\\s*\"?(\\d+)\"?[^>]*>", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the P tag's class, which selects the track a SAMI line belongs to.
	 */
	private static final Pattern SMI_P = Pattern.compile("<p\\s+class\\s*=\\s*\"?([\\w-]+)\"?[^>]*>", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches a style rule such as ".ENCC { Name: English; lang: en-US; }", group 1 the class and
	 * group 2 its declarations.
	 */
	private static final Pattern SMI_STYLE = Pattern.compile("\\.([\\w-]+)\\s*\\{([^}]*)\\}");
	/**
	 * Matches [mm:ss], [mm:ss.xx] or [mm:ss:xx]; the fraction is optional.
	 */
	private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d{2})(?:[.:](\\d{1,3}))?\\]");

	private final String mUrl;
	private final List<Track> mTracks = new ArrayList<Track>();
	private OnSubtitleListener mListener;
	/**
	 * Added to every line's start and end when matching the time, so 2000 shows a line starting at
	 * 1000 at 3000.
	 */
	private double mDelay;
	private double mTime;
	/**
	 * Null after a track change so the next sync always reports, since no text equals null.
	 */
	private String mLastText = "";

	public Subtitle(String url, int frameWidth, int frameHeight) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setOnSubtitleListener(OnSubtitleListener listener) {
		mListener = listener;
	}

	/** Parses the file at path; its format comes from name's (else path's) extension, else from its text. */
	public boolean load(String path, String name) {
		try {
			String text = decode(Files.readAllBytes(new File(path).toPath()));
			String ext = extension(name);
			// A display name may carry no extension, so the path's own extension is tried next.
			if (ext.length() == 0) ext = extension(path);
			return loadFromString(text, ext);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Parses text in the given format ("srt", "vtt", "smi"/"sami", "lrc"); true when some line was read. */
	public synchronized boolean loadFromString(String text, String format) {
		mTracks.clear();
		// The UTF-8 decoder keeps a byte order mark as the first character, so it is dropped here.
		if (text.startsWith("\ufeff")) text = text.substring(1);
		String f = format == null ? "" : format.toLowerCase(Locale.US);
		if (!f.equals("srt") && !f.equals("vtt") && !f.equals("smi") && !f.equals("sami") && !f.equals("lrc")) {
			// Unknown formats are sniffed: "<sami" anywhere (any case) means SAMI, else "-->"
			// means SubRip/WebVTT, else LRC; "vtt" also goes to parseSrt.
			f = text.toLowerCase(Locale.US).contains("<sami") ? "smi" : text.contains("-->") ? "srt" : "lrc";
		}
		if (f.equals("smi") || f.equals("sami")) parseSami(text);
		else if (f.equals("lrc")) parseLrc(text);
		else parseSrt(text);
		// Walks backwards so removing an empty track does not shift the indices still to be
		// visited.
		for (int i = mTracks.size() - 1; i >= 0; i--) {
			if (mTracks.get(i).lines.isEmpty()) mTracks.remove(i);
		}
		if (!mTracks.isEmpty()) mTracks.get(0).enabled = true;
		return !mTracks.isEmpty();
	}

	private void parseSrt(String text) {
		Track track = new Track();
		track.name = "SubRip";
		// Carriage returns are removed and cues split on blank lines, including lines holding only
		// whitespace.
		String[] blocks = text.replace("\r", "").split("\n\\s*\n");
		for (String block : blocks) {
			Matcher m = SRT_TIME.matcher(block);
			// Blocks without a timing line, such as a "WEBVTT" header, are skipped.
			if (!m.find()) continue;
			long start = time(m.group(1) == null ? "0" : m.group(1), m.group(2), m.group(3), m.group(4));
			long end = time(m.group(5) == null ? "0" : m.group(5), m.group(6), m.group(7), m.group(8));
			String body = block.substring(m.end()).trim();
			int eol = body.indexOf('\n');
			// Text on the timing line after a space is WebVTT cue settings, so the body restarts
			// after the first newline.
			if (block.substring(m.end()).startsWith(" ") && eol >= 0) body = body.substring(eol + 1); // VTT cue settings
			// Newlines become <br/> because the listener receives HTML.
			track.lines.add(new Line(start, end, body.trim().replace("\n", "<br/>")));
		}
		// Collections.sort is stable, so cues with equal starts keep their file order.
		sort(track);
		mTracks.add(track);
	}

	private void parseSami(String text) {
		// Insertion order makes the track order follow the style sheet, then classes first met in
		// SYNC bodies.
		LinkedHashMap<String, Track> byClass = new LinkedHashMap<String, Track>();
		Matcher style = SMI_STYLE.matcher(text);
		while (style.find()) {
			Track t = new Track();
			t.name = style.group(1);
			for (String decl : style.group(2).split(";")) {
				String[] kv = decl.split(":", 2);
				if (kv.length < 2) continue;
				if (kv[0].trim().equalsIgnoreCase("name")) t.name = kv[1].trim();
				else if (kv[0].trim().equalsIgnoreCase("lang")) t.language = kv[1].trim();
			}
			// Lower-case keys let P classes match their style rule whatever their case.
			byClass.put(style.group(1).toLowerCase(Locale.US), t);
		}
		Matcher sync = SMI_SYNC.matcher(text);
		List<int[]> syncs = new ArrayList<int[]>();
		while (sync.find()) syncs.add(new int[] { sync.end(), Integer.parseInt(sync.group(1)), sync.start() });
		for (int i = 0; i < syncs.size(); i++) {
			int[] s = syncs.get(i);
			int endIdx = i + 1 < syncs.size() ? syncs.get(i + 1)[2] : text.length();
			// Cuts everything from a BODY or SAMI tag to the end of the body, so closing tags
			// after the last SYNC do not become text.
			String body = text.substring(s[0], endIdx).replaceAll("(?is)</?(body|sami)>.*", "");
			Matcher p = SMI_P.matcher(body);
			String cls = "";
			int from = 0;
			if (p.find()) {
				cls = p.group(1);
				from = p.end();
			}
			// SAMI breaks lines with <br> tags, so raw line breaks are dropped and every <br> form
			// becomes <br/>.
			String line = body.substring(from).replaceAll("(?i)</?p[^>]*>|</sync>", "").replace("\r", "")
					.replace("\n", "").replaceAll("(?i)<br\\s*/?>", "<br/>").trim();
			Track t = byClass.get(cls.toLowerCase(Locale.US));
			if (t == null) {
				t = new Track();
				// A class with no style rule gets its own track named by the class, or "SAMI" when
				// the P tag has none.
				t.name = cls.length() > 0 ? cls : "SAMI";
				byClass.put(cls.toLowerCase(Locale.US), t);
			}
			if (!t.lines.isEmpty()) {
				Line prev = t.lines.get(t.lines.size() - 1);
				if (prev.end == Long.MAX_VALUE) prev.end = s[1];
			}
			String plain = line.replaceAll("(?i)&nbsp;|<[^>]*>", "").trim();
			// A SYNC whose text is blank after removing tags and &nbsp; only ends the previous
			// line and adds none.
			if (plain.length() > 0) t.lines.add(new Line(s[1], Long.MAX_VALUE, line));
		}
		for (Track t : byClass.values()) {
			sort(t);
			mTracks.add(t);
		}
	}

	private void parseLrc(String text) {
		Track track = new Track();
		track.name = "Lyrics";
		for (String row : text.replace("\r", "").split("\n")) {
			Matcher m = LRC_TIME.matcher(row);
			List<Long> times = new ArrayList<Long>();
			int last = 0;
			// Only tags at the start of the row count, back to back, so
			// "[00:12.00][01:30.50]Chorus" adds two lines with the same words; rows with no
			// leading time add nothing.
			while (m.find() && m.start() == last) {
				times.add(time("0", m.group(1), m.group(2), m.group(3) == null ? "0" : m.group(3)));
				last = m.end();
			}
			String words = row.substring(last).trim();
			for (Long t : times) track.lines.add(new Line(t, Long.MAX_VALUE, words));
		}
		sort(track);
		// Each line ends where the next one starts; the last stays open-ended.
		for (int i = 0; i + 1 < track.lines.size(); i++) track.lines.get(i).end = track.lines.get(i + 1).start;
		// Blank rows are removed only after the end times are set, so a timed blank row still cuts
		// off the line before it.
		for (int i = track.lines.size() - 1; i >= 0; i--) {
			if (track.lines.get(i).text.length() == 0) track.lines.remove(i);
		}
		mTracks.add(track);
	}

	private static void sort(Track t) {
		Collections.sort(t.lines, new Comparator<Line>() {
			@Override
			public int compare(Line a, Line b) {
				return Long.compare(a.start, b.start);
			}
		});
	}

	private static long time(String h, String m, String s, String frac) {
		int ms = Integer.parseInt(frac);
		// The fraction is scaled by its digit count: "5" is 500 ms, "25" is 250 ms, "250" stays
		// 250 ms; 01:02:03,4 gives ((1*60+2)*60+3)*1000+400 = 3723400.
		if (frac.length() == 1) ms *= 100;
		else if (frac.length() == 2) ms *= 10;
		return ((Long.parseLong(h) * 60 + Long.parseLong(m)) * 60 + Long.parseLong(s)) * 1000 + ms;
	}

	private static String extension(String name) {
		if (name == null) return "";
		int q = name.indexOf('?');
		if (q >= 0) name = name.substring(0, q);
		int dot = name.lastIndexOf('.');
		return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** UTF-8 / UTF-16 by BOM, else UTF-8 when valid, else the Korean code page (SAMI files often are). */
	private static String decode(byte[] data) throws CharacterCodingException {
		// The BOM bytes decode to one leading character, which substring(1) removes.
		if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) return new String(data, Charset.forName("UTF-16LE")).substring(1);
		if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) return new String(data, Charset.forName("UTF-16BE")).substring(1);
		try {
			// REPORT makes invalid UTF-8 throw instead of being replaced, which sends the data to
			// the fallback charset below.
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, Charset.forName(Charset.isSupported("x-windows-949") ? "x-windows-949" : "EUC-KR"));
		}
	}

	// --- timing ---

	private Line currentLine(Track t) {
		for (Line l : t.lines) {
			// The interval is half-open, [start+delay, end+delay), and the first match in start
			// order wins.
			if (l.start + mDelay <= mTime && mTime < l.end + mDelay) return l;
		}
		return null;
	}

	private Track firstEnabled() {
		for (Track t : mTracks) if (t.enabled) return t;
		return null;
	}

	/** Moves to time ms and tells the listener when the shown text changes. */
	public void sync(double ms) {
		String text;
		synchronized (this) {
			mTime = ms;
			ArrayList<String> parts = new ArrayList<String>();
			for (Track t : mTracks) {
				if (!t.enabled) continue;
				Line l = currentLine(t);
				if (l != null) parts.add(l.text);
			}
			// Lines of several enabled tracks are stacked with <br/>; with none the text is "".
			text = android.text.TextUtils.join("<br/>", parts);
			// Unchanged text ends here, so frequent sync calls cause no repeated callbacks.
			if (text.equals(mLastText)) return;
			mLastText = text;
		}
		// Called outside the lock so a listener that calls back into this object cannot block
		// other threads waiting on it.
		if (mListener != null) mListener.onSubtitleText(this, text);
	}

	public void seek(double ms) {
		sync(ms);
	}

	/** The HTML text shown now ("" when none). */
	public synchronized String getLastSubtitleText() {
		return mLastText;
	}

	/** Start (ms, delay included) of the line before the one now shown, or -1. */
	public synchronized double getPreviousTime() {
		Track t = firstEnabled();
		if (t == null) return -1;
		Line cur = currentLine(t);
		// With lines at 1000, 4000 and 8000 and no delay, time 5000 inside the 4000 line gives
		// limit 4000 and result 1000, while time 7000 in a gap gives 4000.
		double limit = cur != null ? cur.start + mDelay : mTime;
		double result = -1;
		for (Line l : t.lines) {
			if (l.start + mDelay < limit) result = l.start + mDelay;
		}
		return result;
	}

	/** Start (ms, delay included) of the first line after now, or -1. */
	public synchronized double getNextTime() {
		Track t = firstEnabled();
		if (t == null) return -1;
		for (Line l : t.lines) {
			// The lines are sorted, so the first start strictly after now is the nearest one.
			if (l.start + mDelay > mTime) return l.start + mDelay;
		}
		return -1;
	}

	/** {start, duration} in seconds of the line now shown, or {-1, 0}. */
	public synchronized double[] currentTimingInfo() {
		Track t = firstEnabled();
		Line l = t != null ? currentLine(t) : null;
		if (l == null) return new double[] { -1, 0 };
		// Open-ended lines are given 5 seconds; the delay shifts the start but not the duration.
		long end = l.end == Long.MAX_VALUE ? l.start + 5000 : l.end;
		return new double[] { (l.start + mDelay) / 1000.0, (end - l.start) / 1000.0 };
	}

	public synchronized double getDelay() {
		return mDelay;
	}

	public void setDelay(double ms) {
		synchronized (this) {
			mDelay = ms;
		}
		// sync takes the lock itself and calls the listener, so it runs after the lock is
		// released.
		sync(mTime);
	}

	// --- tracks ---

	public synchronized int getTrackCount() {
		return mTracks.size();
	}

	/** JSON {"name","language","dataType","enabled"} of track i. */
	public synchronized String getTrack(int i) {
		Track t = mTracks.get(i);
		try {
			return new JSONObject().put("name", t.name).put("language", t.language).put("dataType", "text")
					.put("enabled", t.enabled).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	public void selectTrack(int i) {
		synchronized (this) {
			if (i < 0 || i >= mTracks.size()) return;
			// Selecting does not disable other tracks, so several tracks may show at once.
			mTracks.get(i).enabled = true;
			mLastText = null;
		}
		sync(mTime);
	}

	public void deselectTrack(int i) {
		synchronized (this) {
			if (i < 0 || i >= mTracks.size()) return;
			mTracks.get(i).enabled = false;
			mLastText = null;
		}
		sync(mTime);
	}

	public boolean exportSRT(int i, String path) {
		return export(i, path, false);
	}

	public boolean exportVTT(int i, String path) {
		return export(i, path, true);
	}

	private synchronized boolean export(int i, String path, boolean vtt) {
		if (i < 0 || i >= mTracks.size()) return false;
		try (Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
			if (vtt) w.write("WEBVTT\n\n");
			int n = 1;
			for (Line l : mTracks.get(i).lines) {
				long start = Math.max(0, l.start + (long) mDelay);
				long end = Math.max(start, (l.end == Long.MAX_VALUE ? l.start + 5000 : l.end) + (long) mDelay);
				w.write((n++) + "\n" + stamp(start, vtt) + " --> " + stamp(end, vtt) + "\n"
						+ l.text.replaceAll("(?i)<br\\s*/?>", "\n") + "\n\n");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String stamp(long ms, boolean vtt) {
		// 3723400 ms gives "01:02:03,400" for SRT and "01:02:03.400" for WebVTT.
		return String.format(Locale.US, "%02d:%02d:%02d%s%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60,
				vtt ? "." : ",", ms % 1000);
	}

	/** Text subtitles keep no font cache. */
	public void updateFontCache() {
	}

	public synchronized void release() {
		// After release sync finds no tracks and no listener, so nothing more is reported.
		mTracks.clear();
		mListener = null;
	}
}
