/*
 * Stand-in for the Aqua SDK's DRM and storage core (com.ixlefen.sdk.manager.CDNSystemManager),
 * which is not available. It keeps each downloaded file's rights record (validity window and play
 * count, as DownLoadInfo.getContentRightXML hands them over) in the app's files folder, apart from
 * the downloads (the app lists its download folders and expects only its media there), and
 * honours it: a window that ended before now is expired, one that starts later has not started.
 * Files are stored in plain form (nothing is encrypted), so the player plays them as they are.
 * encryptStr is a reversible URL-safe Base64 wrapping (CDNPlay.decryptUrl undoes it).
 */
package com.ixlefen.sdk.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.ixlefen.movieplayer.CDN_ERCODE;
import com.ixlefen.sdk.dao.Content;
import com.ixlefen.sdk.dao.Customer;
import com.ixlefen.sdk.dao.DownLoadContext;
import com.ixlefen.sdk.dao.WaterMarkInfo;
import com.ixlefen.sdk.util.DownLoadInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CDNSystemManager {
	private static final String DEFAULT_ROOT = "/.CDN";
	private final Context context;
	private String rootName = DEFAULT_ROOT;

	public CDNSystemManager(Context context) {
		this.context = context;
	}

	/** Sets the storage folder name ("" keeps "/.CDN") and returns the device id. */
	public String init(Context ctx, String root) {
		if (root != null && root.length() > 0)
			rootName = root;
		new File(getRootPath()).mkdirs();
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getExceptionTag() {
		return "<so>CDN</so>";
	}

	public String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + rootName;
	}

	public String Check_or_Crate_BasePath(String base) {
		File dir = new File(base + rootName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 0 when the folder can be written, -1 otherwise. */
	public int getStorageCheck(String path) {
		File dir = new File(path);
		return dir.isDirectory() && dir.canWrite() ? 0 : -1;
	}

	public int isSDCardEnable(String path) {
		return path != null && new File(path).exists() ? 0 : -1;
	}

	public ArrayList<String> setAvaliableExternalBasePath() {
		ArrayList<String> list = new ArrayList<String>();
		File ext = context.getExternalFilesDir(null);
		if (ext != null && !getRootPath().startsWith(ext.getAbsolutePath()))
			list.add(ext.getAbsolutePath());
		return list;
	}

	public long getAvailableExternalMemorySize(String path) {
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public long getTotalExternalMemorySize(String path) {
		try {
			return new StatFs(path).getTotalBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public void Close() {
	}

	public boolean isFileExists(String path) {
		return path != null && new File(path).isFile();
	}

	public long getFileSize(String path) {
		return new File(path).length();
	}

	public void deleteFile(Context ctx, String path) {
		deleteFilePath(path);
	}

	public void deleteFilePath(String path) {
		new File(path).delete();
		rightsFile(path).delete();
	}

	public void contentDelete(String path) {
		deleteFilePath(path);
	}

	public boolean isAllNetworkEnable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** No customer is registered with this stand-in (LMS reporting stays off). */
	public ArrayList<Customer> getCustommerList() {
		return new ArrayList<Customer>();
	}

	public Customer getCustommerId(String id) {
		for (Customer c : getCustommerList())
			if (c.getId().equals(id))
				return c;
		return null;
	}

	public String encryptStr(String plain) {
		return Base64.getUrlEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	public String cdnPlayerUrl(String path) {
		return Uri.fromFile(new File(path)).toString();
	}

	public String cdnCodeMsg(int code) {
		return getExceptionTag() + CDN_ERCODE.alertErrocode(code, context.getResources(), context.getPackageName());
	}

	public String getGMTStartTime() {
		return gmt().format(new Date());
	}

	private static SimpleDateFormat gmt() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	private File rightsFile(String path) {
		File dir = new File(context.getFilesDir(), "cdnrights");
		dir.mkdirs();
		return new File(dir, new File(path).getAbsolutePath().replace('/', '_') + ".right");
	}

	/** Installs a rights record for a file; "" keeps the present one. */
	public int contentRenewal(String path, String rightsXml) {
		if (!isFileExists(path))
			return CDN_ERCODE.CDDR_DL_CONTENT_NOT_FOUND;
		if (rightsXml == null || rightsXml.length() == 0)
			return CDN_ERCODE.CDDR_DL_RESULT_SUCCESS;
		try (FileOutputStream out = new FileOutputStream(rightsFile(path))) {
			out.write(rightsXml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return CDN_ERCODE.CDDR_DL_CONTENT_NOT_FOUND;
		}
		Content c = contentInfo(path);
		return c == null ? CDN_ERCODE.CDDR_DL_CONTENT_NOT_FOUND : c.getErrCode();
	}

	/** The rights of a file, checked against the present time; null when it has none. */
	public Content contentInfo(String path) {
		if (path == null)
			return null;
		File right = rightsFile(path);
		if (!isFileExists(path) || !right.isFile())
			return null;
		try {
			String xml = new String(Files.readAllBytes(right.toPath()), StandardCharsets.UTF_8);
			Content c = new Content();
			c.setContentPath(path);
			c.setCid(tag(xml, "cid"));
			c.setUserid(tag(xml, "userid"));
			c.setCustomerid(tag(xml, "customerid"));
			String start = tag(xml, "start"), end = tag(xml, "end");
			int count = Integer.parseInt(tag(xml, "count"));
			c.setPlay_start_date(start);
			c.setPlay_end_date(end);
			c.setPlay_count(count);
			c.setRest_play_count(count);
			Date now = new Date();
			int err = CDN_ERCODE.CDDR_DL_RESULT_SUCCESS;
			if (!"-1".equals(start) && gmt().parse(start).after(now))
				err = CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_NOT_START;
			if (!"-1".equals(end)) {
				long rest = (gmt().parse(end).getTime() - now.getTime()) / 1000;
				c.setResttime(Math.max(rest, 0));
				if (rest < 0)
					err = CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED;
			}
			c.setErrCode(err);
			c.setExpired(err == CDN_ERCODE.CDDR_DL_RESULT_SUCCESS ? 0 : 1);
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "-1";
	}

	/** Builds the download context from the 23 customer parameters (see the callers' comments). */
	public DownLoadContext InitDownloadContext(boolean isWaterMark, String... p) {
		try {
			JSONObject dc = new JSONObject();
			dc.put("userid", p[1]);
			dc.put("customerid", p[0]);
			dc.put("childcustomerid", "");
			dc.put("download_list_url", "");
			JSONObject json = new JSONObject().put("downloadcontext", dc);
			// WaterMarkInfo reads "watermarkcontext" on every download; without a watermark its text is empty
			JSONObject text = new JSONObject();
			text.put("text", !isWaterMark ? "" : p[11].length() > 0 ? p[11] : p[1]);
			text.put("color", p[13]);
			text.put("size", p[15].length() > 0 ? Integer.parseInt(p[15]) : 20);
			text.put("shade_color", p[14]);
			JSONObject wm = new JSONObject().put("wm_text", text).put("wm_image", "")
					.put("wm_padding", p[16]).put("wm_pos", 0);
			json.put("watermarkcontext", wm);
			DownLoadContext dlc = new DownLoadContext(json);
			dlc.setDownloadContext("resolution=" + p[17] + "&overwrite=" + p[18] + "&updateright=" + p[19]);
			return dlc;
		} catch (Exception e) {
			return null;
		}
	}

	public void parseWaterMarkInfo(DownLoadContext dlc, CDNContentManager cm) {
		WaterMarkInfo wm = dlc.getWMInfo();
		if (wm != null)
			cm.waterMarkAdd(dlc.getCustomerId(), wm.isText(), wm.getWmText(), wm.getWmColor(), wm.getWmSize(),
					wm.getWmShadeColor(), wm.getWmImage(), wm.getWmPadding(), wm.getWmPos());
	}

	public DownLoadInfo MakeDownloadInfo(DownLoadContext dlc, String contentPath, String url, String cid, String subtitle) {
		DownLoadInfo info = new DownLoadInfo();
		info.setCustomerId(dlc.getCustomerId());
		info.setUserId(dlc.getUserId());
		info.setContentPath(contentPath);
		info.setDownloadListUrl(url);
		info.setcId(cid);
		info.setDownloadContext(dlc.getDownloadContext());
		for (String kv : dlc.getDownloadContext().split("&")) {
			String[] a = kv.split("=", 2);
			if (a.length < 2 || a[1].length() == 0)
				continue;
			if ("resolution".equals(a[0]))
				info.setDownloadResolution(Integer.parseInt(a[1]));
			else if ("overwrite".equals(a[0]))
				info.setDownloadoverWrite("1".equals(a[1]));
			else if ("updateright".equals(a[0]))
				info.setDownloadupdateRight("1".equals(a[1]));
		}
		return info;
	}
}
