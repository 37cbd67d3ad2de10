/*
 * Checks that the host OS matches the first argument and, when not on Windows, that the working
 * directory has at least the free space given by the second argument, exiting with a distinct
 * status on each failure. A first argument of "true", in any case, means the run expects Windows,
 * and any other value means it expects a non-Windows OS.
 */
package support.src.support.java17;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdditionalRequirements {
	
	public static void main(final String[] args) {
		try {
			final String osName = System.getProperty("os.name");
			final boolean isWindows = osName.startsWith("Windows");
			final boolean shouldRunOnWindowsOnly = "true".equalsIgnoreCase(args[0]);
			if ((isWindows && !shouldRunOnWindowsOnly) || (!isWindows && shouldRunOnWindowsOnly)) {
				print("Wrong OS. Exiting");
				System.exit(100);
			}
			
			if (!isWindows) {
				final String result = exec("sh", "-c", "df -Phk . | tail -n 1");
				final String[] parts = result.split("\\s+");
				// The fourth whitespace-separated field of the last df line is the available-space
				// column, so "/dev/sda1 1000 400 600 40% /" gives 600, which is then compared with
				// args[1] in the same units.
				final long freeSpace = Long.parseLong(parts[3]);
				final long minFreeSpace = Long.parseLong(args[1]);
				print("Available disk space: " + freeSpace + " kb");
				if (freeSpace < minFreeSpace) {
					print("Not enough disk space");
					System.exit(102);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1000);
		}
	}
	
	private static String exec(final String... command) throws IOException {
		final ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		final Process p = builder.start();
		final BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		final StringBuilder sb = new StringBuilder();
		while (true) {
			final String line = r.readLine();
			if (line == null) {
				break;
			}
			sb.append(line);
			print(line);
		}
		
		return sb.toString();
	}
	
	private static void print(final String s) {
		System.out.println(s.trim());
	}
	
}
