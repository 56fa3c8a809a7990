/*
 * Holds one authority's common name, validity date, signer and purpose as strings;
 * AuthorityDataModel stores these as table rows, and toString yields only the common name.
 */
package ui.ca.data;

public class AuthorityData {
	
	private String commonName;
	private String validDate;
	private String signer;
	private String purpose;
	
	public AuthorityData(String commonName, String validDate, String signer,
			String purpose) {
		this.commonName = commonName;
		this.validDate = validDate;
		this.signer = signer;
		this.purpose = purpose;
		
	}

	public String getCommonName() {
		return this.commonName;
	}
	
	public String getValidDate() {
		return this.validDate;
	}
	
	public String getSigner() {
		return this.signer;
	}
	
	public String getPurpose() {
		return this.purpose;
	}
	
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}
	
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	
	public void setSigner(String signer) {
		this.signer = signer;
	}
	
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	
	/**
	 * Returns the common name alone, so a list or combo box using the default renderer displays
	 * just that name.
	 */
	@Override
	public String toString() {
		return commonName;
	}

}
