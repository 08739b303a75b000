/*
 * ImageView that cycles through a list of image addresses. The list is read once, in the
 * constructor, from a static listener set through setonSpxq_lbActivity. The first image is loaded
 * through BitmapUtils, and a task reposted every DELAY milliseconds moves to the next image,
 * wrapping after the last. The listener must be set before the view is built, and the task is
 * removed when the view leaves its window.
 */
package com.cn.dalbevo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cn.dalbevo.activity.Gwc_spxq.onSpxq_lbActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/** 首页广告轮播：图片地址在创建时由回调给出，每隔几秒换下一张 */
public class SlideShowView extends ImageView {
	private static final int DELAY = 4000;
	/**
	 * Static, so every instance, including Spxq_lb, reads whichever listener was set last.
	 */
	private static onSpxq_lbActivity lbActivity;
	private ArrayList<String> imageUrls;
	private BitmapUtils bitmapUtils;
	private int currentItem = 0;

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
		if (lbActivity != null) {
			imageUrls = lbActivity.onSetImg();
		}
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		if (imageUrls != null && imageUrls.size() > 0) {
			bitmapUtils.display(this, imageUrls.get(0));
			// Started only when at least one image exists, so the modulo in slideTask never
			// divides by zero.
			postDelayed(slideTask, DELAY);
		}
	}

	public static void setonSpxq_lbActivity(onSpxq_lbActivity activity) {
		lbActivity = activity;
	}

	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// Wraps around the list; with three images the index goes 0, 1, 2, 0.
			currentItem = (currentItem + 1) % imageUrls.size();
			bitmapUtils.display(SlideShowView.this, imageUrls.get(currentItem));
			postDelayed(this, DELAY);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(slideTask);
	}
}
