/*
 * Launches a helper's main in a separate java process and returns its exit code together with its
 * merged stdout and stderr, which every test in this package asserts on.
 */
package support.src.support.java17;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs a helper's main in a child JVM, the way the installer's Ant script does, in the given
 * working directory, and keeps its exit code and everything it printed.
 */
final class ChildJvm {
	
	final int exitCode;
	final String output;
	
	private ChildJvm(final int exitCode, final String output) {
		this.exitCode = exitCode;
		this.output = output;
	}
	
	/**
	 * The child uses the running JVM's java binary and class path, so it loads the same helper
	 * classes; args follow the class name unchanged.
	 */
	static ChildJvm run(final Path workDir, final Class<?> helper, final String... args) throws Exception {
		final List<String> command = new ArrayList<>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), helper.getName()));
		command.addAll(Arrays.asList(args));
		final Process p = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
		final String output;
		// All output is read before waitFor, so a child that writes more than the pipe buffer
		// holds cannot block; lines are joined with "\n", and the last line gets none.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			output = r.lines().collect(Collectors.joining("\n"));
		}
		// As on Linux and macOS, only the low eight bits of the exit code arrive.
		return new ChildJvm(p.waitFor() % 256, output);
	}
	
}
