/*
 * Holds one trust policy row: an enable flag plus a service name and an authority name, read and
 * set through plain accessors.
 */
package ui.ca.data;

public class CATrustedPoliciesData {
	
	/**
	 * Boxed Boolean, so it can be null; the table model returns it as the value of its first
	 * column.
	 */
	private Boolean enable;
	private String serviceName;
	private String authority;
	
	public CATrustedPoliciesData(Boolean enable, String serviceName,
			String authority) {
		this.enable = enable;
		this.serviceName = serviceName;
		this.authority = authority;
	}

	public Boolean isEnable() {
		return enable;
	}
	
	public String getServiceName() {
		return this.serviceName;
	}
	
	public String getAuthority() {
		return this.authority;
	}
	
	public void setEnable(Boolean enable) {
		this.enable = enable;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public void setAuthority(String authority) {
		this.authority = authority;
	}

}
