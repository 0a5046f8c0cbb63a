/* Stub server endpoints of the book-study screens (test only):
   - .../etstoeic/access_auth/  (mp3main, mocktest_grade): AES fields userid, isbn, downloadKey; answers
     {isok, auth, msg} from data/study/owned_books.tsv (isok "0" for an unknown member, auth "0" for a book
     the member does not own)
   - .../etstoeic/unAuth/  (AuthActivity): AES fields userid, isbn, bookTitle, authCode; a code matching
     data/study/book_codes.tsv registers the book to the member for this server's run
   - .../mp3/<folder>/<i>.zip and .../mp3/<folder>/total.zip (mp3main): zips built from data/study/mp3_parts.tsv
   - .../mp3/<name>.zip (mocktest_grade's DOWN_PATH, mock_exp): zips built from data/study/test_zips.tsv
   - .../voca_send_email_new2.asp  (mp3down): AES fields email, kind, form; recorded in MAILS
   - .../common/login_app.asp  (LoginActivity): AES fields userid, passwd, sitetype; answers the AES-encrypted JSON
     {result, userid, kname} from data/study/users.tsv (result "1" for a matching id and password, else "0")
   The AES key and IV are the app's src/main/assets/cipher/Key.dat and IV.dat. Audio entries are silent MP3 frames. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StudyEndpoints {
	/** Mail requests received: "email|kind|form", decrypted. */
	public static final List<String> MAILS = new CopyOnWriteArrayList<>();
	/** Books registered through unAuth during this run: userid -> ISBNs. */
	private static final Map<String, Set<String>> registered = new HashMap<>();

	private StudyEndpoints() {
	}

	public static void register() {
		StubServer.on("/etstoeic/access_auth/", ex -> {
			String user = aes(ex.param("userid")), isbn = aes(ex.param("isbn"));
			Set<String> owned = owned(user);
			if (owned == null) json(ex, "0", "0", "회원 정보가 없습니다.");
			else json(ex, "1", owned.contains(isbn) ? "1" : "0", owned.contains(isbn) ? "" : "구매 인증되지 않은 교재입니다.");
		});
		StubServer.on("/etstoeic/unAuth/", ex -> {
			String user = aes(ex.param("userid")), isbn = aes(ex.param("isbn")), code = aes(ex.param("authCode"));
			if (owned(user) == null) {
				json(ex, "0", "0", "회원 정보가 없습니다.");
			} else if (code != null && code.equalsIgnoreCase(table("book_codes.tsv").getOrDefault(isbn, new String[2])[1])) {
				synchronized (registered) {
					registered.computeIfAbsent(user, u -> new HashSet<>()).add(isbn);
				}
				json(ex, "1", "1", "교재 인증이 완료되었습니다.");
			} else {
				json(ex, "1", "0", "인증 코드가 맞지 않습니다.");
			}
		});
		StubServer.on("/voca_send_email_new2\\.asp", ex -> {
			String mail = aes(ex.param("email")) + "|" + aes(ex.param("kind")) + "|" + aes(ex.param("form"));
			MAILS.add(mail);
			System.err.println("stubserver: mail request " + mail);
			ex.sendText("OK");
		});
		StubServer.on("/common/login_app\\.asp$", ex -> {
			String user = aes(ex.param("userid")), pw = aes(ex.param("passwd")), site = aes(ex.param("sitetype"));
			String[] row = user == null ? null : table("users.tsv").get(user);
			boolean ok = row != null && site != null && row[1].equals(pw);
			ex.sendText(aesEncode("{\"result\":\"" + (ok ? "1" : "0") + "\",\"userid\":\"" + (ok ? user : "")
					+ "\",\"kname\":\"" + (ok ? row[2] : "") + "\"}"));
		});
		List<String> zips = new ArrayList<>();
		try {
			for (String folder : table("mp3_parts.tsv").keySet()) zips.add(Pattern.quote(folder) + "/(\\d+|total)\\.zip");
			for (String name : table("test_zips.tsv").keySet()) zips.add(Pattern.quote(name));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		StubServer.on("/mp3/(" + String.join("|", zips) + ")$", ex -> {
			Matcher part = Pattern.compile("/mp3/([^/]+)/(\\d+|total)\\.zip$").matcher(ex.path());
			String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
			List<String> entries = new ArrayList<>();
			String[] counts = part.find() ? table("mp3_parts.tsv").get(part.group(1)) : null;
			if (counts != null) {
				for (int p = 1; p < counts.length; p++) {
					boolean total = part.group(2).equals("total");
					if (total || Integer.parseInt(part.group(2)) == p - 1)
						for (int n = 1; n <= Integer.parseInt(counts[p]); n++)
							entries.add(total ? String.format("%d/%02d.mp3", p - 1, n) : String.format("%02d.dat", n));
				}
			} else if (table("test_zips.tsv").containsKey(name)) {
				String[] row = table("test_zips.tsv").get(name);
				for (int i = 1; i < row.length; i++) expand(row[i], entries);
			}
			if (entries.isEmpty()) {
				ex.send(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (String e : entries) {
					zip.putNextEntry(new ZipEntry(e));
					zip.write(SILENCE);
					zip.closeEntry();
				}
			}
			ex.send(200, "application/zip", out.toByteArray());
		});
	}

	/** Books of a member (data file plus this run's registrations), or null for an unknown member. */
	private static Set<String> owned(String user) throws Exception {
		String[] row = user == null ? null : table("owned_books.tsv").get(user);
		if (row == null) return null;
		Set<String> books = new HashSet<>();
		if (row.length > 1) for (String b : row[1].split(",")) books.add(b.trim());
		synchronized (registered) {
			books.addAll(registered.getOrDefault(user, new HashSet<>()));
		}
		return books;
	}

	/** A data file of study/ as first column -> all columns (tabs, or spaces where there are no tabs). */
	private static Map<String, String[]> table(String file) throws Exception {
		Map<String, String[]> rows = new LinkedHashMap<>();
		for (String line : Files.readAllLines(StubServer.data("study/" + file).toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] cols = line.split(line.contains("\t") ? "\t" : " +", -1);
			rows.put(cols[0], cols);
		}
		return rows;
	}

	/** "Test {01..10}.mp3" -> Test 01.mp3 ... Test 10.mp3 (nested braces expand in turn). */
	private static void expand(String pattern, List<String> out) {
		Matcher m = Pattern.compile("\\{(\\d+)\\.\\.(\\d+)\\}").matcher(pattern);
		if (!m.find()) {
			out.add(pattern);
			return;
		}
		int from = Integer.parseInt(m.group(1)), to = Integer.parseInt(m.group(2));
		String format = m.group(1).startsWith("0") ? "%0" + m.group(1).length() + "d" : "%d";
		for (int i = from; i <= to; i++)
			expand(pattern.substring(0, m.start()) + String.format(format, i) + pattern.substring(m.end()), out);
	}

	/** The app's AES256Cipher form (AES/CBC, Base64, URL-encoded once or twice) decrypted; null if absent. */
	static String aes(String value) throws Exception {
		if (value == null) return null;
		while (value.contains("%")) value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
		File dir = new File("src/main/assets/cipher");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Files.readAllBytes(new File(dir, "Key.dat").toPath()), "AES"),
				new IvParameterSpec(Files.readAllBytes(new File(dir, "IV.dat").toPath())));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(value.replace(' ', '+'))), StandardCharsets.UTF_8);
	}

	/** text in the app's AES256Cipher.AES_Encode form (AES/CBC, Base64 on one line, URL-encoded once) */
	static String aesEncode(String text) throws Exception {
		File dir = new File("src/main/assets/cipher");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Files.readAllBytes(new File(dir, "Key.dat").toPath()), "AES"),
				new IvParameterSpec(Files.readAllBytes(new File(dir, "IV.dat").toPath())));
		return URLEncoder.encode(Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8))), "UTF-8");
	}

	private static void json(Exchange ex, String isok, String auth, String msg) throws Exception {
		ex.send(200, "application/json; charset=UTF-8", ("{\"isok\":\"" + isok + "\",\"auth\":\"" + auth + "\",\"msg\":\""
				+ msg + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	/** Eight silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each): header, zero side info and data. */
	private static final byte[] SILENCE = new byte[417 * 8];
	static {
		for (int f = 0; f < 8; f++) {
			SILENCE[f * 417] = (byte) 0xFF;
			SILENCE[f * 417 + 1] = (byte) 0xFB;
			SILENCE[f * 417 + 2] = (byte) 0x90;
			SILENCE[f * 417 + 3] = (byte) 0x00;
		}
	}
}
