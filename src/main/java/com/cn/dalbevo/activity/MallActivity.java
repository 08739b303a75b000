/*
 * Hosts the mall's four tab pages as fragments in one container and switches between them from a
 * bottom bar of four image buttons. Each tab click passes an index to changeFragment. That method
 * hides every fragment created so far, then adds the chosen one on first use or shows it again.
 * onClick also repaints the four icons so only the chosen tab shows its highlighted image. A
 * processFlag gate, reopened by a background thread 400 ms later, drops clicks that come too fast.
 * The gate also covers the two buttons of the exit dialog that the back key opens.
 */
package com.cn.dalbevo.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.dalbevo.fragment.Home;
import com.cn.dalbevo.fragment.Personal_Center;
import com.cn.dalbevo.fragment.Shopping;
import com.cn.dalbevo.fragment.Zhxq_yj;

/** 商城主界面 */
public class MallActivity extends FragmentActivity implements View.OnClickListener
                                                             ,View.OnTouchListener{
	
	private ImageView mSy,mGwc,mZhsq,mGrzx;
	/**
	 * Each fragment field stays null until its tab is first opened; hideFragments and
	 * changeFragment test for null to tell creation from reuse.
	 */
	private Home home;
	private Personal_Center personal;
	private Shopping shopping;
	private Zhxq_yj yj;
	private FragmentManager fm;
	/**
	 * Click gate: while true, onClick acts; each accepted click clears it, and TimeThread sets it
	 * true again 400 ms later.
	 */
	private boolean processFlag = true;
	/**
	 * A new exit dialog is built on every back press; onClick dismisses it when its confirm or
	 * cancel view is tapped.
	 */
	private AlertDialog isExit;
	private LinearLayout sy_lin2;//主界面布局
	
	@Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	    // 不恢复旧的Fragment：下面的changeFragment(0)会重新添加，否则重建后各页叠在一起
	    super.onCreate(null);
	    setContentView(R.layout.mall2);
	    fm = getSupportFragmentManager();
	    initView();
	    changeFragment(0);
	  }
	
	/**按返回键时弹出退出对话框*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 创建退出对话框
			isExit = new AlertDialog.Builder(this).create();
			// 显示对话框
			isExit.show();
			// 设置对话框布局
			Window window = isExit.getWindow();
			// The custom layout is set after show(), because the dialog installs its own layout
			// when first shown and would replace one set earlier. Both views send their clicks to
			// this activity's onClick.
			window.setContentView(R.layout.mall_dialog);
			TextView mall_dialog_qd = (TextView) window.findViewById(R.id.mall_dialog_qd);
			TextView mall_dialog_qx = (TextView) window.findViewById(R.id.mall_dialog_qx);
			mall_dialog_qd.setOnClickListener(this);
			mall_dialog_qx.setOnClickListener(this);
		}
		// Returning false reports every key, back included, as not handled by this method.
		return false;

	}	
	
	/** 改变Fragment */
	private void changeFragment(int position) {
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding every existing fragment first leaves only the one picked below visible in
		// mall_fragment.
		hideFragments(transaction);
	  switch (position) {
		case 0:
			if (home == null) {
				home = new Home();
				transaction.add(R.id.mall_fragment, home);
			} else {
				transaction.show(home);
			}
			break;
		case 1:
			if (shopping == null) {
				shopping = new Shopping();
				transaction.add(R.id.mall_fragment, shopping);
			} else {
				// 购物车每次重新创建
				transaction.remove(shopping);
				shopping = new Shopping();
				transaction.add(R.id.mall_fragment, shopping);
			}
			break;
		case 2:
			if (yj == null) {
				yj = new Zhxq_yj();
				transaction.add(R.id.mall_fragment, yj);
			} else {
				transaction.show(yj);
			}
			break;
		case 3:
			if (personal == null) {
				personal = new Personal_Center();
				transaction.add(R.id.mall_fragment, personal);
			} else {
				transaction.show(personal);
			}
			break;
	  }
	  	// An index outside 0 to 3 matches no case, so the commit only hides pages and leaves the
	  	// container showing none.
	  	transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (home != null) {
			transaction.hide(home);
		}
		if (yj != null) {
			transaction.hide(yj);
		}
		if (shopping != null) {
			transaction.hide(shopping);
		}
		if (personal != null) {
			transaction.hide(personal);
		}
	}
  
	/**实例化view*/
	private void initView() {
		mSy = (ImageView) findViewById(R.id.mall2_sy);
		mGwc = (ImageView) findViewById(R.id.mall2_gwc);
		mZhsq = (ImageView) findViewById(R.id.mall2_zhsq);
		mGrzx = (ImageView) findViewById(R.id.mall2_grzx);
		sy_lin2 = (LinearLayout) findViewById(R.id.sy_lin2);
		sy_lin2.setOnTouchListener(this);
		mSy.setOnClickListener(this);
		mGwc.setOnClickListener(this);
		mZhsq.setOnClickListener(this);
		mGrzx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive while the gate is closed are dropped without effect, including taps
		// on the dialog buttons.
		if (processFlag) {
			setProcessFlag();
			switch (v.getId()) {
			case R.id.mall2_sy:
				changeFragment(0);
				// The clicked tab gets its _ax image and the other three are reset to their plain
				// image; the same pattern repeats in each tab case.
				mSy.setImageResource(R.drawable.ybh_sy_ax);
				mGwc.setImageResource(R.drawable.ybh_gwc);
				mZhsq.setImageResource(R.drawable.ybh_zhsq);
				mGrzx.setImageResource(R.drawable.ybh_grzx);
				break;
			case R.id.mall2_gwc:
				changeFragment(1);
				mSy.setImageResource(R.drawable.ybh_sy);
				mGwc.setImageResource(R.drawable.ybh_gwc_ax);
				mZhsq.setImageResource(R.drawable.ybh_zhsq);
				mGrzx.setImageResource(R.drawable.ybh_grzx);
				break;
			case R.id.mall2_zhsq:
				changeFragment(2);
				mSy.setImageResource(R.drawable.ybh_sy);
				mGwc.setImageResource(R.drawable.ybh_gwc);
				mZhsq.setImageResource(R.drawable.ybh_zhsq_ax);
				mGrzx.setImageResource(R.drawable.ybh_grzx);

				break;
			case R.id.mall2_grzx:
				changeFragment(3);
				mSy.setImageResource(R.drawable.ybh_sy);
				mGwc.setImageResource(R.drawable.ybh_gwc);
				mZhsq.setImageResource(R.drawable.ybh_zhsq);
				mGrzx.setImageResource(R.drawable.ybh_grzx_ax);
				break;
			case R.id.mall_dialog_qd://确定按钮
				// Confirm dismisses the dialog and then finish() closes the mall screen; cancel
				// below only dismisses.
				isExit.dismiss();
				finish();
				break;
			case R.id.mall_dialog_qx://取消按钮
				isExit.dismiss();
				break;
			}
			// Started after every accepted click, whichever view it came from, so the gate reopens
			// 400 ms later.
			new TimeThread().start();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.sy_lin2:
				// 让该布局获得焦点
				sy_lin2.setFocusable(true);
				sy_lin2.setFocusableInTouchMode(true);
				sy_lin2.requestFocus();
				break;
		}
		return false;
	}
	
	//设置一个标识,防止重复点击
	private synchronized void setProcessFlag() {
		processFlag = false;
	}
	/**
	 * Runs off the UI thread; it only sleeps and writes processFlag and touches no views.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(400);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
}
