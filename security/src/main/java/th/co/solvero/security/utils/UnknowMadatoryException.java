/*
 * Checked exception whose message embeds the name it is given.
 */
package th.co.solvero.security.utils;

public class UnknowMadatoryException extends Exception
{

    public UnknowMadatoryException(String mandatory)
    {
        super("There are unknow mandatory name:" + mandatory + " was supplied.");
    }

}
