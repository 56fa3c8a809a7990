package th.co.solvero.security.pki.Transport;

import th.co.solvero.security.utils.monitor.ProgressionMonitor;

/**
 * Progress monitor of a transfer.
 */
public interface TransportMonitor extends ProgressionMonitor {
}
