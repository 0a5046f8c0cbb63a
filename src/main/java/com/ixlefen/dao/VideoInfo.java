/*
 * The two constructors fill different fields. The XML one sets the stream side (url, subtitle,
 * bookmark) and leaves file false. The map one sets the file side and marks the entry a file when
 * filePath is present. Rights and watermark are added later through setters, and isExpired and
 * getExpiredCode read the attached Content. The Parcel constructor and writeToParcel must keep the
 * same order: eight ints, then a 15-string array. contentInfo is not written, so a copy received
 * through an intent has no rights and reports not expired.
 */
package com.ixlefen.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlefen.movieplayer.CDN_ERCODE;
import com.ixlefen.sdk.dao.Content;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.HashMap;

/**
 * One entry the player can play: a downloaded file (with its rights) or a stream from a playlist
 * XML, with its bookmark, position and watermark. Handed to AquaWebPlayer in the "playlist" extra.
 */
public class VideoInfo implements Parcelable {
	private int id;
	private boolean selected;
	private String contentName;
	private String contentPath;
	private String customer;
	private String customerid;
	private String filePath;
	private String userId;
	private String cid;
	private boolean file;
	private String url;
	private String subtitleUrl;
	private String bookmarkPos;
	private boolean bookmarkUse;
	private int contentPos;
	private boolean lmsOption;
	private Content contentInfo;
	private String wmText, wmColor, wmShadeColor, wmImage, wmPadding;
	private int wmSize, wmPos;

