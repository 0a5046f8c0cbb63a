/*
 * Shows modal, title-less dialogs built from a view the caller supplies, keeping at most one on
 * screen through the shared static dialog field. Every show method first calls close(), then
 * builds a non-cancelable Dialog with a transparent window background, fills in the title and
 * message views, sets the view as content and shows it. Each button click dismisses the dialog and
 * passes the clicked button's view id to the caller's listener. Callers tell OK from cancel by
 * comparing that id with their button ids. show_3g is the one path that can answer without a
 * dialog: it reports WIFI straight away when the active network is not mobile or WiMAX.
 */
package com.ixlefen.player.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;

public class CustomDialog 
{
  
    /**
     * Shared by all show methods and holds the most recently built dialog until close() clears it.
     * A button click only dismisses the dialog, so the field stays set until the next close().
     */
    private static Dialog dialog;
    
    // 연결된 네트워크 종류 
    public static final int WIFI   = 1;
    public static final int UPDATE = 2;
    public static final int UPDATE_NOT_NEED = 3;
    
    public static final int BACKPRESSED = 4;
     
    
    /**
     * Callback for the plain dialogs. It receives the clicked button's view id, or WIFI from
     * show_3g when no prompt is needed.
     */
    public interface DialogListenger {
        public void getActionState(int stat);
    }
    
    /**
     * Callback for showCustomView. It receives the whole content view, so fields inside it can be
     * read, plus the clicked button's view id.
     */
    public interface OnViewListenger {
        public void getActionView(View v, int type);
    }
    
    /**
     * Dismisses the current dialog only if it is still showing, which skips one already closed by
     * a button click, then drops the reference. Exceptions are printed and swallowed, so callers
     * can call this at any time.
     */
    public static void close() {
        try{
	        if (dialog != null) {
	            if(dialog.isShowing())
	            {
	                dialog.dismiss();
	            }
	            dialog = null;
	        }
	    }catch(Exception e)
	    {
	        e.printStackTrace();
	    }
    }
    
