/*
 * Subclass of SlideShowView that adds no behavior and reads its images from the same shared static
 * listener.
 */
package com.cn.dalbevo.fragment;

import android.content.Context;
import android.util.AttributeSet;

/** 商品详情图片轮播，与首页广告轮播相同，图片由 setonSpxq_lbActivity 的回调给出 */
public class Spxq_lb extends SlideShowView {

	public Spxq_lb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
