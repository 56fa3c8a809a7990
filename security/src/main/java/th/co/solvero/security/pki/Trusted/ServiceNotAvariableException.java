/*
 * Exceptions reporting that a service is unavailable, with a message built from the service name
 * and optionally the authority name.
 */
package th.co.solvero.security.pki.Trusted;

public class ServiceNotAvariableException extends DestinationDefineFailException {

	public ServiceNotAvariableException(Authority auth, ServiceName service) {
		super(service.getName()+" not avariable on "+auth.getName());
	}

	public ServiceNotAvariableException(ServiceName service) {
		super(service.getName()+" not avariable ");
	}

	public ServiceNotAvariableException() {
		super("Authority not take the service");
	}

}
