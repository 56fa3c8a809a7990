package th.co.solvero.security.utils.monitor;

/**
 * An <code>ProgressionEvent </code> objects are intended
 * to be used as general purpose message event for user input module
 * to communicate operation state of the module
 *
 */
public class ProgressionEvent {
	/**
	 * use to flag that operation is being initialized
	 */
	public static int INIT = 0;
	/**
	 * use to flag that operation about to start
	 */
	public static int START = 1;
	/**
	 * use to flag that operation is in the progress
	 */
	public static int PROCESS = 2;
	/**
	 * use to flag that operation can not process or complete
	 */
	public static int FAIL = 3;
	/**
	 * use to flag that operation was aborted.
	 */
	public static int ABORT = 4;
	/**
	 * use to flag that operation complete successfully and stop.
	 */
	public static int DONE = 5;
	/**
	 * sender of the message event
	 */
	private ProgressionWorker worker;
	/**
	 * raw data in the message 
	 */
	private int state;
	/**
	 * raw data in the message 
	 */
	private int count =0;
		
	/**
	 * create default constructor
	 * @param sender
	 *			sender of the message
	 * @param progressionCount
	 *			progress count				
	 * @param state
	 *			flag progress state
	 */
	public ProgressionEvent(ProgressionWorker sender ,int progressionCount, int state){
		// The event holds a sender, a count and a state; it does not check the state against the
		// constants above.
		super( );
		this.worker = sender;
		this.state = state;
		this.count = progressionCount;		
	}
		
	/**
	 * set progress state to the instance message event
	 * @param state
	 *			flag progress state
	 * @param count
	 *			progress count				
	 */
	public void setProgress(int state, int count){
		// Lets one event object be reused by changing its state and count in place.
		this.state = state;
		this.count = count;
		
	}

	/**
	 * retrieve progress count state of the progress event
	 */
	public int getProgressionCount(){
		return this.count;
	}

	/**
	 * retrieve progress of the progress event
	 */
	public int getState(){
		return this.state;
	}
	
	/**
	 * retrieve sender of the progress event
	 */
	public ProgressionWorker getSender(){
		return this.worker;
	}
	
}
