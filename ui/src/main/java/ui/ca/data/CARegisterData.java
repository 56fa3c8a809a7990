/*
 * Holds one registration entry's common name, nic name, register and services as strings, with
 * plain getters and setters; CARegisterDataModel keeps these as the rows of its table.
 */
package ui.ca.data;

public class CARegisterData {
	
	private String commonName;
	private String nicName;
	private String register;
	private String services;
	
	/**
	 * Stores the four values as given without checks, so null and empty strings are kept.
	 */
	public CARegisterData(String commonName, String nicName,
			String register, String services) {
		this.commonName = commonName;
		this.nicName = nicName;
		this.register = register;
		this.services = services;
	}

	public String getCommonName() {
		return this.commonName;
	}
	
	public String getNicName() {
		return this.nicName;
	}
	
	public String getRegister() {
		return this.register;
	}
	
	public String getServices() {
		return this.services;
	}
	
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}
	
	public void setNicName(String nicName) {
		this.nicName = nicName;
	}
	
	public void setRegister(String register) {
		this.register = register;
	}
	
	public void setServices(String services) {
		this.services = services;
	}
	
	

}
