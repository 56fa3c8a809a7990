/*
 * Binds the generic algorithm operator to a caller-supplied support table, typically a
 * JSSAlgorithm, with no added behaviour.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Operator.AlgorithmOperator;

public class JSSAlgorithmOperator extends AlgorithmOperator {
	public JSSAlgorithmOperator(AlgorithmSupportTable algoTable){
		super(algoTable);
	}

}
