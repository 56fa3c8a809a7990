/*
 * Failure during an online request, with messages that start with a fixed phrase.
 */
package th.co.solvero.security.pki.x;

public class OnlineRequestFailException 
	extends  PKIXTransportFailException
{

	public OnlineRequestFailException(String message) 
	{
		super("Online request fail, "+message);
	}	
	
	public OnlineRequestFailException(Exception e)
	{
		super(e);
	}	

}
