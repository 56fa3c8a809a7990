/*
 * Callback through which a ServiceTask sends each event it raises.
 */
package th.co.solvero.security.pki.service;

public interface TaskMonitor {
 public void setTaskEvent(ServiceEvent evt);
}
