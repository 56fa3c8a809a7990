package th.co.solvero.security.pki.Certification.Extension;

import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.x.DomainName;

/**
 * The AdministrationDomainName represents an Administration Domain Name
 * <pre>
 * AdministrationDomainName ::= CHOICE
 * {
 *    numeric   NumericString      (SIZE (0..ub-domain-name-length)),
 *    printable PrintableString    (SIZE (0..ub-domain-name-length))
 * }
 * </pre>
 * 
 */
public class AdministrationDomainName extends DomainName
{
    /**
     * APPLICATION 2 tag for this field. Both constructors store the chosen string alternative
     * through DomainName.
     */
    public final static Tag TAG = 
        new Tag( Tag.APPLICATION, 2 ) ;

    public AdministrationDomainName(NumericString value)
    {
        super(value);
    }

    public AdministrationDomainName(PrintableString value)
    {
        super(value);
    }
}
