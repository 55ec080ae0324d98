/*
 * Static helpers for common UI chores: a styled dialog with two buttons, showing and hiding the
 * soft keyboard, and placing a call. show2BtnDialog builds its dialog through getDialog and passes
 * clicks to a caller's listener.
 */
package com.pridezo.vendor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridezo.vendor.R;

public class ViewUtil {

	/**
	 * Only builds the dialog with the dialog style; the caller must show it.
	 */
	public static Dialog getDialog(Context context,View view){
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Methods return Void, so implementations must return null.
	 */
	public interface Dialog1BtnOnClickListener{
		Void centerOnclick();
	}
	public interface Dialog2BtnOnClickListener{
		Void leftOnclick();
		Void rightOnclick();
	}

	public static void show2BtnDialog(Context context,String msg,
			String btn1Text,
			String btn2Text,final Dialog2BtnOnClickListener onclickListener){
		final View dialogView = LayoutInflater.from(context).inflate(
				R.layout.show_2_btn_dialog, null);
		final Dialog dialog = getDialog(context, dialogView);
		Button leftBtn = (Button) dialogView.findViewById(R.id.dialog_leftbutton);
		Button rightBtn = (Button) dialogView.findViewById(R.id.dialog_rightbutton);
		TextView msgTV = (TextView) dialogView
				.findViewById(R.id.show_2_btn_dialog_msg_tv);
		msgTV.setText(msg);
		leftBtn.setText(btn1Text);
		rightBtn.setText(btn2Text);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the caller's action before dismissing, so an exception there leaves the
				// dialog open.
				onclickListener.leftOnclick();
				dialog.dismiss();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclickListener.rightOnclick();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void hideKeyboard(Activity act,View view){
		// Does nothing for a null view.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	public static void openKeyboard(Activity act,View view){
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles, so if the keyboard is already showing this hides it.
		imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
	}

	public static View.OnKeyListener hideKeyboardListener(final Activity act, final EditText editText){
		return new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checks ACTION_DOWN so one press acts once, not again on release.
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					hideKeyboard(act, editText);
				}
				// Returns false so Enter still gets its default handling.
				return false;
			}
		};
	}

	public static void callPhone(Context context,String callNum){
		// ACTION_CALL dials at once and needs the CALL_PHONE permission; NEW_TASK lets a
		// non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNum));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
