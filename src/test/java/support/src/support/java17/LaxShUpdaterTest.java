/*
 * Runs LaxShUpdater in a child JVM with an old and a new lax file and checks that the new file is
 * rewritten in place, taking only the -Xmx value from the old one.
 */
package support.src.support.java17;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LaxShUpdaterTest {
	
	/**
	 * Written afresh into each test's temp dir. The old line also differs in its -Xms and -D
	 * values, so the expected output shows that only -Xmx moves across.
	 */
	private static final List<String> NEW_LAX = Arrays.asList(
			"# new lax",
			"lax.nl.java.option.additional=-Xms128m -Xmx1024m -Dbar=2",
			"lax.nl.current.vm=jre17/bin/java");
	
	@TempDir
	Path dir;
	
	@Test
	void carriesXmxIntoTheNewLaxFile() throws Exception {
		final Path oldLax = Files.write(dir.resolve("old.lax"), Arrays.asList("lax.nl.java.option.additional=-Xms256M -Xmx4096M -Dfoo=1"));
		final Path newLax = Files.write(dir.resolve("new.lax"), NEW_LAX);
		final ChildJvm run = ChildJvm.run(dir, LaxShUpdater.class, oldLax.toString(), newLax.toString());
		assertEquals(0, run.exitCode, run.output);
		assertEquals(Arrays.asList(
				"# new lax",
				"lax.nl.java.option.additional=-Xms128m -Xmx4096M -Dbar=2",
				"lax.nl.current.vm=jre17/bin/java"), Files.readAllLines(newLax));
	}
	
	@Test
	void keepsTheNewLineWhenTheOldHasNoXmx() throws Exception {
		// The old line has no -Xmx, so there is nothing to carry, and the new file must come back
		// line for line unchanged.
		final Path oldLax = Files.write(dir.resolve("old.lax"), Arrays.asList("lax.nl.java.option.additional=-Xms256M -Dfoo=1"));
		final Path newLax = Files.write(dir.resolve("new.lax"), NEW_LAX);
		final ChildJvm run = ChildJvm.run(dir, LaxShUpdater.class, oldLax.toString(), newLax.toString());
		assertEquals(0, run.exitCode, run.output);
		assertEquals(NEW_LAX, Files.readAllLines(newLax));
	}
	
}
