/*
 * Reports a failed driver registration, either with module, library, database directory and tool
 * reply, or as a general utility error.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

public class TokenDriverRegisterFailException extends Exception
{
	public TokenDriverRegisterFailException(String name,String library,String dbdir,String message)
	{
			super("External token "+name+" register fail,args [ libfile="+library+" dbdir="+dbdir+"] ,error message :"+message);
	}
	public TokenDriverRegisterFailException(String message)
	{
		super("External token utility error ,"+message);
	}

}
