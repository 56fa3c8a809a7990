package th.co.solvero.security.pki.Engine;

import java.security.Provider;

/**
 * JSDP secure module, carrying a slot parameter.
 */
public class JSDPSecureModule extends SecureModule {

	/** SLOT Orignal */
	public static final String SLOT_ORFINAL = "SLOTORFINAL";

	public JSDPSecureModule(SecureProviderType type, Provider provider) {
		super(type, provider);
		// Every instance starts with slot parameter "0"; setting it again replaces the value.
		addParameters(SLOT_ORFINAL, "0");
	}

}
