package garrilor;

/**
 * Tells what kind of system the JVM runs on.
 */
public class CS {

	/**
	 * Tests whether this JVM is running on an MQ appliance. The launcher says so through the
	 * system property AMQ_MQ_APPLIANCE, as it does for the sanitizer.
	 *
	 * @return true if running on an MQ appliance
	 */
	public boolean isMQAppliance() {
		// Only whether the property is set counts, not its value.
		return System.getProperty("AMQ_MQ_APPLIANCE") != null;
	}
}
