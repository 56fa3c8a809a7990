package th.co.solvero;

/**
 * The user cancelled the operation (such as the PIN dialog).
 */
public class OperationCancelException extends Exception {
	/**
	 * The message is always the same fixed text; the exception type alone tells what happened.
	 */
	static final long serialVersionUID = 1L;
	public OperationCancelException() {
		super("Operation was cancelled");
	}
}
