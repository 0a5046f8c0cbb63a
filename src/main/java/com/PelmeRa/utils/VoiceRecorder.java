/*
 * Records microphone audio to a file. Init builds the path and creates the file. record starts a
 * MediaRecorder writing AMR-NB audio in a 3GPP container. stopRecord or cancelRecord stops and
 * releases it, and cancelRecord also deletes the file.
 */
package com.PelmeRa.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class VoiceRecorder {
	
	private boolean isRec;
	private String m_Folder;
	private String recordFilePath;
	private MediaRecorder mRecorder = null;
    private Context context;
    private final String TAG = "VoiceRecorder";
	
	public VoiceRecorder(Context context)
	{
		this.context = context;
	}
	
	public void Init(String m_Folder, String fileName) 
	{
		this.m_Folder = m_Folder;
		// The folder is joined to the name without a separator, so it must end with one, as in
		// "rec/" + "a.3gp". Folder and path are kept even when file creation fails.
		recordFilePath = this.m_Folder + fileName;
		
		// 녹음 파일을 미리 생성하고, 실패하면 사용자에게 알린다
		if( YBMUtil.createFile(recordFilePath) == false ) {
			Toast.makeText(context, "녹음 파일생성 실패", Toast.LENGTH_SHORT).show();
		} else {
			isRec = false;
		}
	}
	
	public boolean isRecord() {
		return isRec;
	}
	
	public void record() {

        // Init must be called first. Without it m_Folder is null and only a log line results.
        if ( m_Folder != null ) {

        	mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);          
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);  
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);     

			mRecorder.setOutputFile(recordFilePath);
			
			try {
				mRecorder.prepare();
				mRecorder.start();
				
				isRec = true;
				
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			}
            


        } else {
        	Log.d(TAG, "init() fail or missing");
        }
    }
	
	public void stopRecord() {
		
		if (mRecorder != null) {
			try {
				// stop() throws a RuntimeException if no valid audio was captured. It is caught
				// here so release still runs.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			mRecorder.release();
			
		}

		isRec = false;
		mRecorder = null;
    }
    
	public void cancelRecord() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			mRecorder.release();
			
		}

		isRec = false;
		mRecorder = null;
		
		YBMUtil.deleteFile(recordFilePath);
	}
}
