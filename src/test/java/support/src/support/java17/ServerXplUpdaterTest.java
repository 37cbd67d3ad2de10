/*
 * Runs ServerXplUpdater in a child JVM on a small Tomcat server.xml and checks that the SSL
 * attributes of the TLS connector move into nested SSLHostConfig and Certificate elements, with
 * the file rewritten in place.
 */
package support.src.support.java17;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerXplUpdaterTest {
	
	@TempDir
	Path dir;
	
	@Test
	void movesSslAttributesIntoSslHostConfigAndCertificate() throws Exception {
		// Only the 8443 connector has SSLEnabled, so the 8080 connector must come out unchanged.
		final Path serverXml = Files.write(dir.resolve("server.xml"), Arrays.asList(
				"<Server port=\"8005\"><Service name=\"Catalina\">",
				"<Connector port=\"8080\" protocol=\"HTTP/1.1\" redirectPort=\"8443\"/>",
				"<Connector port=\"8443\" protocol=\"org.apache.coyote.http11.Http11NioProtocol\" SSLEnabled=\"true\" scheme=\"https\" secure=\"true\"",
				" keystoreFile=\"conf/keystore.jks\" keystorePass=\"changeit\" keyAlias=\"tomcat\" keystoreType=\"JKS\"",
				" sslProtocol=\"TLS\" sslEnabledProtocols=\"TLSv1.2,TLSv1.3\" ciphers=\"HIGH\"/>",
				"</Service></Server>"));
		
		final ChildJvm run = ChildJvm.run(dir, ServerXplUpdater.class, serverXml.toString());
		assertEquals(0, run.exitCode, run.output);
		// The JDK's serializer writes each element's attributes sorted by name.
		assertEquals(String.join(System.lineSeparator(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Server port=\"8005\"><Service name=\"Catalina\">",
				"<Connector port=\"8080\" protocol=\"HTTP/1.1\" redirectPort=\"8443\"/>",
				"<Connector SSLEnabled=\"true\" port=\"8443\" protocol=\"org.apache.coyote.http11.Http11NioProtocol\" scheme=\"https\" secure=\"true\">"
						+ "<SSLHostConfig ciphers=\"HIGH\" protocols=\"TLSv1.2,TLSv1.3\" sslProtocol=\"TLS\">"
						+ "<Certificate certificateKeyAlias=\"tomcat\" certificateKeystoreFile=\"conf/keystore.jks\" certificateKeystorePassword=\"changeit\" certificateKeystoreType=\"JKS\"/>"
						+ "</SSLHostConfig></Connector>",
				"</Service></Server>"), new String(Files.readAllBytes(serverXml), StandardCharsets.UTF_8));
	}
	
	@Test
	void failsWithoutServerXmlPath() throws Exception {
		// Without the path argument the helper exits 300, which arrives as 300 % 256 = 44.
		final ChildJvm run = ChildJvm.run(dir, ServerXplUpdater.class);
		assertEquals(300 % 256, run.exitCode, run.output);
	}
	
}
