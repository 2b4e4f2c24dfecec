/*
 * Builds request params by joining a fixed base set with text read from views. The constructor
 * stores a parent view, the base params and a map from param name to view id. getPostData copies
 * the base params into a new set. It then adds, for each mapping, the text read from that view
 * under the parent, but only when that text is non-null.
 */
package tv.aio.android.client.model;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.web.request.RequestParams;

public class ValidationPostData
{
	private View mParentView;
	private RequestParams mBasePostData;
	/**
	 * Must not be null, because getPostData calls isEmpty on it before looking at the parent view.
	 */
	private HashMap<String, Integer> mUiDataMappings;
	
	public ValidationPostData(View parent, RequestParams basePostData, HashMap<String, Integer> uiDataMappings)
	{
		setParentView(parent);
		setBasePostData(basePostData);
		setUiDataMappings(uiDataMappings);
	}
	
	/**
	 * Builds a fresh RequestParams on each call, so it reflects the text in the views at call time
	 * and never changes the stored base params. The view lookups are skipped when the map is empty
	 * or there is no parent view.
	 */
	public RequestParams getPostData()
	{
		RequestParams completePostData = new RequestParams();
		
		// Add the base post data
		completePostData.putAll(mBasePostData);
		
		// Add all the data from the views to the post data
		if(!mUiDataMappings.isEmpty() && mParentView != null)
		{
			// A HashMap gives no fixed order, so keys are added in no set order.
			for (Map.Entry<String,Integer> element : mUiDataMappings.entrySet())
			{
				// Get the value and add it to the post data if not null
				String viewTextValue = ViewHelper.getTextViewText(element.getValue(), mParentView);
				if(viewTextValue != null)
				{
					completePostData.put(element.getKey(), viewTextValue);
				}
			}
		}
		
		return completePostData;
	}
	
	protected View getParentView()
	{
		return mParentView;
	}
	
	protected void setParentView(View inParentView)
	{
		mParentView = inParentView;
	}
	
	protected RequestParams getBasePostData()
	{
		return mBasePostData;
	}
	
	protected void setBasePostData(RequestParams inBasePostData)
	{
		mBasePostData = inBasePostData;
	}
	
	protected HashMap<String, Integer> getUiDataMappings()
	{
		return mUiDataMappings;
	}
	
	protected void setUiDataMappings(HashMap<String, Integer> inUiDataMappings)
	{
		mUiDataMappings = inUiDataMappings;
	}
	
}
