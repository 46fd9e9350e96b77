package garrilor;

/**
 * Replaces markers in command-template lines.
 */
public class StringSubstitution {

	protected Registry reg;
	protected Logger logger;

	/**
	 * Constructor for the class.
	 *
	 * @param reg
	 *            registry object.
	 */
	public StringSubstitution(Registry reg) {
		this.reg = reg;
		this.logger = Logger.getInstanceOf();
	}

	/**
	 * Replaces every occurrence of the marker literally, not as a regular expression.
	 */
	protected String replace(String line, String marker, String value) {
		return line.replace(marker, value);
	}

	/**
	 * @return the queue manager name as one shell word: as it is when made of letters, digits,
	 *         '.' and '_', else in double quotes.
	 */
	protected String makeNameSafe(String name) {
		// For example "QM A" becomes "\"QM A\"", while "QM.A" stays as it is.
		return name.matches("[A-Za-z0-9._]*") ? name : "\"" + name + "\"";
	}

	/**
	 * @return the name fit to stand inside an output file's name: each character other than a
	 *         letter, digit, '.', '_' or '-' becomes '_'.
	 */
	protected String makeOutputSafe(String name) {
		// Each character maps to one character, so "QM A" gives "QM_A" of the same length.
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
