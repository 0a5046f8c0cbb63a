/*
 * Holds the playback settings for one player session, filled from an Android Intent's extras or
 * from a playlist of VideoInfo entries, then refined by an ampersand-separated key=value string
 * handed to playerInfoSet. When a playlist is present, an entry is chosen by index through
 * setPlayPos and passed to setPlayerInfo(VideoInfo), which copies its path, URL, ids, bookmark,
 * subtitle and watermark fields into this object. The navigation and delete methods all follow
 * that same setPlayPos-then-setPlayerInfo path. The isFile flag decides whether setScheme splits a
 * query string into params (streaming) or stores the scheme as the play URL (local file), so
 * isFile has to be set before the scheme.
 */
package com.ixlefen.dao;

import android.content.Intent;

import com.ixlefen.player.util.Logger;
import com.ixlefen.sdk.dao.WaterMarkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class PlayerInfo {

	private String contentName;
	private String contentPath;
	private ArrayList<VideoInfo> playList;
	private String params;
	private String scheme;
	/**
	 * Start position from the "pos" extra, falling back to the long "lastposition" extra; hasPos
	 * treats 0 as no position.
	 */
	private int pos = 0;
	private String playUrl;
	private boolean isFile = false;
	private boolean isNative = false;
	private boolean isContinuePlay = false;
	private boolean isSWMode = false;
	private String appPlayFilepath;
	private String appPlayCustomer;
	private String appUserId;
	private String appCid;

	private String bookmarkUrl = "";
	private String bookmarkPos = "";
	private String bookmarkData = "";
	private boolean hasBookmark = false;
	private boolean hasMegaLMInterval = false;
	private int megaLMInterval = 0;
	private String megaLMSUrl;
	private String megaLMSParam;
	private boolean lmsOption = false;

	private boolean hasProgress = false;
	private long progressInt = 0;
	/**
	 * Index of the current playlist entry; setPlayPos changes it only when the requested index is
	 * below the list size.
	 */
	private int playPos = 0;
	private String returnUrl;
	private String smiPath;
	private String smiUrl;
	/**
	 * Raw value of the "restrictionseek" parameter, 0 when that value is empty.
	 */
	int seekAble = 0;

	/**
	 * -1 means no "d_count" value was parsed (unDeviceCheck), 0 makes hasDeviceCheck() true, and
	 * any other value is compared with the number of registered ids in enableDevice.
	 */
	private int nDeviceAllowCount = -1;
	private String deviceID = "";
	/**
	 * Split of deviceID on '#', filled by hasDeviceCheck(String) or lazily by enableDevice.
	 */
	private String[] deviceIds;

	/**
	 * Section bounds in milliseconds; -1 means unset, which keeps isSectionPlayEnabled false.
	 */
	private int nStartSectionTime = -1;
	private int nEndSectionTime = -1;
	private boolean sectionPlayEnabled = false;
	
	/**
	 * Index of a pending playlist switch; -1 means none is pending.
	 */
	private int requiredPos = -1;

	boolean isSeekLMS = false;
	
	private WaterMarkInfo waterMarkInfo;

	private boolean isRepeateList = false;
	
	/**
	 * Playlist entry currently applied; setPlayerInfo moves the selected flag from it to the next
	 * entry it applies.
	 */
	private VideoInfo playerInfo;
	
	public PlayerInfo( Intent intent ) {
		
		setPlayerInfo( intent );
	}

	public PlayerInfo( String scheme, boolean isFile, ArrayList<VideoInfo> playList ) {
		// isFile is set first because setScheme branches on it.
		setFile( isFile );
		setScheme( scheme );
		this.playList = playList;	
		
		if( this.playList != null ) {
			Logger.i( "setPlayList VideoInfo Enum Start" );
			for( VideoInfo vf : this.playList ) {
				Logger.videoInfo(vf );
			}
			Logger.i( "setPlayList VideoInfo Enum End" );
		}
		
		if( this.playList != null &&  this.playList.size() > 0) {
			// getSelectPos gives the first selected index or the list size, which fails the range
			// check; with 3 entries and none selected it returns 3, so entry 0 is played.
			int selPos = getSelectPos();
			if( selPos > -1 && selPos < this.playList.size() )
				setPlayerInfo( setPlayPos( selPos ) );
			else
				setPlayerInfo( setPlayPos( 0 ) );
		} 
	}
	
	
	/**
	 * Reads the launch extras; "file" is read before "url" because setScheme needs the file flag.
	 */
	public void setPlayerInfo( Intent intent ) {
	
		setFile( intent.getBooleanExtra( "file", false ) );
		setNative( intent.getBooleanExtra( "Native", false) );
		setScheme( intent.getStringExtra( "url" ) );
		// The int "pos" extra wins; when it is absent the long "lastposition" extra is cast to int
		// and used.
		setPos( intent.getIntExtra( "pos", (int) intent.getLongExtra( "lastposition", 0 ) ) );
		setLmsOption( intent.getBooleanExtra( "lmsoption", false ) );
		setContinuePlay( intent.getBooleanExtra( "continueplay", false ) );
		setAppPlayFilepath(intent.getStringExtra( "filepath" ) );
		setAppPlayCustomerId(intent.getStringExtra( "customerid" ) );
		setAppUserId(intent.getStringExtra( "userId" ) );
		setAppCid(intent.getStringExtra( "cid" ) );
		
		// File playback always enables bookmarks, and a customer id equal to one fixed value,
		// compared case-insensitively, turns on software decoder mode.
		if( isFile() ) {
			setHasBookmark( true );
			String customer = getAppPlayCustomerId();
			if( customer != null && customer.length() > 1 ) {
				if( customer.toLowerCase().equals( "engdangi" ) ) { 
					isSWMode = true;
				}
			}
		}
		
		// The watermark is created before the playlist is read so that setPlayerInfo(VideoInfo),
		// which checks waterMarkInfo for null, can copy per-entry watermark fields into it.
		setWaterMarkInfo( intent );
		setPlayList( intent );
	}
	
	public void setWaterMarkInfo( Intent intent ) {
		waterMarkInfo = new WaterMarkInfo( intent );
	}
	
	public void setPlayList( Intent intent ) {
		
		// Null when the extra is missing, which leaves isPlayList and hasPlayList false.
		playList = intent.getParcelableArrayListExtra( "playlist" );
		
		if( playList != null ) {
			Logger.i( "setPlayList VideoInfo Enum Start" );
			for( VideoInfo vf : playList ) {
				Logger.videoInfo(vf );
			}
			Logger.i( "setPlayList VideoInfo Enum End" );
		}
		
		if( playList != null &&  playList.size() > 0) {
			int selPos = getSelectPos();
			if( selPos > -1 && selPos < playList.size() )
				setPlayerInfo( setPlayPos( selPos ) );
			else
				setPlayerInfo( setPlayPos( 0 ) );
		} 
	}
	
	/**
	 * Returns -1 when there is no playlist.
	 */
	private int getSelectPos() {
		
		if( playList == null ) return -1;
		int selPos = 0;
		
		for( VideoInfo vf : playList ) {
			if( vf.isSelected() )
				return selPos;
			
			++selPos;
		}
		
		// no selected entry: returns the list size
		return selPos;
	}
	
	public VideoInfo getCurentPlayerInfo() {
		return playerInfo;
	}
	
	/**
	 * Applies one playlist entry; a null entry, which setPlayPos returns for an out-of-range
	 * index, leaves the current entry and all copied fields unchanged.
	 */
	public void setPlayerInfo( VideoInfo playerInfo ) {
		
		if( playerInfo == null ) return;
		
		Logger.videoInfo( playerInfo );
		
		// Clearing the old entry's flag keeps getSelectPos pointing at the entry applied last.
		if( this.playerInfo != null ) {
			this.playerInfo.setSelected( false );
		}
		playerInfo.setSelected( true );
		
		this.playerInfo = playerInfo;
		
		setContentPath( playerInfo.getContentPath() );
		setContentName( playerInfo.getContentName() );
		
		// setScheme reads the isFile already held, so the entry's flag is set before this call.
		setFile( playerInfo.isFile() );
		setScheme( playerInfo.getUrl() );

		// File entries supply file path, customer, user and cid plus watermark data; streaming
		// entries supply cid, bookmark, subtitle URL and the stream path.
		if( playerInfo.isFile() ) {
			
			setFile( playerInfo.isFile() );
			setAppPlayFilepath( playerInfo.getFilePath() );
			setAppPlayCustomerId( playerInfo.getCustomerid() );
			setAppUserId( playerInfo.getUserId() );
			setAppCid( playerInfo.getCid() );
			
			if( this.waterMarkInfo != null ) {
				String wmText = playerInfo.getWmText();
				String wmImage = playerInfo.getWmImage();
				
				// Watermark settings are replaced only when the entry has text or an image;
				// otherwise the earlier settings stay in force.
				boolean hasText = ( wmText != null ) || ( wmImage != null );
				
				if( hasText ) {
					waterMarkInfo.setWaterMark( hasText );
					waterMarkInfo.setWmText( wmText );
					waterMarkInfo.setWmImage( playerInfo.getWmImage() );
					waterMarkInfo.setWmColor( playerInfo.getWmColor() );
					waterMarkInfo.setWmShadeColor( playerInfo.getWmShadeColor() );
					waterMarkInfo.setWmPadding( playerInfo.getWmPadding() );
					waterMarkInfo.setWmSize( playerInfo.getWmSize() );
					waterMarkInfo.setWmPos( playerInfo.getWmPos() );
				}
			}
			
		} else {
			setAppCid( playerInfo.getCid() );
			setBookmarkPos( playerInfo.getBookmarkPos() );
			setHasBookmark( playerInfo.getBookmarkUse() );
			setSmiUrl( playerInfo.getSubtitleUrl() );
		
			// The stream path, not getUrl, becomes the play URL for streaming entries; it is
			// URL-decoded as EUC-KR, and if that charset is unsupported the raw path is kept.
			String streamPath = playerInfo.getStreamPath();
			try {
				streamPath = URLDecoder.decode( streamPath, "EUC-KR" );
			} catch( UnsupportedEncodingException e ) {
				Logger.e( "URLDecoder", e );
			}
			
			setPlayUrl( streamPath );
		}
	}

	/**
	 * Parses the key=value pairs of the player parameter string and stores each recognised value
	 * through its setter.
	 */
	public void playerInfoSet( String pram ) {

		// A string shorter than 3 characters, such as "a=", is treated as absent and the stored
		// params, possibly taken from the scheme's query string, are parsed instead; a longer one
		// is stored so getPlayUrl appends it.
		if( pram.length() < 3 ) {
			pram = getParams();
		} else {
			setParams(pram);
		}

		// Keys are matched by prefix in this order, so when a key appears twice the later pair
		// overwrites the earlier value.
		String prams[] = pram.split("&");
		for (String line : prams) {
			
			if( line .startsWith("url=")) {
				try {
					 String lineStr = URLDecoder.decode(line.substring("url=".length()), "EUC-KR");
					 // With a playlist the play URL comes from the entries, so a "url=" value is
					 // ignored.
					 if( !hasPlayList() )
					 setPlayUrl(lineStr);

				} catch (UnsupportedEncodingException e) {
					Logger.e("URL : ",e);
				}
			}
			else if (line.startsWith("bookmark_url=")) {
				try {
					 String lineStr = URLDecoder.decode(line.substring("bookmark_url=".length()), "EUC-KR");
					 setBookmarkUrl( lineStr );
					 Logger.player( "bookmark_url: " + bookmarkUrl );
				} catch (UnsupportedEncodingException e) {
					Logger.e("BOOK_MARK : ",e);
				}
			
			}
			else if (line.startsWith("bookmarkpos=")) {
				String lineStr = line.substring("bookmarkpos=".length());
				 setBookmarkPos( lineStr );
				 Logger.player( "bookmarkpos: " + bookmarkPos );
			}
			else if (line.startsWith("bookmark_data=")) {
				try {
					 String lineStr = URLDecoder.decode(line.substring("bookmark_data=".length()), "EUC-KR");
					 setBookmarkData( lineStr );
					 Logger.player( "bookmark_data: " + bookmarkData );
				} catch (UnsupportedEncodingException e) {
					Logger.e("BOOK_MARK : ",e);
				}
			
			}
			
			else if (line.startsWith("bookmark_use=")) {
				String lineStr = line.substring("bookmark_use=".length());
				 // "1" turns bookmarks on, any other number turns them off, an empty value keeps
				 // the current setting, and a non-number throws NumberFormatException.
				 setHasBookmark( lineStr );
				 Logger.player( "bookmark_use: " + hasBookmark );
			}
			else if (line.startsWith("mega_Sendinterval=")) {
				
				String lineStr = line.substring("mega_Sendinterval=".length());
				
				// An empty value still marks the interval as present, with value 0.
				if( lineStr != null && lineStr.length() > 0 )
					setMegaLMInterval( Integer.parseInt( lineStr ) );
				else 
					setMegaLMInterval( 0 );
				
				Logger.player( "mega_Sendinterval : " + megaLMInterval );
			}
			else if (line.startsWith("mega_lms=")) {
				setMegaLMSUrl( line.substring("mega_lms=".length()) );
				Logger.player( "mega_lms : " + megaLMSUrl );
			}
			else if (line.startsWith("mega_data=")) {
				setMegaLMSParam(line.substring("mega_data=".length()));
				Logger.player( "mega_data : " + megaLMSParam );
			}
			else if( line.startsWith( "pvStartTime=" ) ) {
				String lineStr = line.substring( "pvStartTime=".length() );
				
				int sTime = -1;
				
				if( lineStr != null && lineStr.length() > 0 ) {
					// Seconds become milliseconds, so "90" gives 90000; an empty value gives -1,
					// and a non-number throws NumberFormatException.
					sTime = Integer.parseInt( lineStr ) * 1000;
				}
				
				Logger.player( "pvStartTime : " + sTime );
				setStartSectionTime( sTime );
				
			}
			else if( line.startsWith( "pvEndTime=" ) ) {
				String lineStr = line.substring( "pvEndTime=".length() );
				
				int sTime = -1;
				
				if( lineStr != null && lineStr.length() > 0 ) {
					sTime = Integer.parseInt( lineStr ) * 1000;
				}
				
				Logger.player( "pvEndTime : " + sTime );
				setEndSectionTime( sTime );
				
			}
			else if( line.startsWith( "sectionstart=" ) ) {
				String lineStr = line.substring( "sectionstart=".length() );
				
				int sTime = -1;
				
				if( lineStr != null && lineStr.length() > 0 ) {
					// Unlike pvStartTime, a value that does not parse becomes 0 ms rather than
					// throwing; "abc" gives 0 while an empty value gives -1. Both key families
					// write the same start and end fields.
					int time = 0;
					try {
						time = Integer.parseInt( lineStr );
					}catch( Exception e ) {}
					
					sTime = time * 1000;
				}
				
				Logger.player( "sectionstart : " + sTime );
				setStartSectionTime( sTime );
				
			}
			else if( line.startsWith( "sectionend=" ) ) {
				String lineStr = line.substring( "sectionend=".length() );
				
				int sTime = -1;
				
				if( lineStr != null && lineStr.length() > 0 ) {
					int time = 0;
					try {
						time = Integer.parseInt( lineStr );
					}catch( Exception e ){}
					
					sTime = time * 1000;
				}
				
				Logger.player( "sectionend : " + sTime );
				setEndSectionTime( sTime );
				
			} 
			else if (line.startsWith("progress=")) {
				
				// Passed in seconds; setProgressInt converts to milliseconds and marks progress as
				// present.
				String lineStr = line.substring("progress=".length());
				
				if( lineStr != null && lineStr.length() > 0 )
					setProgressInt( Long.parseLong( lineStr ) );
				else
					setProgressInt( 0 );
				
			}
			else if (line.startsWith("return_url=")) {
				setReturnUrl( line.substring("return_url=".length()) );
			}
			else if (line.startsWith("smi_url=")) {
				setSmiUrl( line.substring("smi_url=".length()) );
			}
			else if (line.startsWith("d_count=")) {
				setnDeviceAllowCount( line.substring("d_count=".length()) );
			}
			else if (line.startsWith("restrictionseek=")) {

				String lineStr = line.substring("restrictionseek=".length());
				// An empty value counts as 0.
				if( lineStr == null || lineStr.length() == 0 ) lineStr = "0";
				
				int seek = Integer.parseInt(lineStr);
				setSeekable( seek );
				
			}
			else if (line.toLowerCase().startsWith("useSeekLMS=".toLowerCase())) {

				String lineStr = line.substring("useSeekLMS=".length());
				if( lineStr == null || lineStr.length() == 0 ) lineStr = "0";
				
				int seek = Integer.parseInt(lineStr);
				// Only the value 1 enables it; any other number disables it.
				if( seek == 1 ) {
					setSeekLMS( true );
				} else {
					setSeekLMS( false );
				}
				
			}
			else if (line.startsWith("d_id=")) {
				setDeviceID(line.substring("d_id=".length()));
			}
			
			else if (line.toLowerCase().startsWith("MasterKey=".toLowerCase())) {
				
				String key = line.substring("MasterKey=".length());
				if( key != null && key.length() == 5 ) {
					if( key.toLowerCase().equals( "engda" ) ||
						key.toLowerCase().equals( "ildan" ) ||
						key.toLowerCase().equals( "gongd" ) ||
						key.toLowerCase().equals( "china" ) ||
						key.toLowerCase().equals( "nonsu" ) ||
						key.toLowerCase().equals( "gongi" ) ||
						key.toLowerCase().equals( "gyung" ) ||
						key.toLowerCase().equals( "bupgu" ) ||
						key.toLowerCase().equals( "finan" ) ||
						key.toLowerCase().equals( "soban" ) ||
						key.toLowerCase().equals( "jadan" ) ) {
						
						isSWMode = true;
					}
				}
			}
			
		}
			
		// Without a playlist and without a "url=" value, the scheme is used as the play URL.
		if (!hasPlayList()) {
			String url = getPlayUrlwithOutParam();
			Logger.d("Streaming URL=>" + url);
			if (url == null || url.length() < 1) {
				url = getScheme();
				Logger.d("Streaming Scheme URL=>" + url);
				setPlayUrl(url);
			}
		}
		
		// The watermark object reads its own keys from the same split pairs.
		if( waterMarkInfo != null ) 
			waterMarkInfo.waterMarkSet( prams );
	}

	public ArrayList<VideoInfo> getPlayList() {
		return playList;
	}

	/**
	 * Null-safe, unlike the watermark getters below, which dereference waterMarkInfo directly and
	 * so need it to exist; only the Intent path creates it.
	 */
	public boolean hasWaterMark() {
		return waterMarkInfo == null ? false : waterMarkInfo.hasWaterMark();
	}

	public int getWmPos() {
		return waterMarkInfo.getWmPos();
	}

	public int getWmPaddingX() {
		return waterMarkInfo.getPaddingX();
	}

	public int getWmPaddingY() {
		return waterMarkInfo.getPaddingY();
	}

	public boolean isWmText() {
		return waterMarkInfo.isText();
	}
	public int getWmSize() {
		return waterMarkInfo.getWmSize();
	}

	public String getWmText() {
		return waterMarkInfo.getWmText();
	}

	public String getWmColor() {
		return waterMarkInfo.getWmColor();
	}
	
	public String getWmShadeColor() {
		return waterMarkInfo.getWmShadeColor();
	}

	public String getWmImage() {
		return waterMarkInfo.getWmImage();
	}

	/**
	 * Switches to the pending index once and then clears it so the switch is not repeated.
	 */
	public void loadRequiredContent() {
		
		if( isPlayList() ) {
			if( hasRequiredPos() ) {
				int requiredPos = getRequiredPos();
				int playPos = getPlayPos();
				
				selContent(requiredPos);
				setRequiredPos(-1);
			}
		}
	}
	
	public void setRequiredPos( int pos ) {
		requiredPos = pos;
	}
	
	private int getRequiredPos() {
		return requiredPos;
	}
	
	/**
	 * A pending index equal to the current one is cleared and reported false; with playPos 2,
	 * requiredPos 2 gives false, while requiredPos 4 gives true.
	 */
	public boolean hasRequiredPos() {
		int requiredPos = getRequiredPos();
		int playPos = getPlayPos();
		
		if( requiredPos == playPos ) 
			setRequiredPos(-1);
		else if( getRequiredPos() != -1 )
			return true;
		
		return false;
	}
	
	/**
	 * An index at or past the list size leaves the current entry in place, because setPlayPos then
	 * returns null.
	 */
	public void selContent( int pos ) {
		setPlayerInfo( setPlayPos( pos ) );
	}

	
	/**
	 * Needs a non-null playlist.
	 */
	public boolean hasNext() {
		int totalCount = playList.size();
		return ( getPlayPos() + 1 < totalCount );
	}
	
	/**
	 * With 3 entries and playPos 1 it moves to 2; at playPos 2 it wraps to 0 only when repeat is
	 * on, and otherwise returns false without changing entries.
	 */
	public boolean nextContent() {
		
		if( !isPlayList() ) return false;
		
		int totalCount = playList.size();
		int playPos = getPlayPos();
		
		Logger.d( "setPlayPos : [" + playPos + "][" + totalCount + "]" );
		
		if( playPos + 1 < totalCount ) {
			setPlayerInfo( setPlayPos( playPos + 1 ) );
			return true;
		}
		//repeate
		if( isRepeateList() ) {
			setPlayerInfo( setPlayPos( 0 ) );
			return true;
		}
		return false;
	}

	/**
	 * At playPos 0 it wraps to the last entry only when repeat is on.
	 */
	public boolean preContent() {
		
		if( !isPlayList() ) return false;
		
		int totalCount = playList.size();
		int playPos = getPlayPos();
		
		Logger.d( "setPlayPos : [" + playPos + "][" + totalCount + "]" );
		
		if( playPos != 0 ) {
			setPlayerInfo( setPlayPos( playPos - 1 ) );
			return true;
		}
		//repeate
		if( isRepeateList() ) {
			setPlayerInfo( setPlayPos( totalCount - 1 ) );
			return true;
		}
		return false;
	}

	public int getPlayPos() {
		return playPos;
	}

	/**
	 * Returns the entry at pos for the caller to pass to setPlayerInfo, or null when there is no
	 * playlist, it is empty or pos is too large.
	 */
	public VideoInfo setPlayPos( int pos ) {
		
		Logger.d( "setPlayPos : [" + pos + "]" );
		
		if( isPlayList() && hasContents() && playList.size() > pos ) {
			playPos = pos;
			VideoInfo playInfo = playList.get( playPos );
			return playInfo;
		}
		return null;
	}

	public boolean hasContents() {
		return ( isPlayList() && playList.size() > 0 );
	}
	
	/**
	 * Removes the current entry, after which the following entry shifts into playPos and is
	 * applied; if the removed entry was last, playPos equals the new size and nextContent decides,
	 * wrapping to 0 only when repeat is on. An emptied list returns false.
	 */
	public boolean deleteContentNext() {

		if( !isPlayList() ) return false;
		
		playList.remove( playPos );
		Logger.d( "DELETE CONTENT" );
		
		if( !hasContents() )
			return false;

		if( playPos < playList.size() ) {
			setPlayerInfo( setPlayPos( playPos ) );
			return true;
		}
				
		return nextContent();
	}
	
	
	/**
	 * After removing the current entry it steps back one; at index 0 it wraps to the new last
	 * entry only when repeat is on.
	 */
	public boolean deleteContentPrev() {

		if( !isPlayList() ) return false;
		
		playList.remove( playPos );
		
		if( !hasContents() )
			return false;
		
		return preContent();
	}


	public String getContentName() {
		return contentName;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public boolean isPlayList() {
		return playList != null;
	}

	/**
	 * For streaming the params are always appended; playUrl "/v" with params "a=1" gives "/v?a=1",
	 * and empty params still add "?".
	 */
	public String getPlayUrl() {
		if( isStreaming() )
			return playUrl + "?" + getParams();
		
		return playUrl; // for loacl file
	}

	public String getPlayUrlwithOutParam() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public boolean hasPlayList() {
		return playList != null;
	}

	public boolean isNative() {
		return isNative;
	}

	public void setNative(boolean isNative) {
		this.isNative = isNative;
	}
	
	public boolean isStreaming(){
		return !isFile;
	}
	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}
	
	public int getPos() {
		return pos;
	}

	public boolean isContinuePlay() {
		return isContinuePlay;
	}

	public boolean hasPos() {
		return pos != 0;
	}

	public void setPos( int pos ) {
		this.pos = pos;
	}

	public void setContinuePlay( boolean b ) {
		isContinuePlay = b;
	}
	
	public String getScheme() {
		return scheme;
	}
	/**
	 * For streaming, a scheme with exactly one '?' is split: the recursive call stores the part
	 * before it, and the part after, with every "param=" removed, becomes params; "s?param=x=1"
	 * gives scheme "s" and params "x=1". A scheme with more than one '?' is kept whole, and for
	 * files the scheme becomes the play URL.
	 */
	private void setScheme( String scheme ) {
		this.scheme = scheme;
		
		if( isStreaming() ) {
			if( scheme == null ) return;
			
			String datas[] = scheme.split( "\\?" );
			
			if( datas.length == 2 ) {
				setScheme( datas[ 0 ] );
				
				String param = datas[ 1 ];
			
				if( param.startsWith( "param=" ) ) {
					param = param.replaceAll( "param=", "" );
				}
				
				setParams( param );
			}
		}else {
			setPlayUrl( scheme );
		}
	}

	public void setParams( String params ) {
		this.params = params;
	}

	/**
	 * Null is returned as an empty string so callers can concatenate it.
	 */
	public String getParams() {
		return params == null ? "" : params;
	}

	public String getAppPlayFilepath() {
		return appPlayFilepath;
	}

	public void setAppPlayFilepath(String appPlayFilepath) {
		this.appPlayFilepath = appPlayFilepath;
	}

	public String getAppPlayCustomerId() {
		return appPlayCustomer;
	}

	public void setAppPlayCustomerId(String appPlayCustomer) {
		this.appPlayCustomer = appPlayCustomer;
	}


	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getAppCid() {
		return appCid;
	}

	public void setAppCid(String appCid) {
		this.appCid = appCid;
	}

	public String getBookmarkUrl() {
		return bookmarkUrl;
	}

	public void setBookmarkUrl( String bookmarkUrl ) {
		this.bookmarkUrl = bookmarkUrl;
	}
	
	/**
	 * Writes the position both to the current playlist entry, when playPos is in range, and to
	 * this object.
	 */
	public void registBookMark( String pos ) {
		Logger.d( "PLAY_POS : " + playPos );
		
		if( isPlayList() && playPos > -1 && playPos < playList.size() ) {
			VideoInfo info = playList.get( playPos );
			info.setBookmarkPos( pos );
		}
		
		setBookmarkPos( pos );
	}

	public String getBookmarkPos() {
		return bookmarkPos;
	}

	public void setBookmarkPos( String bookmarkPos ) {
		this.bookmarkPos = bookmarkPos;
	}
	public String getBookmarkData() {
		return bookmarkData;
	}

	public void setBookmarkData(String bookmarkData) {
		this.bookmarkData = bookmarkData;
	}

	public boolean hasBookmark() {
		return hasBookmark;
	}


	/**
	 * Null or empty input leaves the flag unchanged; "1" sets it, any other number clears it.
	 */
	public void setHasBookmark( String useBookMarkStr ) {
		if( useBookMarkStr != null && useBookMarkStr.length() > 0 ) {
			int bookmark = Integer.parseInt( useBookMarkStr );
			hasBookmark = bookmark == 1;		
		}
	}
	public void setHasBookmark( boolean useBookMark ) {
		hasBookmark = useBookMark;
	}

	public boolean hasMegaLMInterval() {
		return hasMegaLMInterval;
	}

	public int getMegaLMInterval() {
		return megaLMInterval;
	}

	/**
	 * Setting any value, including 0, marks the interval as present.
	 */
	public void setMegaLMInterval( int megaLMInterval ) {
		this.megaLMInterval = megaLMInterval;
		hasMegaLMInterval = true;
	}

	public String getMegaLMSUrl() {
		return megaLMSUrl; 
	}

	public boolean hasMegaLMSUrl() {
		return megaLMSUrl != null; 
	}
	
	/**
	 * The value is URL-decoded as EUC-KR; if the charset is unsupported the raw value is stored.
	 */
	public void setMegaLMSUrl( String megaLMSUrl ) {

		try {
			megaLMSUrl = URLDecoder.decode(megaLMSUrl, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			Logger.e( "setMegaLMSUrl", e );
		}
		this.megaLMSUrl = megaLMSUrl; 
	}

	public boolean hasMegaLMSParam() {
		return megaLMSParam != null; 
	}
	
	public String getMegaLMSParam() {
		return megaLMSParam;
	}

	public void setMegaLMSParam(String megaLMSParam) {
		try {
			megaLMSParam = URLDecoder.decode(megaLMSParam, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			Logger.e( "setMegaLMSParam", e );
		}
		this.megaLMSParam = megaLMSParam;
	}

	public boolean isLmsOption() {
		return lmsOption;
	}

	public void setLmsOption(boolean lmsOption) {
		this.lmsOption = lmsOption;
	}

	public boolean hasProgress() {
		return hasProgress;
	}

	public long getProgressInt() {
		return progressInt;
	}

	/**
	 * 5 seconds becomes 5000.
	 */
	public void setProgressInt( long progressInt ) {
		//millsecond
		this.progressInt = progressInt * 1000;
		this.hasProgress = true;	
	}

	public boolean hasReturnUrl() {
		return( ( returnUrl != null ) && !"".equals(returnUrl) );
	}
	
	public String getReturnUrl() {
		return returnUrl;
	}

	/**
	 * Decoded as EUC-KR; hasReturnUrl also treats an empty result as no URL.
	 */
	public void setReturnUrl(String returnUrl) {
		try {
			returnUrl = URLDecoder.decode(returnUrl, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			Logger.e("setReturnUrl : ", e );
		}
		this.returnUrl = returnUrl;
	}

	public String getSmiPath() {
		return smiPath != null ? smiPath : "";
	}

	public void setSmiPath( String path ) {
		this.smiPath = path;
	}

	public String getSmiUrl() {
		return smiUrl;
	}

	public boolean hasSMIUrl() {
		return smiUrl != null;
	}
	
	/**
	 * Null stays null, so hasSMIUrl reports no subtitle.
	 */
	public void setSmiUrl( String smi ) {
		if( smi != null ) {
			try {
				smi= URLDecoder.decode( smi, "EUC-KR" );
			} catch (UnsupportedEncodingException e) {
				Logger.e( "Smi : ", e );
			}
		}
		this.smiUrl = smi;
	}

	public int getnDeviceAllowCount() {
		return nDeviceAllowCount;
	}
	
	/**
	 * If parsing fails the previous value, -1 by default, is kept.
	 */
	public void setnDeviceAllowCount( String nDeviceAllowCount ) {
		try {
			 this.nDeviceAllowCount = Integer.parseInt(nDeviceAllowCount);
		} catch( Exception e ) {
			Logger.e("setnDeviceAllowCount",e);
		}
	}

	public String getDeviceID() {
		if( deviceID != null ) 
			return deviceID.trim();
		return "";
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	
	public boolean unDeviceCheck() {
		return nDeviceAllowCount == -1;
	}
	
	public boolean hasDeviceCheck() {
		return nDeviceAllowCount == 0;
	}
	
	/**
	 * Compares each '#'-separated id, trimmed and ignoring case; a list "a # B" matches "b".
	 */
	public boolean hasDeviceCheck( String deviceId ) {
		
		deviceIds = getDeviceID().split("#");
		for( String s : deviceIds ) {
			if( s.trim().equalsIgnoreCase(deviceId) ) {
				return true; 
			}
		}
		
		return false;
	}

	/**
	 * True while the registered id count is below the allowed count; "a#b" with d_count 3 gives 2
	 * < 3. An empty id string splits into one empty element, so it counts as 1.
	 */
	public boolean enableDevice() {
		
		if( deviceIds == null )
			deviceIds = getDeviceID().split("#");
		
		Logger.i( "enableDevice  =>" + deviceIds.length );
	
		return deviceIds.length < getnDeviceAllowCount();
	}
	
	public boolean isSwDecoderMode() {
		return isSWMode;
	}
	
	
	public int getSeekable() {
		return seekAble;
	}

	public void setSeekable( int seekAble ) {
		this.seekAble = seekAble;
	}
	
	//section
	public int getStartSectionTime() {
		return nStartSectionTime;
	}
	
	public void setStartSectionTime( int sTime ) {
		nStartSectionTime = sTime;
	}
	
	public int getEndSectionTime() {
		return nEndSectionTime;
	}
	
	public void setEndSectionTime( int eTime ) {
		nEndSectionTime = eTime;
	}
	
	/**
	 * Needs end > 0, start >= 0 and end > start; start 0 and end 60000 enable it, while start -1
	 * does not.
	 */
	public boolean isSectionPlayEnabled() {
		sectionPlayEnabled = (nEndSectionTime > 0) && (nStartSectionTime >= 0) && (nEndSectionTime > nStartSectionTime);
		return sectionPlayEnabled;
	}

	/**
	 * For a streaming playlist, resets the saved content position of the first entry whose stream
	 * path matches the current entry's, ignoring case; entries without a stream path are skipped.
	 * The current entry must have been applied before this is called.
	 */
	public void resetContentPos() {
		
		if( isStreaming() && isPlayList() ) {
		
			int selPos = 0;
			int pos = -1;
			
			for( VideoInfo vf : playList ) {
				if( vf.getStreamPath() != null )  {
					if( vf.getStreamPath().equalsIgnoreCase(playerInfo.getStreamPath() ) ) { 
						pos = selPos;
						break;
					}
				}
				++selPos;
			}

			Logger.i( "setPlayList VideoInfo=" + "index==" + pos );
			if( pos > -1 )
				playList.get(pos).setContentPos(0);
		}
		
		if( playList != null ) {
			Logger.i( "setPlayList VideoInfo Enum Start2222222" );
			for( VideoInfo vf : playList ) {
				Logger.videoInfo(vf );
			}
			Logger.i( "setPlayList VideoInfo Enum End22222222222" );
		}
		
	}

	/**
	 * Only a streaming entry inside a playlist supplies its saved position; in every other case
	 * playback starts at 0.
	 */
	public int getPlayListStartPos() {
		if( playerInfo != null ) {
			if( !playerInfo.isFile() && isPlayList() ) {
				Logger.i( "getPlayListStartPos=" + "[" + playerInfo.getContentPos() + "]" );
				return playerInfo.getContentPos();
			}
		}
		
		return 0;
	}
	
	
	public void setSeekLMS( boolean isSeekLMS) {
		this.isSeekLMS = isSeekLMS;
	}
	
	public boolean getSeekLMS() { 
		return isSeekLMS;
	}
	
	public boolean isRepeateList() {
		return isRepeateList;
	}

	/**
	 * Read by nextContent, preContent and both delete methods to decide whether to wrap around the
	 * list ends.
	 */
	public void setRepeateList(boolean isRepeateList) {
		this.isRepeateList = isRepeateList;
	}
	
}
