package tv.aio.ir;

/**
 * Receives IR signals
 */
public interface IrReceiverInterface {

	public interface IRHelperListener {

		/**
		 * In GeniatechIRHelper, code is comma-separated integers without spaces. The name is the
		 * one given to learnIRCode.
		 */
		public void onCodeReceived(String name, String code);

		public void onCodeReceiveFailure(String name, IRErrorStatus error);
	}

	public enum IRErrorStatus {
		/**
		 * GeniatechIRHelper uses TIMEOUT when the limit passes without a usable code, and
		 * ERROR_READING_CODE for other rejected reads.
		 */
		IR_CANT_BE_OPENED, TIMEOUT, ERROR_READING_CODE
	}

	/**
	 * Attempts to read an IR signal with the specified timeout. An <code>IRHelperListener</code> should be set prior to using this.
     * Results will be reported within listener callbacks.
	 *
	 * @param name
	 * The name to report to the <code>IRHelperListener</code>
	 * @param timeout
	 * Amount of time to wait before considering the attempt a failure. Time is in seconds
	 */
	public void learnIRCode(String name, int timeout);

	/**
	 * Closes down any open IR receiver devices.
     * This should only be called if the device supports the receiving of IR.
	 */
	public void closeIRDevices();

	/**
	 * Sets the listener to use for when IR receive actions are completed (success or failure)
	 *
	 */
	public void setListener(IRHelperListener listener);
}
