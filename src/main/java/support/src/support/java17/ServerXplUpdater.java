/*
 * Parses the server.xml named by the first argument and rewrites each Connector with
 * SSLEnabled="true" under the first Service. It then serializes the document to the path in the
 * second argument, or back over the source when only one path is given. The two static maps drive
 * the rewrite: each is first written as new name to old name and then inverted, so lookups go from
 * a Connector attribute name to the name it takes on the nested element. A missing argument exits
 * with status 300, and any throwable during parsing, rewriting or saving exits with 3000.
 */
package support.src.support.java17;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Moves the SSL host attributes (ciphers, sslEnabledProtocols as protocols, sslProtocol) and the
 * certificate attributes from each SSL-enabled Connector of the first Service into a new nested
 * SSLHostConfig and its Certificate element.
 */
public class ServerXplUpdater {
	
	public static final String EMPTY_VALUE = "EMPTY_VALUE";
	/**
	 * After static initialization, keys are Connector attribute names and values are the
	 * SSLHostConfig attribute names they become.
	 */
	public static Map<String,String> kvSSLHostAttributes;
	/**
	 * Keyed like kvSSLHostAttributes, but its values name attributes of the Certificate element.
	 */
	public static Map<String,String> kvCertificateAttributes;

	static {
		kvSSLHostAttributes = new HashMap<String,String>();
		kvSSLHostAttributes.put("certificateRevocationListFile", EMPTY_VALUE);
		kvSSLHostAttributes.put("certificateRevocationListPath", EMPTY_VALUE);
		kvSSLHostAttributes.put("certificateVerification", EMPTY_VALUE);
		kvSSLHostAttributes.put("certificateVerificationDepth", EMPTY_VALUE);
		kvSSLHostAttributes.put("caCertificateFile", EMPTY_VALUE);
		kvSSLHostAttributes.put("caCertificatePath", EMPTY_VALUE);
		kvSSLHostAttributes.put("ciphers", "ciphers");
		kvSSLHostAttributes.put("disableCompression", EMPTY_VALUE);
		kvSSLHostAttributes.put("disableSessionTickets", EMPTY_VALUE);
		kvSSLHostAttributes.put("honorCipherOrder", EMPTY_VALUE);
		kvSSLHostAttributes.put("hostName", EMPTY_VALUE);
		kvSSLHostAttributes.put("insecureRenegotiation", EMPTY_VALUE);
		kvSSLHostAttributes.put("keyManagerAlgorithm", EMPTY_VALUE);
		kvSSLHostAttributes.put("protocols", "sslEnabledProtocols");
		kvSSLHostAttributes.put("revocationEnabled", EMPTY_VALUE);
		kvSSLHostAttributes.put("sessionCacheSize", EMPTY_VALUE);
		kvSSLHostAttributes.put("sessionTimeout", EMPTY_VALUE);
		kvSSLHostAttributes.put("sslProtocol", "sslProtocol");
		kvSSLHostAttributes.put("trustManagerClassName", EMPTY_VALUE);
		kvSSLHostAttributes.put("truststoreAlgorithm", EMPTY_VALUE);
		kvSSLHostAttributes.put("truststoreFile", EMPTY_VALUE);
		kvSSLHostAttributes.put("truststorePassword", EMPTY_VALUE);
		kvSSLHostAttributes.put("truststoreProvider", EMPTY_VALUE);
		kvSSLHostAttributes.put("truststoreType", EMPTY_VALUE);
		
		// Inversion collapses every entry whose value was EMPTY_VALUE onto a single EMPTY_VALUE
		// key, and which new name that key keeps depends on HashMap iteration order. The map
		// therefore ends with four keys: ciphers, sslEnabledProtocols (mapped to protocols),
		// sslProtocol and EMPTY_VALUE.
		Map<String, String> invertedSSLHostAttributes = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : kvSSLHostAttributes.entrySet()) {
			invertedSSLHostAttributes.put(entry.getValue(), entry.getKey());
		}
		kvSSLHostAttributes = invertedSSLHostAttributes;
		
		kvCertificateAttributes = new HashMap<String,String>();
		kvCertificateAttributes.put("certificateFile", EMPTY_VALUE);
		kvCertificateAttributes.put("certificateChainFile", EMPTY_VALUE);
		kvCertificateAttributes.put("certificateKeyAlias", "keyAlias");
		kvCertificateAttributes.put("certificateKeyFile", EMPTY_VALUE);
		kvCertificateAttributes.put("certificateKeyPassword", "keyPass");
		kvCertificateAttributes.put("certificateKeystoreFile", "keystoreFile");
		kvCertificateAttributes.put("certificateKeystorePassword", "keystorePass");
		kvCertificateAttributes.put("certificateKeystoreProvider", "keystoreProvider");
		kvCertificateAttributes.put("certificateKeystoreType", "keystoreType");
		kvCertificateAttributes.put("type", EMPTY_VALUE);

