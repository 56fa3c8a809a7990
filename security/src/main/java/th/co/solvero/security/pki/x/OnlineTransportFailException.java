/*
 * Failure in online transport; a message string gets a fixed phrase put in front of it.
 */
package th.co.solvero.security.pki.x;

public class OnlineTransportFailException 
	extends  PKIXTransportFailException
{

	public OnlineTransportFailException(String message) 
	{
		super("Online request fail, "+message);
	}	
	
	public OnlineTransportFailException(Exception e)
	{
		super(e);
	}	

}
