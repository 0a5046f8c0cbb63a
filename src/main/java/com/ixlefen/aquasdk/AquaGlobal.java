package com.ixlefen.aquasdk;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ixlefen.player.util.Logger;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.player.util.QueBase;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNLMSManager;
import com.ixlefen.sdk.manager.CDNSystemManager;
import com.ixlefen.sdk.util.DownLoadInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application object that owns the system, content and LMS managers and the download queue for the
 * whole process.
 */
public class AquaGlobal  extends Application {
	private CDNSystemManager system_manager = null;
	private CDNContentManager content_manager = null;
	private CDNLMSManager lms_manager = null;
	
	public final String ROOT_PATH = "/.CDN";
	
	protected String ERROR_TAG = "<so>CDN</so>";
	
	protected String DEVICEID = "";
	
	private QueBase queBase = null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, or classes in secondary dex files fail
		// to load once initialization starts.
		MultiDex.install(this);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Failures are only logged so the app still starts; the managers and the queue may
			// then stay null.
			initalize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates and initializes the system manager at most once; the result of init is not kept
	 * here, so DEVICEID is not set on this path.
	 */
	public CDNSystemManager initSystemManager() throws Exception {
		if(system_manager == null ) {
			system_manager = new CDNSystemManager(this);
			ERROR_TAG = system_manager.getExceptionTag();
			DEVICEID = system_manager.init(this, ROOT_PATH);
		}
		return system_manager;
	}
	
	/**
	 * The system manager is prepared first; if that fails, the content manager is still created
	 * and returned.
	 */
	public CDNContentManager initContentManager() {
		try {
			initSystemManager();
		} catch (Exception e1) {
			e1.printStackTrace();
			system_manager = null;
		} 
		if(content_manager == null) {
			content_manager = new CDNContentManager(this);
		}
		return content_manager;
	}
	
	@SuppressWarnings("unchecked")
	public void getHistoryDownLoadInfo() {
		ArrayList<HashMap<String, String>> downloadList = null;
		try {
			downloadList = content_manager.getDownLoadList();
			if( downloadList != null && downloadList.size() > 0 ) {
				Logger.i("StopDownLoadInfo : [ "+downloadList.size()+" ]");
				String rootpath = null;
				for(HashMap<String, String> map:downloadList) {
					// Per-entry catch so one bad record does not stop the remaining entries.
					try {
						DownLoadInfo info = new DownLoadInfo(map);
						rootpath = info.getRootPath();
						Logger.i("getHistoryDownLoadInfo getRootPath:"+rootpath);
						// Cuts the path right after ROOT_PATH, e.g. "/sdcard/.CDN/12/a.mp4"
						// becomes "/sdcard/.CDN".
						rootpath = rootpath.substring(0, rootpath.indexOf(ROOT_PATH)+ROOT_PATH.length());
						String old_cache = getExternalCacheDir() + ROOT_PATH;
						Logger.i("getHistoryDownLoadInfo old_cache:"+old_cache);
						// Entries under the external cache root are moved to the system manager's
						// current root, and the stored record is rewritten.
						if( rootpath.contains( old_cache )) {
							Logger.i("getHistoryDownLoadInfo migration internal path:"+rootpath);
							String newRoot = system_manager.getRootPath();
							Logger.i("getHistoryDownLoadInfo migration newRoot:"+newRoot);
							info.setRootPath( newRoot );
							Logger.i("getHistoryDownLoadInfo updateDownloadFilePath cid:"+info.getcId()+"   customer:"+info.getCustomerId()+"   path:"+info.toString());
							content_manager.updateDownloadFilePath(info.getcId(), info.getCustomerId(), info.toString());
						}else {
							Logger.i("getHistoryDownLoadInfo SubString basePath:"+rootpath);
							info.setRootPath(rootpath);
						}
						// Every re-queued entry gets the same fixed window and play count,
						// replacing the stored values.
						info.setStartDate("20170507012900");
						info.setEndDate("20200507012900");
						info.setPlayCount(1000);
						queBase.add(info);
					}catch(Exception e) {
						Logger.e("getHistoryDownLoadInfo", e);
					}
				}
			}
		}catch(Exception e) {
			Logger.e("getHistoryDownLoadInfo", e);
		}
	}
	
	/**
	 * The queue and its history load only once; later calls do nothing.
	 */
	public void InitDownloadQueue() {
		if(queBase == null ) {
			queBase = new QueBase(this);
			getHistoryDownLoadInfo();
		}
	}
	
