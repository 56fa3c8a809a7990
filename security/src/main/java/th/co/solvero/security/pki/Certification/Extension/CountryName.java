/*
 * Country name that passes either a numeric or a printable string to DomainName and declares TAG
 * as application-class tag 1.
 */
package th.co.solvero.security.pki.Certification.Extension;

import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.x.DomainName;

public class CountryName extends DomainName {

    public CountryName(NumericString val) {
        super(val);
    }

    public CountryName(PrintableString val) {
        super(val);
    }

    public static final Tag TAG = new Tag(Tag.APPLICATION, 1L);

}
