/*
 * Turns numeric download and DRM result codes into user-facing messages by looking up string
 * resources by name in a given package. alertCode first handles the HTTP band, where a code from
 * 700 to 1099 stands for an HTTP status plus 500 and only 403 and 404 get their own text. It then
 * tests the code against each protocol constant in turn. Every lookup goes through getString, so
 * each message needs a string resource with exactly the name used here.
 */
package com.ixlefen.movieplayer;

import android.content.Context;
import android.content.res.Resources;

import com.ixlefen.sdk.manager.Logger;

import java.util.Locale;

public class CDN_CODE {
	// CDDR_DL_PROTOCOL
	
	//OPERATION_SUCCESS
	public static int CDDR_DL_PROTOCOL_OPERATION_SUCCESS=0;
	
	//HTTP_STATUS, offset by 500 from the HTTP status code
	public static int http_status_base=700;
	public static int http_status_base_end=1099;
	
	public static int CDDR_DL_PROTOCOL_CUSTOMER_SERVER_ERROR =101;
	public static int CDDR_DL_PROTOCOL_AQUA_DRM_SERVER_ERROR =102;
	public static int CDDR_DL_PROTOCOL_CUSTOMER_SERVER_NOT_FOUND =103;
	public static int CDDR_DL_PROTOCOL_AQUA_DRM_SERVER_NOT_FOUND=104;
	
	public static int CDDR_DL_PROTOCOL_INVALID_PARAMETER=105;	

	//RIGHT_AcQUISITION
	public static int CDDR_DL_PROTOCOL_RIGHT_NOT_FOUND =201;
	public static int CDDR_DL_PROTOCOL_RIGHT_EXPIRED=202;
	public static int CDDR_DL_PROTOCOL_RIGHT_VALID=203;
	public static int CDDR_DL_PROTOCOL_UPDATED_RIGHT=204;
	public static int CDDR_DL_PROTOCOL_ISSUE_RIGHT=205;
	public static int CDDR_DL_PROTOCOL_RIGHT_NOT_STARTED=206;
	public static int CDDR_DL_PROTOCOL_RIGHT_OBJECT_INVALID =207;	
	
	//DEVICE_MANAGEMENT
	public static int CDDR_DL_PROTOCOL_ALREADY_REGISTERED_DEVICE =301;	
	public static int CDDR_DL_PROTOCOL_UNREGISTER_DEVICE=302;
	public static int CDDR_DL_PROTOCOL_REQUIRED_REGISTER_DEVICE=303;
	public static int CDDR_DL_PROTOCOL_DEVICE_IS_REGISTERED_BY_ANOTHER_USER=304;
	public static int CDDR_DL_PROTOCOL_USER_EXCEEDED_ALLOWED_DEVICE_COUNT=305;
	public static int CDDR_DL_PROTOCOL_NOT_SUPPORT_DEVICE=306;
	
	//USER_STATE
	public static int CDDR_DL_PROTOCOL_USER_NOT_FOUND=401;
	
	public static int CDDR_DNP_PROTOCOL_INVALID_HASH =501;
	public static int CDDR_DNP_PROTOCOL_EXPIRED_HASH=502;
	
	//AUTHORITY_URL_PARAMETER 
	public static int CDDR_DL_AUTH_URL_EMPTY = 1100;
	public static int CDDR_DL_AUTH_USERID_EMPTY = 1200;
	public static int CDDR_DL_FILE_NOTFOUND = 904;

	
	/**
	 * Returns true only when the default locale prints exactly as ko_KR; a default of plain ko
	 * gives false.
	 */
	private static boolean getLocalLang(Context context){
		Locale locale = context.getResources().getConfiguration().locale;
		return "ko_KR".equals(Locale.getDefault().toString());
	}
	
