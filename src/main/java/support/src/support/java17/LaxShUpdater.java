/*
 * Copies the -Xmx heap setting from the first lax.nl.java.option.additional line of one lax file
 * into the first such line of another file, then writes the second file back as UTF-8. The source
 * is scanned first to capture its line, and getFixedLaxLine then rewrites the matching destination
 * line. An IOException on either file prints its trace and exits with status 1.
 */
package support.src.support.java17;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LaxShUpdater {

	public static final String EMPTY_VALUE = "EMPTY_VALUE";

	public static void main(String[] args) throws Exception{
		String origPath = "C:\\Users\\SampleUser\\Desktop\\New folder (5)\\old.lax";
		String outputPath = "C:\\Users\\SampleUser\\Desktop\\New folder (5)\\new.lax";

		if(args.length > 0) {
			origPath = args[0];
			outputPath = args[1];
		}
		System.out.println("arguments are "+ Arrays.toString(args));
		System.out.println("orig path is "+ origPath);

		modifyFile(origPath, outputPath);
	}

	static void modifyFile(String origFilePath,String newFilePath) {
		Path source = Paths.get(new File(origFilePath).getAbsolutePath());
		Path dest = Paths.get(new File(newFilePath).getAbsolutePath());
		String laxOptionKey = "lax.nl.java.option.additional";
		try {
			List<String> lines = Files.readAllLines(source);
			String currentLine; 
			// Stays empty when the source has no such line, so no -Xmx match is found later and
			// the destination line is kept unchanged.
			String oldLaxLine = "";
			for(int i=0;i<lines.size();i++) {
				currentLine = lines.get(i);
				if(currentLine.startsWith(laxOptionKey)) {
					System.out.println("lax in orig file");
					System.out.println(currentLine);
					oldLaxLine = currentLine;
					break;
				}
			}
			lines = Files.readAllLines(dest);
			for(int i=0;i<lines.size();i++) {
				currentLine = lines.get(i);
				if(currentLine.startsWith(laxOptionKey)) {
					
					System.out.println("lax in the dest file ");
					System.out.println(currentLine);
					
					lines.set(i, getFixedLaxLine(oldLaxLine, currentLine, "-Xmx"));
					break;
				}
			}
			// The destination is rewritten even when no line changed.
			Files.write(dest, lines, StandardCharsets.UTF_8);

		}catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static String getFixedLaxLine(String oldLaxLine, String currentLaxLine, String pattern) {
		// The captured setting holds only the prefix, digits and the letters M, B, G and K, so it
		// has no $ or backslash, and replaceAll uses it literally. With an old line holding
		// "-Xmx2048m" and a new line "-Xms512m -Xmx1g", the result is "-Xms512m -Xmx2048m".
		Pattern p = Pattern.compile("(" + pattern + "[0-9MBGK]+)",Pattern.CASE_INSENSITIVE);
		Matcher matcherInOld = p.matcher(oldLaxLine);
		if(matcherInOld.find()) {
			String group = matcherInOld.group();
			System.out.println(group);
			
			Matcher matcherInNew = p.matcher(currentLaxLine);
			
			String output = matcherInNew.replaceAll(group);
			
			System.out.println("output");
			System.out.println(output);
			return output;
		}else {

			System.out.println("nothing was found to replace.");
			return currentLaxLine;

		}

	}

}
