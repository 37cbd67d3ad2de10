/*
 * Deletes each subdirectory of the directory in the first argument whose name fully matches the
 * regular expression in the second argument, and reports each outcome on standard output. Argument
 * and lookup problems end the run with statuses 400 to 405, and any unexpected throwable ends it
 * with 4000. A failed deletion is only reported, and the loop moves on to the next directory.
 */
package support.src.support.java17;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class DeleteOldJREs {
	
	public static void main(String[] args) {
		try {
			if (args == null || args.length == 0) {
				print("No installation directory path provided to the jar helper from Ant. Exiting");
				System.exit(400);
			}
			
			if (args.length == 1) {
				print("No JRE pattern provided to the jar helper from Ant. Please provide 2 variables to the jar in the following order:\n1. JRE directory to delete from\n2. JRE regex pattern to match.\nExiting");
				System.exit(401);
			}
			
			final String installationDirPath = args[0];
			if (installationDirPath == null || installationDirPath.isEmpty()) {
				print("Empty installation directory path provided to the jar helper from Ant. Exiting");
				System.exit(402);
			}
			print("Installation dir path: " + installationDirPath);
			
			final String jrePattern = args[1];
			if (jrePattern == null || jrePattern.isEmpty()) {
				print("Empty jre pattern provided to the jar helper from Ant. Exiting");
				System.exit(403);
			}
			print("JRE pattern: " + jrePattern);
			
			final File installationDir = new File(installationDirPath);
			if (!installationDir.exists()) {
				print("Installation dir provided does not exists. Exiting");
				System.exit(404);
			}
			
			// String.matches needs the whole name to match, so the pattern "jre.*" selects "jre17"
			// but not "old_jre17", and plain files are skipped even when their names match.
			final File[] jreDirs =  installationDir.listFiles((dir, name) -> new File(dir, name).isDirectory() && name.matches(jrePattern));
			if (jreDirs == null || jreDirs.length == 0) {
				print("No JRE paths found by the provided pattern. Exiting");
				System.exit(405);
			}
			
			for (File jreDir : jreDirs) {
				boolean success = true;
				try (Stream<Path> dirStream = Files.walk(jreDir.toPath())) {
					// In natural order a child path sorts after its parent, so the reversed order
					// deletes the contents of a directory before the directory itself.
					dirStream.map(Path::toFile)
							 .sorted(Comparator.reverseOrder())
							 .forEach(File::delete);
				} catch (Exception exc) {
					print(exc.toString());
					success = false;
				}
				// File.delete reports failure only through its return value, which is ignored
				// above, so a directory that still exists is what shows the deletion failed.
				if (success && jreDir.exists()) {
					success = false;
				}
				if (success) {
					print("Deleted old JRE dir: "+ jreDir.getName());
				} else {
					print("Failed to delete the old JRE dir: "+ jreDir.getName()+ ": "+ jreDir.getAbsolutePath());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(4000);
		}
	}
	
	private static void print(String s) {
		if (s != null) {
			System.out.println(s.trim());
		}
	}
	
}
