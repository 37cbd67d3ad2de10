/*
 * Finds the JRE named in an installation's lax file and records it in patch.properties. It reads
 * the lax file for the current OS from the directory given as the first argument and takes the
 * java executable path from lax.nl.current.vm. It then stores that executable's grandparent
 * directory, and that directory's name, as jrePath and jreDirName. Each failed step exits with its
 * own status from 200 to 205, and any other throwable exits with 2000.
 */
package support.src.support.java17;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;

public class WriteJREPathToProps {
	
	protected static String LAX_FILENAME_WINDOWS = "XpoLog.lax";
	protected static String LAX_FILENAME_LINUX   = "XpoLog.sh.lax";
	protected static String LAX_JAVA_VM_PATH     = "lax.nl.current.vm";
	
	protected static String PATCH_PROPERTIES_PATH = "patch.properties";
	
	protected static String JRE_PATH_PROP_NAME = "jrePath";
	protected static String JRE_DIR_NAME_PROP_NAME = "jreDirName";
	
	public static void main(String[] args) {
		try {
			if (args == null || args.length == 0) {
				print("No lax path provided to the jar helper from Ant. Exiting");
				System.exit(200);
			}
			
			final String laxDirRelative = args[0];
			if (laxDirRelative == null || laxDirRelative.isEmpty()) {
				print("Empty lax path provided to the jar helper from Ant. Exiting");
				System.exit(201);
			}
			
			final String osName = System.getProperty("os.name");
			final boolean isWindows = osName.startsWith("Windows");
			final String laxFileName = isWindows ? LAX_FILENAME_WINDOWS : LAX_FILENAME_LINUX;
			
			String jrePath = null;
			String jreDirName = null;
			
			final File laxDir = new File(laxDirRelative);
			final File laxFile = new File(laxDirRelative, laxFileName);
			if (!laxDir.exists() || !laxFile.exists()) {
				print("Lax file not found. Exiting");
				System.exit(202);
			}
			
			// The lax file is read with java.util.Properties syntax, so key=value lines, backslash
			// escapes and # comments follow those rules.
			final Properties laxProps = new Properties();
			try (InputStream input = new FileInputStream(laxFile)) {
				laxProps.load(input);
			} catch (Exception exc) {
				print("Lax property file couldn't be loaded. Exiting");
				System.exit(203);
			}
			
			final String javaPath = laxProps.getProperty(LAX_JAVA_VM_PATH);
			if (javaPath == null || javaPath.isEmpty()) {
				print("Missing property "+ LAX_JAVA_VM_PATH +" in lax file: "+ laxFile.getAbsolutePath());
			} else {
				File javaFile = new File(javaPath);
				// if relative path
				if (!javaFile.isAbsolute()) {
					// A relative path is resolved against the lax directory, not the working
					// directory. For example, lax dir /opt/app with "jre17/bin/java" gives
					// /opt/app/jre17/bin/java, hence jrePath /opt/app/jre17 and jreDirName jre17.
					javaFile = new File(laxDir, javaPath);
				}
				if (javaFile.exists()) {
					try {
						// getParent returns null when the path has too few levels, as with
						// "/java". The NullPointerException that follows is caught below and
						// reported as an irregular structure.
						jrePath = Paths.get(javaFile.getPath()).getParent().getParent().toString();
						// The java executable is expected under jreDirName/bin/java
						jreDirName = javaFile.getParentFile().getParentFile().getName();
					} catch (Exception exc) {
						print("Couldn't extract jre path from java path, irregular path structure: "+ javaFile.getPath());
					}
				} else {
					print("Couldn't find java file specified under path: "+ javaPath);
				}
			}
			
			if (jrePath == null || jreDirName == null) {
				print("JRE path not found in the provided lax path. Exiting");
				System.exit(204);
			}
			
			final Properties patchProperties = new Properties();
			// patch.properties is relative to the working directory and must already exist. It is
			// loaded whole and stored back with the two keys set, so its comments are not kept and
			// its entry order may change.
			try (final InputStream in = new FileInputStream(PATCH_PROPERTIES_PATH)) {
				patchProperties.load(in);
				patchProperties.setProperty(JRE_PATH_PROP_NAME, jrePath);
				patchProperties.setProperty(JRE_DIR_NAME_PROP_NAME, jreDirName);
				try (final FileOutputStream out = new FileOutputStream(PATCH_PROPERTIES_PATH)) {
					patchProperties.store(out, null);
				}
			} catch (Exception exc) {
				print("Failed to save jre path into properties file: "+ PATCH_PROPERTIES_PATH+ ". File not found. Exiting");
				System.exit(205);
			}
			
			print("JRE path found: "+ jrePath);
			print("JRE path saved to patch.properties");
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(2000);
		}
	}
	
	private static void print(String s) {
		if (s != null) {
			System.out.println(s.trim());
		}
	}
	
}
