package tv.aio.ir;

/**
 * Transmits IR signals
 */
public interface IrTransmitterInterface {

	/**
	 * Sends the IR signal specified in <code>code</code> param.
	 *
	 * @param code
     * IR signal code to be sent.
	 * @return
	 * Whether transmission was successful or not
	 */
	public boolean sendIRCode(String code);

	/**
	 * Indicates whether this device supports the use of IR commands.
	 */
	public boolean isAvailable();
}
