/*
 * Tests Subtitle parsing for SRT, WebVTT, SAMI and LRC text; at syncs a subtitle to a time in
 * milliseconds and returns the line shown then. The cases cover gaps between cues, neighbour
 * times, delay and WebVTT export. They also cover SAMI classes as tracks with &nbsp; clearing a
 * line, and LRC lines that last until the next stamp.
 */
package com.peldavo.nplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.peldavo.nplayer.media.Subtitle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubtitleParsingTest {

	private static String at(Subtitle s, double ms) {
		s.sync(ms);
		return s.getLastSubtitleText();
	}

	@Test
	public void srtLinesTimingNeighboursDelayAndExport() throws Exception {
		Subtitle s = new Subtitle("u", 0, 0);
		assertTrue(s.loadFromString(NPlayerTestSupport.SRT, "srt"));
		assertEquals("", at(s, 500));
		assertEquals("첫 줄", at(s, 1500));
		assertEquals("", at(s, 2500));
		assertEquals("둘째 줄<br/>두 번째 행", at(s, 4000));
		// At 4000 ms the second cue is shown, so the previous cue starts at 1000, and the missing
		// next cue is reported as -1.
		assertEquals(1000, s.getPreviousTime(), 0);
		assertEquals(-1, s.getNextTime(), 0);
		at(s, 1500);
		assertEquals(3000, s.getNextTime(), 0);
		assertEquals(1.0, s.currentTimingInfo()[0], 1e-9);
		assertEquals(1.0, s.currentTimingInfo()[1], 1e-9);
		// A 1000 ms delay clears the current line and moves the first cue's 1–2 s window to 2–3 s,
		// so it now shows at 2500 ms.
		s.setDelay(1000);
		assertEquals("", s.getLastSubtitleText());
		assertEquals("첫 줄", at(s, 2500));

		File out = File.createTempFile("export", ".vtt");
		// The export carries the delay, so the first cue is written as 2 s to 3 s.
		assertTrue(s.exportVTT(0, out.getPath()));
		String vtt = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(vtt, vtt.startsWith("WEBVTT") && vtt.contains("00:00:02.000 --> 00:00:03.000\n첫 줄"));
	}

	@Test
	public void vttCuesWithoutHours() {
		Subtitle s = new Subtitle(null, 0, 0);
		// The cue times omit the hours field.
		assertTrue(s.loadFromString("WEBVTT\n\n00:01.000 --> 00:02.500\nhello\n", "vtt"));
		assertEquals("hello", at(s, 1500));
	}

	@Test
	public void samiClassesBecomeTracksAndNbspClearsTheLine() throws Exception {
		String smi = "<SAMI><HEAD><STYLE TYPE=\"text/css\"><!--\n.KRCC { Name: Korean; lang: ko-KR; }\n"
				+ ".ENCC { Name: English; lang: en-US; }\n--></STYLE></HEAD><BODY>\n"
				+ "<SYNC Start=1000><P Class=KRCC>안녕<br>하세요\n<SYNC Start=1000><P Class=ENCC>Hello\n"
				+ "<SYNC Start=2000><P Class=KRCC>&nbsp;\n<SYNC Start=2500><P Class=ENCC>&nbsp;\n</BODY></SAMI>";
		File f = File.createTempFile("sub", ".smi");
		// Written as EUC-KR, so load has to read that encoding for the Korean text to match.
		Files.write(f.toPath(), smi.getBytes("EUC-KR"));
		Subtitle s = new Subtitle(f.getPath(), 0, 0);
		assertTrue(s.load(f.getPath(), "movie.smi"));
		assertEquals(2, s.getTrackCount());
		JSONObject en = new JSONObject(s.getTrack(1));
		assertEquals("English", en.getString("name"));
		assertEquals("en-US", en.getString("language"));
		assertFalse(en.getBoolean("enabled"));
		// Only the Korean class shows at first, and the source's <br> comes back as <br/>.
		assertEquals("안녕<br/>하세요", at(s, 1500));
		s.selectTrack(1);
		// Selecting track 1 adds the English line to the current text, joined by <br/>.
		assertEquals("안녕<br/>하세요<br/>Hello", s.getLastSubtitleText());
		// At 2200 ms the Korean line has been cleared by its &nbsp; cue, leaving Hello; by 2600 ms
		// both lines are cleared.
		assertEquals("Hello", at(s, 2200));
		assertEquals("", at(s, 2600));
	}

	@Test
	public void lrcLinesLastUntilTheNextStamp() {
		Subtitle s = new Subtitle(null, 0, 0);
		// A line with two stamps shows at both 3.00 s and 7.25 s, and the [ar:] tag carries no
		// time, so it is not a line.
		assertTrue(s.loadFromString("[ar:Singer]\n[00:01.50]one\n[00:03.00][00:07.25]two\n[00:05.00]three\n", "lrc"));
		assertEquals("", at(s, 1000));
		assertEquals("one", at(s, 2999));
		assertEquals("two", at(s, 4000));
		assertEquals("three", at(s, 7000));
		// The last stamped line stays up with no end time.
		assertEquals("two", at(s, 60000));
		assertFalse(new Subtitle(null, 0, 0).loadFromString("no timing here", "lrc"));
	}
}
