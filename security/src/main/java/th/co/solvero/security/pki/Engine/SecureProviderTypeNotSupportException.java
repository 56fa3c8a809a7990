package th.co.solvero.security.pki.Engine;

/**
 *  Handle the SecureProviderType is not supported by the JCE engine.
 */
public class SecureProviderTypeNotSupportException extends Exception {

  /**
   * The message embeds the rejected type name.
   */
  public SecureProviderTypeNotSupportException(String name) {
          super("SecureProviderType "+name+" was not support.");
  }

}
