/*
 * Wraps a native HLS player library: playback, seeking, adaptive bandwidth, device info and
 * callback registration go to private native methods, and public fields hold device, DRM and
 * streaming values. PlayerSetting fills device and DRM fields from SharedPreferences and fixed
 * values, then passes the DRM type to the native device-info call. The static flags are shared by
 * every instance, so Init succeeds once per process and only one listener registration is active
 * at a time. Events given to hls_event_cb are forwarded to the registered listener. Getters return
 * fields as they stand, except getResolution, which first asks native code to refresh streaming
 * info.
 */
package com.vallavex.lococlient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * The Java face of the hls_drm_vallavex_jni library, which is loaded when this class is first
 * initialised.
 */
public class hlsPlayer 
{
	public int num = 0;
	/**
	 * Process-wide guards: globalFlag turns 1 on the first Init, and globalFlag2 is 1 while a
	 * listener is registered; no method here resets globalFlag.
	 */
	public static int globalFlag = 0;
	public static int globalFlag2 = 0;

	/**
	 * Sixteen bandwidth slots, all starting at zero.
	 */
	public int[] BandWidth = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	public int CurrentBandwidth = 0;
	public int CurrentBWIndex = 0;
	public String program_sourID;
	public String serial_num;
	public String Model_Name;
	public String Manufacturer;
	public String Brand;
	public String Os_Version;
	public String App_Version;
	public String Resolution;
	public String Vendor;
	public String Operator;

	SharedPreferences sPreferences;

	public String drm_id;

	public boolean HasIFrame;

	private int appDebug = 0;

	/**
	 * Runs once, before any instance exists; if the library cannot be loaded, class initialisation
	 * fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.out.println("Load libhls_drm_vallavex_jni library.");
		System.loadLibrary("hls_drm_vallavex_jni");
	}
	
	//struct STREAMING_INFORMATION
	public int Tota_Time;
	public int Cur_Playing_Time;
	public int Download_speed;
	public int play_state;
	public boolean IsLive;
	/**
	 * Static, so it shows whether any instance last called Start (1) or Stop (0).
	 */
	public static int havePlay = 0;

	private OnHlsPlayerEventListener listener;

	/**
	 * Skips PlayerSetting, so sPreferences stays null and the settings keep their field defaults.
	 */
	public hlsPlayer() {
	}

	public hlsPlayer(Context context) {
		PlayerSetting(context);
	}

	/**
	 * toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and the last two
	 * characters yield "ab"; 0x05 pads to "0000005" and yields "05".
	 */
	public static String hexByte( byte bValue ) {
		String sHex = "000000" + Integer.toHexString( (int)bValue );
		return sHex.substring( sHex.length() - 2 );
	}
	
	/**
	 * Works only while a registration is active: it drops the listener and returns the native
	 * call's result, otherwise -1.
	 */
	public int removeCallback() {
		if (globalFlag2==1) {
			globalFlag2 = 0;
			listener = null;
			return _RegisterCallback();
		}
		else {
			return -1;
		}
	}

	/**
	 * Returns -1 when any instance already holds the registration, since the flag is static.
	 */
	public int RegisterCallback( OnHlsPlayerEventListener listener ) {
		if (globalFlag2==0) {
			globalFlag2 = 1;
			this.listener = listener;
			return _RegisterCallback();
		} else {
			return -1;
		}
	}
	
