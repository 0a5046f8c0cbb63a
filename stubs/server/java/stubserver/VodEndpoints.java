/* Stub server endpoints of the video screens, answered from stubs/server/data/vod/: the lecture
   lists Vod_Special_List reads and the video hosts the downloads fetch. (The store page SettingActivity reads
   its newest version from is StartEndpoints', data start/store.tsv.) */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VodEndpoints {
	private VodEndpoints() {
	}

	public static void register() {
		/* vod_list_new_2015.asp, vod_list_youtube.asp, vod_list_new.asp?kind=N: the rows of lectures.tsv
		   (list, kind, title, CID, url) for that list and kind; the parser needs whitespace between tags */
		StubServer.on("/mobile/ETS_TOEIC/student/XML/vod_list_(new_2015|youtube|new)\\.asp$", ex -> {
			Matcher m = Pattern.compile("vod_list_(\\w+)\\.asp$").matcher(ex.path());
			m.find();
			String kind = ex.param("kind");
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<vod>\n");
			for (String line : lines("vod/lectures.tsv")) {
				String[] f = line.split("\t", -1);
				if (f.length < 5 || !f[0].equals(m.group(1)) || !f[1].equals(kind)) continue;
				xml.append("<vod_list>\n<stn_title>").append(esc(f[2])).append("</stn_title>\n<vod_CID>").append(esc(f[3]))
						.append("</vod_CID>\n<vod_url>").append(esc(f[4])).append("</vod_url>\n</vod_list>\n");
			}
			ex.send(200, "text/xml; charset=utf-8", xml.append("</vod>\n").toString().getBytes(StandardCharsets.UTF_8));
		});
		/* the video hosts: media-cdn.example/ybmvod/.../<name>.mp4 (speaking lectures),
		   vod-cdn.example/vod/<d_url><name>.mp4 (book lectures) and media.example/sample/<name>.mp4 (the video SDK's
		   sample stream and playlist), served from media/<name>.mp4 with ranges */
		StubServer.on("^/(ybmvod/.+|vod/[^/]+|sample)/[^/]+\\.mp4$", ex -> {
			String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
			ex.sendFile(StubServer.data("vod/media/" + name), "video/mp4");
		});
		/* files.example/smi/<name>.smi: the sample stream's SAMI subtitle, from smi/<name>.smi */
		StubServer.on("^/smi/[^/]+\\.smi$", ex -> {
			String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
			ex.sendFile(StubServer.data("vod/smi/" + name), "application/x-sami");
		});
	}

	private static java.util.List<String> lines(String rel) throws java.io.IOException {
		File f = StubServer.data(rel);
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
