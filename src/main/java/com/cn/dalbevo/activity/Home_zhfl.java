/*
 * Shows a screen of product categories: a column of up to eight tab labels and a grid of the
 * selected category's subcategories, with the category list handed in through the launching Intent
 * under "category_bean". onCreate reads that list, and initView fills the tab labels, hides the
 * seventh and eighth tabs when the list is shorter, and shows the first category's subcategories.
 * onClick handles both the back button and the tabs. A tab tap restyles every tab, switches the
 * shared fields list2 and bean to the chosen category and installs a new adapter. The grid's item
 * listener reads those two fields at tap time, so it opens Splb for whatever subcategory and
 * category are currently on screen.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.dalbevo.adapter.Home_zhfl_adapter;
import com.cn.dalbevo.bean.Category2_bean;
import com.cn.dalbevo.bean.Category_bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合分类
 */
public class Home_zhfl extends Activity implements View.OnClickListener {

	/**
	 * The eight tab labels, in order, show the names of list entries 0 through 7, with zhfl_lygh
	 * at index 0 and zhfl_hdzx at index 7; onClick relies on this fixed position mapping.
	 */
	private TextView zhfl_lygh;
	private TextView zhfl_cftw;
	private TextView zhfl_mcyj;
	private TextView zhfl_xxsp;
	private TextView zhfl_yzxp;
	private TextView zhfl_jkys;
	private TextView zhfl_thtc;
	private TextView zhfl_hdzx;
	/**
	 * Grid of subcategories for the selected tab; its adapter is replaced on every tab switch.
	 */
	private GridView gridView;
	private Home_zhfl_adapter adapter;
	/**
	 * Categories received from the Intent; null when the extra is absent, in which case no tabs,
	 * listeners or grid adapter are set up.
	 */
	private ArrayList<Category_bean> list;
	/**
	 * Category currently shown in the grid; it is always assigned together with list2, so a grid
	 * tap sends a matching subcategory and parent.
	 */
	private Category_bean bean;
	/**
	 * Subcategories of bean and the data behind the current adapter; the grid tap indexes into it
	 * by position.
	 */
	private List<Category2_bean> list2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since findViewById searches the content view.
		setContentView(R.layout.home_zhfl);
		//接收参数
		list=getIntent().getParcelableArrayListExtra("category_bean");
		//初始化界面
		initView();
	}
	/**
	 * 界面初始化
	 */
	private void initView() {
		zhfl_lygh=(TextView) findViewById(R.id.zhfl_lygh);
		zhfl_cftw=(TextView) findViewById(R.id.zhfl_cftw);
		zhfl_mcyj=(TextView) findViewById(R.id.zhfl_mcyj);
		zhfl_xxsp=(TextView) findViewById(R.id.zhfl_xxsp);
		zhfl_yzxp=(TextView) findViewById(R.id.zhfl_yzxp);
		zhfl_jkys=(TextView) findViewById(R.id.zhfl_jkys);
		zhfl_thtc=(TextView) findViewById(R.id.zhfl_thtc);
		zhfl_hdzx=(TextView) findViewById(R.id.zhfl_hdzx);
		// Kept as a local because only its id is needed later, in onClick.
		ImageView zhfl_fh=(ImageView) findViewById(R.id.zhfl_fh);
		gridView=(GridView) findViewById(R.id.zhfl_grid);
		
		// The back listener is attached before the null check, so the screen can still be closed
		// when no categories arrived.
		zhfl_fh.setOnClickListener(this);
		
		// Everything below assumes at least six categories: entries 0 to 5 are read without a size
		// check, and only the last two tabs are optional.
		if(list!=null){
			//设置分类名称
			zhfl_lygh.setText(list.get(0).gethName());
			zhfl_cftw.setText(list.get(1).gethName());
			zhfl_mcyj.setText(list.get(2).gethName());
			zhfl_xxsp.setText(list.get(3).gethName());
			zhfl_yzxp.setText(list.get(4).gethName());
			zhfl_jkys.setText(list.get(5).gethName());
			// For example, with size 7 this shows tab seven and the next check hides tab eight; a
			// hidden tab gets no click listener, so its case in onClick is never reached.
			if(list.size()>6){
				zhfl_thtc.setText(list.get(6).gethName());
				zhfl_thtc.setOnClickListener(this);
			}else{
				// GONE removes the tab from the layout instead of leaving an empty gap.
				zhfl_thtc.setVisibility(View.GONE);
			}
			if(list.size()>7){
				zhfl_hdzx.setText(list.get(7).gethName());
				zhfl_hdzx.setOnClickListener(this);
			}else{
				zhfl_hdzx.setVisibility(View.GONE);
			}
			
			//设置点击监听器
			zhfl_lygh.setOnClickListener(this);
			zhfl_cftw.setOnClickListener(this);
			zhfl_mcyj.setOnClickListener(this);
			zhfl_xxsp.setOnClickListener(this);
			zhfl_yzxp.setOnClickListener(this);
			zhfl_jkys.setOnClickListener(this);

			//设置默认显示的数据
			list2=list.get(0).getList();
			// The first category is selected by default; no highlight colours are set here, so the
			// first tab's starting look is whatever the layout gives it.
			bean=list.get(0);

			// Later tab switches build a fresh adapter over the new list rather than updating this
			// one.
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			// The anonymous listener reads list2 and bean from the activity when tapped, not when
			// created, so it follows later tab switches without being registered again.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> pAdapterView, View pView,int pI, long pL) {
					Intent intent=new Intent(Home_zhfl.this,Splb.class);
					// pI is the tapped grid position, used directly as an index into list2; for
					// example, after tapping the third tab, position 4 sends
					// list.get(2).getList().get(4).
					intent.putExtra("zhfl", list2.get(pI));
					// The parent category travels with the subcategory under the key
					// "category_bean", the same key this screen reads its list from, but here as a
					// single object.
					intent.putExtra("category_bean", bean);
					startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every tab case follows one pattern: reset all eight labels to wz_gaohei text on
		// xt_baijing, mark the tapped one with zy_lv text on white, then load that category's
		// subcategories. Each case's list index must match the tab's position in initView.
		switch(v.getId()){
		// Back closes the activity; this is the only case reachable when the category list was
		// null.
		case R.id.zhfl_fh:
			//返回
			finish();
			break;
		case R.id.zhfl_lygh:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_lygh.setBackgroundResource(R.color.white);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_cftw.setBackgroundResource(R.color.xt_baijing);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_mcyj.setBackgroundResource(R.color.xt_baijing);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_xxsp.setBackgroundResource(R.color.xt_baijing);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_yzxp.setBackgroundResource(R.color.xt_baijing);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_jkys.setBackgroundResource(R.color.xt_baijing);
			// Hidden tabs are recoloured too in every case; this has no visible effect while they
			// are GONE.
			zhfl_thtc.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_thtc.setBackgroundResource(R.color.xt_baijing);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_hdzx.setBackgroundResource(R.color.xt_baijing);
			//设置显示数据
			list2=list.get(0).getList();
			bean=list.get(0);
			// A new adapter is installed instead of changing the old one, so the grid is rebuilt
			// from the new list.
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		// Same steps as the first tab but for index 1; the remaining cases differ only in which
		// label is highlighted and which index is loaded.
		case R.id.zhfl_cftw:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_lygh.setBackgroundResource(R.color.xt_baijing);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_cftw.setBackgroundResource(R.color.white);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_mcyj.setBackgroundResource(R.color.xt_baijing);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_xxsp.setBackgroundResource(R.color.xt_baijing);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_yzxp.setBackgroundResource(R.color.xt_baijing);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_jkys.setBackgroundResource(R.color.xt_baijing);
			zhfl_thtc.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_thtc.setBackgroundResource(R.color.xt_baijing);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_hdzx.setBackgroundResource(R.color.xt_baijing);
			//设置显示数据
			list2=list.get(1).getList();
			bean=list.get(1);
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		case R.id.zhfl_mcyj:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_lygh.setBackgroundResource(R.color.xt_baijing);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_cftw.setBackgroundResource(R.color.xt_baijing);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_mcyj.setBackgroundResource(R.color.white);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_xxsp.setBackgroundResource(R.color.xt_baijing);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_yzxp.setBackgroundResource(R.color.xt_baijing);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_jkys.setBackgroundResource(R.color.xt_baijing);
			zhfl_thtc.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_thtc.setBackgroundResource(R.color.xt_baijing);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_hdzx.setBackgroundResource(R.color.xt_baijing);
			//设置显示数据
			list2=list.get(2).getList();
			bean=list.get(2);
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		case R.id.zhfl_xxsp:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_lygh.setBackgroundResource(R.color.xt_baijing);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_cftw.setBackgroundResource(R.color.xt_baijing);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_mcyj.setBackgroundResource(R.color.xt_baijing);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_xxsp.setBackgroundResource(R.color.white);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_yzxp.setBackgroundResource(R.color.xt_baijing);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_jkys.setBackgroundResource(R.color.xt_baijing);
			zhfl_thtc.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_thtc.setBackgroundResource(R.color.xt_baijing);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_hdzx.setBackgroundResource(R.color.xt_baijing);
			//设置显示数据
			list2=list.get(3).getList();
			bean=list.get(3);
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		case R.id.zhfl_yzxp:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_lygh.setBackgroundResource(R.color.xt_baijing);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_cftw.setBackgroundResource(R.color.xt_baijing);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_mcyj.setBackgroundResource(R.color.xt_baijing);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_xxsp.setBackgroundResource(R.color.xt_baijing);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_yzxp.setBackgroundResource(R.color.white);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_jkys.setBackgroundResource(R.color.xt_baijing);
			zhfl_thtc.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_thtc.setBackgroundResource(R.color.xt_baijing);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_hdzx.setBackgroundResource(R.color.xt_baijing);
			//设置显示数据
			list2=list.get(4).getList();
			bean=list.get(4);
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		case R.id.zhfl_jkys:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_lygh.setBackgroundResource(R.color.xt_baijing);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_cftw.setBackgroundResource(R.color.xt_baijing);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_mcyj.setBackgroundResource(R.color.xt_baijing);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_xxsp.setBackgroundResource(R.color.xt_baijing);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_yzxp.setBackgroundResource(R.color.xt_baijing);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_jkys.setBackgroundResource(R.color.white);
			zhfl_thtc.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_thtc.setBackgroundResource(R.color.xt_baijing);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_hdzx.setBackgroundResource(R.color.xt_baijing);
			//设置显示数据
			list2=list.get(5).getList();
			bean=list.get(5);
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		// Reachable only when the list has at least seven entries, because the listener is
		// attached only in that case.
		case R.id.zhfl_thtc:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_lygh.setBackgroundResource(R.color.xt_baijing);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_cftw.setBackgroundResource(R.color.xt_baijing);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_mcyj.setBackgroundResource(R.color.xt_baijing);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_xxsp.setBackgroundResource(R.color.xt_baijing);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_yzxp.setBackgroundResource(R.color.xt_baijing);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_jkys.setBackgroundResource(R.color.xt_baijing);
			zhfl_thtc.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_thtc.setBackgroundResource(R.color.white);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_hdzx.setBackgroundResource(R.color.xt_baijing);
			//设置显示数据
			list2=list.get(6).getList();
			bean=list.get(6);
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		// Reachable only with at least eight entries; loads index 7.
		case R.id.zhfl_hdzx:
			zhfl_lygh.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_lygh.setBackgroundResource(R.color.xt_baijing);
			zhfl_cftw.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_cftw.setBackgroundResource(R.color.xt_baijing);
			zhfl_mcyj.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_mcyj.setBackgroundResource(R.color.xt_baijing);
			zhfl_xxsp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_xxsp.setBackgroundResource(R.color.xt_baijing);
			zhfl_yzxp.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_yzxp.setBackgroundResource(R.color.xt_baijing);
			zhfl_jkys.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_jkys.setBackgroundResource(R.color.xt_baijing);
			zhfl_thtc.setTextColor(getResources().getColor(R.color.wz_gaohei));
			zhfl_thtc.setBackgroundResource(R.color.xt_baijing);
			zhfl_hdzx.setTextColor(getResources().getColor(R.color.zy_lv));
			zhfl_hdzx.setBackgroundResource(R.color.white);
			//设置显示数据
			list2=list.get(7).getList();
			bean=list.get(7);
			adapter=new Home_zhfl_adapter(this, list2);
			gridView.setAdapter(adapter);
			break;
		}
	}
}
