/*
 * Maps task names to ServiceTask objects, so a new task with an equal name replaces the old one.
 */
package th.co.solvero.security.pki.service;

import java.util.HashMap;
import java.util.Iterator;

public class TaskList extends HashMap {

	public void setTask(ServiceTask task){
		
		put(task.getName(), task);		
	}
	
	public Iterator getTaskNames(){
		return keySet().iterator();
	}

}
