/*
 * Downloads one file over HTTP into localPath + fileName while driving a progress dialog.
 * connection() must run first: it opens the connection and stores Content-Length in max.
 * checkExternal compares free space against max, and downloading() streams the body, adding each
 * chunk's size to current. The public downloadFlag serves as both the cancel switch and the
 * result.
 */
package com.PelmeRa.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class DownloadProg {
	
	private URL url = null;
	private HttpURLConnection conn = null;
	
	/**
	 * Counts bytes written across calls on this object; nothing here resets it.
	 */
	public int current = 0;
	public int max;

	public boolean downloadFlag = false;
	
	private SharedPreferences download_pref;
	
	private String downloadPath;
	private String localPath;
	private String fileName;


	public DownloadProg(Context con, String downloadPath, String localPath, String fileName) {
		download_pref = con.getSharedPreferences("mp3_download", 0);
		
		this.downloadPath = downloadPath;
		this.localPath = localPath;
		this.fileName = fileName;
		
	}
	
	@SuppressWarnings("finally")
	public boolean connection() {
		
		try {
			// Only the last path segment is encoded, in EUC-KR, with '+' from encoded spaces
			// turned into %20, so ".../My File.mp3" becomes ".../My%20File.mp3".
			String modifyURL = downloadPath.substring(0, downloadPath.lastIndexOf("/") + 1) + URLEncoder.encode(downloadPath.substring(downloadPath.lastIndexOf("/") + 1), "EUC-KR").replace("+", "%20");
			this.url = new URL(modifyURL);
			this.conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(10000);
			this.max = getHeaderSize(conn);
		}
		catch(Exception e) {
			e.printStackTrace();
			this.conn = null;
		}
		finally {
			// Returning from finally gives true when nothing threw; any failure, including an
			// unparsable Content-Length, nulls conn and gives false.
			return this.conn != null;
		}
	}
	
	private int getHeaderSize(HttpURLConnection httpURLConnection) {
		
		// Reading the header fields sends the request, so this is where the network is first
		// contacted.
		Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
		
		for (String headerFieldKey : headers.keySet()) {

			List<String> headerFieldValue = headers.get(headerFieldKey);

			StringBuffer headerValue = new StringBuffer();

			for (int i = 0; i < headerFieldValue.size(); i++) {
				// Values are joined with a leading ';' that substring(1) strips, so a single value
				// "2048" parses to 2048; with no such header the result is -1.
				headerValue.append(";" + headerFieldValue.get(i));
			}
			if (headerFieldKey != null && headerFieldKey.equals("Content-Length")) {
				return Integer.parseInt(headerValue.toString().substring(1));
			}

		}
		return -1;
	}
	
	 
	public boolean checkExternal(Context context, int mode) {
		// Needs free space of at least twice the file size: a 5,000,000-byte file needs 10,000,000
		// bytes free.
		return ((YBMUtil.getAvailableExternalMemorySize(context, mode) >= max*2) ? true : false);
	}
	
	
	public boolean downloading(ProgressDialog mProgressDialog) {
		
		InputStream is = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try { 
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			
			File file = new File(this.localPath);
			
			// 폴더 없으면 만들기
			if(!file.exists())
				file.mkdirs();
							
			if(YBMUtil.getPrefs(download_pref, "download_type", "").equals("each")) {
				// 폴더에 nomedia 파일 생성
				File nomedia = new File(this.localPath +"/.nomedia");
				if(!nomedia.exists())
					nomedia.createNewFile();
			}
			
			file = new File(this.localPath + this.fileName);
			
			if(!file.exists()) {
				file.delete();
				file.createNewFile();
			}
			
			// FileOutputStream truncates an existing file, so writing always starts from an empty
			// file.
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			
			byte[] data = new byte[1024*10];
			downloadFlag = true;
			
			// 본격적으로 다운로드
			int x = 0;
			// The loop also runs while current is below max. If the stream ends early, x is -1,
			// the write throws, and the inner catch deletes the file and returns false. With max
			// at -1 the loop stops at end of stream.
			while(((x = bis.read(data)) != -1) || (current < max)) {
				try {
					if(!downloadFlag) {
						// 다운로드 중간에 멈춤
						YBMUtil.deleteFolder(this.localPath + this.fileName);
						break;
					}
					else {
						// 정상적인 다운로드 진행
						if(mProgressDialog != null && !mProgressDialog.isShowing()) {
							downloadFlag = false;
							// 파일 삭제해버려라
							YBMUtil.deleteFolder(this.localPath + this.fileName);
							break;
						}
						else {
							this.current +=  x;
							if(mProgressDialog != null)
								mProgressDialog.setProgress(this.current);
							bos.write(data, 0, x);
						}
					}
				}
				catch(Exception e) {
					Log.e("casper", e.toString());
					downloadFlag = false;
					YBMUtil.deleteFolder(this.localPath + this.fileName);
					break;
				}
			}
			
			if(mProgressDialog != null) {
				mProgressDialog.setProgress(0);
			}
		} 
		catch(Exception e) {

			e.printStackTrace();
			downloadFlag = false;
		}
		finally {
			try {
				if(bos != null)
					bos.close();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(fos != null)
					fos.close();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(is != null)
					is.close();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(bis != null)
					bis.close();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// True only when the loop ended with no cancel and no exception.
		return downloadFlag;
	}
	
	public int getMax() {
		return this.max;
	}
	
	public int getCurrent() {
		return this.current;
	}

}
