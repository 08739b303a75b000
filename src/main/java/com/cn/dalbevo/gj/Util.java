/*
 * Encodes a bitmap as PNG bytes; when needRecycle is true the bitmap is recycled after encoding,
 * so the caller must not draw it again.
 */
package com.cn.dalbevo.gj;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** 图片转为字节数组（微信分享缩略图） */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
