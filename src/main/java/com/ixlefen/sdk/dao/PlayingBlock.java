/*
 * Records which ranges of playback positions have been covered, so that total played time can be
 * summed without counting replayed ranges twice. One PlayingBlock acts as the container: initBlock
 * must run first to create m_playingRecord, then setBlockTime is fed successive positions and
 * opens or extends child PlayingBlock entries that carry only a start and an end.
 * getBlockTimeArray and getTotalBlockPlayingTime then read the closed entries, those with a
 * non-zero end.
 */
package com.ixlefen.sdk.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class PlayingBlock {

	public Vector<PlayingBlock> m_playingRecord = null;
	/**
	 * Index of the entry being extended, or -1 when the last position fell inside an already
	 * recorded range.
	 */
	public int CurrentBlock=0;
    private int nIndex = -1;
	/**
	 * Previous position passed to setBlockTime; 0 is treated as none yet.
	 */
	int prevTime = 0;
	
	public long dwStartTime = 0;
	public long dwEndTime = 0;
	public long dwAccumulatedPlayingTime = 0;
	public long dwPassedTime = 0;
	
	public PlayingBlock(){
	}
	
	public void setBlockNumber(int nIdx)
	{
		nIndex = nIdx;
	}
	
	public void initBlock()
	{
		m_playingRecord = new Vector<PlayingBlock>();
	}
	
	/*
	 * BlockInfo (시작시간,끝시간 기록하는 타입)
	 */
	public ArrayList<HashMap<String, Long>> getBlockTimeArray()
	{
		int nSize = m_playingRecord.size();
		ArrayList<HashMap<String, Long>> py_arrList_timeRecord = new ArrayList<HashMap<String, Long>>();

		HashMap<String, Long> hmTimeRecords = null;
		
		for(int i=0; i<nSize; i++){
			PlayingBlock block = m_playingRecord.get(i);
			// Open entries (end 0) and entries whose end is not after their start are left out.
			if((block.dwEndTime > 0) && (block.dwEndTime > block.dwStartTime)){
				hmTimeRecords = new HashMap<String, Long>();
				hmTimeRecords.put("StartTime", block.dwStartTime);
				hmTimeRecords.put("EndTime", block.dwEndTime);
				py_arrList_timeRecord.add(hmTimeRecords);
			}
		}
		
		return py_arrList_timeRecord;
	}
	
	/**
	 * Appends the range as given, without the overlap check setBlockTime does, and leaves
	 * CurrentBlock unchanged.
	 */
	public void AddBlockTime(long dwStartTime, long dwEndTime)
	{
		PlayingBlock playingRecord = new PlayingBlock();
		
		playingRecord.dwStartTime = dwStartTime;
		playingRecord.dwEndTime = dwEndTime;
		
		m_playingRecord.add(playingRecord);
	}
	
	public void setBlockTime(long dwTime){
		if(prevTime==0)
			prevTime = (int)dwTime;
		
		// A jump of more than 5000 from the previous position counts as a seek: 10000 then 16000
		// is a seek, 10000 then 14000 is not.
		boolean bSeek = Math.abs(prevTime-(int)dwTime)> 5000 ? true : false;
		prevTime = (int)dwTime;
		
		if(m_playingRecord.size() == 0){
			PlayingBlock playingRecord = new PlayingBlock();
			
        	playingRecord.dwStartTime = dwTime;
        	playingRecord.dwEndTime = 0;
        	
        	m_playingRecord.add(playingRecord);
            CurrentBlock = 0;
		}else{
			if(bSeek){
	            boolean bDup = false;
				/*
				 * 입력 받은 dwTime 이 기록된 시간안에 존재하는 지 확인
				 */
	            for(PlayingBlock block : m_playingRecord){
	            	// An open entry has end 0, so it never matches a positive position.
	            	if(!bDup
	            		&& ((block.dwStartTime <= dwTime) && (dwTime <= block.dwEndTime))){
	            		bDup = true;
	            		break;
	            	}	            	
	            }
	            if(!bDup){
	            	/*
	            	 * 이전 시간과 입력받은 시간을 비교하여
	            	 * Seek가 발생했다고 판단하고 새로운 블럭을 생성한다.
	            	 */
		        	PlayingBlock playingRecord = new PlayingBlock();
		        	
	            	playingRecord.dwStartTime = dwTime;
	            	playingRecord.dwEndTime = 0;
	            	
	            	m_playingRecord.add(playingRecord);
	            	CurrentBlock = m_playingRecord.size()-1;
	            }else{
	            	CurrentBlock = -1;
	            }
	            
	        }else{
	        	boolean bDup = false;
				/*
				 * 입력 받은 dwTime 이 기록된 시간안에 존재하는 지 확인
				 */
	            for(PlayingBlock block : m_playingRecord){
	            	if(!bDup
	            		&& ((block.dwStartTime <= dwTime) && (dwTime <= block.dwEndTime))){
	            		bDup = true;
	            		break;
	            	}	            	
	            }
	            // Trace: 1000, 2000, 3000 give entry [1000,3000]; 20000 opens [20000,0]; 1500 and
	            // 2500 fall inside [1000,3000], so CurrentBlock becomes -1; 3500 then opens a new
	            // entry, so the replayed range is not counted twice.
	            if(!bDup){
	            	/*
	            	 * 이전 블럭에 기록
	            	 */
	            	if(CurrentBlock > -1){
		            	m_playingRecord.get(CurrentBlock).dwEndTime = dwTime;
	            	}else{
			        	PlayingBlock playingRecord = new PlayingBlock();
			        	
		            	playingRecord.dwStartTime = dwTime;
		            	playingRecord.dwEndTime = 0;
		            	
		            	m_playingRecord.add(playingRecord);
		            	CurrentBlock = m_playingRecord.size()-1;
	            	}
	            }else{
	            	CurrentBlock = -1;
	            }
	        }
		}
	}
	
	public long getTotalBlockPlayingTime()
	{
		long dwTotalBlockPlayingTime = 0;
    	long dwBlockPlayingTime = 0;
    	for(int i=0; i<m_playingRecord.size(); i++){
    		// Sums end minus start over closed entries; unlike getBlockTimeArray, an entry whose
    		// end equals its start is counted, adding zero. Entries [1000,3000] and [3500,4000]
    		// give 2500.
    		if((m_playingRecord.get(i).dwEndTime != 0)
    				&& (m_playingRecord.get(i).dwEndTime >= m_playingRecord.get(i).dwStartTime)){
    			dwBlockPlayingTime = m_playingRecord.get(i).dwEndTime - m_playingRecord.get(i).dwStartTime;
    			dwTotalBlockPlayingTime += dwBlockPlayingTime;
    		}
    	}
    	
    	return dwTotalBlockPlayingTime;
	}
	
	void dump() {
        for (int i = 0; i < m_playingRecord.size(); ++i) {
        	PlayingBlock block = m_playingRecord.get(i);
        	long dwStartTime = m_playingRecord.get(i).dwStartTime;
        	long dwEndTime = m_playingRecord.get(i).dwEndTime;
        }
	}
}
