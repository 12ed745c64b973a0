/*
 * Static helpers named after the android.util.Log levels. The forms that take only a message, or a
 * message and a Throwable, log under TAG and prefix the calling class and method through
 * buildMessage. The forms that take an explicit tag pass the message through unchanged.
 */
package com.dalnovio.util;

import android.util.Log;

/**
 * Logging wrapper under tag "dalnovio". While IS_ON is false every method is a no-op and no message
 * or stack trace is built.
 */
public class MyLog {
	protected static final String TAG = "dalnovio";
	/**
	 * The field is private and never assigned in this class, so logging can only be switched on by
	 * editing this initializer.
	 */
	private static boolean IS_ON = false;

	public static void v(String msg) {
		if (IS_ON) { // 是否开启日志输出
			Log.v(TAG, buildMessage(msg));
		}
	}

	public static void v(String msg, Throwable thr) {
		if (IS_ON) {
			Log.v(TAG, buildMessage(msg), thr);
		}
	}

	public static void d(String msg) {
		if (IS_ON) {
			Log.d(TAG, buildMessage(msg));
		}
	}

	public static void d(String msg, Throwable thr) {
		if (IS_ON) {
			Log.d(TAG, buildMessage(msg), thr);
		}
	}

	public static void i(String msg) {
		if (IS_ON) {
			Log.i(TAG, buildMessage(msg));
		}
	}

	public static void i(String msg, Throwable thr) {
		if (IS_ON) {
			Log.i(TAG, buildMessage(msg), thr);
		}
	}

	public static void e(String msg) {
		if (IS_ON) {
			Log.e(TAG, buildMessage(msg));
		}
	}

	public static void w(String msg) {
		if (IS_ON) {
			Log.w(TAG, buildMessage(msg));
		}
	}

	public static void w(String msg, Throwable thr) {
		if (IS_ON) {
			Log.w(TAG, buildMessage(msg), thr);
		}
	}
	/**
	 * Uses an empty message, so the log line carries only the caller prefix before the stack
	 * trace.
	 */
	public static void w(Throwable thr) {
		if (IS_ON) {
			Log.w(TAG, buildMessage(""), thr);
		}
	}

	public static void e(String msg, Throwable thr) {
		if (IS_ON) {
			Log.e(TAG, buildMessage(msg), thr);
		}
	}

	/**
	 * 使用指定tag输出log
	 * 
	 * @param tag
	 * @param msg
	 * @param e
	 */
	public static void e(String tag, String msg, Throwable e) { // 可以捕获并打印异常
		if (IS_ON) {
			Log.e(tag, msg, e);
		}
	}

	public static void i(String tag, String msg) {
		if (IS_ON) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (IS_ON) {
			Log.w(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (IS_ON) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (IS_ON) {
			Log.v(tag, msg);
		}
	}

	// 在消息前加上调用者的类名和方法名
	protected static String buildMessage(String msg) {
		// Frame 0 is buildMessage and frame 1 is the MyLog method that called it, so frame 2 is
		// the code that called MyLog; calling it from elsewhere or through an extra wrapper
		// reports the wrong frame. Example: MyLog.d("x") called from method bar of class a.Foo
		// gives "a.Foo.bar(): x".
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName() + "(): "
				+ msg;
	}
}
