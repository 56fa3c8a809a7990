package ui.ca.data;

import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.AuthorityService;

/**
 * Holder for one CARegisterDialogDataModel row: an authority's service and its display text. The
 * strings are copied from the service when the row is built; the setters change only the text.
 */
public class CARegisterDialogData {
	
	private Authority authority;
	private AuthorityService service;
	private String serviceName;
	private String protocol;
	private String host;
	private String port;
	private String path;
	
	public CARegisterDialogData(Authority authority, AuthorityService service) {
		// Kept as given. Only service is read in this constructor, so service must not be null.
		this.authority = authority;
		this.service = service;
		this.serviceName = service.getName();
		this.protocol = service.getProtocolName();
		this.host = service.getHost();
		// The port becomes text here, e.g. 8080 becomes "8080". setPort stores text as given, with
		// no check that it is a number.
		this.port = String.valueOf(service.getPort());
		this.path = service.getPath();
	}

	public Authority getAuthority() {
		return this.authority;
	}
	
	public AuthorityService getService() {
		return this.service;
	}
	
	public String getServiceName() {
		return this.serviceName;
	}
	
	public String getProtocol() {
		return this.protocol;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public String getPort() {
		return this.port;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setPort(String port) {
		this.port = port;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
}
