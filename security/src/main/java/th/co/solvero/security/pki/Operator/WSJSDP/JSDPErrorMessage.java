package th.co.solvero.security.pki.Operator.WSJSDP;

public class JSDPErrorMessage {
	public static String getErrorMessage(Exception e){
		String org_msg=e.toString(); //PKCS11 Exception: C_Login failed
		
		// Each check matches substrings of the exception text, so the first matching group decides
		// the message.
		if(org_msg.indexOf("C_Login failed")>-1){
			String emsg="Token login fail";
			//user not found on token
			if(org_msg.indexOf("0x80000021")>-1)
				emsg+=", the supplied user not found on token, error# 0x80000021";
			//can not read smartcard
			if(org_msg.indexOf("0x80000119")>-1)
				emsg+=", Can not read smartcard, please check smartcard reader# 0x80000119";
			return emsg;
		}
		//Key import alias is already used to key alias,
		if(org_msg.indexOf("Alias not unique")>-1){
			String emsg="Token import fail";
			//private key
			if(org_msg.indexOf("PRVK")>-1)
				emsg+=", private key was already stored, error#0x0";
			return emsg;
		}
		if(org_msg.indexOf("wspkcs11d")>-1){
			String emsg="System low level initialize fail";
			
			//Provider error
			if(org_msg.indexOf("No slots available")>-1)
				emsg+=", No slots available, Please check connection error#0x0";  
			return emsg;
		}
		// Unrecognised errors pass through as the exception's own text.
		return org_msg; 
	}
}
