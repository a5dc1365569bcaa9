/*
 * TextView that applies the app-wide typeface from ReaderApplication outside the layout editor and
 * sets 1.5x line spacing. On API levels below 21 it also adds a negative bottom padding of a third
 * of a line.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvovex.product.ReaderApplication;

public class TypefaceTextView extends TextView {

	/**
	 * Every constructor calls it after super.
	 */
	private void init()
	{
		/**
		 * 解决在布局文件预览时报错
		 */
		
		
		if(!isInEditMode())
		{
			//从application中取出字体
			setTypeface(ReaderApplication.getInstance().getAppTypeface());
		}
		// 行间距1.5倍
		setLineSpacing(0, 1.5f); 
		// 低版本系统上用负的底部内边距抵消多出的行距
		if(getSDKVersionNumber()<21){
			// Read after setLineSpacing, so the height already includes the 1.5x multiplier.
			// Example: 30 gives padding -10.
			int lineHeight = getLineHeight();
			setPadding(0, 0, 0,-lineHeight/3);
		}
	}

	public int getSDKVersionNumber() {
		int sdkVersion;
		try {
			// An SDK string that will not parse gives 0, which counts as below 21.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
	 
	 public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TypefaceTextView(Context context) {
		super(context);
		init();
	}
}
