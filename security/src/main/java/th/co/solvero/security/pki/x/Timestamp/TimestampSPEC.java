/*
 * Holds the TCP port number constant for a timestamp listener.
 */
package th.co.solvero.security.pki.x.Timestamp;

public interface TimestampSPEC
{
    public final static int TCPIP_LISTENER_PORT = 318;
}
