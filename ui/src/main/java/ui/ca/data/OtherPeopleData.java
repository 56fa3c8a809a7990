/*
 * Holds one certificate's common name, serial number, validity date, issuer and purpose as
 * strings, with plain getters and setters; OtherPeopleDataModel keeps these as table rows.
 */
package ui.ca.data;

public class OtherPeopleData {
	
	private String commonName;
	private String serialNumber;
	private String validDate;
	private String issuer;
	private String purpose;
	
	/**
	 * Stores each argument unchanged, so null or empty values pass straight through to the table
	 * cells.
	 */
	public OtherPeopleData(String commonName, String serialNumber,
			String validDate, String issuer, String purpose) {
		this.commonName = commonName;
		this.serialNumber = serialNumber;
		this.validDate = validDate;
		this.issuer = issuer;
		this.purpose = purpose;
		
	}

	public String getCommonName() {
		return this.commonName;
	}
	
	public String getSerialNumber() {
		return this.serialNumber;
	}
	
	public String getValidDate() {
		return this.validDate;
	}
	
	public String getIssuer() {
		return this.issuer;
	}
	
	public String getPurpose() {
		return this.purpose;
	}
	
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

}