	@SuppressLint("NewApi")
	public String getMacAddress() {
		String sMac = "";
		try {
			NetworkInterface iface = NetworkInterface.getByName("eth0");
			byte[] MacArray = (iface != null) ? iface.getHardwareAddress() : null;
			if ((MacArray != null) && (MacArray.length >= 6))
			{
				for (int i = 0; i < 6; i++)
				{
					sMac += hexByte(MacArray[i]);
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return sMac;
	}
	
    public void PlayerSetting(Context context) {
        sPreferences = context.getSharedPreferences("locostream",Context.MODE_PRIVATE);
    	Mac_Str = getMacAddress();
    	Enable_Report = 0;
    	Report_Server = "";
    	Drm_Server = sPreferences.getString("DRMServer", "");
    	// The DRM type is stored as a string; a non-numeric value makes parseInt throw
    	// NumberFormatException.
    	Drm_Type = Integer.parseInt(sPreferences.getString("iDRMType", "1"));
    	App_Version = "2.0.36";
    	Brand = "smit";
    	Device_Group = "TV(STB)";
    	Manufacturer = "locostream"; 
    	Model_Name = "locostream";
    	Operator = sPreferences.getString("carrierName", "");
    	Resolution = "ott";
    	Os_Version = "4.0.4";
    	Vendor = "tvdev";
    	// Runs after the fields above are set, with the parsed DRM type.
    	Getdeviceinfo(Drm_Type);
    	Log.i("tvdev", "tvdev, Mac_Str=" + Mac_Str + ",&Proj_Name=" + Proj_Name + ",&Drm_Server=" + Drm_Server + ",&Drm_Type=" + Drm_Type);
    
    }
	
	/**
	 * Returns -1 on every call after the first, from any instance.
	 */
	public int Init() {
		if (globalFlag==0) {
			globalFlag = 1;
			System.out.println("hlsPlayer.Init");
			return _Init();
		} else {
			return -1;
		}
	}
	     
	public void Start(String rawurl) {
		havePlay = 1;
		_Start(rawurl);		
	}
	
	public void Stop() {
		havePlay = 0;
		_Stop();		
	}
	
	public int Pause() {
		return _Pause();
	}

	public int Resume() {
		return _Resume();
	}

	public int Seek(int minute) {
		return _Seek(minute);
	}

	public int FastForward(int minute) {
		return _FastForward(minute);
	}

	public int FastRewind(int minute) {
		return _FastRewind(minute);
	}
	public int Term() {
		return _Term();
	}

	public int Setadaptivemode(int startbandwidth,int bandwidth) {
		return _Setadaptivemode(startbandwidth,bandwidth);
	}

	/**
	 * The native result is discarded, so this always returns 0; Getstreaminginfo does the same.
	 */
	public int Getdeviceinfo(int IDRMType) {
		_Getdeviceinfo(IDRMType);
		return 0;
	}

	public int Getstreaminginfo() {
		_Getstreaminginfo();
		return 0;
	}

	public String getProgram_sourID()
	{
		System.out.println("program_sourID="+program_sourID);
		return program_sourID;
	}

	/**
	 * When DrmServer equals "loco" ignoring case, serial_num is replaced by drm_id; a null
	 * argument throws NullPointerException.
	 */
	public String getSerial_num(String DrmServer)
	{
		if (DrmServer.equalsIgnoreCase("loco"))
		{
			serial_num = getDrm_id();
		}
		System.out.println("serial_num="+serial_num);
		return serial_num;
	}

	public String getModel_name()
	{
		System.out.println("Model_Name="+Model_Name);
		return Model_Name;
	}

	public String getOs_version()
	{
		System.out.println("Os_Version="+Os_Version);
		return Os_Version;
	}

	public String getApp_version()
	{
		System.out.println("App_Version="+App_Version);
		return App_Version;
	}

	public String getDevice_resolution()
	{
		System.out.println("Resolution="+Resolution);
		return Resolution;
	}

	public String getVendor()
	{
		return Vendor;
	}

	public String getOperator()
	{
		return Operator;
	}
	public String getBrand()
	{
		return Brand;
	}
	public String getManufacturer()
	{
		return Manufacturer;
	}
	public String getModel_Name()
	{
		return Model_Name;
	}
	/**
	 * Unlike getDevice_resolution, this refreshes streaming info natively before returning the
	 * field.
	 */
	public String getResolution()
	{
		_Getstreaminginfo();
		return Resolution;
	}

	public String Mac_Str = "";
	public String Proj_Name = "";
	public String Report_Server="";
	public String Drm_Server = "";
	public int Drm_Type = 0;
	public String Device_Group = "";
	public int Enable_Report=0;

	public String getMac_Str()
	{
		return Mac_Str;
	}

	public String getProj_Name()
	{
		return Proj_Name;
	}

	public String getReport_Server()
	{
		return Report_Server;
	}

	public String getDrm_Server()
	{
		return Drm_Server;
	}

	public int getDrm_Type()
	{
		return Drm_Type;
	}

	public String getDevice_Group()
	{
		return Device_Group;
	}

	public int getEnable_Report()
	{
		return Enable_Report;
	}

	public  String getDrm_id()
	{
		System.out.println("drm_id="+drm_id);
		return drm_id;
	}

	public boolean GetHasIFrame()
	{
		return HasIFrame;
	}

	public int Getstreamingtotaltime() {
		System.out.println("Tota_Time="+Tota_Time);
		return Tota_Time;
	}
	public int Getstreamingcurtime() {
		System.out.println("Cur_Playing_Time="+Cur_Playing_Time);
		return Cur_Playing_Time;
	}
	public int Getstreamingplaystate() {
		return play_state;
	}

	private native int _Init();
	private native int _Start(String rawurl);
	private native int _Stop();
	private native int _Pause();
	private native int _Resume();
	private native int _Seek(int minute);
	private native int _FastForward(int minute);
	private native int _FastRewind(int minute);
	private native int _Setadaptivemode(int startbandwidth,int bandwidth);
	private native int _RegisterCallback();
		
	private native int _Term();
	private native int _Getdeviceinfo(int IDRMType);
	private native int _Getstreaminginfo();
	// add callback function 
	public static interface OnHlsPlayerEventListener {
		/**
		 * Receives the event id and value exactly as passed to hls_event_cb.
		 */
		public void onHlsPlayerEvent(final int nEventID,final int nEventVal);
	}

	/**
	 * Always returns 0, and events are dropped while no listener is set.
	 */
	public int hls_event_cb(final int nEventID, final int nEventVal)
	{
		if (listener!=null) {
			listener.onHlsPlayerEvent(nEventID, nEventVal);
		}
		return 0;
	}
}
