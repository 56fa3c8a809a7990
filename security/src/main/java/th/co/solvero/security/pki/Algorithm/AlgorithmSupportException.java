/*
 * Checked exception thrown when a requested algorithm, OID or set is absent.
 */
package th.co.solvero.security.pki.Algorithm;

public class AlgorithmSupportException extends Exception{
 public AlgorithmSupportException(String mess){
  super(mess);
 }
}
