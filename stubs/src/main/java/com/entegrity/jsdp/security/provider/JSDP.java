/*
 * Stand-in for com.entegrity.jsdp (Entegrity/WebSentry JSDP, a proprietary PKCS#11 Java provider).
 * Replaces the library's JCA provider "JSDP": KeyStore "JSDP" over a Token (JSDPKeyStore), plus the
 * JDK's AlgorithmParameters, KeyFactory and SecretKeyFactory offered under this provider's name.
 */
package com.entegrity.jsdp.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

public class JSDP extends Provider {

	public JSDP() {
		super("JSDP", "1.0", "JSDP token provider (stand-in)");
		putService(new Service(this, "KeyStore", "JSDP", JSDPKeyStore.class.getName(), null, null));
		for (String name : new String[] { "SUN", "SunRsaSign", "SunJCE" }) {
			Provider p = Security.getProvider(name);
			if (p != null)
				for (Service s : p.getServices())
					if (Arrays.asList("AlgorithmParameters", "KeyFactory", "SecretKeyFactory").contains(s.getType()))
						putService(new Delegate(this, s));
		}
	}

	/** Installs the provider once; later calls do nothing. */
	public static synchronized void addAsProvider() {
		if (Security.getProvider("JSDP") == null)
			Security.addProvider(new JSDP());
	}

	/** a JDK service under this provider: the JDK creates the implementation */
	private static class Delegate extends Service {

		private final Service target;

		Delegate(Provider provider, Service target) {
			super(provider, target.getType(), target.getAlgorithm(), target.getClassName(), null, null);
			this.target = target;
		}

		@Override
		public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
			return target.newInstance(constructorParameter);
		}
	}
}
