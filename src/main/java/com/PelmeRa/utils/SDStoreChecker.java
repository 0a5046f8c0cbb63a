/*
 * Opens the app's store page in a store chosen by the "storekind" meta-data of the running
 * application. getStoreKind maps that entry to a kind, falling back to STOREKIND_GOOGLE, and
 * updateToStore builds and starts an intent for mPkgName. If starting it throws, moveMarket tries
 * STOREKIND_GOOGLE again and shows a toast asking to check the manifest.
 */
package com.PelmeRa.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class SDStoreChecker {
	
    private Context mContext;
    private String mPkgName;
    
	private enum StoreKind {
		STOREKIND_GOOGLE		, // 0
		STOREKIND_T_STORE 	    , // 1
		STOREKIND_NAVER
	}
	
	private SDStoreChecker(){
		
	}
	
	public SDStoreChecker(Context cxt, String packageName){
		mContext = cxt;
		mPkgName = packageName;
	}
	
	/**
	 * The other two cases catch their own errors, so this catch only sees failures of the
	 * STOREKIND_GOOGLE case, such as no activity handling the market URI. The toast appears
	 * whether or not the retry succeeds.
	 */
	public void moveMarket() {
		try{
			updateToStore( getStoreKind() );
		} catch(Exception e) {
			try {
				updateToStore( StoreKind.STOREKIND_GOOGLE );
			} catch(Exception e2) {
				e2.printStackTrace();
			}
			Toast.makeText(mContext, "Manifest를 확인해보세요.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the meta-data of mContext's own package, not mPkgName. A null bundle or missing key
	 * throws inside the try, and any unknown value falls through, so both return STOREKIND_GOOGLE.
	 */
	private StoreKind getStoreKind() {

		try {
			ApplicationInfo mAppionInfo = mContext.getPackageManager().getApplicationInfo( mContext.getPackageName(), PackageManager.GET_META_DATA);

			String storeKing = mAppionInfo.metaData.getString("storekind");

			if ( storeKing.equals("google_store") == true )
			    return StoreKind.STOREKIND_GOOGLE;

			else if ( storeKing.equals("t_store") == true )
			    return StoreKind.STOREKIND_T_STORE;
			else if (storeKing.equals("naver_store") == true)
	            return StoreKind.STOREKIND_NAVER;
		        }
		        catch (Exception e) {
		            e.printStackTrace();
		        }

		        return StoreKind.STOREKIND_GOOGLE;
		    }

		    
    /**
     * Every case targets mPkgName.
     */
    private void updateToStore( StoreKind kind ) {

        String packageName = mPkgName;

        switch ( kind ) {
            case STOREKIND_GOOGLE: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                mContext.startActivity(intent);
                
                break;
            }
            // Launches another installed app by explicit component and action, passing the product
            // path "PRODUCT_VIEW/<package>/0" as bytes. If that app is absent,
            // getLaunchIntentForPackage returns null and a toast is shown.
            case STOREKIND_T_STORE: {
                Intent tintent = null;

                try {
                	PackageManager mPackageManager = mContext.getPackageManager();

                    if (mPackageManager != null) {
                        tintent = mPackageManager.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");

                        if (tintent != null) {
                            tintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            tintent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                            tintent.setAction("COLLAB_ACTION");
                            tintent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW" + "/" + packageName + "/0").getBytes());
                            tintent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

                            mContext.startActivity(tintent);
                        } else {
                            showToast("티스토어가 설치되지 않았습니다.");
                        }
                    }
                }
                catch (Throwable t) {
                    showToast("티스토어가 설치되지 않았습니다.");
                }
                
                break;
            }
            case STOREKIND_NAVER: {
                try {
                    Intent naverintent = new Intent(Intent.ACTION_VIEW);
                    naverintent.setData(Uri.parse("appstore://store?packageName=" + packageName));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity.
                    naverintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(naverintent);
                }
                catch (Exception e) {
                    Toast.makeText(mContext, "네이버 앱스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                }
                
                break;
            }
        }
    }
    
    private void showToast( String msg ) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
    
}
