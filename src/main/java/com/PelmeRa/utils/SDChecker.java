/*
 * Fetches a version-check XML document on a worker thread, parses it, and reports what it finds to
 * an SDVersionCheck listener on the thread that called start(). The worker runs webStreaming,
 * which opens the stream through WebUtil and walks the parsed document in analysisXML: first the
 * highest-priority notice, then the database entry, then the banner list, and finally a
 * normal-start signal. Results cross threads through fields (notiInfoArr, databaseArr,
 * bannerNodeList), each set just before a message goes to MyHandler, which reads it when handling
 * that message. An exception while fetching or parsing still ends with the normal-start callback.
 */
package com.PelmeRa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SDChecker {
    
    private Context mContext;
    
    /**
     * Priority order for notices. sortNotification keeps them in this order and raisedNotification
     * uses only the first, so "0004" beats "0003", and "0002" is used only when none of the others
     * is present.
     */
    private String[] noticeOrders = { "0004", "0003", "0006", "0005", "0002" };
     
    /**
     * mThread runs webThread. mHandler is created on the caller's thread in
     * connectVersionValidataServer, so that thread needs a Looper, and every listener callback
     * runs on it.
     */
    private Thread mThread;
    private Handler mHandler;
    
    /**
     * Message codes for MyHandler. They are also the kind argument of moveToHandler, which only
     * acts on kVersionAlert, kDatabaseAlert and kNormalStart.
     */
    private static final int kVersionAlert = 0;
    private static final int kDatabaseAlert = 1;
    private static final int kBannerAlert = 2;
    private static final int kNormalStart = 3;
    private static final int kNotSupportAlert = 4;
    
    private static final String kVersionCheckUrl = "http://www.app-server.example/mobile/version/version_chk.asp";

    private static final String kNotSupportMsg = "최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.";
    
    public String applicationID = null;
    public String storeID = null;
    /**
     * Sent as the platform query parameter on every request.
     */
    private String platform = "0003";
    
    public int noticeKind = 0;
    /**
     * Public and set by needUpdate as a side effect. It stays false until a document with notices
     * and a supported OS has been parsed.
     */
    public boolean needToUpdate = false;
    
    /**
     * Each is written on the worker thread just before its message is sent, and read later by
     * MyHandler.
     */
    private ArrayList<String> notiInfoArr = null;
    private ArrayList<String> databaseArr = null;
    private NodeList bannerNodeList = null;
    
    /**
     * Callbacks run on the handler's thread. They receive the notice parameters built by
     * checkAlertKind, the database [version, url] pair, the raw banner nodes, and then a
     * normal-start call.
     */
    public interface SDVersionCheck {
    	public void sdCheckShowAlertNoticeInfo( HashMap<String, String> noticeInfo );
    	public void sdCheckShowDatabaseInfo( ArrayList<String> databaseInfo );
    	public void sdCheckShowBannerInfo( NodeList bannerList );
    	public void sdCheckNormalStartListener();
    }
    
    private SDVersionCheck mValueCheckListener;
    
    /**
     * Private, so instances are created only through the two-argument constructor.
     */
    private SDChecker(){
    	
    }
    
    public SDChecker(Context cxt, SDVersionCheck listener){
    	mContext = cxt;

    	this.mValueCheckListener = listener;
    }
    
    /**
     * Stores the ids used as query parameters and starts the worker. Callbacks arrive later, on
     * this calling thread.
     */
    public void start(String storeId, String appId){
    	
    	this.storeID		= storeId;
    	this.applicationID	= appId;
    	
    	connectVersionValidataServer();
    }
    
    private void connectVersionValidataServer() {
        mHandler = new MyHandler();
        mThread = new Thread(webThread);
        mThread.start();
    }
    
    /**
     * Any exception from fetching or parsing is logged and turned into a normal-start callback, so
     * the listener is still told to continue.
     */
    private Runnable webThread = new Runnable() {
        public void run() {
            try {
                webStreaming();
               
            }
            catch (Exception e) {
                e.printStackTrace();
                raisedNormalStart();
                
            }
        }
    };
    
    /**
     * WebUtil returns null once its retries are used up, which becomes an exception here. The
     * finally releases the connection WebUtil keeps open, whether or not parsing succeeded.
     */
    private void webStreaming() throws Exception {
        WebUtil mWebUtil = new WebUtil();

        InputStream mInputStream = mWebUtil.getStream(urlAtParameter());

        if ( mInputStream == null )
            throw new Exception("통신오류");

        try {
            xmlParser(mInputStream);
        }
        finally {
            mWebUtil.disconnect();
        }
    }
    
    /**
     * Values are joined without URL encoding. For example, appid "A1" and store "S2" give
     * "?appid=A1&store=S2&platform=0003" appended to kVersionCheckUrl.
     */
    private String urlAtParameter() {

        String params = "?appid=" + this.applicationID + "&store=" + this.storeID + "&platform=" + platform;
        String serverURL = kVersionCheckUrl;
        return serverURL + params;
    }
    
    /**
     * Runtime errors from missing elements in analysisXML are also caught here and rethrown as a
     * plain Exception, so webThread takes the normal-start path.
     */
    private void xmlParser(InputStream mInputStream) throws Exception{
        try {
            DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder();

            Document doc = mDocumentBuilder.parse(mInputStream);
            analysisXML(doc);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new Exception("파싱 오류");
        }
    }
    
    /**
     * Each section sends at most one message, in a fixed order. Because moveToHandler pauses after
     * each message, the listener sees notice, database, banner and then normal start.
     */
    private void analysisXML(Document xmlDoc) {

        ArrayList<Node> validArr = sortNotification(xmlDoc);
        if ( validArr != null )
            raisedNotification(validArr);

        NodeList validNodeList = dictionanyDatabase(xmlDoc);
        if ( validNodeList != null )
            raisedDatabase(validNodeList);

        // This local shadows the field. The field is only set in moveToHandler(NodeList).
        NodeList bannerNodeList = nodeListBanner(xmlDoc);
        if ( bannerNodeList != null )
            raisedBanner(bannerNodeList);

        raisedNormalStart();
    }
    
    /**
     * Uses only the first node of the priority-sorted list. For example, if notices "0002" and
     * "0005" are both present, it sends ["0005", its message]. A missing noticeid or message
     * element throws, which leads to normal start.
     */
    private void raisedNotification(final ArrayList<Node> nodeName) {

        ArrayList<String> notiInfoArr = new ArrayList<String>();

        Element element = (Element)nodeName.get(0);
        NodeList noticeIDNode = element.getElementsByTagName("noticeid");
        NodeList messageNode = element.getElementsByTagName("message");

        String noticeid = noticeIDNode.item(0).getTextContent();
        String message = messageNode.item(0).getTextContent();

        notiInfoArr.add(0, noticeid);
        notiInfoArr.add(1, message);

        moveToHandler(notiInfoArr, kVersionAlert);
    }
    
    private void raisedNormalStart() {
        moveToHandler(null, kNormalStart);
    }

    /**
     * Takes version and url from the first source_db element and hands them on as [version, url].
     */
    private void raisedDatabase(final NodeList databaseNodeList) {

        ArrayList<String> databaseArr = new ArrayList<String>();

        Element element = (Element)databaseNodeList.item(0);
        NodeList versionNodeList = element.getElementsByTagName("version");
        NodeList urlNodeList = element.getElementsByTagName("url");

        String version = versionNodeList.item(0).getTextContent();
        String url = urlNodeList.item(0).getTextContent();

        databaseArr.add(0, version);
        databaseArr.add(1, url);

        moveToHandler(databaseArr, kDatabaseAlert);
    }

    private void raisedBanner(final NodeList bannerNodeList) {
        moveToHandler(bannerNodeList);
    }
    
    /**
     * Stores the payload in the field MyHandler reads, then sends the message. A kind with no
     * branch sends nothing.
     */
    private void moveToHandler(ArrayList<String> arr, int kind) {

        try {
            if (kind == kVersionAlert) {
                this.notiInfoArr = arr;
                mHandler.sendEmptyMessage(kVersionAlert);
            }

            else if (kind == kDatabaseAlert) {
                this.databaseArr = arr;
                mHandler.sendEmptyMessage(kDatabaseAlert);
            }

            else if (kind == kNormalStart) {
                mHandler.sendEmptyMessage(kNormalStart);
            }

            // Thread.sleep is static, so this pauses the worker thread that calls it for one
            // second after each message, including normal start.
            mThread.sleep(1000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the raw NodeList rather than extracting strings, so the listener reads the DOM nodes
     * itself.
     */
    private void moveToHandler(NodeList nodeList) {

        try {
            this.bannerNodeList = nodeList;
            mHandler.sendEmptyMessage(kBannerAlert);

            mThread.sleep(1000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds dialog parameters from a [noticeid, message] pair. The id is parsed as an integer, so
     * "0005" becomes 5, and a non-numeric id throws on the handler thread.
     */
    private void checkAlertKind(final ArrayList<String> infoArr) {

        HashMap<String, String> noticeParams = new HashMap<String, String>();

        int noticeId = Integer.parseInt(infoArr.get(0));
        String noticeMsg = infoArr.get(1);
        String posiBtn = "확인";

        // Ids 5 and 6 change the positive button and set isMoveMarket.
        if ((noticeId == 5) || (noticeId == 6)) {
            posiBtn = "업데이트";
            noticeParams.put("isMoveMarket", "true");
        }

        noticeParams.put("noticeMsg", noticeMsg);
        noticeParams.put("posiBtn", posiBtn);

        // Ids 3, 4 and 6 set isFinish, and id 5 sets isChoice with a negative button. For example,
        // id 6 yields isMoveMarket, isFinish, noticeMsg and the update button, while id 2 yields
        // only noticeMsg and the default posiBtn.
        if ((noticeId == 3) || (noticeId == 4) || (noticeId == 6)) {
            noticeParams.put("isFinish", "true");
        }

        else if (noticeId == 5) {
            noticeParams.put("isChoice", "true");
            noticeParams.put("negaBtn", "나중에");
        }

        mValueCheckListener.sdCheckShowAlertNoticeInfo(noticeParams);
        
    }
    
    /**
     * Reports banners only when a banner element exists and the document's first bannerid has
     * text. A banner with no bannerid element anywhere throws on item(0).
     */
    private NodeList nodeListBanner(Document xmlDoc) {

        NodeList bannerNodeList = xmlDoc.getElementsByTagName("banner");
        NodeList bannerIDNodeList = xmlDoc.getElementsByTagName("bannerid");

        if ( bannerNodeList.getLength() == 0 )
            return null;

        String banner = bannerIDNodeList.item(0).getTextContent();
        if (banner.length() == 0)
            return null;

        return bannerNodeList;
    }

    /**
     * Same rule as for banners: a source_db element must exist and the first version element must
     * have text.
     */
    private NodeList dictionanyDatabase(Document xmlDoc) {

        NodeList dbNodeList = xmlDoc.getElementsByTagName("source_db");
        // This lookup covers the whole document, not only source_db.
        NodeList versionNodeList = xmlDoc.getElementsByTagName("version");

        if ( dbNodeList.getLength() == 0 )
            return null;

        String version = versionNodeList.item(0).getTextContent();
        if ( version.length() == 0 )
            return null;

        return dbNodeList;
    }
    
	/**
	 * Ids not in noticeOrders, such as "0001", are dropped. An empty result becomes null so
	 * analysisXML skips the notice step.
	 */
	private ArrayList<Node> sortNotification(Document xmlDoc) {

        ArrayList<Node> noticeArr = arrayNotification(xmlDoc);
        ArrayList<Node> arrangeArr = new ArrayList<Node>();

        if (noticeArr != null) {
            for (String eachNoti : noticeOrders) {
                Node node = lineUpNotice(eachNoti, noticeArr);
                if (node != null)
                    arrangeArr.add(node);    
            }
        }

        return (arrangeArr.isEmpty()) ? null : arrangeArr;
    }
    
    /**
     * Keeps the last matching notice, so with two "0003" notices the later one in document order
     * wins. Returns null when none matches.
     */
    private Node lineUpNotice(String noticeOrder, ArrayList<Node> noticeArr) {

        Node matchingNode = null;

        for (int i = 0; i < noticeArr.size(); i++) {

            Node node = noticeArr.get(i);
            Element element = (Element) node;

            NodeList noticeIDNode = element.getElementsByTagName("noticeid");
            String noticeid = noticeIDNode.item(0).getTextContent();
            if (noticeid.equals(noticeOrder) && (noticeid.length() != 0)) {
                matchingNode = node;
            }
        }

        return matchingNode;
    }
    
	/**
	 * Returns the candidate notices, or null when there are no notice elements or none survive
	 * filtering.
	 */
	private ArrayList<Node> arrayNotification(Document xmlDoc) {

        ArrayList<Node> noticeArr = new ArrayList<Node>();

        NodeList noticeNodeList = xmlDoc.getElementsByTagName("notice");

        if ( noticeNodeList.getLength() == 0 )
            return null;

        // The not-supported toast is queued directly, without moveToHandler's pause, and no
        // notices are reported.
        if (!supportOS(xmlDoc)) {
            mHandler.sendEmptyMessage(kNotSupportAlert);

            return null;
        }

        // When an update is needed, every notice with a non-empty id is kept. Otherwise "0005" and
        // "0006" are skipped, so those store-moving prompts only appear when needUpdate is true.
        if ( needUpdate(xmlDoc) ) {
        	
            for ( int i = 0; i < noticeNodeList.getLength(); i++ ) {

                Node node = noticeNodeList.item(i);
                Element element = (Element) node;

                NodeList noticeIDNode = element.getElementsByTagName("noticeid");
                
                if ( noticeIDNode.item(0).getTextContent().equals("") == false ) {
                    noticeArr.add(element);
                }
            }

        } else {
        	
            for ( int i = 0; i < noticeNodeList.getLength(); i++ ) {

                Node node = noticeNodeList.item(i);
                Element element = (Element) node;

                NodeList noticeIDNode = element.getElementsByTagName("noticeid");

                String noticeid = noticeIDNode.item(0).getTextContent();
                if ( noticeid.equals("0005") || noticeid.equals("0006") )
                    continue;
                else        
                    noticeArr.add(element);
            }
        }

        return (noticeArr.size() == 0) ? null : noticeArr;
        
    }

    /**
     * An empty osver_min means no minimum. Otherwise it is an API level: "21" on a device with
     * SDK_INT 19 returns false. The element must exist, or item(0) throws.
     */
    private boolean supportOS( Document xmlDoc ) {
    	
        NodeList osverNodeList = xmlDoc.getElementsByTagName("osver_min");

        String osver = osverNodeList.item(0).getTextContent();
        if ( osver.length() == 0 )
            return true;

        int requireOS = Integer.parseInt(osver);
        if ( Build.VERSION.SDK_INT < requireOS )
            return false;

        return true;
        
    }

    /**
     * Compares the installed app with appver and records the answer in needToUpdate. A dotted
     * appver is compared with versionName. A plain appver is parsed and compared with versionCode,
     * so versionCode 12 against "13" means an update is needed.
     */
    private boolean needUpdate(Document xmlDoc) {
    	
        int appVersionCode = 0;
        int xmlVersionCode = 0;

        try {
            PackageManager mPackageManager = mContext.getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo( mContext.getPackageName(), 0);

            appVersionCode = mPackageInfo.versionCode;
            
            String appVersionName = mPackageInfo.versionName;

            NodeList appVerNodeList = xmlDoc.getElementsByTagName("appver");
            String xmlVersion = appVerNodeList.item(0).getTextContent();
            // Example: versionName "1.2" against appver "1.10" compares 2 < 10, so an update is
            // needed. Equal or newer versions both give false.
            if ( xmlVersion.contains(".") ) {
            	
                VersionCompare vc1 = new VersionCompare(appVersionName);
                VersionCompare vc2 = new VersionCompare(xmlVersion);
                
                if ( vc1.compareTo(vc2) == -1 ) {
                	
                    this.needToUpdate = true;
                    
                } else if ( vc1.compareTo(vc2) == 1 ) {
                	
                    this.needToUpdate = false;
                    
                } else {
                	
                    this.needToUpdate = false;
                }
                
                return this.needToUpdate;
            }

            xmlVersionCode = Integer.parseInt(xmlVersion);
            if ( appVersionCode < xmlVersionCode )
                return ( this.needToUpdate = true );

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the integer check finds no update, or after an exception. A versionName
        // that VersionCompare rejects ends up here, and any failure before appver parses leaves
        // xmlVersionCode at 0.
        return (appVersionCode < xmlVersionCode) ? (this.needToUpdate = true) : (this.needToUpdate = false);
    }
    

    /**
     * Runs on the thread that created it and passes each message's payload from the shared fields
     * to the listener. kNotSupportAlert shows a toast instead.
     */
    private class MyHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch ( msg.what ) {
	            case kVersionAlert:
	            	checkAlertKind(notiInfoArr);
	                break;
	            case kDatabaseAlert:
	            	mValueCheckListener.sdCheckShowDatabaseInfo(databaseArr);
	                break;
	            case kBannerAlert:
	            	mValueCheckListener.sdCheckShowBannerInfo(bannerNodeList);
	                break;
	            case kNormalStart:
	            	mValueCheckListener.sdCheckNormalStartListener();
	                break;
	            case kNotSupportAlert:
	            	Toast.makeText( mContext, kNotSupportMsg, Toast.LENGTH_LONG).show();
	                break;
            }
        }
    }

    /**
     * A dotted numeric version, compared part by part with missing parts counted as 0: "1.0"
     * equals "1", and "1.0.1" is newer than "1". As an inner class, it needs an SDChecker instance
     * to be created.
     */
    public class VersionCompare implements Comparable<VersionCompare> {

        private String version;

        public final String get() {
            return this.version;
        }

        public VersionCompare(String version) {
            if (version == null)
                throw new IllegalArgumentException("Version can not be null");
            // Accepts only digits separated by single dots, such as "2.10.3". Strings like "1." or
            // "1.2-beta" are rejected.
            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");
            this.version = version;
        }

        @Override
        public int compareTo(VersionCompare that) {
            if (that == null)
                return 1;
            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            // The shorter version is padded with zeros up to the longer length. A part too large
            // for int makes parseInt throw.
            int length = Math.max(thisParts.length, thatParts.length);
            for(int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
                if(thisPart < thatPart)
                    return -1;
                if(thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that)
                return true;
            if (that == null)
                return false;
            if (this.getClass() != that.getClass())
                return false;

            return this.compareTo((VersionCompare)that) == 0;
        }
    }
}
