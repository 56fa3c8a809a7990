/*
 * Prints each event it receives to standard output. Its thread loop only sleeps in one-second
 * steps while still is true.
 */
package th.co.solvero.security.pki.service;

public class RoomServiceMonitor extends Thread implements ServiceMonitor {

	public void setEvent(ServiceEvent event) {		
		System.out.println(event.toString());
	}
	
	private boolean still = true;
	
	public void run(){
		super.run();
		
		while(still){
			
			try{
				sleep(1000);
			}catch(InterruptedException e) {
				System.out.println("Can not sleep.");
			}			
		}	
	}	
}
