/*
 * Builds the personal-center screen, shows either a login prompt or the stored user name, and
 * sends taps to the order, refund, wallet, favourites, address, share and password screens. Login
 * state comes from the "FILE" shared preferences, where the presence of an "INFO" key counts as
 * logged in. spMap reloads that state and updates the header views. Login and Grzx_sz receive two
 * callbacks that call spMap after login or logout. The logout dialog's buttons route back into
 * onClick, where the session keys are removed.
 */
package com.cn.dalbevo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.activity.Grzx_dfk;
import com.cn.dalbevo.activity.Grzx_shdz;
import com.cn.dalbevo.activity.Grzx_spsc;
import com.cn.dalbevo.activity.Grzx_sz;
import com.cn.dalbevo.activity.Grzx_tk;
import com.cn.dalbevo.activity.Grzx_wdqb;
import com.cn.dalbevo.activity.Grzx_xgmm;
import com.cn.dalbevo.activity.Login;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.activity.Share;

import java.util.Map;

public class Personal_Center extends Fragment implements View.OnClickListener{
	private View mView ;
	private SharedPreferences sp ;
	/**
	 * Snapshot of all preferences, taken in onCreateView and in spMap; the login checks in onClick
	 * read this snapshot, so they are only as fresh as the last spMap call.
	 */
	private Map<String, ?> map;
	private  LinearLayout grzx_djdl ;//登录View
	private TextView grzx_name ;//用户名View
	private TextView grzx_Tdjdl ;//T登录
	/**
	 * Created only when the logout row is tapped while logged in; the confirm and cancel cases
	 * dismiss it.
	 */
	private AlertDialog isExit;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences("FILE", Context.MODE_PRIVATE);
		map = sp.getAll() ;
		mView = inflater.inflate(R.layout.ybh_grzx, container, false);
		initView();
		// Hands the two callback objects defined at the end of this class to Login and Grzx_sz
		// through static setters; calling them runs spMap(0) or spMap(1) on this fragment.
		Login.setOnPersonal_Center(login);
		Grzx_sz.setOnPersonal_Center(tc);
		return mView;
	}
	/**  
	 * 初始化View
	**/
	private void initView() {
		LinearLayout mgrzx_zxdl = (LinearLayout) mView.findViewById(R.id.mgrzx_zxdl);//注销登录布局
		grzx_djdl = (LinearLayout) mView.findViewById(R.id.grzx_djdl);//登录布局
		grzx_name = (TextView) mView.findViewById(R.id.grzx_name);//用户名
		grzx_Tdjdl = (TextView) mView.findViewById(R.id.grzx_Tdjdl);//T登录
		LinearLayout grzx_wdsc = (LinearLayout) mView.findViewById(R.id.grzx_wdsc);//我的收藏
		LinearLayout grzx_shdz = (LinearLayout) mView.findViewById(R.id.grzx_shdz); //收货地址
		LinearLayout grzx_wdqb = (LinearLayout) mView.findViewById(R.id.grzx_wdqb); //我的钱包
		LinearLayout mgrzx_xgmm = (LinearLayout) mView.findViewById(R.id.mgrzx_xgmm); //修改密码
		LinearLayout mgrzx_tj = (LinearLayout) mView.findViewById(R.id.mgrzx_tj); //推荐
		ImageView grzx_dfk = (ImageView) mView.findViewById(R.id.grzx_dfk); //待付款图标
		ImageView grzx_dfh = (ImageView) mView.findViewById(R.id.grzx_dfh); //待发货图标
		ImageView grzx_dsh = (ImageView) mView.findViewById(R.id.grzx_dsh); //待收货图标
		ImageView grzx_dpj = (ImageView) mView.findViewById(R.id.grzx_dpj); //待评价图标
		ImageView grzx_tk = (ImageView) mView.findViewById(R.id.grzx_tk); //退款图标
		mgrzx_tj.setOnClickListener(this);
		mgrzx_xgmm.setOnClickListener(this);
		grzx_tk.setOnClickListener(this);
		grzx_wdsc.setOnClickListener(this);
		grzx_shdz.setOnClickListener(this);
		grzx_wdqb.setOnClickListener(this);
		grzx_dfk.setOnClickListener(this);
		grzx_dfh.setOnClickListener(this);
		grzx_dsh.setOnClickListener(this);
		grzx_dpj.setOnClickListener(this);
		mgrzx_zxdl.setOnClickListener(this);//注销登录
		// Must run after the lookups above, because spMap changes grzx_Tdjdl, grzx_name and
		// grzx_djdl.
		spMap(0);//判断是否登录
	}
	/**
	 * Reloads preferences, then sets the header. When i is 1 it first forces the logged-out look
	 * (prompt shown, name hidden). A stored "INFO" key then switches to the logged-in look
	 * whatever i was; otherwise the login row is made clickable. For example, after logout has
	 * removed the keys, spMap(1) shows the prompt and wires up the row.
	 */
	public void spMap(int i){
		sp = getActivity().getSharedPreferences("FILE", Context.MODE_PRIVATE);
		map = sp.getAll() ;
		if(i==1){//注销登录
			grzx_Tdjdl.setVisibility(View.VISIBLE);
			grzx_name.setVisibility(View.GONE);
		}

		if(map.get("INFO")!=null){//是否登录，直接登录
			grzx_Tdjdl.setVisibility(View.GONE);
			grzx_name.setVisibility(View.VISIBLE);
			// toString shows the stored name whatever type it was saved as.
			grzx_name.setText(map.get("NAME").toString());//用户名
		}else{//没有登录交给登录事件，
			// The login row gets its listener only on this branch, so if the user is already
			// logged in when the view is built, tapping the row does nothing.
			grzx_djdl.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Confirming logout removes the five session keys and commits them, then spMap(1)
			// re-reads the now cleared file before the dialog closes and Login opens.
			case R.id.mall_dialog_qd://确定注销
				sp = getActivity().getSharedPreferences("FILE", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.remove("INFO") ;
				ed.remove("NAME");
				ed.remove("PASSWORD") ;
				ed.remove("SID") ;
				ed.remove("UID") ;
				// commit writes synchronously, so the spMap call on the next line already sees the
				// keys gone.
				ed.commit();
				spMap(1);
				isExit.dismiss();
				startActivity(new Intent(getActivity(), Login.class));
				break;
			case R.id.mall_dialog_qx://取消注销
				isExit.dismiss();
				break;
			case R.id.grzx_djdl://登录事件
				Intent in_grzx_djdl = new Intent(getActivity(), Login.class);
				startActivity(in_grzx_djdl);
				
				break;
			// The four order icons open the same Grzx_dfk screen and differ only in the "fspd"
			// extra, "0" to "3"; each one checks the cached "INFO" key first.
			case R.id.grzx_dfk://我的代付款
				if(map.get("INFO")!=null){
					Intent in_grzx_dfk = new Intent(getActivity(), Grzx_dfk.class);
					in_grzx_dfk.putExtra("fspd", "0");//待付款
					startActivity(in_grzx_dfk);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.grzx_dfh://我的待发货
				if(map.get("INFO")!=null){
					Intent in_grzx_dfh = new Intent(getActivity(), Grzx_dfk.class);
					in_grzx_dfh.putExtra("fspd", "1");//待发货
					startActivity(in_grzx_dfh);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.grzx_dsh://我的代收货
				if(map.get("INFO")!=null){
					Intent in_grzx_dsh = new Intent(getActivity(), Grzx_dfk.class);
					in_grzx_dsh.putExtra("fspd", "2");//待收货
					startActivity(in_grzx_dsh);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.grzx_dpj://我的待评价
				if(map.get("INFO")!=null){
					Intent in_grzx_dpj = new Intent(getActivity(), Grzx_dfk.class);
					in_grzx_dpj.putExtra("fspd", "3");//待评价
					startActivity(in_grzx_dpj);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.grzx_tk://退款/退货
				if(map.get("INFO")!=null){
					Intent in_grzx_tk = new Intent(getActivity(), Grzx_tk.class);
					startActivity(in_grzx_tk);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.grzx_wdqb://我的钱包
				if(map.get("INFO")!=null){
					Intent in_grzx_wdqb = new Intent(getActivity(), Grzx_wdqb.class);
					startActivity(in_grzx_wdqb);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.grzx_wdsc://我的收藏
				if(map.get("INFO")!=null){
					Intent in_grzx_wdsc = new Intent(getActivity(), Grzx_spsc.class);
					startActivity(in_grzx_wdsc);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.grzx_shdz://收货地址
				if(map.get("INFO")!=null){
					Intent in_grzx_shdz = new Intent(getActivity(), Grzx_shdz.class);
					in_grzx_shdz.putExtra("shdzPD", "0");
					startActivity(in_grzx_shdz);
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// Share and change-password open without the login check that guards the other
			// entries.
			case R.id.mgrzx_tj:// 推荐
				Intent in_share = new Intent(getActivity(), Share.class);
				startActivity(in_share);
				break;
			case R.id.mgrzx_xgmm:// 修改密码
				Intent in_grzx_xgmm = new Intent(getActivity(), Grzx_xgmm.class);
				startActivity(in_grzx_xgmm);
				break;
			case R.id.mgrzx_zxdl:// 注销登录
				if(map.get("INFO")!=null){
					// show() comes before setContentView because an AlertDialog builds its own
					// layout when first shown, which would replace a custom layout set earlier;
					// the two buttons come back to this onClick through the mall_dialog_qd and
					// mall_dialog_qx cases.
					isExit = new AlertDialog.Builder(getActivity()).create();
					isExit.show();
					
					Window window = isExit.getWindow();
					window.setContentView(R.layout.mall_dialog);
					TextView mall_dialog_qd = (TextView) window.findViewById(R.id.mall_dialog_qd);
					TextView mall_dialog_qx = (TextView) window.findViewById(R.id.mall_dialog_qx);
					TextView mall_dialog_nr = (TextView) window
							.findViewById(R.id.mall_dialog_nr);
					mall_dialog_nr.setText("   确定要注销吗？");
					mall_dialog_qd.setOnClickListener(this);//确定注销
					mall_dialog_qx.setOnClickListener(this);//取消
					
				}else{
					Toast.makeText(getActivity(), "请先登录。", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
		
	}
	//登录调用接口
	public interface OnPersonal_Center{
		/**
		 * Called by Login or Grzx_sz; the two instances below differ only in the flag they pass to
		 * spMap.
		 */
		public void setDJ();
	}
	/**
	 * After login, spMap(0) re-reads preferences so the stored name replaces the prompt.
	 */
	private OnPersonal_Center login = new OnPersonal_Center() {
		
		@Override
		public void setDJ() {
			spMap(0);
		}
	};
	
	/**
	 * After logout, spMap(1) forces the prompt back, because the header views would otherwise keep
	 * the old name.
	 */
	private OnPersonal_Center tc = new OnPersonal_Center() {
		
		@Override
		public void setDJ() {
			spMap(1);
		}
	};
	
}