    /**
     * Asks for confirmation before a mobile or WiMAX connection is used, and closes any earlier
     * dialog first. When there is no active network (getActiveNetworkInfo returns null), or the
     * network is of another type, no dialog is shown and the listener gets WIFI at once. Otherwise
     * the listener gets the id of cancle_btn or ok_btn after a click.
     */
    public static void show_3g(final Context context, View view,final DialogListenger listener) {
        close();
        
        // 네트워크 상태 체크 
        ConnectivityManager CManager    
            = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mInfo = CManager.getActiveNetworkInfo();
        
        
        if(mInfo!=null && 
                (mInfo.getType() == ConnectivityManager.TYPE_MOBILE ||  mInfo.getType() == ConnectivityManager.TYPE_WIMAX )) {
            // Mobile 네트워크 
            dialog = new Dialog(context);
            dialog.setCancelable(false);
    
            // Window features must be requested before setContentView adds content, so this step
            // has to stay ahead of it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A color of 0 is fully transparent, so the layout's own background shows instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            
            ((TextView)view.findViewById(R.id.txt_title)).setText(context.getString(R.string.alert_3g_title));
            ((TextView)view.findViewById(R.id.txt_message)).setText(context.getString(R.string.alert_3g));
    
            dialog.setContentView(view);
            
            ((Button)view.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
    
                // The clicked view is one of the two buttons, so its id tells the listener which
                // one was pressed. The dialog is dismissed before the callback runs.
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.getActionState(v.getId());
                    }
                }
            });
    
            ((Button)view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
    
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.getActionState(v.getId());
                    }
                }
            });
    
            dialog.show();
            
        } else {
            // WIFI 면 
            if (listener != null) {
                // Also reached when mInfo is null, so having no connection is reported the same
                // way as WIFI.
                listener.getActionState(WIFI);
            }
        }
        
        
    }
    
    /**
     * Single-button notice with both texts given as string resource ids. The message view is made
     * scrollable so long text fits, and the listener gets ok_btn's id.
     */
    public static void showOk(Context context, View view, int title, int message,
            final DialogListenger listener) {
        close();
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)view.findViewById(R.id.txt_title)).setText(context.getString(title));
        TextView tv = ((TextView)view.findViewById(R.id.txt_message));
        tv.setVerticalScrollBarEnabled(true); 
        tv.setMovementMethod(new ScrollingMovementMethod());  
        // setText with an int treats it as a string resource id, so message must be a resource id,
        // not a number to display.
        tv.setText(message);
        
        dialog.setContentView(view);
        
        ((Button)view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        
        dialog.show();

    }
    
    /**
     * Variant that shows the resource text followed directly by message2, with no separator added.
     * Its message view is not made scrollable.
     */
    public static void showOk(Context context, View view, int title, int message,String message2,
            final DialogListenger listener) {
        close();
        dialog = new Dialog(context);
        dialog.setCancelable(false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)view.findViewById(R.id.txt_title)).setText(context.getString(title));
        ((TextView)view.findViewById(R.id.txt_message)).setText(context.getString(message)+message2);

        dialog.setContentView(view);

        ((Button)view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });


        dialog.show();

    }
    
    /**
     * Same as the first showOk, but the title and message are given as ready-made strings instead
     * of resource ids.
     */
    public static void showOk(Context context, View view, String title,String message,
            final DialogListenger listener) {
        close();
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)view.findViewById(R.id.txt_title)).setText(title);
        TextView tv = ((TextView)view.findViewById(R.id.txt_message));
        tv.setVerticalScrollBarEnabled(true); 
        tv.setMovementMethod(new ScrollingMovementMethod());  
        tv.setText(message);
        
        dialog.setContentView(view);
        
        ((Button)view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        
        dialog.show();

    }
    
    /**
     * Shows a caller-built view whose title, message and buttons are all optional: each lookup is
     * null-checked, so a layout may lack any of them. Button clicks hand the whole view back to
     * the listener, together with the clicked button's id.
     */
    public static void showCustomView(Context context, final View view, int title, int message,final OnViewListenger listener) {
        close();
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView temp;
        temp = ((TextView)view.findViewById(R.id.txt_title));
        if(temp!=null)
        {
            // Title and message go through setText(int), so both must be string resource ids.
            temp.setText(title);
        }
        temp = ((TextView)view.findViewById(R.id.txt_message));
        if(temp!=null)
        {
	        temp.setVerticalScrollBarEnabled(true); 
	        temp.setMovementMethod(new ScrollingMovementMethod());
	        temp.setText(message);
        }
        dialog.setContentView(view);
        
        Button btn = ((Button)view.findViewById(R.id.ok_btn));
        if(btn!=null)
        {
            btn.setOnClickListener(new View.OnClickListener() {
    
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        // Passes the captured content view, not the button, along with the
                        // button's id.
                        listener.getActionView(view,v.getId());
                    }
                }
            });
        }
        btn = ((Button)view.findViewById(R.id.cancle_btn));
        if(btn!=null)
        {
            btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.getActionView(view,v.getId());
                    }
                }
            });
        }
        
        dialog.show();

    }

    /**
     * Two-button prompt; the listener gets the id of ok_btn or cancle_btn. Unlike showCustomView,
     * both buttons and both text views must exist in the layout.
     */
    public static void showOkCancle(Context context, View view, int title, int message,
            final DialogListenger listener) {
        close();
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)view.findViewById(R.id.txt_title)).setText(context.getString(title));
        ((TextView)view.findViewById(R.id.txt_message)).setText(message);
        
        dialog.setContentView(view);
        
        ((Button)view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        ((Button)view.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        
        dialog.show();

    }
    
    /**
     * Two-button prompt with a plain-string message and button labels taken from the okText and
     * cancelText string resources.
     */
    public static void showOkCancle(Context context, View view, int title, String message,
            final DialogListenger listener,int okText,int cancelText) {
        close();
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)view.findViewById(R.id.txt_title)).setText(context.getString(title));
        ((TextView)view.findViewById(R.id.txt_message)).setText(message);
        
        dialog.setContentView(view);
        
        Button btn = ((Button)view.findViewById(R.id.ok_btn));
        // The label replaces the text set in the layout, so the same layout can serve different
        // prompts.
        btn.setText(okText);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        btn = ((Button)view.findViewById(R.id.cancle_btn));
        btn.setText(cancelText);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        
        dialog.show();

    }
    
    /**
     * Same as the resource-message showOkCancle, but the message is given as a string; the buttons
     * keep the layout's labels.
     */
    public static void showOkCancle(Context context, View view, int title, String message,
            final DialogListenger listener) {
        close();
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)view.findViewById(R.id.txt_title)).setText(context.getString(title));
        ((TextView)view.findViewById(R.id.txt_message)).setText(message);
        
        dialog.setContentView(view);
        
        ((Button)view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        ((Button)view.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.getActionState(v.getId());
                }
            }
        });
        
        
        dialog.show();

    }
    
}
