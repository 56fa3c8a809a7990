/*
 * Failure in an online response, with messages that start with a fixed phrase.
 */
package th.co.solvero.security.pki.x;

public class OnlineResponseFailException 
	extends  PKIXTransportFailException
{

	public OnlineResponseFailException(String message) 
	{
		super("Online response fail, "+message);
	}	
	
	public OnlineResponseFailException(Exception e)
	{
		super(e);
	}	

}
