/*
 * Sends a code given as comma-separated integers through a native library. The native init runs
 * once per instance, on the first send. The text is then split into pairs, and the pairs go to
 * send_Key with the pair count.
 */
package com.huawei.sbox.systemAPI;

public class HuaweiSystemAPI {
	private static boolean mLibLoaded = false;
	private boolean mInitialized = false;
	
	static {
		try {
			System.loadLibrary("SendNecIRKey_jni");
			mLibLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			mLibLoaded = false;
		}
	}

	//是否加载成功
	public static boolean libLoaded() {
		return mLibLoaded;
	}
	
	/**
	 * Items are read two at a time. For example, "10,20,30" gives 3 items and 3/2 = 1 row,
	 * {10,20}, so the odd last item is dropped. An item that is not a plain integer, such as " 20"
	 * with a space, makes parseInt throw NumberFormatException.
	 */
	private int[][] csvToArray(String value) {
		String[] strItems = value.split(",");
		int[][] Items = new int[strItems.length / 2][2];
		int k = 0;
		for (int i = 0; i < strItems.length / 2; i++) {
			Items[i][0] = Integer.parseInt(strItems[k]);
			k++;
			Items[i][1] = Integer.parseInt(strItems[k]);
			k++;
		}
		return Items;
	}
	
	public boolean sendIRCode(String codeStr){
		// This flag is set whatever IrB_Init returns. Nothing checks libLoaded(), so a missing
		// library surfaces here as UnsatisfiedLinkError.
		if(!mInitialized) {
			IrB_Init();
			mInitialized = true;
		}
		int[][] Items = csvToArray(codeStr);
		send_Key(Items, Items.length);
		// The method always returns true, because the result of send_Key is not checked.
		return true;
	}
	
	public native int IrB_Init();

	public native int send_Key(int arrays[][], int len);
}
