package tv.aio.android.client.model;

import java.util.Comparator;

/**
 * Compares channel numbers as numbers.
 */
public class LiveChannelNumberComparator implements Comparator<LiveChannel> { 

	@Override
	public int compare(LiveChannel channel1, LiveChannel channel2) {
		if (channel1 != null && channel1.getChannelNumber() != null &&
				channel2 != null && channel2.getChannelNumber() != null) {
			
			Integer channelNumber1 = channel1.getChannelNumber();
			Integer channelNumber2 = channel2.getChannelNumber();
			
			// This is numeric order, so 9 sorts before 10.
			return channelNumber1.compareTo(channelNumber2);
		} else if (channel1 != null && channel1.getChannelNumber() != null) {
			return -1;
		} else if (channel2 != null && channel2.getChannelNumber() != null) {
			return 1;
		}
		
		// A null channel or number sorts after every numbered channel, and equal to another one.
		return 0;
	}

	
}
