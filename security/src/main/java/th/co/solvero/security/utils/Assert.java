package th.co.solvero.security.utils;

/**
 * Assertion helpers; checking is disabled, so all methods do nothing.
 */
public class Assert
{
    /**
     * The bodies are empty, so callers still evaluate the argument expression and its side
     * effects, but nothing is ever checked or thrown.
     */
    static public void _assert(boolean expression)
    {
    }

    static public void _assert(boolean expression, String message)
    {
    }

    static public void notReached(String message)
    {
    }

    static public void notReached()
    {
    }

    static public void notYetImplemented(String message)
    {
    }
}
