/*
 * Pairs an e-mail protocol name with its default port, with shared instances for SMTP (25), IMAP4
 * (143) and POP (110); getInstance builds a new pairing for any other name and port.
 */
package th.co.solvero.security.pki.Transport;

public class EMailProtocol {
	public static EMailProtocol SMTP = new EMailProtocol("smtp", 25);
	public static EMailProtocol IMAP4 = new EMailProtocol("imap4", 143);
	public static EMailProtocol POP = new EMailProtocol("pop", 110);
	
	private String  protocolName;
	private int portNumber;
	/**
	 * @return the protocolName
	 */
	public String getName() {
		return protocolName;
	}

	/**
	 * @return the portNumber
	 */
	public int getDefaultPortNumber() {
		return portNumber;
	}

	public EMailProtocol(String name, int port){
		this.protocolName = name;
		this.portNumber = port;
	}
	
	public static EMailProtocol getInstance(String name, int port){
		return new EMailProtocol(name, port);
	}
	
	/**
	 * The labels are upper case and in a fixed order, so "SMTP" does not equal SMTP.getName(),
	 * which is "smtp".
	 */
	public static String[] getProtocols(){
		return new String[] { "SMTP", "POP", "IMAP4" };
	}
}
