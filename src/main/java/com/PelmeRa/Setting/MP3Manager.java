/*
 * Finds downloaded files for each book under the current storage root and, optionally, an older
 * root, and deletes the files of entries the user checked. The constructor fixes both roots and
 * the path and name arrays. getMP3List or getMockList then appends one FileInfo to the public
 * mp3array for each book that has files. The list screen reads that list and prunes it after
 * deleteFile.
 */
package com.PelmeRa.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.MediaFile;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MP3Manager {

	private String SD_PATH;
	private String OLD_SD_PATH;
	private String[] path;
	private String[] book;
	
	public ArrayList<FileInfo> mp3array = new ArrayList<FileInfo>();

	Context mContext;
	public MP3Manager(Context context) {
		path = context.getResources().getStringArray(R.array.mp3_local_path);
		book = context.getResources().getStringArray(R.array.book_name);
		
		YBMUtil.getMicroSDCardDirectory1();
		
		
		SharedPreferences prefs = context.getSharedPreferences("store", 0);
		// Preference 0 selects primary external storage; any other value uses YBMUtil.externalSD,
		// which is read after the call above.
		if(YBMUtil.getPrefs(prefs, "value", 0) == 0) {
			SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else {
			SD_PATH = YBMUtil.externalSD;
		}

		//기존데이터위치에 파일이있으면 리스트에 추가.
		OLD_SD_PATH = YBMUtil.SD;
		
		
		mContext = context;
	}
	
	public void getMP3List(Context context, int ExternalSDPATH) {
		for(int i = 0, len = path.length; i < len; i++) {
			FileInfo info = new FileInfo();
			// Positions come from book_array, so path and book are indexed by that value rather
			// than by i; mp3array is not cleared first, so each call appends to it.
			int index = context.getResources().getIntArray(R.array.book_array)[i];
			
			if(index >= 7 && index <= 10 && index != 9) {//7~10번 교재는 제외 (9번은 포함)
				continue;
			}
			
			if(new File(SD_PATH + path[index]).exists()) {
				YBMUtil.getFolderList(SD_PATH +  path[index], info.file_array, new String[] { "test", "record"});
			}
			
			// The older root feeds the same FileInfo, so a book with files in both places shows as
			// one row.
			if(ExternalSDPATH == 1 && new File(OLD_SD_PATH + path[index]).exists()) {
				YBMUtil.getFolderList(OLD_SD_PATH +  path[index], info.file_array, new String[] { "test", "record"});
			}
			
			info.book_name = book[index];
			
			if(info.file_array.size() > 0) {
				mp3array.add(info);
			}
			
		}
	}
	
	
	public void getMockList(int ExternalSDPATH) {
		for(int i = 0, len = path.length; i < len; i++) {
			FileInfo info = new FileInfo();
			if(i >= 7 && i <= 10) {//7~10번 교재는 제외
				continue;
			}
			// Unlike getMP3List, only one root is used per book: the older root is scanned only
			// when the current test folder is missing and the flag is 1.
			if(new File(SD_PATH + path[i]+"test/").exists()) {
				YBMUtil.getFileList(SD_PATH +  path[i]+"test/", info.file_array);
			}else{
				if(ExternalSDPATH == 1)
					YBMUtil.getFileList(OLD_SD_PATH +  path[i]+"test/", info.file_array);
			}
			
			info.book_name = book[i];
			
			if(info.file_array.size() > 0) {
				mp3array.add(info);
			}
		}
	}
	
	public void deleteFile() {
		// Runs on a worker thread, so the checked entries stay in mp3array; the list screen takes
		// them out on the main thread when it redraws.
		for(int i = mp3array.size() - 1; i >= 0; i--) {
			FileInfo info = mp3array.get(i);
			if(info.isCheck){
				for(int k = 0; k < info.file_array.size(); k++){
					
					MediaFile temp = new MediaFile(mContext.getContentResolver(), new File(info.file_array.get(k).toString()));

					// Each file's IOException is caught on its own, so one failure doesn't stop
					// the folder removal or the remaining files.
					try {
						temp.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}

					YBMUtil.deleteFolder(info.file_array.get(k).toString());
				}
			}
		}
	}

	class FileInfo {
		String book_name;
		ArrayList<File> file_array = new ArrayList<File>();
		boolean isCheck = false;
	}
	
}
