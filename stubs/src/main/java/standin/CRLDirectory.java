/*
 * Stand-in for the CA's LDAP directory that publishes its CRL. An UnboundID in-memory directory on
 * a loopback port holds, under the base DN, one entry per CRL name as a Java object (RFC 2713:
 * javaSerializedObject, javaClassName "[B"), the form the suite reads it in through JNDI. The value
 * is made when the entry is read: a fresh CRL of the stand-in CA's revoked serials, serialized as
 * a byte array.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;

public class CRLDirectory {
	private static final String DATA = "javaSerializedData";

	private final CertificationAuthority ca;
	private final InMemoryDirectoryServer server;

	/**
	 * Listens on 127.0.0.1 at the port (0 picks a free one); base is the suffix (e.g. o=standin)
	 * and each name a CRL entry below it (e.g. cn=crl, read as cn=crl,o=standin).
	 */
	public CRLDirectory(CertificationAuthority ca, int port, String base, String... names) throws Exception {
		this.ca = ca;
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
				Entry e = result.getSearchEntry().duplicate();
				if (e.hasAttribute(DATA)) {
					e.setAttribute(DATA, serializedCRL());
					result.setSearchEntry(e);
				}
			}
		});
		server = new InMemoryDirectoryServer(config);
		server.add("dn: " + base, "objectClass: top", "objectClass: organization", base.replaceFirst("=", ": "));
		for (String name : names)
			server.add("dn: " + name + "," + base, "objectClass: top", "objectClass: javaContainer", "objectClass: javaObject",
					"objectClass: javaSerializedObject", name.replaceFirst("=", ": "), "javaClassName: [B", DATA + ":: AA==");
		server.startListening();
	}

	public int getPort() {
		return server.getListenPort();
	}

	public void stop() {
		server.shutDown(true);
	}

	private byte[] serializedCRL() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(ca.crl());
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
