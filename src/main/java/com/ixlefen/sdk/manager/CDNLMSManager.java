/*
 * Queues reporting and bookmark requests to remote endpoints and sends them one at a time, and
 * keeps per-content viewing counters in a local store until they can be posted. Every send* method
 * builds a parameter array, whose length chooses the request form, and passes it to RunLMSRequest.
 * RunLMSRequest appends to three parallel queues and starts the head entry only when no request is
 * in flight. Each completion callback clears the in-flight request and starts the next entry, so
 * requests run strictly in order. The add/update methods record the current customer and content
 * ids in fields that later update calls reuse, and sendTransInfo flushes the stored rows.
 */
package com.ixlefen.sdk.manager;

import android.content.Context;

import com.ixlefen.sdk.dao.Customer;
import com.ixlefen.sdk.util.LMSRequest;
import com.ixlefen.sdk.util.LMSRequest.LMSListener;
import com.ixlefen.sdk.util.RumRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CDNLMSManager implements LMSListener {
	/**
	 * Last customer, user and content ids given to addLmsData or addSeekLmsData; the update
	 * methods do nothing while customerid or cid is still null.
	 */
	private String customerid = null;
	private String userid = null;
	private String cid = null;
	private Context context = null;
	private CDNSystemManager system_manager = null;
	private CDNContentManager content_manager = null;
	
	/**
	 * The single in-flight request; null means the queue is idle, and RunLMSRequest starts the
	 * head of the queue only in that state.
	 */
	private LMSRequest request=null;
	/**
	 * Passed as the type flag to most queued requests and checked by the local mega listener.
	 */
	private boolean isStream = false;

	/**
	 * Parallel queues: entry i of each list belongs to the same request, and they are only added
	 * to together in RunLMSRequest and removed together in RunLMSPosition, so their sizes stay
	 * equal.
	 */
	Vector<String []>			requestParamlist = null;
	Vector<Boolean>			requestTypelist = null;
	Vector<LMSListener>			requestlistenerList = null;

	/**
	 * The queues are created here, so any send call is valid straight after construction.
	 */
	public CDNLMSManager(CDNSystemManager system_manager,CDNContentManager content_manager,Context context){
		this.context = context;
		this.system_manager = system_manager;
		this.content_manager = content_manager;
		requestParamlist = new Vector<String []>();
		requestTypelist = new Vector<Boolean>();
		requestlistenerList = new Vector<LMSListener>();
	}

	public void setStream(boolean isStream){
		this.isStream = isStream;
	}

	public boolean isStream(){
		return isStream;
	}
	/**
	 * Takes the entry at nIndex off all three queues and starts it; callers pass 0, so the oldest
	 * queued request goes next.
	 */
	public synchronized void RunLMSPosition(int nIndex,int nSize){

       try
       {
           // Only the listener queue is checked; the parallel invariant makes it stand for all
           // three.
           if(requestlistenerList.size()<=0)
           {
               Logger.d("LMS empty list");
               return;
           }

           String [] szParams = requestParamlist.remove(nIndex);
           boolean bType  = requestTypelist.remove(nIndex);
           LMSListener listener= requestlistenerList.remove(nIndex);

           // Any request still referenced is cancelled so that at most one runs at a time.
           if(request!=null)
           {
               request.cancel(true);
               request = null;
           }

           Logger.d("LMS  SendType=> "+bType);
           if(szParams.length>0)
           {
               for(String szParam:szParams)
               {
                   Logger.d("LMS 0  Param=> "+szParam);
               }
           }

           // a JSON body goes out as a RUM request, anything else as a plain LMS request
           if(szParams.length>1){
               // Only a second element that parses as a JSON object selects RumRequest; a form
               // string such as "a=1&b=2" throws here and falls back to LMSRequest.
               try {
                   new JSONObject(szParams[1]);
                   request = new RumRequest(listener,bType);
                   request.execute(szParams);

               }catch(JSONException e){
                   e.printStackTrace();
                   request = new LMSRequest(listener,bType);
                   request.execute(szParams);
               }
           }
           else
           {
               request = new LMSRequest(listener,bType);
               request.execute(szParams);
           }
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
	}
	
	/**
	 * Entry point for every queued send; a request added while another runs waits until that
	 * request's listener calls RunLMSPosition again.
	 */
	public synchronized void RunLMSRequest(LMSListener listener,boolean bType,String [] szParams)
	{
		requestParamlist.add(szParams);
		requestTypelist.add(bType);
		requestlistenerList.add(listener);
		if(request==null)
		{
			RunLMSPosition(0,0);
		}
	}

	/**
	 * An empty post body means a one-element array (query appended to the URL); a null body is not
	 * equal to "" and takes the two-element branch, where it is concatenated as the text "null".
	 */
	public void sendStreamAddBookMarkData(String strRemoveUrl,String strPostData,long nPos){
		try
		{
			if("".equals(strPostData))
			{
				// Example: strRemoveUrl "u?a=1" and nPos 42 give "u?a=1&pos=42&pos_type=reg".
				String url=strRemoveUrl+"&pos="+nPos+"&pos_type=reg";
				String[] params={url};
				Logger.d("LMS BookMark reg  GET ["+url+"]  pos="+nPos);
				RunLMSRequest(this, isStream, params);	
			}else
			{		
				String[] params={strRemoveUrl,strPostData+"&pos="+nPos+"&pos_type=reg"};
				Logger.d("LMS BookMark reg  POST ["+strRemoveUrl+"]  pos="+nPos);
				RunLMSRequest(this, isStream, params);	
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Always queues a two-element array, so when strPostData is a JSON object RunLMSPosition sends
	 * it as a RumRequest.
	 */
	public void sendRumData(String URL, String strPostData) {
		try
		{
            Logger.d("sendRumData   POST ["+URL+"]  data"+strPostData);
			String[] params={URL,strPostData};
			RunLMSRequest(this, isStream, params);

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same as the add variant except that pos_type is "del".
	 */
	public void sendStreamDelBookMarkData(String strRemoveUrl,String strPostData,long nPos){
		try
		{
			if("".equals(strPostData))
			{
				String url=strRemoveUrl+"&pos="+nPos+"&pos_type=del";
				String[] params={url};
				Logger.d("LMS BookMark del  GET ["+url+"]  pos="+nPos);
				RunLMSRequest(this, isStream, params);	
			}else
			{		
				String[] params={strRemoveUrl,strPostData+"&pos="+nPos+"&pos_type=del"};
				Logger.d("LMS BookMark del  POST ["+strRemoveUrl+"]  pos="+nPos);
				RunLMSRequest(this, isStream, params);	
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Here the pos field carries the cid string rather than a playback position, with pos_type
	 * "mid" and the device model appended.
	 */
	public void sendDeviceID(String strRemoveUrl,String strPostData,String cid,String szDeviceID){
		 try
		 {		 
			 if("".equals(strPostData))
			 {
		    	String url=strRemoveUrl+"&pos="+cid+"&pos_type=mid"+"&devicemodel="+szDeviceID;
		    	Logger.d("LMS GET READY ["+url+"]");
		    	String[] params={url};
		    	RunLMSRequest(this, isStream, params);	
			 }else
			 {		    	
		    	String url=strPostData+"&pos="+cid+"&pos_type=mid"+"&devicemodel="+szDeviceID;
		        Logger.d("LMS POST READY ["+strRemoveUrl+"] ["+url+"]");
		        String[] params={strRemoveUrl,url};
		        RunLMSRequest(this, isStream, params);	
			 }		    			
		}catch(Exception e){
		      	Logger.e("sendDeviceID",e);
		}
	}

	/**
	 * Nothing is queued unless mega_url, param and remove_url are all non-null; uuidKey is
	 * optional and appended as cid.
	 */
	public void SendMegaLMS(String mega_url,String remove_url,String param,String uuidKey)
	{	
		 try
		 {
			 if(mega_url!=null&&param!=null&&remove_url!=null)
			 {
				 // With an empty remove_url the request goes to mega_url as a single URL;
				 // otherwise remove_url plus param becomes the body sent to mega_url.
				 if(remove_url.equalsIgnoreCase("")){
					 String url=null;
					 if(uuidKey!=null){
						 url=mega_url+param+"&cid="+uuidKey;
					 }else{
						 url=mega_url+param;
					 }
			    	String[] params={url};
			    	Logger.d("LMS GET READY ["+url+"]");
			    	RunLMSRequest(this, isStream, params);
					} else {
						String url=null;
						if(uuidKey!=null){
							url=remove_url+param+"&cid="+uuidKey;
						}else{
							url=remove_url+param;
						}
			        	Logger.d("LMS POST READY ["+mega_url+"] ["+url+"]");	
			        	String[] params={mega_url,url};
			        	RunLMSRequest(this, isStream, params);	
					}
			 }				    			
		}catch(Exception e){
		      Logger.e("SendMegaLMS",e);
		}
	}
	
	public void SendLocalMegaLMS(String remove_url, String strUrl, String customerid, String cid,String strParams)
	{	
		try
		{				
			// Nothing is queued when the network is off, and the row is not retried from here. A row
			// that was sent is deleted, so the next sendTransInfo does not post it again.
			if(system_manager.isAllNetworkEnable(context)){
				if(strParams!=null&&remove_url!=null&&strUrl!=null){
					String sendURL=remove_url;
					if(remove_url.contains("?"))
					{
						sendURL+="&"+strUrl+strParams;
					}else
					{
						sendURL+="?"+strUrl+strParams;
					}				
					// Only the text between the first and second '?' becomes urlParts[1], so any
					// later '?' and the text after it are dropped.
					String[] urlParts=sendURL.split("\\?");
					// The customer and cid ride along as the third and fourth elements, in the
					// same four-element shape that getLmsDataPost uses.
					String[] params={urlParts[0],urlParts[1],customerid,cid};
					Logger.d("SendLocalMegaLMS GET READY ["+sendURL+"]");
					RunLMSRequest(new LMSListener() {
								@Override
						public void getResult(int responseCode,
								String[] parseParams) {
							// Locks the manager because this callback changes request and the
							// queues, which the synchronized methods also guard.
							synchronized (CDNLMSManager.this) {
							if(isStream==false) {
								if (responseCode == LMSRequest.SUCCESS) {
									Logger.d("SendLocalMegaLMS getResult ");
									try {
										Logger.d("LMS SUCCESS [ customer : [" + parseParams[0] + "] cid : [" + parseParams[1] + "]]");
										// A row is deleted only after a successful response in
										// non-stream mode; a failure leaves it stored for a later
										// sendTransInfo.
										content_manager.deleteMegaLMSData(parseParams[0], parseParams[1]);
									}catch(Exception e){
										Logger.e("LMS DB DELETE ERROR",e);
									}
								}else {
									Logger.d("LMS RETURN FAIL");
								}
                                // Whatever the outcome, the in-flight slot is cleared and the next
                                // queued entry starts, so one failure does not stall the queue.
                                request=null;
                                RunLMSPosition(0,0);
							} else {
                                request=null;
                                RunLMSPosition(0,0);
							}
							}
						}
					}, false, params);	
				}
			}else{
				Logger.d("Networks disabled LMS not Sended");
			}
		}catch(Exception e){
			Logger.e("SendLocalMegaLMS",e);
		}
	}	
	
	/**
	 * Progress report: with no bookmark URL the query is appended to lms_url as a GET; otherwise
	 * bookmark_url plus the query becomes the body posted to lms_url.
	 */
	public void sendStreamLmsData(String lms_url,String bookmark_url,long nPos,long PT,long TM,long RT,String cid,long Duration)
	{
		try
		{
			// Trimming happens only for strings longer than one character, so the emptiness test
			// below sees the trimmed value for longer input.
			if(bookmark_url!=null&&bookmark_url.length()>1)
			{
				bookmark_url=bookmark_url.trim();
				Logger.d("LMS bookmark_data ["+bookmark_url+"]");
			}	

			if(bookmark_url==null||bookmark_url.length()<1)
			{
				String url=lms_url+"&pos="+nPos+"&cl="+Duration+"&pos_type=progress&TM="+TM+"&PT="+PT+"&RT="+RT;
				// A cid is appended only when it is longer than one character, so a one-character
				// cid is left out.
				if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_url ["+url+"]");
				}
				String [] params={url};			
				Logger.d("LMS GET READY ["+url+"]");
				RunLMSRequest(this, isStream, params);	
			}else{
				String url=bookmark_url+"&pos="+nPos+"&cl="+Duration+"&pos_type=progress&TM="+TM+"&PT="+PT+"&RT="+RT;
				if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_data ["+url+"]");
				}	
				String [] params={lms_url,url};		
				Logger.d("LMS POST READY ["+lms_url+"] ["+url+"]");
				RunLMSRequest(this, isStream, params);
			}
		}catch(Exception e){
			Logger.e("sendStreamLmsData",e);
		}
	}
		
	/**
	 * Completion report with pos_type "done"; nFlag 0 forces pos to 0 and any other value sends
	 * nPos, so nFlag 0 with nPos 900 sends pos=0.
	 */
	public void sendStreamLmsData(String lms_url,String bookmark_url,int nFlag,long nPos,long PT,long TM,long RT,String cid,long Duration)
	{
		try
		{
			if(bookmark_url!=null&&bookmark_url.length()>1)
			{
				bookmark_url=bookmark_url.trim();
				Logger.d("LMS bookmark_data ["+bookmark_url+"]");
			}	


			if(bookmark_url==null||bookmark_url.length()<1)
			{
				String url=lms_url+"&pos="+(nFlag==0?0:nPos)+"&cl="+Duration+"&pos_type=done";
				url=url+"&TM="+TM+"&PT="+PT+"&RT="+RT;
				if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_url ["+url+"]");
				}
				Logger.d("LMS GET READY ["+url+"]");
				String [] params={url};				
				RunLMSRequest(this, isStream, params);	
			}else{
				String url=bookmark_url+"&pos="+(nFlag==0?0:nPos)+"&cl="+Duration+"&pos_type=done";
				url=url+"&TM="+TM+"&PT="+PT+"&RT="+RT;
				if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_data ["+url+"]");
				}
				Logger.d("LMS POST READY ["+lms_url+"] ["+url+"]");
				String [] params={lms_url,url};			
				RunLMSRequest(this, isStream, params);	
			}
		}catch(Exception e){
			Logger.e("sendStreamLmsData",e);
		}
	}
	/**
	 * Progress variant that appends strColumn as an extra "&key=value" part, but only in the
	 * bookmark (POST) branch; the GET branch ignores it.
	 */
	public void sendStreamLmsData(String lms_url,String bookmark_url,String strColumn,long nPos,long PT,long TM,long RT,String cid,long Duration)
	{
		try
		{
			if(bookmark_url!=null&&bookmark_url.length()>1)
			{
				bookmark_url=bookmark_url.trim();
				Logger.d("LMS bookmark_data ["+bookmark_url+"]");
			}	

			if(bookmark_url==null||bookmark_url.length()<1)
			{
				String url=lms_url+"&pos="+nPos+"&cl="+Duration+"&pos_type=progress&TM="+TM+"&PT="+PT+"&RT="+RT;
				if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_url ["+url+"]");
				}													
				String [] params={url};
				Logger.d("LMS GET READY ["+url+"]");
				RunLMSRequest(this, isStream, params);	
			}else{
				// cl goes after RT here instead of after pos; the fields are the same, only their
				// order in the query differs.
				String url=bookmark_url+"&pos="+nPos+"&pos_type=progress&TM="+TM+"&PT="+PT+"&RT="+RT;
				url=url+"&cl="+Duration;
					if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_data ["+url+"]");
				}
				if(strColumn!=null&&strColumn.length()>0)
				{
					url+="&"+strColumn;
				}
				String [] params={lms_url,url};
				Logger.d("LMS POST READY ["+lms_url+"] ["+url+"]");
				RunLMSRequest(this, isStream, params);	
			}
		}catch(Exception e){
			Logger.e("sendStreamLmsData",e);
		}
	}
	/**
	 * Completion variant combining the nFlag rule for pos with strColumn, which again is appended
	 * only in the bookmark branch.
	 */
	public void sendStreamLmsData(String lms_url,String bookmark_url,String strColumn,int nFlag,long nPos,long PT,long TM,long RT,String cid,long Duration)
	{
		try
		{
			if(bookmark_url!=null&&bookmark_url.length()>1)
			{
				bookmark_url=bookmark_url.trim();
				Logger.d("LMS bookmark_data ["+bookmark_url+"]");
			}	

			if(bookmark_url==null||bookmark_url.length()<1)
			{
				String url=lms_url+"&pos="+(nFlag==0?0:nPos)+"&pos_type=done";
				url=url+"&cl="+Duration;
				url=url+"&TM="+TM+"&PT="+PT+"&RT="+RT;
				if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_url ["+url+"]");
				}										
				Logger.d("LMS GET READY ["+url+"]");
				String [] params={url};
				RunLMSRequest(this, isStream, params);	
			}else{
				String url=bookmark_url+"&pos="+(nFlag==0?0:nPos)+"&pos_type=done";
				url=url+"&TM="+TM+"&PT="+PT+"&RT="+RT;
				url=url+"&cl="+Duration;
				if(cid!=null&&cid.length()>1)
				{
					url=url+"&cid="+cid;
					Logger.d("LMS bookmark_data ["+url+"]");
				}
				if(strColumn!=null&&strColumn.length()>0)
				{
					url+="&"+strColumn;
				}
				Logger.d("LMS POST READY ["+lms_url+"] ["+url+"]");
				String [] params={lms_url,url};
				RunLMSRequest(this, isStream, params);	
			}
		}catch(Exception e){
			Logger.e("sendStreamLmsData",e);
		}
	}

	/**
	 * Completion callback for requests queued with this manager as listener; the log says SUCCESS
	 * for any code, and both branches clear the slot and start the next entry.
	 */
	@Override
	public synchronized void getResult(int responseCode, String[] parseParams)
	{
		
		Logger.d("LMS SUCCESS getResult["+responseCode+"]");
		if(isStream==false){
			request=null;
            RunLMSPosition(0,0);
		}else{
			request=null;
			RunLMSPosition(0,0);
		}
	}
	/**
	 * The stored LMS URL is URL-encoded; decoding turns %xx sequences into characters and '+' into
	 * a space before the URL is used.
	 */
	public String decodeString(Customer customer) throws UnsupportedEncodingException{
		String strSrc = customer.getLms();
		String strDec = URLDecoder.decode( strSrc,"utf-8" );
		return strDec;
	}
	
	/**
	 * Same decoding applied to the customer's mega LMS URL, which sendTransInfo passes to
	 * SendLocalMegaLMS as the base URL.
	 */
	public String decodeString2(Customer customer) throws UnsupportedEncodingException{
		String strSrc = customer.getMegaLms();
		String strDec = URLDecoder.decode( strSrc,"utf-8" );
		return strDec;
	}

	/**
	 * Returns null when no system manager was given, which sendTransInfo treats as no customers.
	 */
	public ArrayList<Customer> getCustomerInfo() throws Exception{
		if(system_manager == null){
			return null;
		}

		ArrayList<Customer> list = null;

		list = system_manager.getCustommerList();
		return list;
	}
	
	/**
	 * For each customer, posts the stored LMS rows and then queues one request per stored mega
	 * row; an exception from decoding is not caught and ends the loop for the remaining customers.
	 */
	public void sendTransInfo() throws Exception{
		Logger.player("sendTransInfo Start");
			
		ArrayList<Customer> customer_list = null;
		customer_list = getCustomerInfo();
		if(customer_list != null){
			for(Customer customer : customer_list){
				String strDecodeString = decodeString(customer);
				
				// Exceptions from the LMS post are dropped so that the mega rows of the same
				// customer are still sent.
				try{
					getLmsDataPost(strDecodeString,customer.getId());
				}catch(Exception e){
				}
				
				
				strDecodeString = decodeString2(customer);
				
				ArrayList<HashMap<String,Object>> hashmap  = null;
				hashmap = content_manager.getMegaLMSList(customer.getId());
				if(hashmap != null){
					if(hashmap.size() >0){
						Logger.player("sendTransInfo getMegaLMSList size=> "+hashmap.size());
						
						for(HashMap hash : hashmap){
							// Builds "&TM=..&PT=..&ET=.." followed by B1-B10, T1-T10 and ST1-ST8
							// from the row's columns; a missing column is concatenated as the text
							// "null".
							String params="";
							
							params+="&TM="+(String)hash.get("tm");
							params+="&PT="+(String)hash.get("pt");
							params+="&ET="+(String)hash.get("et");
							
							params+="&B1="+(String)hash.get("b1");
							params+="&B2="+(String)hash.get("b2");
							params+="&B3="+(String)hash.get("b3");
							params+="&B4="+(String)hash.get("b4");
							params+="&B5="+(String)hash.get("b5");
							params+="&B6="+(String)hash.get("b6");
							params+="&B7="+(String)hash.get("b7");
							params+="&B8="+(String)hash.get("b8");
							params+="&B9="+(String)hash.get("b9");
							params+="&B10="+(String)hash.get("b10");
							
							params+="&T1="+(String)hash.get("t1");
							params+="&T2="+(String)hash.get("t2");
							params+="&T3="+(String)hash.get("t3");
							params+="&T4="+(String)hash.get("t4");
							params+="&T5="+(String)hash.get("t5");
							params+="&T6="+(String)hash.get("t6");
							params+="&T7="+(String)hash.get("t7");
							params+="&T8="+(String)hash.get("t8");
							params+="&T9="+(String)hash.get("t9");
							params+="&T10="+(String)hash.get("t10");							
							
							params+="&ST1="+(String)hash.get("st1");
							params+="&ST2="+(String)hash.get("st2");
							params+="&ST3="+(String)hash.get("st3");
							params+="&ST4="+(String)hash.get("st4");
							params+="&ST5="+(String)hash.get("st5");
							params+="&ST6="+(String)hash.get("st6");
							params+="&ST7="+(String)hash.get("st7");
							params+="&ST8="+(String)hash.get("st8");
							String strUrl = "userid="+(String)hash.get("userid")+"&cid="+(String)hash.get("cid")+"&customerid="+(String)hash.get("customerid");
							String strCID = (String)hash.get("cid");
							String strCust = (String)hash.get("customerid");
							SendLocalMegaLMS(strDecodeString,strUrl,strCust,strCID,params);						
						}																		
					}						
				}
			}
		}
			
		Logger.player("sendTransInfo End");
	}

	/**
	 * Sets the current ids before the null check, so the update methods target this content even
	 * when no content manager exists.
	 */
	public void addLmsData(String customerid, String userid, String cid, int tm, int rt, int pos, String ts)  throws Exception {

		this.customerid = customerid;
		this.userid = userid;
		this.cid = cid;

		if(content_manager == null){
			return;
		}

		// A new content gets a full row; for an existing row only ts is refreshed and tm, rt and
		// pos are ignored.
		if(content_manager.getLMSInfoCount(customerid,cid) == 0){
			content_manager.setLMSAdd(customerid,userid, cid, tm, rt, pos, ts);
		} else{
			content_manager.setLMS_TSUpdate(ts, customerid, cid);
		}
	}

	/**
	 * Batches every stored LMS row of one customer into a single body posted to the URL's path,
	 * with the customer and the cid list as the third and fourth parameters.
	 */
	public void getLmsDataPost(String strLmsURL,String customerid) throws Exception {

		ArrayList<HashMap<String, Object>> deprecated = content_manager.getLMSInfoList(customerid);
		if(deprecated == null) return;

		String szUrl="";
		String szParams="";
		String szCidList="";

		for(HashMap<String, Object> map : deprecated) {
			String szUserId = (String) map.get("userid");
			String szCid = (String) map.get("cid");
			String szTm = map.get("tm").toString();
			String szRt = map.get("rt").toString();
			String szPos = map.get("pos").toString();
			String szTs = map.get("ts").toString();
			String strCl = map.get("cl")==null ? "" : map.get("cl").toString();

			szUrl = strLmsURL;
			int nNum = szUrl.indexOf("?");
			if(nNum>1) {
				szUrl = szUrl.substring(0,nNum);
			}

			// Note the argument order: getSeekLmsData takes cid first, then customerid.
			String strSeekLMSData = getSeekLmsData(szCid,customerid);
			if(strSeekLMSData==null || strSeekLMSData.length()<=0) {
				// Rows are separated by the literal text "<CR><LF>", not by carriage-return and
				// line-feed characters.
				szParams += "ts=" + szTs + "&tm=" + szTm + "&rt=" + szRt + "&cl=" + strCl + "&userid=" + szUserId +
						"&pos=" + szPos + "&cid=" + szCid + "<CR><LF>";
			} else{
				szParams += "ts=" + szTs + "&tm=" + szTm + "&rt=" + szRt + "&cl=" + strCl + "&userid=" + szUserId +
						"&pos=" + szPos + "&cid=" + szCid + "&" +strSeekLMSData + "<CR><LF>";
			}
			Logger.i("getLmsDataPost params : " + szParams);

			// With several rows every cid gets a trailing comma, so rows "a" and "b" give "a,b,";
			// a single row gives "a".
			szCidList+=szCid+(deprecated.size()>1?",":"");
		}

		if(deprecated.size()>0){
			Logger.i("URL : "+szUrl);
			Logger.i("PARAMS : "+szParams);
			Logger.i("SEND_LMS");
		}
		
		String [] params={szUrl,szParams,customerid,szCidList};

		// Without a system manager the network counts as off, so the rows stay stored and nothing
		// is sent.
		boolean poCheck = system_manager!=null?system_manager.isAllNetworkEnable(context):false;

		if(poCheck) {
			for (HashMap<String, Object> map : deprecated) {
				String szCid = (String) map.get("cid");

				// Rows and their seek data are deleted when the request is queued, not when it
				// succeeds, so they are not read again on a later call.
				content_manager.deleteLMSData(customerid, szCid);
				content_manager.deleteSeekLMSData(customerid, szCid);
				Logger.d("LMS Remove [ CP : ["+customerid+"] CID : ["+szCid+"]]");
			}

			// An empty table queues nothing, even though params was built.
			if(deprecated.size()>0) {
				RunLMSRequest(this, false, params);
			}
		}


	}

	/**
	 * Only the timestamp of the current content's row is overwritten.
	 */
	public void updateLmsTSData(String ts) throws Exception {
		if(customerid != null && cid != null){
			content_manager.setLMS_TSUpdate(ts, customerid, cid);
		}
	}

	/**
	 * Adds tm to the stored total: a stored "120" plus tm 30 writes 150; nothing changes unless
	 * exactly one row matches.
	 */
	public void updateLmsTMData(int tm) throws Exception {
		if(customerid != null && cid != null){

			ArrayList<HashMap<String, Object>> deprecated = content_manager.getLMSTMInfo(customerid, cid);
			if(deprecated == null) return;

			if(deprecated.size() == 1){
				// The stored tm must be a String of digits; any other type or text throws out of
				// this method.
				long data = tm + Long.parseLong((String) (deprecated.get(0).get("tm")));
				Logger.i("TM : "+data);
				content_manager.setLMS_TMUpdate(data, customerid, cid);
			}
		}
	}

	/**
	 * Accumulates rt the same way as updateLmsTMData, for example stored "40" plus rt 5 writes 45.
	 */
	public void updateLmsRTData(int rt) throws Exception {
		if(customerid != null && cid != null){

			ArrayList<HashMap<String, Object>> deprecated = content_manager.getLMSRTInfo(customerid, cid);
			if(deprecated == null) return;

			if(deprecated.size() == 1){

				long data = rt + Long.parseLong((String) (deprecated.get(0).get("rt")));
				Logger.i("RT : "+data);
				content_manager.setLMS_RTUpdate(data, customerid, cid);
			}
		}
	}

	/**
	 * Writes the new duration only when the stored cl is null, empty or below 1000; a stored "500"
	 * is replaced, while "3600000" is kept.
	 */
	public void updateLmsContentDuration(long duration) throws Exception {
		if(customerid != null && cid != null){

			ArrayList<HashMap<String, Object>> deprecated = content_manager.getLMSDuration(customerid,cid);
			if(deprecated == null) return;

			if(deprecated.size() == 1){

				if(deprecated.get(0).get("cl")==null) {
					content_manager.setLMS_DurationUpdate(duration,customerid,cid);
				} else{
					String data = (String)deprecated.get(0).get("cl");

					if(data.length()==0) {
						content_manager.setLMS_DurationUpdate(duration,customerid,cid);
					} else{
						long oldDuration = Long.parseLong(data);
						if(oldDuration<1000) {
							Logger.i("oldduration : "+oldDuration);
							content_manager.setLMS_DurationUpdate(duration,customerid,cid);
						}
					}

				}
			}
		}
	}
	
	/**
	 * Position is overwritten, not accumulated like tm and rt.
	 */
	public void updateLmsPOSData(int pos) throws Exception {
		if(customerid != null && cid != null){
			content_manager.setLMS_POSUpdate(pos, customerid, cid);
		}
	}

    /**
     * Inserts a seek row only if none exists for this customer and cid; later values go through
     * updateSeekLmsData.
     */
    public void addSeekLmsData(String customerid, String userid, String cid,  String st) throws Exception {

        this.customerid = customerid;
        this.userid = userid;
        this.cid = cid;

        if(content_manager == null){
            return;
        }

        if(content_manager.getSeekLMSInfoCount(customerid,cid) == 0){
            content_manager.setSeekLMSAdd(customerid,userid, cid, st);
        }
    }
    public void updateSeekLmsData(String st) throws Exception {
        if(customerid != null && cid != null){
            content_manager.setSeekLMSUpdate(customerid, userid,cid,st);
        }
    }
    /**
     * Returns "" when the query throws, returns null or finds no rows; otherwise the st text that
     * getLmsDataPost appends after "&".
     */
    public String getSeekLmsData(String cid,String customerid){
        String strReturnLmsData ="";
        ArrayList<HashMap<String, Object>> deprecated = null;
		try {
			deprecated = content_manager.getSeekLMSInfo(cid, customerid);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(deprecated == null) {
			Logger.i("getSeekLmsData null");
			return "";
		}
		// only the first stored entry is used
		Iterator<HashMap<String, Object>> iterator = deprecated.iterator();
		if(iterator.hasNext()){
            strReturnLmsData= iterator.next().get("st").toString();
            Logger.i("getSeekLmsData st="+strReturnLmsData);
        }



        return strReturnLmsData;
    }
	/**
	 * Same batching as getLmsDataPost but for seek rows only, each line being "userid=..&cid=..&"
	 * followed by the stored st text.
	 */
	public void getSeekLmsDataPost(String strLmsURL,String customerid) throws Exception {

		ArrayList<HashMap<String, Object>> deprecated = content_manager.getSeekLMSInfoList(customerid);
		if(deprecated == null) return;

		String szUrl="";
		String szParams="";
		String szCidList="";

		for(HashMap<String, Object> map : deprecated) {
			String szUserId = (String) map.get("userid");
			String szCid = (String) map.get("cid");
			String szSt = map.get("st").toString();

			szUrl = strLmsURL;
			int nNum = szUrl.indexOf("?");
			if(nNum>1) {
				szUrl = szUrl.substring(0,nNum);
			}


			szParams+="userid="+szUserId+"&cid="+szCid+"&"+ szSt +"<CR><LF>";
			Logger.i("getSeekLmsDataPost params : " + szParams);

			szCidList+=szCid+(deprecated.size()>1?",":"");
		}

		if(deprecated.size()>0){
			Logger.i("URL : "+szUrl);
			Logger.i("PARAMS : "+szParams);
			Logger.i("SEND_LMS");
		}

		String [] params={szUrl,szParams,customerid,szCidList};

		// As in getLmsDataPost, the seek rows are deleted when the request is queued and stay
		// stored while the network is off.
		boolean poCheck = system_manager!=null?system_manager.isAllNetworkEnable(context):false;

		if(poCheck) {
			for (HashMap<String, Object> map : deprecated) {
				String szCid = (String) map.get("cid");

				content_manager.deleteSeekLMSData(customerid, szCid);
				Logger.d("deleteSeekLMSData Remove [ CP : ["+customerid+"] CID : ["+szCid+"]]");
			}

			if(deprecated.size()>0) {
				RunLMSRequest(this, false, params);
			}
		}


	}
}
