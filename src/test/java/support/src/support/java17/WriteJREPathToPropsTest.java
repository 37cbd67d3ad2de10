/*
 * Runs WriteJREPathToProps in a child JVM on a directory holding a Linux lax file and checks that
 * the JRE directory named by lax.nl.current.vm is recorded in patch.properties, which the helper
 * finds in its working directory rather than through an argument.
 */
package support.src.support.java17;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WriteJREPathToPropsTest {
	
	@TempDir
	Path dir;
	
	@Test
	void recordsTheJreDirOfTheLaxFileInPatchProperties() throws Exception {
		final Path laxDir = Files.createDirectories(dir.resolve("lax"));
		Files.write(laxDir.resolve(WriteJREPathToProps.LAX_FILENAME_LINUX), Arrays.asList("lax.nl.current.vm=jre8/bin/java"));
		Files.createDirectories(laxDir.resolve("jre8/bin"));
		// The VM path is resolved against the lax directory, so the expected jrePath is
		// laxDir/jre8, the directory two levels above bin/java, and jreDirName is its last name.
		Files.createFile(laxDir.resolve("jre8/bin/java"));
		final Path patchProperties = Files.write(dir.resolve("patch.properties"), Arrays.asList("other=1"));
		
		final ChildJvm run = ChildJvm.run(dir, WriteJREPathToProps.class, laxDir.toString());
		assertEquals(0, run.exitCode, run.output);
		final Properties props = new Properties();
		try (InputStream in = Files.newInputStream(patchProperties)) {
			props.load(in);
		}
		assertEquals(laxDir.resolve("jre8").toString(), props.getProperty("jrePath"));
		assertEquals("jre8", props.getProperty("jreDirName"));
		assertEquals("1", props.getProperty("other"));
		// Three properties means the two new keys were added and the existing other=1 was kept,
		// not replaced.
		assertEquals(3, props.size());
	}
	
	@Test
	void failsOnMissingLaxFileVmPathOrPatchProperties() throws Exception {
		final Path laxDir = Files.createDirectories(dir.resolve("lax"));
		// A directory with no lax file gives 202; all codes here stay below 256, so no modulo is
		// needed.
		assertEquals(202, ChildJvm.run(dir, WriteJREPathToProps.class, laxDir.toString()).exitCode);
		
		final Path laxFile = Files.write(laxDir.resolve(WriteJREPathToProps.LAX_FILENAME_LINUX), Arrays.asList("lax.nl.java.option.additional=-Xmx1024m"));
		final ChildJvm noVm = ChildJvm.run(dir, WriteJREPathToProps.class, laxDir.toString());
		assertEquals(204, noVm.exitCode, noVm.output);
		assertTrue(noVm.output.contains("Missing property lax.nl.current.vm"), noVm.output);
		
		Files.write(laxFile, Arrays.asList("lax.nl.current.vm=jre8/bin/java"));
		Files.createDirectories(laxDir.resolve("jre8/bin"));
		Files.createFile(laxDir.resolve("jre8/bin/java"));
		final ChildJvm noProps = ChildJvm.run(dir, WriteJREPathToProps.class, laxDir.toString());
		// The lax file now names jre8/bin/java and that file exists, so the only thing missing is
		// patch.properties, which this test never creates.
		assertEquals(205, noProps.exitCode, noProps.output);
	}
	
}
