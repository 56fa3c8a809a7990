/*
 * Carries a certification-request failure to ProfileVerifyException, pairing a fixed
 * "Certification Request " label with the caller's value.
 */
package th.co.solvero.security.pki.Certification;

import th.co.solvero.security.pki.HouseKeeping.ProfileVerifyException;

public class CSRProfileException extends ProfileVerifyException {
    public CSRProfileException(String value) {

        super("Certification Request ", value);
    }

}
