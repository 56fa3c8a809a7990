/*
 * An ASN.1 value that wraps an issuer-and-serial-number reference. Its template decodes through a
 * CHOICE and wraps whichever value was chosen. Encoding writes that value again under context tag
 * [0], which getTag reports as well.
 */
package th.co.solvero.security.pki.SMIME;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

import th.co.solvero.security.pki.CMS.CMSIssuerAndSerialNumber;

/**
 * A CHOICE value with one alternative, [0] IssuerAndSerialNumber. Encoding is delegated to the
 * wrapped value, tagged [0].
 */
public class sMIMEEncryptionKeyReference implements ASN1Value {
    
    private ASN1Value value;
    
    private sMIMEEncryptionKeyReference(){
        
    }
    
    public sMIMEEncryptionKeyReference(ASN1Value value){
        this.value = value;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // The default encoding uses [0], the same tag getTag returns, so the wrapped value is
        // written implicitly tagged.
        encode(new Tag(0),ostream);
    }

    @Override
    public void encode(Tag implicit, OutputStream ostream) throws IOException {
        // The implicit tag replaces the wrapped value's own tag; value is set only by the public
        // constructor.
        value.encode(implicit,ostream);
    }

    @Override
    public Tag getTag() {
        return new Tag(0);
    }
    
    
    private static final Template TEMPLATE = new Template();
    
    public static Template getTemplate(){
        return TEMPLATE;
    }

    public static class Template implements ASN1Template{
        
        private CHOICE.Template cTP = CHOICE.getTemplate();

        /**
         * Registers [0] as the only alternative, decoded as a CMSIssuerAndSerialNumber.
         */
        public Template(){
            cTP.addElement(Tag.get(0), CMSIssuerAndSerialNumber.getTemplate());
        }
        
        @Override
        public boolean tagMatch(Tag tag) {
            return cTP.tagMatch(tag);
        }

        @Override
        public ASN1Value decode(InputStream istream) throws IOException,
                InvalidBERException {
            // The chosen value is wrapped directly, whichever alternative matched.
            CHOICE choice = (CHOICE) cTP.decode(istream);
            return new sMIMEEncryptionKeyReference(choice.getValue());
        }

        @Override
        public ASN1Value decode(Tag implicitTag, InputStream istream)
                throws IOException, InvalidBERException {
            // Decoding with an implicit tag goes through the same CHOICE; the [0] branch casts,
            // which fails if the value is not a CMSIssuerAndSerialNumber.
            CHOICE choice = (CHOICE) cTP.decode(implicitTag,istream);
            if(choice.getTag().equals(Tag.get(0))){
                return new sMIMEEncryptionKeyReference((CMSIssuerAndSerialNumber)choice.getValue());
                
            }
           return new sMIMEEncryptionKeyReference(choice.getValue());
        }
        
    }
}
