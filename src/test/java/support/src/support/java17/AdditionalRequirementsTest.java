/*
 * Runs AdditionalRequirements in a child JVM and checks its exit codes and printed messages, once
 * for a passing run and once for each of the two failure cases.
 */
package support.src.support.java17;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdditionalRequirementsTest {
	
	@TempDir
	Path dir;
	
	@Test
	void passesOnThisOsWithEnoughSpace() throws Exception {
		// With "false" and "1" the check passes, so the helper exits 0 and prints the free space
		// as a whole number of kb.
		final ChildJvm run = ChildJvm.run(dir, AdditionalRequirements.class, "false", "1");
		assertEquals(0, run.exitCode, run.output);
		assertTrue(run.output.matches("(?s).*Available disk space: \\d+ kb.*"), run.output);
	}
	
	@Test
	void failsOnWrongOsOrLowSpace() throws Exception {
		final ChildJvm wrongOs = ChildJvm.run(dir, AdditionalRequirements.class, "true");
		assertEquals(100, wrongOs.exitCode, wrongOs.output);
		assertTrue(wrongOs.output.contains("Wrong OS"), wrongOs.output);
		
		// No disk can supply Long.MAX_VALUE, so this run always takes the low-space path and exits
		// 102.
		final ChildJvm lowSpace = ChildJvm.run(dir, AdditionalRequirements.class, "false", String.valueOf(Long.MAX_VALUE));
		assertEquals(102, lowSpace.exitCode, lowSpace.output);
		assertTrue(lowSpace.output.contains("Not enough disk space"), lowSpace.output);
	}
	
}
