package tv.aio.android.client.model;

public class LiveChannel extends Channel implements Comparable<LiveChannel> {
	
	private boolean mIsHDMI;
	private int mIRChannelNumber;
	private BaseAioVideo mLiveVideo;
	
	public BaseAioVideo getLiveVideo() {
		return mLiveVideo;
	}
	public void setLiveVideo(BaseAioVideo mLiveVideo) {
		this.mLiveVideo = mLiveVideo;
	}
	
	/**
	 * Two channels are equal when their ids match. Number and video are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof LiveChannel)
		{
			LiveChannel c = (LiveChannel)o;
			if(c.getId() == this.getId())
			{
				return true;
			}
		}
			
		return false;
	}
	
	public boolean getIsHDMI() {
		return mIsHDMI;
	}

	public void setIsHDMI(boolean isHDMI) {
		this.mIsHDMI = isHDMI;
	}

	public int getIRChannelNumber() {
		return mIRChannelNumber;
	}
	
	public void setIRChannelNumber(int irChannelNumber) {
		this.mIRChannelNumber = irChannelNumber;
	}
	
	@Override
	public String toString() {
		return "mID=" + mId + ", mChannelNumber=" + this.getChannelNumber();
	}
	
	@Override
	public int compareTo(LiveChannel another) {
		// Orders by IR channel number only when both are positive. For example, 12 against 5 gives
		// 7. A channel without a positive IR number sorts after every channel that has one, and
		// compares equal to other channels without one.
		if(this.getIRChannelNumber() > 0 && another.getIRChannelNumber() > 0) {
			return this.getIRChannelNumber() - another.getIRChannelNumber();
		} else if(this.getIRChannelNumber() > 0) {
			return -1;
		} else if(another.getIRChannelNumber() > 0) {
			return 1;
		} else {
			return 0;
		}
	}
}
