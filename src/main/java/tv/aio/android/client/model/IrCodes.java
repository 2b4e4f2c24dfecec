package tv.aio.android.client.model;

import java.util.HashMap;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.IrCodesFactory;
import tv.aio.android.client.model.helper.enums.KeyMappings;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * IR key codes for a legacy box model, keyed by KeyMappings.
 */
public class IrCodes extends BaseAioModel {
	
	private String mLegacyBoxModel;	
	private HashMap<KeyMappings, String> mKeyMappings;
	private int mId;
	

	/**
	 * 
	 * @param legacyBoxName
	 * The model of the box to load 
	 * @param callback
	 * The call back to pass information back to the calling activity. 
	 */
	public static void getIrCodesForLegacyBox(String legacyBoxName, BaseAioEvent callback) {
		// Sent to the CLU action URL. Both requests in this class use the same task tag and
		// IrCodesFactory.
		RequestParams postData = new RequestParams();
		postData.put("action", "GetAllIRCodes");
		postData.put("box_model", legacyBoxName);
		
		WebTaskListener webTaskCallback = new WebTaskListener(callback);
		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionClu(), postData, webTaskCallback);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.IR_CODE_ACTION, details, new IrCodesFactory());
	}
	
	/** 
	 * 
	 * @param legacyBoxName
	 * 	The model of the box.
	 * @param packageId
	 * 	The id of the package the user wishes to subscribe to. 
	 * @param callback
	 * The call back to pass information back to the calling activity. 
	 */
	public static void subscribeUserPackageAndGetAllIrCodes(String legacyBoxName, String packageId, BaseAioEvent callback) {
		RequestParams postData = new RequestParams();
		postData.put("action","package_association");
		postData.put("box_model", legacyBoxName);
		postData.put("package_id", packageId);
		// This needs user details in the session, so call it only after login.
		postData.put("token", UserSession.getInstance().getUserDetails().getToken());
		
		WebTaskListener webTaskCallback = new WebTaskListener(callback);
		// Goes to the legacy box URL rather than the CLU URL used for the plain code lookup.
		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLegacyBoxUrl(), postData, webTaskCallback);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.IR_CODE_ACTION, details, new IrCodesFactory());
		
	}
	
	@Override
	public int getId() {
		return mId;
	}
	
	@Override
	public void setId(int id) {
		this.mId = id;
	}
	
	public String getLegacyBoxModel() {
		return mLegacyBoxModel;
	}

	public void setLegacyBoxModel(String LegacyBoxModel) {
		this.mLegacyBoxModel = LegacyBoxModel;
	}

	public HashMap<KeyMappings, String> getKeyMappings() {
		// Created lazily, so this never returns null. The returned map is the stored instance, so
		// changes to it persist. After setKeyMappings(null), the next call creates a new empty
		// map.
		if (mKeyMappings == null) {
			mKeyMappings = new HashMap<KeyMappings, String>();
		}
		
		return mKeyMappings;
	}

	public void setKeyMappings(HashMap<KeyMappings, String> keyMappings) {
		this.mKeyMappings = keyMappings;
	}
}
