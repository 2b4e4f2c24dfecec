/*
 * Wraps a native library that is loaded once, when the class loads. All instances share one static
 * device handle, where -1 means that no device is open. openSender opens the handle and closes any
 * earlier one first. The receive and send methods use that handle. closeIRDevices exits the
 * receiver, closes the handle and resets it. If the library failed to load, every method does
 * nothing or returns false or null.
 */
package com.eltavan.hiremote;

public class IRUtils {
	private static boolean mLibLoaded = false;
	/**
	 * This field is static, so every instance uses the same handle. It holds -1 when no device is
	 * open, or a handle of 0 or more from native_open_ir_device.
	 */
	private static int mIrFd;

	static {
		try {
			// A missing library is caught here, so the class still loads, and libLoaded() later
			// reports false.
			System.loadLibrary("IR_jni");
			mLibLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			mLibLoaded = false;
		}
		mIrFd = -1;
	}

	//是否加载成功
	public static boolean libLoaded() {
		return mLibLoaded;
	}

	//	是否加载成功
	public boolean libraryLoaded() {
		return mLibLoaded;
	}

	// 打开发送器
	public boolean openSender() {
		boolean result = false;
		if (libLoaded()) {
			// The earlier handle is closed before a new one is opened, so calling openSender twice
			// does not leave the first handle open.
			if (mIrFd >= 0) {
				native_close_ir_device(mIrFd);
			}
			mIrFd = native_open_ir_device();
			if (mIrFd >= 0) {
				result = true;
			}
		}
		return result;
	}

	// 进去接收器
	public boolean openReceiver() {
		boolean result = false;
		if (libLoaded()) {
			// The native call runs even when mIrFd is -1, and its return value is ignored. The
			// result shows only whether a handle was open.
			native_enter_ir_receiver(mIrFd);
			if (mIrFd >= 0) {
				result = true;
			}
		}
		return result;
	}

	// 发送码
	public void sendCode(int[] codeArray) {
		if (libLoaded()) {
			native_send_ir_code(mIrFd, codeArray);
		}
	}

	// 得到码
	public int[] getCode() {
		if (!libLoaded()) {
			return null;
		}
		return native_get_ir_code(mIrFd);
	}

	// 关闭
	public void closeIRDevices() {
		if (libLoaded()) {
			// The receiver is exited before the handle is closed. The handle is then reset to -1,
			// so a later openSender does not close it again.
			native_exit_ir_receiver(mIrFd);
			native_close_ir_device(mIrFd);
			mIrFd = -1;
		}
	}

	// 关闭接收器
	public void closeIRReceiver() {
		if (libLoaded()) {
			native_exit_ir_receiver(mIrFd);
		}
	}

	native int native_open_ir_device();

	native void native_close_ir_device(int irFd);

	native int native_enter_ir_receiver(int irFd);

	native int native_exit_ir_receiver(int irFd);

	native void native_send_ir_code(int irFd, int[] codeArray);

	native int[] native_get_ir_code(int irFd);

}
