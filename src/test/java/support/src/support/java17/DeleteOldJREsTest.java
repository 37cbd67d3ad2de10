/*
 * Runs DeleteOldJREs in a child JVM against a temp directory to check which entries it deletes for
 * a name pattern, and which exit codes it gives when there is nothing to do.
 */
package support.src.support.java17;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteOldJREsTest {
	
	@TempDir
	Path dir;
	
	@Test
	void deletesEveryMatchingJreDirWithItsContents() throws Exception {
		Files.createDirectories(dir.resolve("jre8/bin"));
		Files.createFile(dir.resolve("jre8/bin/java"));
		Files.createDirectories(dir.resolve("jre11u2/lib"));
		Files.createFile(dir.resolve("jre11u2/lib/x"));
		Files.createDirectories(dir.resolve("jre17"));
		// jre8file matches the pattern but is a regular file, and jre17 is a directory that does
		// not match, so both must survive.
		Files.createFile(dir.resolve("jre8file"));
		
		final ChildJvm run = ChildJvm.run(dir, DeleteOldJREs.class, dir.toString(), "jre(8|11).*");
		assertEquals(0, run.exitCode, run.output);
		assertFalse(Files.exists(dir.resolve("jre8")), run.output);
		assertFalse(Files.exists(dir.resolve("jre11u2")), run.output);
		assertTrue(Files.isDirectory(dir.resolve("jre17")));
		assertTrue(Files.isRegularFile(dir.resolve("jre8file")));
		// The trailing newline tells the jre8 line apart from a line naming jre8file.
		assertTrue(run.output.contains("Deleted old JRE dir: jre8\n"), run.output);
		assertTrue(run.output.contains("Deleted old JRE dir: jre11u2"), run.output);
	}
	
	@Test
	void failsWithoutPatternOrMatch() throws Exception {
		Files.createDirectories(dir.resolve("jre17"));
		// With no pattern the helper exits 401, which arrives as 401 % 256 = 145.
		assertEquals(401 % 256, ChildJvm.run(dir, DeleteOldJREs.class, dir.toString()).exitCode);
		
		// Only jre17 is present and it is kept, so the pattern jre counts as no match; 405 arrives
		// as 405 % 256 = 149.
		final ChildJvm noMatch = ChildJvm.run(dir, DeleteOldJREs.class, dir.toString(), "jre");
		assertEquals(405 % 256, noMatch.exitCode, noMatch.output);
		assertTrue(Files.isDirectory(dir.resolve("jre17")));
	}
	
}
