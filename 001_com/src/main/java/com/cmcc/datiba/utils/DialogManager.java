/*
 * Builds and shows three kinds of dialog at once and returns each one, so callers can keep a
 * reference and dismiss it later. The context must be able to host a window, because each dialog
 * is shown before the method returns.
 */
package com.cmcc.datiba.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.datiba.servey.R;

/**
 * 对话框管理类：进度框、选择框、单按钮提示框
 */
public class DialogManager {

	/**
	 * 显示不可取消的进度框，返回的对话框由调用者关闭
	 */
	public static ProgressDialog showProgressDialog(Context context, int msgResId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(msgResId));
		dialog.setIndeterminate(true);
		// Both the back key and taps outside are blocked, so the dialog stays up until the caller
		// dismisses it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示确定/取消选择框，取消按钮只关闭对话框
	 */
	public static AlertDialog showSelectDialog(Context context, int titleResId, int msgResId,
			int positiveResId, int negativeResId, boolean cancelable,
			DialogInterface.OnClickListener positiveListener) {
		// A null negative listener still dismisses the dialog when tapped; cancelable decides
		// whether the dialog can close by back key or outside tap without a button press.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(titleResId)
				.setMessage(msgResId)
				.setPositiveButton(positiveResId, positiveListener)
				.setNegativeButton(negativeResId, null)
				.setCancelable(cancelable)
				.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 显示只有一个确定按钮的提示框
	 */
	public static AlertDialog showSingleButton(Context context, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_tips)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_button_ok, null)
				.create();
		dialog.show();
		return dialog;
	}
}
