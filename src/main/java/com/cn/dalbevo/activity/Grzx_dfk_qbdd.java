/*
 * Shows the goods of one order in the same layout as the order list, with the title set to "订单详情".
 * The order arrives whole as a Grzx_dfk_bean in the Serializable "fslist" extra, together with the
 * string "k". Nothing is fetched here: both pull gestures wait 366 ms in the background and then
 * only end the refresh, and the pull-down also redraws the list.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.adapter.Grzx_qbdd_adapter;
import com.cn.dalbevo.bean.Grzx_dfk_bean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class Grzx_dfk_qbdd extends Activity implements View.OnClickListener
{
	private ImageView grzs_dfk_fh;
	private PullToRefreshListView dfk_list;
	private Grzx_qbdd_adapter adapter;
	private Grzx_dfk_bean list;
	private String k;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_dfk);
		// Must not be null, since initView reads its goods list straight away.
		list = (Grzx_dfk_bean) this.getIntent().getSerializableExtra("fslist");
		k = this.getIntent().getStringExtra("k");
		initView();
	}

	private void initView()
	{
		grzs_dfk_fh = (ImageView) findViewById(R.id.grzs_dfk_fh);
		TextView qbdd_bt = (TextView) findViewById(R.id.qbdd_bt);
		dfk_list = (PullToRefreshListView) findViewById(R.id.dfk_list);
		dfk_list.setMode(PullToRefreshBase.Mode.BOTH);
		dfk_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new GetDataTask2().execute();
			}
		});

		if (list.getGoods_list().size() != 0)
		{
			// The adapter receives the whole order bean plus k, not just its goods list.
			adapter = new Grzx_qbdd_adapter(Grzx_dfk_qbdd.this, list, k);
			dfk_list.setAdapter(adapter);
		}

		qbdd_bt.setText("订单详情");
		grzs_dfk_fh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.grzs_dfk_fh:
			this.finish();
			break;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			// Simulates a background job.
			try
			{
				Thread.sleep(366);
			}
			catch (InterruptedException e)
			{
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// No adapter is set when the order has no goods
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			dfk_list.onRefreshComplete();

			Toast.makeText(Grzx_dfk_qbdd.this, "刷新成功o(≧v≦)o~~", Toast.LENGTH_SHORT).show();
		}
	}

	private class GetDataTask2 extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(366);
			}
			catch (InterruptedException e)
			{
			}
			return "";
		}

		/**
		 * The whole order is already on screen, so pull-up always ends with the no-more-goods
		 * message.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			dfk_list.onRefreshComplete();
			Toast.makeText(Grzx_dfk_qbdd.this, "没有更多商品了╮(╯▽╰)╭", Toast.LENGTH_SHORT).show();
		}
	}
}
