/*
 * Inflates a layout for a fragment and wires its yj_lin row so each tap only shows a short toast
 * saying the feature is not open yet.
 */
package com.cn.dalbevo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn.dalbevo.activity.R;

public class Zhxq_yj extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Passing false keeps the view detached; the fragment manager adds the returned view to
		// the container itself.
		View mView = inflater.inflate(R.layout.ybh_zhxq, container, false);
		LinearLayout yj_lin = (LinearLayout) mView.findViewById(R.id.yj_lin);
		yj_lin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "功能未开放，敬请期待。", Toast.LENGTH_SHORT).show();
			}
		});
		return mView;

	}
}
