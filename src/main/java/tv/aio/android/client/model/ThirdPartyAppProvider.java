/*
 * Describes an app provider by name plus two JSON objects of auth info, one for the provider and
 * one for the deployment. The getters return the stored JSONObject instances, so edits made
 * through them change this provider.
 */
package tv.aio.android.client.model;

import net.minidev.json.JSONObject;

public class ThirdPartyAppProvider extends BaseAioModel
{
	private String mName;
	/**
	 * Returned and replaced as the same instance, with no copy made.
	 */
	private JSONObject mProviderAuthInfoJson;
	private JSONObject mDeploymentAuthInfoJson;

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public JSONObject getProviderAuthInfoJson()
	{
		return mProviderAuthInfoJson;
	}

	public void setProviderAuthInfoJson(JSONObject providerAuthInfoJson)
	{
		this.mProviderAuthInfoJson = providerAuthInfoJson;
	}

	public JSONObject getDeploymentAuthInfoJson()
	{
		return mDeploymentAuthInfoJson;
	}

	public void setDeploymentAuthInfoJson(JSONObject deploymentAuthInfoJson)
	{
		this.mDeploymentAuthInfoJson = deploymentAuthInfoJson;
	}

}
