/*
 * Keeps a content view's height in step with the window's visible display frame, and separately
 * reports whether the screen has a notch. assistActivity builds an instance whose constructor
 * registers a global layout listener on the view. On each layout pass possiblyResizeChildOfContent
 * measures the visible frame through computeUsableHeight and, when it changed, writes that height
 * plus the status bar height into the view's layout params. The status bar height uses the static
 * mContext, which assistActivity sets right after registering; the listener reads it only when a
 * later layout pass runs. hasNotchScreen stands apart and ORs vendor checks with the platform
 * DisplayCutout.
 */
package com.norrono.library.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidBug54971Workaround {

	private View mChildOfContent;
	private ViewGroup.LayoutParams frameLayoutParams;
	/**
	 * Starts at 0, so the first layout pass with a non-zero visible height always resizes.
	 */
	private int usableHeightPrevious;

	public static void assistActivity(View contentView, Context context) {
		new AndroidBug54971Workaround(contentView);
		mContext = context;
	}

	private AndroidBug54971Workaround(View contentView) {
		mChildOfContent = contentView;
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		// Captured once; later passes mutate this same object and rely on requestLayout for the
		// change to take effect.
		frameLayoutParams = mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		try {
			int usableHeightNow = computeUsableHeight();
			// requestLayout starts another layout pass that calls this listener again, so resizing
			// only on change keeps that from looping forever.
			if (usableHeightNow != usableHeightPrevious) {
				// 可见区域高度加上状态栏高度
				frameLayoutParams.height = usableHeightNow + ToolBarUtils.getStatusBarHeight(mContext);
				mChildOfContent.requestLayout();
				usableHeightPrevious = usableHeightNow;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Height is the bottom minus the top of the visible display frame; any exception yields 0.
	 */
	private int computeUsableHeight() {
		int top = 0;
		int bottom = 0;
		try {
			Rect r = new Rect();
			mChildOfContent.getWindowVisibleDisplayFrame(r);
			bottom = r.bottom;
			top = r.top;
			return bottom - top;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 适配刘海屏
	private static Context mContext;
	private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
	private static final int VIVO_FILLET = 0x00000008;//是否有圆角

	/**
	 * The terms run left to right and stop at the first true one; the MIUI property check is 0,
	 * and so false, on any manufacturer other than Xiaomi.
	 */
	public static boolean hasNotchScreen(Activity activity) {
		return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity)
				|| hasNotchAtOPPO(activity) || hasNotchAtVivo(activity) || getDisplayCutout(activity) != null;
	}

	/**
	 * 获取含有刘海屏信息的对象
	 */
	private static DisplayCutout getDisplayCutout(Activity activity) {
		DisplayCutout displayCutout = null;
		View decorView = activity.getWindow().getDecorView();
		// DisplayCutout exists only from API 28, and getRootWindowInsets returns null until the
		// view is attached, so before attachment this returns null.
		if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final WindowInsets rootWindowInsets = decorView
					.getRootWindowInsets();
			if (rootWindowInsets != null) {
				displayCutout = rootWindowInsets
						.getDisplayCutout();
			}
		}
		return displayCutout;
	}


	private static boolean isXiaomi() {
		return "Xiaomi".equals(Build.MANUFACTURER);
	}

	/**
	 * Reads an integer system property through reflection with a default of 0, and only on Xiaomi
	 * devices; any of the caught reflective failures also leaves 0.
	 */
	private static int getInt(String key, Activity activity) {
		int result = 0;
		if (isXiaomi()) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				@SuppressWarnings("rawtypes")
				Class SystemProperties = classLoader
						.loadClass("android.os.SystemProperties");
				// 参数类型
				@SuppressWarnings("rawtypes")
				Class[] paramTypes = new Class[]{String.class, int.class};
				Method getInt = SystemProperties.getMethod("getInt",
						paramTypes);
				// 参数
				Object[] params = new Object[]{new String(key), new Integer(0)};
				// getInt is static, so the receiver argument is ignored; the value is unboxed from
				// Integer.
				result = (Integer) getInt.invoke(SystemProperties, params);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 是否有刘海屏。
	 */
	private static boolean hasNotchAtHuawei(Context context) {
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// Any Throwable, including the class being absent on other vendors, counts as no
			// notch.
			return (Boolean) get.invoke(HwNotchSizeUtil);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 判断vivo是否有刘海屏
	 */
	private static boolean hasNotchAtVivo(Context context) {
		try {
			ClassLoader cl = context.getClassLoader();
			Class FtFeature = cl.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			// Asks the vendor feature class about VIVO_NOTCH; when the class is missing or the
			// call fails, the result is false.
			return (boolean) get.invoke(FtFeature, VIVO_NOTCH);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 判断oppo是否有刘海屏。
	 * 刘海屏的判断方法是通过pm检查系统特性。
	 */
	private static boolean hasNotchAtOPPO(Context context) {
		// Unlike the other vendor checks, this one needs no reflection; it is a package manager
		// feature lookup.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
}
