/*
 * Keeps a list of download items and runs at most one download at a time, tracked by currentInfo,
 * currentTask and isRunning. add() fills in resume progress from any partial file and records the
 * item in the download database before appending it. start() hands back a new DownLoadTask only
 * when nothing is running. pause, forceCancle, error and complete change state only for the
 * running item, clearing the three fields through cancelTask(). cancel also deletes an item's
 * stored data, error with remove deletes its record, and complete removes the item's download
 * record and marks it state 2.
 */
package com.ixlefen.player.util;

import android.content.Context;

import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNSystemManager;
import com.ixlefen.sdk.util.DownLoadInfo;
import com.ixlefen.sdk.util.DownLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 다운로드 큐 
 * 
 */
public class QueBase extends ArrayList<DownLoadInfo> {
	
	/**
	 * The item being downloaded, or null. It is set together with currentTask and isRunning in
	 * start() and cleared together in cancelTask().
	 */
	private DownLoadInfo currentInfo = null;
	private DownLoadTask currentTask = null;
	
	/**
	 * Storage root, read once from preferences in the constructor; getDownloadRootPath reads
	 * preferences again on each call instead.
	 */
	String setRootPath = "";
    boolean isRunning 	= false;
	CDNSystemManager 	system_manager;
    CDNContentManager 	content_manager;
	
    private AquaGlobal myAppContext = null;
	
    Context context;
    
	public QueBase(Context ctx) {
		super();
		this.context = ctx;
		// The application object must be an AquaGlobal. It supplies the shared system and content
		// managers used for files and for the download database.
		myAppContext = (AquaGlobal) ctx.getApplicationContext();
        system_manager = myAppContext.getSystemMgr();
        content_manager = myAppContext.getContentMgr();
        setRootPath  = Preferences.getStoageRootPath(context);
	}
	
	/**
	 * 큐 task 시작 
	 * @param info
	 * @return
	 */
	public DownLoadTask start(DownLoadInfo info) {
		// Returns null without starting anything when info is null, a task is already held, or
		// isRunning is set, so callers must check the result.
		if(info==null) return null;
		Logger.i("START >>> |"+info.getContentPath());
		if(currentTask!=null)  return null;
		
		// 다운로드 확인 
		
		if(isRunning==true) return null;
		
		
        currentInfo = info;
        currentInfo.setErrmsg("");
        isRunning = true;
        // State 1 marks the item as downloading; complete() later sets it to 2.
        currentInfo.setState(1);
        
        // The task is only created here; running it is left to the caller that receives it.
        currentTask = new DownLoadTask(context, info,content_manager, system_manager);
        
        return currentTask;
	}
	
	
	
	
	/**
	 * 큐 task  일시 중 
	 * @param info
	 */
	public void pause(DownLoadInfo info,boolean isAutoDown) {
	    if(info==null) return ;
        // 현재 task 확인 / boolean 체크 
	    
	    Logger.i("Queue pause  call !!!! item=>"+info.getContentPath());
	    // Only the running item can be paused. For any other item this does nothing, and its
	    // auto-download flag is left unchanged.
	    if(currentInfo == info && currentTask!=null) 
        {
	        currentTask.cancel(true);
	        // 초기화 
	        cancelTask();
	        // Recorded after the reset; forceCancle and cancel always pass false.
	        info.setAutoDownLoad(isAutoDown);
        }
	}
	
	
	/**
	 * 큐 task  cancle 
	 * @param info
	 */
    public void forceCancle(DownLoadInfo info) {
        if(info==null) return ;
        // 현재 task 확인 / boolean 체크 
        Logger.i("QueueBase forceCancle call !!!! item=>"+info.getContentPath());
        // Matches on the task's own info rather than on currentInfo; start() sets both from the
        // same object.
        if(currentTask!=null && currentTask.getInfo()==info) 
        {
            pause(info, false);
            // 파일은 삭제 하지 않음 
        }
    }
    
    
	/**
	 * 큐 task  cancle 
	 * @param info
	 */
	public void cancel(DownLoadInfo info) {
	    if(info==null) return ;
        // 현재 task 확인 / boolean 체크 
	    Logger.i("QueueBase cancel call !!!! item=>"+info.getContentPath());
        if(currentTask!=null && currentTask.getInfo()==info) 
        {
            pause(info, false);
        }
        
        if(info!=null)
        {
            // Set even when the item was not running, so a waiting item is also marked as
            // cancelled by the user.
            info.setUserCancel(true);
        }
        // 파일 삭제 
        deleteDownLoadFile(info);
	}
	
    /**
     * 큐 task  error 
     * @param info
     */
    public void error(DownLoadInfo info,boolean remove) {
        // Ignored unless info is the running item. With remove true, its database record is
        // deleted as well, while the file and the list entry stay.
        if(info==null) return ;
        // 현재 task 확인 / boolean 체크 
        if(currentInfo == info) 
        {
            // 초기화 
            cancelTask();
            if(remove)
            {
                Logger.i("QueueBase error call !!!! item=>"+info.getContentPath());
                
                // DB 삭제 
                deleteDownLoadHistory(info);
            }
        }
    }
    
	
	/**
	 * 큐 완료 
	 * @param info
	 */
	public void complete(DownLoadInfo info) {
        if(info==null)
        {
            return ;
        }
        
        if(currentInfo == info) 
        {
            // The item's download record is deleted before the fields are reset; the item itself
            // stays in this list.
            completeDBset(info);
            // 초기화 
            cancelTask();
            if(info!=null)
            {
                info.setState(2);
            }
            
        }
	}
	
