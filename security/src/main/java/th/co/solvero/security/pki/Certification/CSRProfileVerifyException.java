/*
 * Thrown by CSRProfile.verify with the name of the first missing field, passed on with a fixed
 * "Certification Request " label.
 */
package th.co.solvero.security.pki.Certification;

import th.co.solvero.security.pki.HouseKeeping.ProfileVerifyException;

public class CSRProfileVerifyException extends ProfileVerifyException {

    public CSRProfileVerifyException(String value) {

        super("Certification Request ", value);

    }
}
