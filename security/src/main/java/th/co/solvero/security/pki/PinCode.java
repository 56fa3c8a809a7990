package th.co.solvero.security.pki;

/**
 * Holds an agent's PIN. getPassword() hands out a copy, because JSS zeroes the array it is given.
 */
public class PinCode {
	private char[] pin;

	public PinCode(String pin) {
		this(pin.toCharArray());
	}

	public PinCode(char[] pin) {
		// A copy is stored, so later changes to the caller's array do not reach the PIN.
		this.pin = (char[]) pin.clone();
	}

	public char[] getPassword() {
		return (char[]) pin.clone();
	}

	public byte[] getBytes() {
		// Converted with the platform default charset.
		return new String(pin).getBytes();
	}
}