	public DownLoadInfo getCurrentInfo ()
	{
		return currentInfo;
	}
	
	public boolean hasTask ()
	{
		// True from a successful start() until pause, error or complete resets it.
		return isRunning;
	}
	
	/**
	 * 큐 초기화 
	 */
	private void cancelTask() {
		currentTask = null;
		currentInfo = null;
		isRunning = false;
	}
	
	 /**
     * 리스트 추가 
     */
    @Override
    public boolean add(DownLoadInfo info) {
        // Progress fields are filled in first. The database record is then added only if it is
        // missing, and the item is appended even when a record already existed.
        setDrmMap(info);

        addDownloadList(info);
        Logger.downLoadInfo(info);
        return super.add(info);
    }
    
    
    public String getDownloadRootPath()
    {
        // Reads preferences on every call, so a changed storage root is picked up, unlike the
        // setRootPath field.
        return Preferences.getStoageRootPath(context);
    }

    
    /**
     * 다운로드 경로 , 중복 ,바이트    
     * @param info
     */
    private void setDrmMap (DownLoadInfo info)
    {
        info.setExceptionTag(system_manager.getExceptionTag());
        try 
        {
            // info.toString() serves as the file path here and as the key for the item's database
            // rows elsewhere in this class.
            if (system_manager.isFileExists(info.toString())) 
            {
                // With overwrite on, the existing file will be replaced, so no resume progress is
                // computed.
                if (!info.getDownloadoverWrite()) 
                {
                    
                    Logger.i("File Exist Current Download File Size" +
                            " Setting/ OverWrite False");
                    
                    long downLoadSize = system_manager.getFileSize(info.toString());
                    ArrayList<HashMap<String, Object>> array = 
                            content_manager.getDownLoadFileSize(info.toString());
                    long totalSize = 0;
                    if (array != null && array.size() > 0) 
                    {
                        String total = (String) array.get(0).get("totalSize");
                        // A missing or empty total returns early and leaves interval and sizes
                        // untouched.
                        if(total==null || "".equals(total)){
                            return;
                        }else{
                            totalSize = Long.parseLong(total);
                        }
                                
                    }

                    // Percent done, and sizes in whole megabytes, truncated. For example,
                    // 52,428,800 of 104,857,600 bytes gives interval 50, writeSize 50 and
                    // totalSize 100.
                    info.setInterval((int)(100*downLoadSize/totalSize));
                    info.setWriteSize((int)(downLoadSize/(1024*1024)));
                    info.setTotalSize((int)(totalSize/(1024*1024)));

                } else {
                    Logger.i("OverWrite TRUE / Download File Size Setting Skip");

                }
            }
        } catch (Exception e) 
        {
            Logger.e("FileTotalSize", e);
            
            // Any failure, such as a total that cannot be parsed, resets progress to 0 instead of
            // making add() fail.
            info.setInterval(0);
        }


    }
    
    
    
    /**
     * 내부 다운로드 정보 추가  
     */
    private void addDownloadList(DownLoadInfo info) 
    {
        try {
            // Looks for an existing record by content id and customer id. A new record is inserted
            // only when none is found, so adding the same item twice keeps one record.
            ArrayList nCount = 
                    content_manager.countDownload(info.getcId(), info.getCustomerId());

            if ((nCount == null || nCount.size() == 0)) {
                Logger.i("addDownloadList nCount=>Zero");
                Logger.d("COUNT DOWNLOAD_NAME : "+info.toString());
                Logger.d("COUNT DOWNLOAD  Resolution: "+info.getDownloadResolution() );
                Logger.d("COUNT DOWNLOAD  overWrite: "+info.getDownloadoverWrite() );
                Logger.d("COUNT DOWNLOAD  Play Time: "+info.getDownloadPlayTime() );
                // DB save
                content_manager.downloadAdd(info.getcId(), info.getUserId(), info.getCustomerId(),
                        info.getDownloadListUrl(), info.getContentPath(),
                        info.getDownloadContext(), info.toString(),info.getDownloadResolution()
                        ,info.getDownloadoverWrite(),info.getDownloadupdateRight(),
                        info.getDownloadPlayTime());
            } else {
                Logger.i("addDownloadList nCount=>" + nCount.size());
                
            }
        } catch (Exception e) {
            // Database errors are logged and ignored, so add() still appends the item.
            Logger.e("DB_ERROR", e);
        }

    }
    
    /**
     * 다운로드 파일 삭제 
     */
    private void deleteDownLoadFile(DownLoadInfo dInfo) 
    {
        try 
        {
            // Items with status 2 keep their record and file; every other item has both removed.
            // The item is then dropped from this list either way, unless an exception is thrown
            // first.
            if(dInfo.getStatus()!=2)
            {
                content_manager.deleteDownLoadList(dInfo.toString());
                //파일 삭제
                system_manager.deleteFile(context,dInfo.toString());
            }
            
            this.remove(dInfo);
        } catch (Exception e) 
        {
            Logger.e("DB ERROR", e);
        }
    }
    
    
    
    private void deleteDownLoadHistory(DownLoadInfo deleteBook) {
        try 
        {
            // Deletes the record only when a count by the item's key finds one. Errors are logged
            // and swallowed.
            int nCount = content_manager.countDownload(deleteBook.toString());
            if (nCount > 0) 
            {
                content_manager.deleteDownLoadList(deleteBook.toString());
            }
        } catch (Exception e) 
        {
            Logger.e("ERROR : ", e);
        }
    }
    
    private void completeDBset(DownLoadInfo info)
    {
        if(info==null)
            return ;
        
        deleteDownLoadHistory(info);
        
    }

}
