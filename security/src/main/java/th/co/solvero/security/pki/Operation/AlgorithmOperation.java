/*
 * Declares lookups into an algorithm support table: the whole table, one named AlgorithmSet, or a
 * single AlgorithmProfile found inside a set by its name or by its object identifier.
 * AlgorithmSupportException reports a set or algorithm that cannot be supplied.
 */
package th.co.solvero.security.pki.Operation;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSetName;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;

public interface AlgorithmOperation {
	public abstract AlgorithmSupportTable getSupportAlgorithm();

	public abstract AlgorithmSet getAlgorithmSet(AlgorithmSetName set)
		throws AlgorithmSupportException;

	public abstract AlgorithmProfile getAlgorithmByName(
		AlgorithmSetName set,
		String name)
		throws AlgorithmSupportException;

	public abstract AlgorithmProfile getAlgorithmByOID(
		AlgorithmSetName set,
		String oid)
		throws AlgorithmSupportException;
}