	/**
	 * Order matters: the content manager (which also creates the system manager) comes first,
	 * storage needs the system manager, the LMS manager needs both, and the queue reads history
	 * last.
	 */
	public void initalize() throws Exception {
		Logger.i("[ APP Global Initialize Called ] ");
		if (content_manager == null) {
			Logger.i("[ CONTENT_MANAGER_INIT ] ");
			initContentManager();
		}
		if (system_manager == null) {
			Logger.i("[ INITALIZE SYSTEM_MANAGER ] ");
			system_manager = new CDNSystemManager(this);
			ERROR_TAG = system_manager.getExceptionTag();
			Logger.i("[ ERROR_TAG ] " + ERROR_TAG);
			DEVICEID = this.system_manager.init(this, ROOT_PATH);
		}
		if(!Preferences.isStorageOption(this)) {
			Logger.i( "[ STORAGE INIT ]=>"+system_manager.getRootPath());
			String rp = system_manager.getRootPath();
			// Strips the trailing ROOT_PATH, e.g. "/data/app/.CDN" becomes "/data/app"; a root
			// shorter than five characters throws.
			rp = rp.substring(0, rp.length()-ROOT_PATH.length());
			rp = system_manager.Check_or_Crate_BasePath(rp);
			Logger.i( "[ Ext unAvalible Internal Set!!!]=>"+rp );
			Preferences.setStoageRootPath(this, rp);
		}else {
			String rootPath = Preferences.getStoageRootPath(this);
			if(rootPath.length() == 0) {
				String rp = system_manager.getRootPath();
				rp = rp.substring(0, rp.length()-ROOT_PATH.length());
				rp = system_manager.Check_or_Crate_BasePath(rp);
				Logger.i( "[ Ext unAvalible Internal Set!!!]=>"+rp );
				Preferences.setStoageRootPath(this, rp);
			}else {
				Logger.i("[ getStoageRootPath ]=>"+rootPath);
				// A nonzero storage check makes the saved path go back through
				// Check_or_Crate_BasePath.
				if(system_manager.getStorageCheck(rootPath) != 0 ) {
					String rp = rootPath.substring(0, rootPath.length()-ROOT_PATH.length());
					rp = system_manager.Check_or_Crate_BasePath(rp);
					Logger.i( "[ Ext unAvalible Internal Set!!!]=>"+rp );
					Preferences.setStoageRootPath(this, rp);
				}
				Logger.i("[ final ext path ]=>"+Preferences.getStoageRootPath(this));
			}
		}
		if (lms_manager == null) {
			Logger.i("[ LMS_MANAGER_INIT ]");
			lms_manager = new CDNLMSManager(system_manager, content_manager,this);
		}
		InitDownloadQueue();
	}
	
	/**
	 * Unlike initalize, this always replaces every manager and the queue, closing the previous
	 * managers first.
	 */
	public void initalizePermission(Context context) throws Exception {
		Logger.i("[ APP Global Initialize Called ] ");
		Close();
		content_manager = new CDNContentManager(context);
		system_manager = new CDNSystemManager(context);
		ERROR_TAG = system_manager.getExceptionTag();
		Logger.i("[ ERROR_TAG ] " + ERROR_TAG);
		DEVICEID = this.system_manager.init(context, ROOT_PATH);
		if(!Preferences.isStorageOption(context)) {
			Logger.i( "[ STORAGE INIT ]=>"+system_manager.getRootPath());
			String rp = system_manager.getRootPath();
			rp = rp.substring(0, rp.length()-ROOT_PATH.length());
			rp = system_manager.Check_or_Crate_BasePath(rp);
			Logger.i( "[ Ext unAvalible Internal Set!!!]=>"+rp );
			Preferences.setStoageRootPath(context, rp);
		}else {
			String rootPath = Preferences.getStoageRootPath(context);
			if(rootPath.length() == 0) {
				String rp = system_manager.getRootPath();
				rp = rp.substring(0, rp.length()-ROOT_PATH.length());
				rp = system_manager.Check_or_Crate_BasePath(rp);
				Logger.i( "[ Ext unAvalible Internal Set!!!]=>"+rp );
				Preferences.setStoageRootPath(context, rp);
			}else {
				Logger.i("[ getStoageRootPath ]=>"+rootPath);
				if(system_manager.getStorageCheck(rootPath) != 0 ) {
					String rp = rootPath.substring(0, rootPath.length()-ROOT_PATH.length());
					rp = system_manager.Check_or_Crate_BasePath(rp);
					Logger.i( "[ Ext unAvalible Internal Set!!!]=>"+rp );
					Preferences.setStoageRootPath(context, rp);
				}
				Logger.i("[ final ext path ]=>"+Preferences.getStoageRootPath(context));
			}
		}
		Logger.i("[ LMS_MANAGER_INIT ]");
		lms_manager = new CDNLMSManager(system_manager, content_manager,context);
		queBase = new QueBase(this);
		getHistoryDownLoadInfo();
	}
	
	public QueBase getQueBase() {
		return this.queBase;
	}

	/**
	 * Only the content and system managers are closed; the LMS manager is just dropped, and
	 * queBase is kept.
	 */
	protected void Close() {
		if (content_manager != null)
			content_manager.close();
		if (system_manager != null){
			system_manager.Close();
		}
		lms_manager = null;
		system_manager = null;
		content_manager = null;
		Logger.d("############## [ CLOSE ] ###############");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Close();
	}

	public CDNSystemManager getSystemMgr() {
		return system_manager;
	}

	public CDNContentManager getContentMgr() {
		return content_manager;
	}

	public CDNLMSManager getLmsMgr() {
		return lms_manager;
	}

	public String getDeviceGlobalID() {
		return this.DEVICEID;
	}

}
