/*
 * Shows text in one shared Toast that is reused across calls and hidden by a Handler callback
 * after a chosen delay; each new message cancels the pending hide and schedules a fresh one.
 */
package com.cylalor.thirtydaylib.support;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {
	private static Handler handler = new Handler();
	private static Toast toast;
    public static boolean showToasts=true;
	private static Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};

	public static void show(Context ctx, CharSequence text) {
		if(showToasts) {
			showWithDuration(ctx, text, Toast.LENGTH_SHORT);
		}
	}

	private static void showWithDuration(Context ctx, CharSequence text, int duration) {

		handler.removeCallbacks(hideRunnable);
		// LENGTH_SHORT becomes 1000 ms and LENGTH_LONG 3000 ms, and any other value is taken as
		// milliseconds; a call at 0 ms and another at 500 ms hide at 1500 ms.
		if (duration == Toast.LENGTH_SHORT) {
			duration = 1000;
		} else if (duration == Toast.LENGTH_LONG) {
			duration = 3000;
		}

		if (null != toast) {
			toast.setText(text);
		} else {
			toast = Toast.makeText(ctx, text, duration);
		}

		handler.postDelayed(hideRunnable, duration);
		toast.show();
	}

	/**
	 * 自定义帮助Toast 根据需求自动消失
	 * @param ctx       上下文
	 * @param msg       弹出信息
	 * @param duration  消失时间
	 */
	public static void showText(Context ctx, String msg, int duration) {
		if (null == ctx)
			throw new NullPointerException("The ctx is null!");
		if (duration < Toast.LENGTH_SHORT) {
			duration = Toast.LENGTH_SHORT;
		}
		showWithDuration(ctx, msg, duration);
	}
}
