/*
 * Finds lecture video files in a base folder and in Study_VOD and special_vod folders, looks each
 * one up by file name in the book_vod.sqlite table, and sorts the matches into one public list per
 * book plus a speaking list built from file names. makeList must run first to fill the lists.
 * getCount and deleteSelectFile then read the lists through the same index scheme: 0 for speaking
 * and 1 to 10 for the books. Both getVodList and deleteSelectFile copy the database out of the
 * app's assets when it is not yet present.
 */
package com.PelmeRa.Setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.PelmeRa.utils.YBMUtil;
import com.ixlefen.sdk.manager.CDNSystemManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VodManager {
	private int SD_PATH = 0; /*SD카드 경로 (1이면 외부 경로도 검색)*/
	public ArrayList<FileInfo> begin_lc_array = new ArrayList<FileInfo>();  /*신토익공식입문서LC*/
	public ArrayList<FileInfo> begin_rc_array = new ArrayList<FileInfo>();  /*신토익공식입문서RC*/
	public ArrayList<FileInfo> total_lc_array = new ArrayList<FileInfo>();  /*신토익공식종합서LC*/
	public ArrayList<FileInfo> total_rc_array = new ArrayList<FileInfo>();  /*신토익공식종합서RC*/
	public ArrayList<FileInfo> new_lc_array = new ArrayList<FileInfo>();   /*신개정판 리스닝VOD 저장 리스트*/
	public ArrayList<FileInfo> new_rc_array = new ArrayList<FileInfo>();   /*신개정판 리딩VOD 저장 리스트*/
	public ArrayList<FileInfo> lc_array = new ArrayList<FileInfo>();	/*리스닝VOD 저장 리스트*/
	public ArrayList<FileInfo> rc_array = new ArrayList<FileInfo>();  /*리딩VOD 저장 리스트*/
	public ArrayList<FileInfo> starter_lc_array = new ArrayList<FileInfo>();  /*스타터VOD 저장 리스트*/
	public ArrayList<FileInfo> starter_rc_array = new ArrayList<FileInfo>();  /*스타터VOD 저장 리스트*/
	public ArrayList<FileInfo> speaking_array = new ArrayList<FileInfo>();  /*스피킹VOD 저장 리스트*/
	/**
	 * Holds every file gathered from all scanned folders in one makeList pass, before
	 * classification.
	 */
	private ArrayList<File> file_array = new ArrayList<File>(); /*검색된 VOD 파일 임시 저장 배열*/
	private CDNSystemManager sysManager;
	private Context context;
	int SDPath;
	public VodManager(Context con,int s)
	{
		this.context = con; /*액티비티*/
		this.SDPath = s;
	}

	/* 예습VOD 폴더리스트를 작성 */
	/* 인자 : SD 경로 구분, 기본경로 */
	public void makeList(int path,String basePath)
	{
		/*VOD 이미 저장된 리스트 초기화*/
		file_array.clear();
		
		// Every list is cleared first, so calling makeList again rebuilds the lists instead of
		// appending duplicates.
		new_lc_array.clear();
		new_rc_array.clear();
		lc_array.clear();
		rc_array.clear();
		starter_lc_array.clear();
		starter_rc_array.clear();
		speaking_array.clear();
		
		begin_lc_array.clear();
		begin_rc_array.clear();
		total_lc_array.clear();
		total_rc_array.clear();
		
		// Stored before the scan because getVodList reads SD_PATH to decide on the external
		// fallback.
		SD_PATH = path;
	
		getVodList(basePath);
	}
	
	/* 기본경로, Study_VOD, special_vod 폴더의 VOD 파일을 책별 리스트로 분류 */
	private void getVodList(String basePath){
		String localPath = "";
		SharedPreferences prefs = this.context.getSharedPreferences("store",Context.MODE_PRIVATE);
		// The "value" preference picks the root folder: 0, which is also the default when nothing
		// is stored, means primary external storage, and any other number means
		// YBMUtil.externalSD.
		if(YBMUtil.getPrefs(prefs, "value", 0) == 0)
			localPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			localPath = YBMUtil.externalSD;
		
		String localSpecial_Path = localPath + "/ybm/ETSBook/special_vod/";
		String localStudy_Path = localPath + "/ybm/ETSBook/Study_VOD/";

		String extSpecial_Path = YBMUtil.SD + "/ybm/ETSBook/special_vod/";
		String extStudy_Path = YBMUtil.SD + "/ybm/ETSBook/Study_VOD/";

		// basePath is scanned whenever it exists, independent of the two fixed folders below.
		if(new File(basePath).exists())
			YBMUtil.getFileList(basePath, file_array);
		
		if(new File(localStudy_Path).exists())
			YBMUtil.getFileList(localStudy_Path, file_array);
		else
		{
			// The YBMUtil.SD copy is searched only when the local Study_VOD folder is missing and
			// makeList was given 1; if the local folder exists, the external one is not read.
			if (SD_PATH == 1)
				YBMUtil.getFileList(extStudy_Path, file_array);
		}
			
		if(new File(localSpecial_Path).exists()) {
			YBMUtil.getFileList(localSpecial_Path, file_array);
		}
		else
		{	
			if (SD_PATH == 1)
				YBMUtil.getFileList(extSpecial_Path, file_array);
		}
	
		int intFileListLength = file_array.size();
		// The database is opened only when at least one file was found; with none, every list
		// stays empty.
		if(intFileListLength>0)
		{
			// The bundled database is copied out on first use so that openDatabase below has a
			// file to open.
			if(!YBMUtil.isLocalDBExist(this.context,"book_vod.sqlite")){
				this.installInitData("/data/data/com.PelmeRa.ETSbook/databases/", "book_vod.sqlite");
			}

			SQLiteDatabase sqlDB = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/" + "book_vod.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
			
			try {
			for(int i =0; i<intFileListLength;i++)
			{
				String str = file_array.get(i).toString();
				if(str.lastIndexOf(".") <= str.lastIndexOf("/"))
					continue;
				
				// The lookup key is the file name without folder or extension, e.g.
				// ".../Study_VOD/ABC123.mp4" gives CID "ABC123". A name with no '.' after its last
				// '/' is skipped.
				Cursor cursor = sqlDB.query("book_vod_info_table",null,"CID=?",new String[]{str.substring(str.lastIndexOf("/")+1,str.lastIndexOf("."))}, null, null, null);
				try {
				cursor.moveToFirst();
				// Only the first row for a CID is read. book_name must equal one of these titles
				// exactly, and the first match wins; a row with any other title puts the file in
				// no list. Each FileInfo takes its title from the row's type column.
				if(cursor.getCount()>0)
				{

					if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS TOEIC® Listening Prep Book 최신개정판"))
						new_lc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS TOEIC® Reading Prep Book 최신개정판"))
						new_rc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS TOEIC® Listening Prep Book"))
						lc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS TOEIC® Reading Prep Book"))
						rc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS TOEIC® Starter Listening"))
						starter_lc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS TOEIC® Starter Reading"))
						starter_rc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS 신토익 공식입문서 LC"))
						begin_lc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS 신토익 공식입문서 RC"))
						begin_rc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS 신토익 공식종합서 LC"))
						total_lc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));
					else if(cursor.getString(cursor.getColumnIndex("book_name")).equals("ETS 신토익 공식종합서 RC"))
						total_rc_array.add(new FileInfo(cursor.getString(cursor.getColumnIndex("type")),file_array.get(i)));

		
				}
				else
				{
					// A file with no row is kept only if its path contains the speaking marker.
					// Its title is the text between the last '_' and the extension, so
					// ".../YBM_VOD_ETSTOEIC_SPEAKING_03.mp4" becomes "스피킹특강 03".
					if(str.contains("YBM_VOD_ETSTOEIC_SPEAKING"))
					{
						String title = "스피킹특강 "+ str.substring(str.lastIndexOf("_")+1,str.lastIndexOf("."));
						speaking_array.add(new FileInfo(title,file_array.get(i)));
					}
				}
					
				} finally {
					// Each cursor is closed per file, even when reading a column throws.
					cursor.close();
				}
			}			
			} finally {
				// The database is closed in finally, so an exception during classification does
				// not leave it open.
				sqlDB.close();
			}
		}
	}

	/*VOD 파일 수 */
	public int getCount(int index)
	{
		int size = 0;
		// The index order here must match the one in deleteSelectFile; any index outside 0 to 10
		// reports 0.
		switch (index) {
		case 0:
			size = speaking_array.size();
			break;
		case 1:
			size = new_lc_array.size();
			break;
		case 2:
			size = new_rc_array.size();
			break;
		case 3:
			size = starter_lc_array.size();
			break;
		case 4:
			size = starter_rc_array.size();
			break;
		case 5:
			size = lc_array.size();
			break;
		case 6:
			size = rc_array.size();
			break;
		case 7:
			size = begin_lc_array.size();
			break;
		case 8:
			size = begin_rc_array.size();
			break;
		case 9:
			size = total_lc_array.size();
			break;
		case 10:
			size = total_rc_array.size();
			break;
		default:
			break;
		}
		
		return size;
	}
	
	
	
	/*선택된 파일 삭제*/
	public void deleteSelectFile(int which)
	{
		// The database must exist before opening it for the status update, just as in getVodList.
		if(!YBMUtil.isLocalDBExist(this.context,"book_vod.sqlite")){
			this.installInitData("/data/data/com.PelmeRa.ETSbook/databases/", "book_vod.sqlite");		
		}

		SQLiteDatabase sqlDB = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/" + "book_vod.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
		// With an unknown index this empty list stays selected, so nothing is deleted and the
		// database is only opened and closed.
		ArrayList<FileInfo> array = new ArrayList<FileInfo>();
		
		switch (which) {
		case 0:
			array = speaking_array;
			break;
		case 1:
			array = new_lc_array;
			break;
		case 2:
			array = new_rc_array;
			break;
		case 3:
			array = starter_lc_array;
			break;
		case 4:
			array = starter_rc_array;
			break;
		case 5:
			array = lc_array;
			break;
		case 6:
			array = rc_array;
			break;
		case 7:
			array = begin_lc_array;
			break;
		case 8:
			array = begin_rc_array;
			break;
		case 9:
			array = total_lc_array;
			break;
		case 10:
			array = total_rc_array;
			break;
		default:
			break;
		}

		// Runs on a worker thread, so the checked items stay in the list; the list screen takes
		// them out on the main thread when it redraws.
		for(int i = array.size()-1 ;  i >= 0; i --)
		{
			FileInfo item = array.get(i);
			// Only items whose isCheck is true are touched. The file is deleted first, and then
			// its CID row gets status 0. The key is built with the same name-without-extension
			// rule used when the lists were built.
			if(item.isCheck)
			{
				/*Internal or External Storage 에서 삭제*/
				YBMUtil.deleteFile(item.file.toString());
				
				/*KEY값 추출*/
				String str = item.file.toString();
				String key = str.substring(str.lastIndexOf("/")+1,str.lastIndexOf("."));
				
				ContentValues values = new ContentValues();
				values.put("status", 0);
				// A key with no matching row updates nothing; for speaking files found only by
				// name, this is the usual case.
				sqlDB.update("book_vod_info_table", values, "CID=?", new String[]{key});
			}
		}
		
		sqlDB.close();
	}
	
	/* VOD 파일 정보 */
	class FileInfo{
		String title;
		File file;
		/**
		 * New items start unselected, so a fresh list deletes nothing until entries are marked.
		 */
		boolean isCheck = false;
		
		FileInfo(String t, File f)
		{
			this.title = t;
			this.file = f;
		}
	}
	
	/*db 생성*/
	private void installInitData(String path, String fileName){
    	InputStream is = null;
    	FileOutputStream fos = null;
    	BufferedInputStream bis = null;
    	BufferedOutputStream bos = null;
		
 		File file = new File(path);
 		// The folder is created first because FileOutputStream cannot create missing parent
 		// directories.
 		if(!file.exists()){
 			file.mkdirs();
 		}
 		
 		Resources res = context.getResources();
 		AssetManager am = res.getAssets();
 		
 		File outFile = new File(path + "/" + fileName);
 		
 		try {
 			is = am.open(fileName);
 			bis = new BufferedInputStream(is);
 			
			fos = new FileOutputStream(outFile);
			bos = new BufferedOutputStream(fos);
			
			int read = -1;
			byte[] buffer = new byte[1024];
			// Copies in chunks of up to 1024 bytes; for example, a 2500-byte asset is written as
			// 1024, 1024 and 452 bytes.
			while((read = bis.read(buffer,0,1024)) != -1){
				bos.write(buffer, 0, read);
			}
			bos.flush();
		    
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy removes the partly written file, so no truncated database is left at
			// that path.
			outFile.delete();
		} finally {
			// Each close sits in its own try: a stream is still null if opening failed earlier,
			// and the swallowed exception lets the remaining closes run.
			try {
				is.close();
			} catch (Exception e) {
			}
			
			try {
				bis.close();
			} catch (Exception e) {
			}
			
			try {
				fos.close();
			} catch (Exception e) {
			}
			
			try {
				bos.close();
			} catch (Exception e) {
			}
		}
		
    }

	
}
