package ui.agent;

/**
 * A form field holds an empty or invalid value; the message names it for the user.
 */
public class InvalidInputException extends Exception {
	/**
	 * Fixed serialization version; changing it stops older serialized instances from being read
	 * back.
	 */
	static final long serialVersionUID = 1L;
	public InvalidInputException(String message) {
		super(message);
	}
}
