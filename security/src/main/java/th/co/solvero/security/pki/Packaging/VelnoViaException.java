/*
 * Packaging soft exception that carries an operation label and a message, using "SecurePackager"
 * as the default label.
 */
package th.co.solvero.security.pki.Packaging;

import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;

public class VelnoViaException
    extends KeeperSoftException {

    public VelnoViaException(String oper, String message) {
        super(oper,message);
    }

    public VelnoViaException(String message) {
        super("SecurePackager ",message);
    }
}
