/*
 * Collects the settings of a text or image watermark: text, colours, size, position, padding and
 * image path. The values can come from Intent extras, an ampersand-separated key=value string, an
 * array of key=value items, or a JSON object holding watermarkcontext. Each source fills the same
 * fields, and the isWaterMark flag tells callers whether anything should be drawn. The colour
 * getters return values with a leading '#', and getPaddingX and getPaddingY split the "x,y"
 * padding string.
 */
package com.ixlefen.sdk.dao;

import android.content.Intent;

import com.ixlefen.sdk.manager.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkInfo {
	
	/**
	 * Set only by the parsers and setWaterMark, not derived from whether text or an image is
	 * present.
	 */
	private boolean isWaterMark = false;
	private boolean isText = false;

	/* wm_size=워터마크 텍스트 size */
	private int wmSize = 0;
	
	/* wm_pos=워터마크 위치 */
	private int wmPos = 2;
	
	/* wm_text=워터마크문자 */
	private String wmText = null;
	
	/* wm_color=워터마크 텍스트 color 문자열 (16진수) */
	private String wmColor = "FFFFFF";
	
	/* wm_shade_color=워터마크 텍스트 shadecolor (16진수) */
	private String wmShadeColor = "000000";
	
	/* wm_image : 워터마크 이미지 경로 */
	private String wmImage = null;
	
	/* wm_padding=워터마크 여백 (x,y) */
	private String wmPadding = "0,0";
	
	public WaterMarkInfo() {
		this.setWaterMark(false);
		
	}
	
	/**
	 * The waterMark boolean extra decides the flag; the other extras are read only when it is
	 * true, otherwise the field defaults remain.
	 */
	public WaterMarkInfo(Intent intent) {
		// 워터마크를 설정한다.

		boolean hasWaterMark = intent.getBooleanExtra("waterMark", false);
		this.setWaterMark(hasWaterMark);

		if (hasWaterMark) {
			waterMarkSet(intent);
		} 
	}
	
	public boolean hasWaterMarkImg() {
		return (wmImage != null);
	}

	public boolean hasWaterMark() {
		return isWaterMark;
	}
	
	public void setWaterMark(boolean isWaterMark) {
		this.isWaterMark = isWaterMark;
	}
	
	
	/**
	 * Items without a known wm_ prefix are ignored, and a later duplicate overwrites an earlier
	 * one. Only wm_text and a decodable wm_image set the flag, so colour or position alone leaves
	 * it false. A non-integer wm_size or wm_pos throws NumberFormatException out of the method,
	 * with the items before it already applied.
	 */
	public void waterMarkSet(String[] wm_param)
	{
		for(int jj=0; jj < wm_param.length; jj++)
		{
		
		// The text is stored raw, with no URL decoding, unlike wm_image.
		if ( wm_param[jj].startsWith("wm_text=")) 
		{
					setWaterMark(true);
					this.setWmText(wm_param[jj].substring("wm_text=".length()));
					Logger.player("WMTEXT : "+wmText);
		}
		else if (wm_param[jj].startsWith("wm_color=")) 
		{
					wmColor = wm_param[jj].substring("wm_color=".length());
					
					// A colour shorter than six characters, e.g. "FFF", falls back to "FFFFFF";
					// longer values are kept as given.
					if ((wmColor == null) || (wmColor.length() < 6)){
						wmColor = "FFFFFF";
					}
					
					Logger.player("WMCOLOR : "+wmColor);
		}
		else if (wm_param[jj].startsWith("wm_size=")) 
		{
					this.setWmSize(Integer.parseInt(wm_param[jj].substring("wm_size=".length())));
					Logger.player("WMSIZE : "+wmSize);
		}
		else if (wm_param[jj].startsWith("wm_shade_color=")) 
		{
					wmShadeColor = wm_param[jj].substring("wm_shade_color=".length());
					Logger.player("WMSHADECOLOR : "+wmShadeColor);
					if ((wmShadeColor == null) || (wmShadeColor.length() < 6)){
						wmShadeColor = "000000";
					}
		}
		else if (wm_param[jj].startsWith("wm_padding=")) 
		{
					this.setWmPadding(wm_param[jj].substring("wm_padding=".length()));
					Logger.player("WMPADDING : "+wmPadding);
		}
		else if (wm_param[jj].startsWith("wm_pos=")) 
		{
					this.setWmPos(Integer.parseInt(wm_param[jj].substring("wm_pos=".length())));
					Logger.player("WMPOS : "+wmPos);
		}
		else if (wm_param[jj].startsWith("wm_image=")){
					try {
						// Decoded as EUC-KR; a malformed escape is caught and logged, which leaves
						// the previous image and the flag unchanged.
						this.setWmImage(URLDecoder.decode(wm_param[jj].substring("wm_image=".length()),"EUC-KR"));
						setWaterMark(true);
						Logger.player("WMIMAGE : "+ wmImage);
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						Logger.e("WM_IMAGE : ", e);
					}
					
		}
		
		}
	}
	
	
	/**
	 * Splits on '&' and applies the same per-item rules as the array overload, e.g.
	 * "wm_text=abc&wm_pos=3" sets text abc, position 3 and the flag.
	 */
	public void waterMarkSet(String param) {
		String[] wm_param = null;
		
		wm_param = param.split("&");
		
		if ((wm_param == null) || (wm_param.length == 0))
			return;
		
		for(int jj=0; jj < wm_param.length; jj++)
		{
		
		
		if ( wm_param[jj].startsWith("wm_text=")) 
		{
					setWaterMark(true);
					this.setWmText(wm_param[jj].substring("wm_text=".length()));
					Logger.player("WMTEXT : "+wmText);
		}
		else if (wm_param[jj].startsWith("wm_color=")) 
		{
					wmColor = wm_param[jj].substring("wm_color=".length());
					
					if ((wmColor == null) || (wmColor.length() < 6)){
						wmColor = "FFFFFF";
					}
					
					Logger.player("WMCOLOR : "+wmColor);
		}
		else if (wm_param[jj].startsWith("wm_size=")) 
		{
					this.setWmSize(Integer.parseInt(wm_param[jj].substring("wm_size=".length())));
					Logger.player("WMSIZE : "+wmSize);
		}
		else if (wm_param[jj].startsWith("wm_shade_color=")) 
		{
					wmShadeColor = wm_param[jj].substring("wm_shade_color=".length());
					Logger.player("WMSHADECOLOR : "+wmShadeColor);
					if ((wmShadeColor == null) || (wmShadeColor.length() < 6)){
						wmShadeColor = "000000";
					}
		}
		else if (wm_param[jj].startsWith("wm_padding=")) 
		{
					this.setWmPadding(wm_param[jj].substring("wm_padding=".length()));
					Logger.player("WMPADDING : "+wmPadding);
		}
		else if (wm_param[jj].startsWith("wm_pos=")) 
		{
					this.setWmPos(Integer.parseInt(wm_param[jj].substring("wm_pos=".length())));
					Logger.player("WMPOS : "+wmPos);
		}
		else if (wm_param[jj].startsWith("wm_image=")){
					try {
						// Only UnsupportedEncodingException is caught here, so a malformed escape
						// propagates out as IllegalArgumentException.
						this.setWmImage(URLDecoder.decode(wm_param[jj].substring("wm_image=".length()),"EUC-KR"));
						setWaterMark(true);
						Logger.player("WMIMAGE : "+ wmImage);
					} catch (UnsupportedEncodingException e) {
						Logger.e("WM_IMAGE : ", e);
					}
					
		}
		
		}
	}
	
	/**
	 * Needs data.watermarkcontext. Missing wm_padding or wm_pos throws JSONException, which is
	 * caught and clears the flag, though fields read earlier keep their values.
	 */
	public void waterMarkSet(JSONObject data)
	{
			try {
				
				JSONObject watermarkcontext = data.getJSONObject("watermarkcontext");
				

				try{
					// The wm_text object is optional: any failure in these four reads is
					// swallowed, and fields read before it stay set. Colours from here skip the
					// six-character check.
					JSONObject wm_text = watermarkcontext.getJSONObject("wm_text");
					this.setWmText(wm_text.getString("text"));
					this.setWmColor(wm_text.getString("color"));
					this.setWmSize(wm_text.getInt("size"));
					this.setWmShadeColor(wm_text.getString("shade_color"));
				}catch(Exception e){
					e.printStackTrace();
				}
				setWaterMark(true);
				if(!this.isText()){
					// Reached only without text; a missing wm_image key throws and ends in the
					// catch that clears the flag.
					String image = watermarkcontext.getString("wm_image");
					if(null != image && !"".equals(image)){
						this.setWmImage(image);
						setWaterMark(true);
					}
				}
				
				this.setWmPadding(watermarkcontext.getString("wm_padding"));
				this.setWmPos(watermarkcontext.getInt("wm_pos"));
				
			} catch (JSONException e1) {
				e1.printStackTrace();
				setWaterMark(false);
			}
	}
	
	
	

	/**
	 * The parsed object is passed whole, so param must itself contain the watermarkcontext key;
	 * parse failures are printed and leave fields unchanged.
	 */
	public void waterMarkSetWithJSON(String param)
	{
	try {
			JSONObject watermarkcontext = new JSONObject(param);
		
			waterMarkSet(watermarkcontext);
		
			} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	
	/**
	 * A non-empty wmText selects the text branch, with colour and shade falling back as in the
	 * string parsers; otherwise only wmImage is read. A missing wmPadding extra stores null, which
	 * the padding getters turn into 0, and a missing wmPos gives 2.
	 */
	private void waterMarkSet(Intent intent) {
		String wmtext = intent.getStringExtra("wmText");
		setWmText(wmtext);
		
		if(isText()){
			String wmColor = intent.getStringExtra("wmColor");
			if ((wmColor == null) || (wmColor.length() < 6)) {
				wmColor = "FFFFFF";
			}
			
			setWmColor(wmColor);
			setWmSize(intent.getIntExtra("wmSize", 0));
			
			String shadeColor = intent.getStringExtra("shadeColor");
			if ((shadeColor == null) || (shadeColor.length() < 6)) {
				shadeColor = "000000";
			}
			setWmShadeColor(shadeColor);
		} else {
			setWmImage(intent.getStringExtra("wmImage"));
		}

		setWmPadding(intent.getStringExtra("wmPadding"));
		setWmPos(intent.getIntExtra("wmPos", 2));
	}
	
	public String getWmText() {
		return wmText;
	}
	
	public void setWmText(String wmText) {
		this.wmText = wmText;
	}
	
	public String getWmColor() {
		Logger.i("getWmColor==" + wmColor);
		
		// Writes the normalised value back without '#': "#FF0000" is stored as "FF0000" and
		// returned as "#FF0000", and null or "A" gives "#FFFFFF".
		if(wmColor == null || wmColor.length() <2)
			wmColor = "FFFFFF";
		else
		{
			/*
			 * 컬러 값을 넘길 때 #을 붙여서 넘겨준다  
			 */
			if(wmColor.charAt(0) == '#')
				wmColor =wmColor.substring(1);
		}
		return '#'+wmColor;
	}
	
	public void setWmColor(String wmColor) {
		this.wmColor = wmColor;
	}
	
	public int getWmSize() {
		return wmSize;
	}
	
	public void setWmSize(int wmSize) {
		this.wmSize = wmSize;
	}
	
	public String getWmShadeColor() {
		
		Logger.i("getWmShadeColor==" + wmShadeColor);
		// Same normalisation as getWmColor, with black "000000" as the fallback.
		if(wmShadeColor == null || wmShadeColor.length() <2){
			wmShadeColor = "000000";
		}
		else
		{
			/*
			 * 컬러 값을 넘길 때 #을 붙여서 넘겨준다  
			 */
			if(wmShadeColor.charAt(0) == '#')
				wmShadeColor =wmShadeColor.substring(1);
		}
	
		return '#' + wmShadeColor;
	}
	
	public void setWmShadeColor(String wmShadeColor) {
		this.wmShadeColor = wmShadeColor;
	}
	
	
	public String getWmImage() {
		return wmImage;
	}

	public void setWmImage(String wmImage) {
		this.wmImage = wmImage;
	}
	
	public String getWmPadding() {
		return wmPadding;
	}

	public void setWmPadding(String wmPadding) {
		this.wmPadding = wmPadding;
	}

	public int getWmPos() {
		return wmPos;
	}
	
	public void setWmPos(int wmPos) {
		this.wmPos = wmPos;
	}

	
	public boolean isText() {
		if ((wmText == null) || ("".equals(wmText)))
			return false;
		else 
			return true;
	}

	public boolean isWaterMark() {
		return isWaterMark;
	}
	
	/**
	 * Takes the part before the first comma, e.g. "10,20" gives 10; an empty or non-numeric part
	 * is logged and gives 0.
	 */
	public int getPaddingX() {
		String padding = getWmPadding();
		
		int resultValue = 0;
		
		try {
			if(padding != null) {
				String[] value = padding.split(",");
				resultValue = Integer.parseInt(value[0]);
				if(!value[0].isEmpty())
					resultValue = Integer.parseInt(value[0]);
			}
		} catch(Exception e) {
			Logger.e("getPaddingX", e);
		}
		
		return resultValue;		
	}
	
	/**
	 * Takes the part after the first comma: "10,20" gives 20, "10" alone gives 0, and a non-number
	 * is logged and gives 0.
	 */
	public int getPaddingY() {
		String padding = getWmPadding();
		
		int resultValue = 0;
		try { 
			if(padding != null) {
				String[] value = padding.split(",");
				if(value.length > 1)
					resultValue = Integer.parseInt(value[1]);
			}
		} catch(Exception e) {
			Logger.e("getPaddingY", e);
		}
		
		return resultValue;		
	}
	
}
