/*
 * Answers a monitor's Cancel and Done clicks and names the running operation.
 */
package th.co.solvero.security.utils.monitor;

import java.awt.event.ActionEvent;

public interface ProgressionWorker {

	public void abortPerformed(ActionEvent e);
	public void stopPerformed(ActionEvent e);
	public String getOperationName();
	
}
