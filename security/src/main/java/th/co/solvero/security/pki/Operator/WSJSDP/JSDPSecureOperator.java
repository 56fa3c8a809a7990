package th.co.solvero.security.pki.Operator.WSJSDP;

/**
 * This model was designed to model secure operator
 */
public class JSDPSecureOperator{
	/**
	 * Protected constructor limits creation to this package and subclasses.
	 */
	protected JSDPSecureOperator(){
		
	}
}
