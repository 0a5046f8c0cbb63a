/*
 * Abstract base for playlist screens hosted by an AquaActivity. Subclasses bind the edit, history
 * and add buttons, the title and the list view, and handle back, resume and control events. When
 * one control takes over from another, ProjectList calls the three setControl overloads in this
 * order: copy shared state from the previous control, bind the header widgets, then bind the add
 * button and the list. The dialog helpers forward to the activity's OK or OK/Cancel dialogs under
 * the notice title. onSDCardEvent keeps an eject flag that subclasses read through isEjectSdCard.
 */
package com.ixlefen.aquasdk.control;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.player.activity.AquaActivity;
import com.ixlefen.player.util.CustomDialog;

public abstract class PlayListControl {

	/**
	 * Host activity; every dialog helper returns without showing anything when it is null.
	 */
	private AquaActivity activity = null;
	
	public PlayListControl(AquaActivity act) {
		activity = act;
	}
	
	public abstract void setEditBtn(Button button);
	public abstract void setHistoryBtn(Button button);
	public abstract void setTITLE(final TextView tv);
	public abstract void setADD(Button button);
	public abstract void setListView(final ListView list, View.OnClickListener onClick);
	public abstract boolean onBackPressed();
	public abstract void onResume();
	public abstract void onControl(View view);

	/**
	 * Passed from one control to the next by setControl(PlayListControl); this class only stores
	 * and copies it.
	 */
	private int shortLastPosition = 0;
	private void setShortLastPosition(int position) {
		shortLastPosition = position;
	}
	private int getShortLastPosition() {
		return shortLastPosition;
	}
	
	/**
	 * Set true by onSDCardEvent on unmount, bad removal or eject, and false on mount.
	 */
	private boolean isEjectSdCard = false;
	protected boolean isEjectSdCard() {
		return isEjectSdCard;
	}

	private void setEjectSdCard(boolean isEject) {
		isEjectSdCard = isEject;
	}
	
	/**
	 * Copies the eject flag and last position from another control, such as the one being
	 * replaced, so they survive a screen switch; null keeps the current values.
	 */
	protected void setControl(PlayListControl control) {
		if(control != null) {
			setEjectSdCard(control.isEjectSdCard());
			setShortLastPosition(control.getShortLastPosition());
		}
	}
	
	/**
	 * Binds edit, history, then title; each subclass decides visibility and text.
	 */
	protected void setControl(Button edit, TextView title, Button history) {
		setEditBtn(edit);
		setHistoryBtn(history);
		setTITLE(title);
	}
	
	protected void setControl(Button add, ListView list, View.OnClickListener onClick) {
		setADD(add);
		setListView(list, onClick);
	}

	protected void showOkCancelMessage(int id) {
		
		if(activity == null) return;
		showOkCancelMessage(activity.getString(id));
	}

	protected void showOkCancelMessage(int id, final CustomDialog.DialogListenger dl) {
		if(activity == null) return;
		showOkCancelMessage(activity.getString(id), dl);
	}

	protected void showOkCancelMessage(final String msg, final CustomDialog.DialogListenger dl) {
		if(activity == null) return;
		activity.showOkCancleBtnDialog (R.string.notice_title, msg, dl);
	}

	/**
	 * The empty listener means the user's OK or Cancel choice is ignored.
	 */
	protected void showOkCancelMessage(final String msg) {
		if(activity == null) return;
		showOkCancelMessage(msg, new CustomDialog.DialogListenger() {
			
			public void getActionState( int actionState) {
			}
		});
	}

	protected void showDefaultMessage(final String msg) {
		if(activity == null) return;
		// The empty listener means closing the dialog triggers nothing.
		showDefaultMessage(msg, new CustomDialog.DialogListenger() {
			
			public void getActionState( int actionState) {
			}
		});
	}

	/**
	 * Passes the resource id straight to the activity, while showDefaultMessage(int) resolves the
	 * string first and goes through the String overloads.
	 */
	protected void showDefaultMessage(int id, final CustomDialog.DialogListenger dl) {
		if(activity == null) return;
		activity.showOkBtnDialog(R.string.notice_title,id, dl);
	}

	protected void showDefaultMessage(final String msg, final CustomDialog.DialogListenger dl) {
		if(activity == null) return;
		activity.showOkBtnDialog(R.string.notice_title, msg, dl);
	}

	protected void showDefaultMessage(int id) {
		if(activity == null) return;
		showDefaultMessage(activity.getString(id));
	}

	/**
	 * A null intent or any other action leaves the flag unchanged.
	 */
	public void onSDCardEvent(Intent intent) {
		if((intent != null && intent.getAction().equals(
				Intent.ACTION_MEDIA_UNMOUNTED))
				|| (intent != null && intent.getAction().equals(
						Intent.ACTION_MEDIA_BAD_REMOVAL))
				|| (intent != null && intent.getAction().equals(
						Intent.ACTION_MEDIA_EJECT))) {
			setEjectSdCard(true);
		} else if (intent != null
				&& intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			setEjectSdCard(false);
		}
	}

}
