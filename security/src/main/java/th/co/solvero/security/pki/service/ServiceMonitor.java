/*
 * Receives the events RoomServiceDeamond forwards after logging them.
 */
package th.co.solvero.security.pki.service;

public interface ServiceMonitor {
	public void setEvent(ServiceEvent evt);
}
