/*
 * Contract for a progress display that takes events, holds a worker, sets a range, and shows or
 * hides.
 */
package th.co.solvero.security.utils.monitor;

public interface ProgressionMonitor {

	public void progressionPerformed(ProgressionEvent e);
	
	public void addActionListener(ProgressionWorker worker);
 
	public void setLength(int start, int end);

	public void active();	

	public void deactive();	
}
