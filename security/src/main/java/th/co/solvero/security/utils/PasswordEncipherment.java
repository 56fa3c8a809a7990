/*
 * Turns a PIN into Base64 text and back with Triple DES, keyed from the oga.pin.key system
 * property. Encryption enciphers the PIN, wraps the ciphertext in a DER-encoded ASN.1 OCTET
 * STRING, then Base64-encodes it, and decryption undoes these steps in reverse order.
 */
package th.co.solvero.security.utils;

import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OCTET_STRING;

import th.co.solvero.security.pki.Utils;

/**
 * Encrypts and decrypts PINs with the DESede key given in the oga.pin.key setting.
 */
public class PasswordEncipherment
{
    public static String encrypt(String pin) throws Exception
    {
        Provider provider = Utils.getJCEProvider();
        String algo = "DESede";
        SecretKeyFactory skf = SecretKeyFactory.getInstance(algo, provider);
        // DESedeKeySpec needs at least 24 key bytes and uses only the first 24; if the property is
        // unset, getProperty returns null and this line throws NullPointerException.
        DESedeKeySpec dks = new DESedeKeySpec(System.getProperty("oga.pin.key").getBytes());
        SecretKey key = skf.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(algo, provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        OCTET_STRING te = new OCTET_STRING(cipher.doFinal(pin.getBytes()));
        return new String(BASE64EncoderStream.encode(ASN1Util.encode(te)));
    }

    public static String decrypt(String b64pin) throws Exception
    {
        // Input must be the Base64 of a DER OCTET STRING, as encrypt produces.
        OCTET_STRING pin = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),
                BASE64DecoderStream.decode(b64pin.getBytes()));
        Provider provider = Utils.getJCEProvider();
        String algo = "DESede";
        SecretKeyFactory skf = SecretKeyFactory.getInstance(algo, provider);
        DESedeKeySpec dks = new DESedeKeySpec(System.getProperty("oga.pin.key").getBytes());
        SecretKey key = skf.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(algo, provider);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decryptedPin = cipher.doFinal(pin.toByteArray());
        // Uses the platform default charset, so the PIN round-trips only when the default matches
        // the one encrypt used.
        return new String(decryptedPin);
    }
}
