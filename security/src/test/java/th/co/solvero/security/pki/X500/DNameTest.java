package th.co.solvero.security.pki.X500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

import th.co.solvero.security.pki.NameValueInvalidException;

/**
 * Distinguished names as the program reads them (a CA's subject), builds them at registration and
 * keeps them in the agent profile.
 */
public class DNameTest {

	@Test
	public void parsesAndFormats() throws Exception {
		String dn = "OU=IT, CN=Test CA, O=Solvero, L=Bangkok, C=TH";
		DName name = DName.getInstance(dn);
		assertEquals("Test CA", name.getCommonName());
		// getSubject puts CN, C, L, O, OU in that order, whatever the input order.
		assertEquals("CN=Test CA, C=TH, L=Bangkok, O=Solvero, OU=IT", name.getSubject());
		// Friendly name is "CN - O".
		assertEquals("Test CA - Solvero", name.getFriendlyName());
		// The principal matches the text as given, so the reordering happens only in getSubject.
		assertEquals(new X500Principal(dn), name.getX500Principal());
	}

	/** as SecureAgentManager.register builds it; the agent profile writes it to XML and reads it back */
	@Test
	public void registrationNameSurvivesTheProfile() throws Exception {
		DName name = new DName("Agent One", "TH", "Bangkok", "IT", "Solvero", "Bangkok", "1 Main Road", "agent1@mail.example");
		Node node = name.getXMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		DName read = new DName();
		read.setXMLRecord(node);
		assertEquals(name.getX500Principal(), read.getX500Principal());
	}

	@Test
	public void refusesAStreetThatIsNoPrintableString() throws Exception {
		try {
			// Empty values pass; '#' is outside PrintableString, and the message ends with the
			// refused value.
			new DName("Agent One", "TH", "", "", "", "", "12 Soi #5", "");
			fail("street address with '#' accepted");
		} catch (NameValueInvalidException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("12 Soi #5"));
		}
	}
}
