/*
 * Checks that CommandLineArguments refuses bad input with an IllegalArgumentException whose
 * message names the offending option.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineArgumentsTest {

	@Test
	void unknownOptionAndMissingInputFileAreRefused() {
		String unknown = assertThrows(IllegalArgumentException.class, () -> new CommandLineArguments(new String[] { "-inputfile", "in.txt", "-colour", "red" })).getMessage();
		// "all" is a valid section value, so the only rule left to fail is the required -inputfile
		// check.
		String missing = assertThrows(IllegalArgumentException.class, () -> new CommandLineArguments(new String[] { "-section", "all" })).getMessage();

		assertTrue(unknown.contains("-colour"), unknown);
		assertTrue(missing.contains("-inputfile"), missing);
	}
}