	/** A &lt;content&gt; element of a playlist XML: id, title, url, subtitle, bookmark, position. */
	public VideoInfo(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			// Text and comment nodes between elements are skipped.
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// Tag names match in any case, so <Title> sets contentName. An element given twice
			// keeps its last value, and unknown elements are ignored.
			String name = n.getNodeName().toLowerCase();
			// Values are trimmed, so a bookmark made only of spaces counts as empty.
			String value = n.getTextContent() == null ? "" : n.getTextContent().trim();
			if ("id".equals(name))
				id = toInt(value);
			else if ("title".equals(name))
				contentName = value;
			else if ("url".equals(name))
				url = value;
			else if ("subtitle".equals(name))
				subtitleUrl = value;
			else if ("bookmark".equals(name)) {
				bookmarkPos = value;
				// Example: <bookmark>120</bookmark> gives bookmarkPos "120" and bookmarkUse true;
				// an empty element gives "" and false.
				bookmarkUse = value.length() > 0;
			} else if ("position".equals(name))
				contentPos = toInt(value);
		}
	}

	/** A playlist row of CDNContentManager.getPlayList. */
	public VideoInfo(HashMap<String, ?> map) {
		// String.valueOf turns a missing key into "null", which toInt turns into 0 instead of
		// throwing.
		id = toInt(String.valueOf(map.get("_id")));
		// Each cast throws ClassCastException if the map holds a non-String under that key.
		contentName = (String) map.get("content");
		contentPath = (String) map.get("contentPath");
		filePath = (String) map.get("filePath");
		customer = (String) map.get("customer");
		customerid = (String) map.get("customerid");
		userId = (String) map.get("userid");
		cid = (String) map.get("cid");
		contentPos = toInt(String.valueOf(map.get("position")));
		// A row is a file exactly when it has a filePath.
		file = filePath != null;
	}

	/**
	 * Any failure, null input included, yields 0. " 7 " gives 7 and "12a" gives 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public int getId() { return id; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public String getContentName() { return contentName; }
	public String getContentPath() { return contentPath; }
	public String getCustomer() { return customer; }
	public String getCustomerid() { return customerid; }
	public String getFilePath() { return filePath; }
	public String getUserId() { return userId; }
	public String getCid() { return cid; }
	public boolean isFile() { return file; }
	/**
	 * && binds tighter than ||, so this is true with a non-empty url or with any filePath.
	 */
	public boolean hasVideo() { return url != null && url.length() > 0 || filePath != null; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	/**
	 * url wins even when empty; only a null url falls back to filePath.
	 */
	public String getStreamPath() { return url != null ? url : filePath; }
	public String getSubtitleUrl() { return subtitleUrl; }
	public String getBookmarkPos() { return bookmarkPos; }
	public void setBookmarkPos(String pos) { this.bookmarkPos = pos; }
	public boolean getBookmarkUse() { return bookmarkUse; }
	public int getContentPos() { return contentPos; }
	public void setContentPos(int pos) { this.contentPos = pos; }
	public void setLmsOption(boolean on) { this.lmsOption = on; }
	public boolean getLmsOption() { return lmsOption; }

	public void setContentInfo(Content content) { this.contentInfo = content; }
	public boolean hasContentInfo() { return contentInfo != null; }

	/** Rights out of their window (or out of plays). */
	public boolean isExpired() {
		// No rights attached counts as not expired. Attached rights expire on any error code, or
		// when exactly zero plays remain.
		return contentInfo != null && (contentInfo.getErrCode() != CDN_ERCODE.CDDR_DL_RESULT_SUCCESS || contentInfo.getRest_play_count() == 0);
	}

	public int getExpiredCode() {
		// Missing rights give CDDR_DL_CONTENT_NOT_FOUND, although isExpired treats them as valid.
		return contentInfo == null ? CDN_ERCODE.CDDR_DL_CONTENT_NOT_FOUND : contentInfo.getErrCode();
	}

	public String getWmText() { return wmText; }
	public void setWmText(String v) { wmText = v; }
	public String getWmColor() { return wmColor; }
	public void setWmColor(String v) { wmColor = v; }
	public int getWmSize() { return wmSize; }
	public void setWmSize(int v) { wmSize = v; }
	public String getWmShadeColor() { return wmShadeColor; }
	public void setWmShadeColor(String v) { wmShadeColor = v; }
	public String getWmImage() { return wmImage; }
	public void setWmImage(String v) { wmImage = v; }
	public String getWmPadding() { return wmPadding; }
	public void setWmPadding(String v) { wmPadding = v; }
	public int getWmPos() { return wmPos; }
	public void setWmPos(int v) { wmPos = v; }

	protected VideoInfo(Parcel in) {
		id = in.readInt();
		// Booleans travel as ints, nonzero meaning true.
		selected = in.readInt() != 0;
		file = in.readInt() != 0;
		bookmarkUse = in.readInt() != 0;
		lmsOption = in.readInt() != 0;
		contentPos = in.readInt();
		wmSize = in.readInt();
		wmPos = in.readInt();
		// The length and index order here must match the array built in writeToParcel.
		String[] s = new String[15];
		in.readStringArray(s);
		contentName = s[0]; contentPath = s[1]; customer = s[2]; customerid = s[3]; filePath = s[4];
		userId = s[5]; cid = s[6]; url = s[7]; subtitleUrl = s[8]; bookmarkPos = s[9];
		wmText = s[10]; wmColor = s[11]; wmShadeColor = s[12]; wmImage = s[13]; wmPadding = s[14];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(selected ? 1 : 0);
		dest.writeInt(file ? 1 : 0);
		dest.writeInt(bookmarkUse ? 1 : 0);
		dest.writeInt(lmsOption ? 1 : 0);
		dest.writeInt(contentPos);
		dest.writeInt(wmSize);
		dest.writeInt(wmPos);
		// The position in this array defines s[0] to s[14] in the Parcel constructor, so a new
		// string field goes into both places at the same index.
		dest.writeStringArray(new String[] { contentName, contentPath, customer, customerid, filePath,
				userId, cid, url, subtitleUrl, bookmarkPos, wmText, wmColor, wmShadeColor, wmImage, wmPadding });
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android rebuilds entries from a Parcel through this, using the protected constructor.
	 */
	public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
