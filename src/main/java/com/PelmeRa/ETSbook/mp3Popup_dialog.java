/*
 * A title-less dialog built on the popup_dialog layout, whose content depends on which constructor
 * made it. Each constructor sets ButtonType: 1 for the context-only form, 2 for the form with
 * listeners and a message, and 3 for the message-only form. onCreate reads that type to choose
 * between the fixed notice text with the notice button row and the given message with the download
 * button row. The close button is wired to dismiss in every case.
 */
package com.PelmeRa.ETSbook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class mp3Popup_dialog extends Dialog {

    private Context context;
    private TextView tv_notice;
    private String mMessage;
    private String mFileSize;
    /**
     * Set by each constructor and read only in onCreate; the initial 0 matches no branch there.
     */
    private int ButtonType =0;

    private View.OnClickListener mpositiveListener;
    private View.OnClickListener mnegativeListener;
    private View.OnClickListener mcancelListener;
    /**
     * Message and listeners are held in fields until onCreate, which runs when the dialog is first
     * created or shown.
     */
    public mp3Popup_dialog(@NonNull Context context,View.OnClickListener PositiveListener,View.OnClickListener negativeListener,String message,String FileSize ) {
        super(context);
        this.context=context;
        this.mpositiveListener=PositiveListener;
        this.mnegativeListener=negativeListener;
        this.mMessage=message;
        this.mFileSize=FileSize;
        ButtonType=2;
    }
    public mp3Popup_dialog(@NonNull Context context) {
        super(context);
        this.context=context;
        ButtonType=1;
    }
    public mp3Popup_dialog(@NonNull Context context,String message ) {
        super(context);
        this.context=context;
        this.mMessage=message;
        ButtonType=3;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dialog);

        tv_notice=(TextView)findViewById(R.id.tv_notice);
        // Type 1 does not use mMessage; it shows the fixed mp3_down_notice string instead.
        if(ButtonType==1){
            tv_notice.setText(R.string.mp3_down_notice);
            findViewById(R.id.layout_notice_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_download_btn).setVisibility(View.GONE);
        }else if(ButtonType==2||ButtonType==3){

            tv_notice.setText(mMessage);
            findViewById(R.id.layout_notice_btn).setVisibility(View.GONE);
            findViewById(R.id.layout_download_btn).setVisibility(View.VISIBLE);
            // Type 2 gets the listeners it was given; a type 3 caller sets its own after show().
            if(ButtonType==2){
                findViewById(R.id.popup_positive_btn).setOnClickListener(mpositiveListener);
                findViewById(R.id.popup_negative_btn).setOnClickListener(mnegativeListener);
            }
        }

        findViewById(R.id.popup_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
