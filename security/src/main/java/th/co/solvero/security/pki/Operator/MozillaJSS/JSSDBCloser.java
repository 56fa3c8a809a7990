/*
 * Closes the JSS databases through the library's DatabaseCloser.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import org.mozilla.jss.DatabaseCloser;

public class JSSDBCloser  extends DatabaseCloser {
	public JSSDBCloser() throws Exception  {}	
	
	public void close() {
		this.closeDatabases();
	}
	
}
