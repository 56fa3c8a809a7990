/*
 * Base for the timer tasks above. run() wraps each subclass update() in begin() and end(), which
 * set a busy flag and send periodic running and sleeping events to the attached TaskMonitor. A run
 * is skipped while the flag is still set.
 */
package th.co.solvero.security.pki.service;

import java.util.TimerTask;

public abstract class ServiceTask extends TimerTask {

	private int state = 0 ;
	private int status = 0 ; // 0 = idle , 1 = running  
	private TaskMonitor monitor ;
	private String taskName ;
	/**
	 * Starting at 50 makes the first run report: begin() raises it to 51, so both events fire and
	 * end() resets it to 0. After that, the 51st following run reports again.
	 */
	private int counter = 50 ;

	public ServiceTask(String name) {
		taskName = name ;
	}

	public void setMonitor(TaskMonitor monitor){
		this.monitor = monitor;
	}

	protected void setEvent(ServiceEvent event){

		if(monitor != null){
			monitor.setTaskEvent(event);
		}		
	}

	private void begin(){
		counter ++ ;

		if(counter > 50){
			setEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_STATUS_RUNNING, taskName+" take begine @ "+counter+ " time task operation." , this)); 
		}		
		status = 1;
	}

	private void end(){
		if(counter > 50){
			setEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_STATUS_SLEEP, taskName+" take at end of @ "+counter+ " time task operation." , this)); 
			counter = 0 ;
		}
		status = 0 ;	
	}

	public String getName(){

		return taskName ;

	}

	public boolean isRunning(){

		if( status == 1) return true ;
		else return false ;
	}


	public void run() {

		// skip this round while the previous run is still busy
		if(status == 0){

			begin();

			update() ;		

			end();

		}
	}

	public boolean isMonitored(){

		if(monitor != null)return true;

		else return false ;
	}

	/**
	 * Package-private, so subclasses must be in this package.
	 */
	abstract void update() ;
}
