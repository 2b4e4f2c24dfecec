/*
 * Button cell for a schedule grid that stores which grid edges it sits on, whether its channel is
 * HDMI, and the schedule item it shows. Only setting the item does more than store a value: it
 * also sets the button text.
 */
package tv.aio.android.client.model;

import android.content.Context;
import android.util.AttributeSet;

import tv.aio.android.client.customfonts.view.FontableButton;

public class GridCell extends FontableButton {

	private boolean mIsTopEdge;
	private boolean mIsBottomEdge;
	private boolean mIsLeftEdge;
	private boolean mIsRightEdge;
	private VideoScheduleItem mVideoScheduleItem;
	private boolean mChannelIsHDMI;

	
	
	public GridCell(Context context) {
		super(context);
	}

	public GridCell(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public GridCell(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}
	
	public boolean getTopEdge() {
		return mIsTopEdge;
	}
	
	public void setIsTopEdge(boolean isTopEdge) {
		mIsTopEdge = isTopEdge;
	}
	
	public boolean getIsBottomEdge() {
		return mIsBottomEdge;
	}

	public void setIsBottomEdge(boolean isBottomEdge) {
		this.mIsBottomEdge = isBottomEdge;
	}

	public boolean getIsLeftEdge() {
		return mIsLeftEdge;
	}

	public void setIsLeftEdge(boolean isLeftEdge) {
		this.mIsLeftEdge = isLeftEdge;
	}

	public boolean getIsRightEdge() {
		return mIsRightEdge;
	}

	public void setIsRightEdge(boolean isRightEdge) {
		this.mIsRightEdge = isRightEdge;
	}

	public VideoScheduleItem getVideoScheduleItem() {
		return mVideoScheduleItem;
	}

	public void setVideoScheduleItem(VideoScheduleItem videoScheduleItem) {
		if (videoScheduleItem != null) {
			// Short items show "..." rather than the title, so a 5-minute item shows "..." and a
			// 6-minute one shows its title. A null item keeps the current text but still clears
			// the stored item.
			if (videoScheduleItem.getVideoLengthMinutes() <= 5) {
				setText("...");
			}
			else {
				setText(videoScheduleItem.getTitle());
			}
		}
		this.mVideoScheduleItem = videoScheduleItem;
	}

	public boolean getChannelIsHDMI() {
		return mChannelIsHDMI;
	}

	public void setChannelIsHDMI(boolean channelIsHDMI) {
		this.mChannelIsHDMI = channelIsHDMI;
	}
	
	
	
}
