/*
 * Checks HAS160 against fixed digests in three ways: one-shot MD calls on short ASCII strings, a
 * long message fed through repeated update calls, and the zero returns on null or negative-length
 * input.
 */
package org.fenronex;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** HAS-160 digests of the standard's test inputs. */
public class HAS160Test {

	private static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		// Byte values are formatted unsigned and zero-padded, so -1 gives "ff" and 10 gives "0a",
		// making 40 hex digits for 20 bytes.
		for (byte b : digest) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static String md(String text) {
		byte[] in = text.getBytes(StandardCharsets.US_ASCII);
		byte[] digest = new byte[HAS160.HAS160_DIGEST_LENGTH];
		assertEquals(20, new HAS160().MD(in, 0, in.length, digest));
		return hex(digest);
	}

	@Test
	public void digestsOfTheStandardInputs() {
		assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", md(""));
		assertEquals("4872bcbc4cd0f0a9dc7c2f7045e5b43b6c830db8", md("a"));
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", md("abc"));
		assertEquals("2338dbc8638d31225f73086246ba529f96710bc6", md("message digest"));
		assertEquals("596185c9ab6703d0d0dbb98702bc0f5729cd1d3c", md("abcdefghijklmnopqrstuvwxyz"));
	}

	@Test
	public void updatesInPiecesCarryStateAcrossCalls() {
		byte[] a = new byte[1000];
		Arrays.fill(a, (byte) 'a');
		HAS160 h = new HAS160();
		h.init();
		// Each call feeds 1000 bytes and must return 1, for 1,000,000 bytes in total. Since 1000
		// is not a multiple of 64, partial blocks must carry over between calls.
		for (int i = 0; i < 1000; i++) assertEquals(1, h.update(a, 0, 1000));
		byte[] digest = new byte[20];
		assertEquals(20, h.doFinal(digest));
		assertEquals("d6ad6f0608b878da9b87999c2525cc84f4c9f18d", hex(digest));
	}

	@Test
	public void nullAndNegativeInputFail() {
		HAS160 h = new HAS160();
		h.init();
		// update gives 0 for a null array or a negative length, and doFinal gives 0 with no output
		// buffer.
		assertEquals(0, h.update(null, 0, 0));
		assertEquals(0, h.update(new byte[1], 0, -1));
		assertEquals(0, h.doFinal(null));
	}
}
