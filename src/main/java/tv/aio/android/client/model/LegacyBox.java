/*
 * Plain record of a legacy box holding an id, an active flag, a model name and a package id, each
 * in a field whose getter and setter store and return it without checks.
 */
package tv.aio.android.client.model;

public class LegacyBox extends BaseAioModel {

	private boolean mIsActive;
	private int mId;
	//The model name for the legacy box.
	private String mModelName;
	
	//The package Id
	private int mPackageId;
	
	@Override
	public int getId() {
		return mId;
	}
	@Override
	public void setId(int id) {
		mId = id;
	}
	
	public boolean isActive() {
		return mIsActive;
	}
	public void setActive(boolean isActive) {
		this.mIsActive = isActive;
	}
	public String getModelName() {
		return mModelName;
	}
	public void setModelName(String modelName) {
		this.mModelName = modelName;
	}
	public int getPackageId() {
		return mPackageId;
	}
	public void setPackageId(int packageId) {
		mPackageId = packageId;
	}
}
