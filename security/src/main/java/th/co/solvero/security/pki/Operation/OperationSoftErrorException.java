/*
 * Checked base exception for soft operation errors, holding either a message or a wrapped cause.
 */
package th.co.solvero.security.pki.Operation;

public class OperationSoftErrorException extends Exception {
	public OperationSoftErrorException(String message){
		super(message);
	}
	
	public OperationSoftErrorException(Exception e){
		super(e);
	}
}
