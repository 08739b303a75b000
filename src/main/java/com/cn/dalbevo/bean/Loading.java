/*
 * Dialog in the loadingdialog style whose layout text is set to the given message when it is
 * built; callers show and dismiss it themselves.
 */
package com.cn.dalbevo.bean;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cn.dalbevo.activity.R;

/** 加载中对话框 */
public class Loading extends Dialog {

	public Loading(Context context, String msg) {
		super(context, R.style.loadingdialog);
		setContentView(R.layout.loading);
		TextView loading_text = (TextView) findViewById(R.id.loading_text);
		loading_text.setText(msg);
	}
}