		// The same inversion leaves seven keys. Six of them are keyAlias, keyPass, keystoreFile,
		// keystorePass, keystoreProvider and keystoreType, each mapped to its certificate-prefixed
		// name, and the seventh is one EMPTY_VALUE key.
		Map<String, String> invertedCertificateAttributes = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : kvCertificateAttributes.entrySet()) {
			invertedCertificateAttributes.put(entry.getValue(), entry.getKey());
		}
		kvCertificateAttributes = invertedCertificateAttributes;
	}

	
	public static void main(String[] args) throws Exception{
		try {
			String serverXmlPathSrc = null;
			String serverXmlPathDst = null;
			if (args != null &&args.length > 0) {
				// With a single argument, source and destination are the same path, so the file is
				// updated in place.
				serverXmlPathDst = serverXmlPathSrc = args[0];
				if (args.length > 1) {
					serverXmlPathDst = args[1];
				}
			} else {
				println("server.xml path was not provided. Failed to update to tomcat 10.");
				System.exit(300);
			}
			
			println("Arguments: " + Arrays.toString(args));
			
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder dBuilder = factory.newDocumentBuilder();
			final Document doc = dBuilder.parse(serverXmlPathSrc);
			
			final NodeList serviceNodes = doc.getDocumentElement().getElementsByTagName("Service");
			// Only the first Service is handled. A document without one leaves service null, and
			// the call below then throws, which ends the run with status 3000.
			final Node service = serviceNodes.item(0);
			
			// getElementsByTagName returns Connectors at any depth below the Service, in document
			// order, not only its direct children.
			final NodeList connectorNodes = ((Element)service).getElementsByTagName("Connector");
			for (int i = 0; i < connectorNodes.getLength(); i++) {
				final Element elem = (Element)connectorNodes.item(i);
				// The comparison is case-sensitive, so "TRUE" or a missing attribute leaves the
				// Connector untouched.
				if (elem.getNodeName().equals("Connector") && elem.getAttribute("SSLEnabled").equals("true")) {
					updateElementWithNewSSLConfig(elem, doc);
				}
			}
			
			saveXml(doc, serverXmlPathDst);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(3000);
		}
	}
	
	private static void println(String str) {
		System.out.println(str);
	}
	
	/**
	 * Both nested elements are created and appended even when no attribute is copied, so every SSL
	 * Connector ends with an SSLHostConfig, holding a Certificate, as its last child.
	 */
	private static void updateElementWithNewSSLConfig(Element elem, Document doc) throws Exception {
		println("Update element with new SSH config:");
		final Element sslHostConfig = doc.createElement("SSLHostConfig");
		final Element certificate = doc.createElement("Certificate");
		
		String value;
		// Every mapped name, of the SSLHostConfig map and of the Certificate map, is removed from
		// the Connector, even when its value is empty. The EMPTY_VALUE key is also looked up as an
		// attribute name, and when it is absent nothing is copied.
		for (final String key : kvSSLHostAttributes.keySet()) {
			value = getAndRemoveAttribute(elem, key);
			if (value != null && value.length() > 0) {
				sslHostConfig.setAttribute(kvSSLHostAttributes.get(key), value);
			}
		}
		for (final String key : kvCertificateAttributes.keySet()) {
			value = getAndRemoveAttribute(elem, key);
			if (value != null && value.length() > 0) {
				certificate.setAttribute(kvCertificateAttributes.get(key), value);
			}
		}
		
		sslHostConfig.appendChild(certificate);
		elem.appendChild(sslHostConfig);
	}
	
	private static String getAndRemoveAttribute(final Element elem, final String attName) {
		// DOM returns an empty string rather than null for an absent attribute, and removing an
		// absent attribute does nothing, so callers only need the length check.
		final String ret = elem.getAttribute(attName);
		elem.removeAttribute(attName);
		return ret;
	}
	
	/**
	 * Writes the node through an identity transform to standard output, then ends the line.
	 */
	public static void printElement(Node element) throws Exception {
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		final Transformer transformer = transformerFactory.newTransformer();
		final DOMSource source = new DOMSource(element);
		final StreamResult consoleResult = new StreamResult(System.out);
		transformer.transform(source, consoleResult);
		println("");
    }
	
	/**
	 * A Transformer built without a stylesheet copies the DOM unchanged into the file, and no
	 * indentation options are set here.
	 */
	public static void saveXml(final Document doc, final String filePath) throws Exception {
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		final Transformer transformer = transformerFactory.newTransformer();
		final DOMSource source = new DOMSource(doc);
		final StreamResult result = new StreamResult(new File(filePath));
		transformer.transform(source, result);
	}
	
}