	/**
	 * Returns the message for code, or an empty string when nothing matches, as for 600 or any
	 * HTTP-band code other than 403 and 404.
	 */
	public static String alertCode(int code,Resources resources ,String pkgname) {
	
		
		String msg="";
		// For example, 903 gives 403 and returns the http_403 text, and 904 gives 404 and returns
		// the http_404 text; both return before the protocol checks below.
		if (code >= http_status_base && code <= http_status_base_end ){
			int err_code = code - 500;
			Logger.i("HTTP ERROR CODE="+err_code);
			if (err_code == 403) return getString("http_403", resources, pkgname);
			if (err_code == 404) return getString("http_404", resources, pkgname);
		}
		// These are separate ifs, not else-ifs, so every one is tested. The constants are public
		// and not final, so if two were given equal values the later check's text would win.
		if (CDDR_DL_PROTOCOL_OPERATION_SUCCESS
				== code) {
			msg = getString("cddr_dl_protocol_operation_success", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_CUSTOMER_SERVER_ERROR
				== code) {
			msg = getString("cddr_dl_protocol_customer_server_error", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_AQUA_DRM_SERVER_ERROR
				== code) {
			msg = getString("cddr_dl_protocol_aqua_drm_server_error", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_CUSTOMER_SERVER_NOT_FOUND
				== code) {
			msg = getString("cddr_dl_protocol_customer_server_not_found", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_AQUA_DRM_SERVER_NOT_FOUND
				== code) {
			msg = getString("cddr_dl_protocol_aqua_drm_server_not_found", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_INVALID_PARAMETER
				== code) {
			msg = getString("cddr_dl_protocol_invalid_parameter", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_RIGHT_NOT_FOUND
				== code) {
			msg = getString("cddr_dl_protocol_right_not_found", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_RIGHT_EXPIRED
				== code) {
			msg = getString("cddr_dl_protocol_right_expired", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_RIGHT_VALID
				== code) {
			msg = getString("cddr_dl_protocol_right_valid", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_UPDATED_RIGHT
				== code) {
			msg = getString("cddr_dl_protocol_updated_right", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_ISSUE_RIGHT
				== code) {
			msg = getString("cddr_dl_protocol_issue_right", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_RIGHT_NOT_STARTED
				== code) {
			msg = getString("cddr_dl_protocol_right_not_started", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_RIGHT_OBJECT_INVALID
				== code) {
			msg = getString("cddr_dl_protocol_right_object_invalid", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_ALREADY_REGISTERED_DEVICE
				== code) {
			msg = getString("cddr_dl_protocol_already_registered_device", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_UNREGISTER_DEVICE
				== code) {
			msg = getString("cddr_dl_protocol_unregister_device", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_REQUIRED_REGISTER_DEVICE
				== code) {
			msg = getString("cddr_dl_protocol_required_register_device", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_DEVICE_IS_REGISTERED_BY_ANOTHER_USER
				== code) {
			msg = getString("cddr_dl_protocol_device_is_registered_by_another_user", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_USER_EXCEEDED_ALLOWED_DEVICE_COUNT
				== code) {
			msg = getString("cddr_dl_protocol_user_exceeded_allowed_device_count", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_NOT_SUPPORT_DEVICE
				== code) {
			msg = getString("cddr_dl_protocol_not_support_device", resources,pkgname);
		}
		if (CDDR_DL_PROTOCOL_USER_NOT_FOUND
				== code) {
			msg = getString("cddr_dl_protocol_user_not_found", resources,pkgname);
		}
	
		if (CDDR_DNP_PROTOCOL_INVALID_HASH
				== code) {
			msg = getString("cddr_dnp_protocol_invalid_hash", resources,pkgname);
		}
		if (CDDR_DNP_PROTOCOL_EXPIRED_HASH
				== code) {
			msg = getString("cddr_dnp_protocol_expired_hash", resources,pkgname);
		}
		if (CDDR_DL_AUTH_URL_EMPTY == code){
			msg = getString("cddr_dl_auth_url_empty", resources,pkgname);
		}
		if(CDDR_DL_AUTH_USERID_EMPTY ==code){
			msg = getString("cddr_dl_auth_userid_empty", resources,pkgname);
		}
		if (CDDR_DL_FILE_NOTFOUND == code){
			msg = getString("cddr_dl_file_notfount", resources,pkgname);
		}
		return msg;
	}
	
	/**
	 * Resolves a string by name at run time. getIdentifier returns 0 when pkgname has no string of
	 * that name, and getString(0) then throws Resources.NotFoundException, so a missing resource
	 * surfaces as an exception rather than an empty message.
	 */
	public static String getString(String name, Resources reS,String pkgname) {
		return reS.getString(reS.getIdentifier(name, "string",
				pkgname
				));
	}
	
}
