package tv.aio.android.client.model.events;

import java.util.EventListener;

/**
 * all event need to implement a generic onEvent method which will be called from event manager 
 * the eventData is any kind of data which the direcet implementation of the event is free to use to get any data needed to act on the event
 */
public abstract class BaseAioEvent implements EventListener {
	
	/**
	 * The arguments differ per event; each subclass decides how many it reads and their types.
	 */
	public abstract void onEvent(Object...eventData);

}
