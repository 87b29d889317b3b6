package com.alnevia.enjoywriting.photo.cutview;

import android.graphics.Bitmap;

/**
 * 截取图片监听器
 */
public interface CutListener {
	/**
	 * 返回截取结果
	 * @param bitmap
	 */
	public void cutResultWithBitmap(Bitmap bitmap);
}
