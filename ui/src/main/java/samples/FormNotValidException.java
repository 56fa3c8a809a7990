/*
 * Checked exception whose message joins the form name and the message text into one "From :...
 * Message:..." string.
 */
package samples;

public class FormNotValidException extends Exception {
	public static final long serialVersionUID = 1L;

	public FormNotValidException(String formname, String message) {
		super(new StringBuilder("From :").append(formname).append("  Message:")
				.append(message).toString());
	}
}
