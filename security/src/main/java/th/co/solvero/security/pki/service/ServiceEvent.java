/*
 * Holds one log event: a level, an event number, a source task, a text and a creation time. Static
 * factories build info, warning and critical events, or bare start, stop and restart command
 * events. toString joins these parts for the log lines written by RoomServiceDeamond.
 */
package th.co.solvero.security.pki.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceEvent {

	/**
	 * Three value groups share one int space: levels 0 to 2, types 10 to 11, statuses 20 to 22 and
	 * requests 110 to 112.
	 */
	public static int LEVEL_INFO = 0 ;
	public static int LEVEL_WARNING = 1 ;
	public static int LEVEL_CRITICAL = 2 ;

	public static int TYPE_RESPONSE = 10 ;
	public static int TYPE_REQUEST = 11 ;

	public static int EVENT_STATUS_SLEEP = 20 ;
	public static int EVENT_STATUS_RUNNING = 21 ;
	public static int EVENT_STATUS_FAIL = 22 ;

	public static int EVENT_REQ_START = 110 ;
	public static int EVENT_REQ_STOP = 111 ;
	public static int EVENT_REQ_RESTART = 112 ;

	private int level = 0 ;
	private int eventNo = EVENT_STATUS_SLEEP ;
	private ServiceTask source ;
	private String info ;
	/**
	 * Taken when the event object is created, so it is the time the factory was called.
	 */
	private Date eventDate = Calendar.getInstance().getTime();

	protected ServiceEvent(){		
	}

	/**
	 * The status argument is stored as the event number. It may be a status or a request value, as
	 * the daemon passes EVENT_REQ_RESTART here.
	 */
	public static ServiceEvent getInfoEvent(int status,String info, ServiceTask source){

		ServiceEvent event = new ServiceEvent();
		event.setEventLevel(LEVEL_INFO);
		event.setEventNo(status);
		event.setEventInfo(info);
		event.setEventSource(source);

		return event ;
	}

	public static ServiceEvent getWarningEvent(int status, String info, ServiceTask source){

		ServiceEvent event = new ServiceEvent();
		event.setEventLevel(LEVEL_WARNING);
		event.setEventNo(status);
		event.setEventInfo(info);
		event.setEventSource(source);

		return event ;
	}

	public static ServiceEvent getCriticalEvent(int status, String info, ServiceTask source){

		ServiceEvent event = new ServiceEvent();
		event.setEventLevel(LEVEL_CRITICAL);
		event.setEventNo(status);
		event.setEventInfo(info);
		event.setEventSource(source);

		return event ;
	}

	/**
	 * Command events get no info and no source.
	 */
	public static ServiceEvent getStartCommandEvent() {

		ServiceEvent event = new ServiceEvent();
		event.setEventLevel(LEVEL_INFO);
		event.setEventNo(EVENT_REQ_START);

		return event ;
	}

	public static ServiceEvent getStopCommandEvent() {

		ServiceEvent event = new ServiceEvent();
		event.setEventLevel(LEVEL_INFO);
		event.setEventNo(EVENT_REQ_STOP);

		return event ;
	}
	
	public static ServiceEvent getRestartCommandEvent() {

		ServiceEvent event = new ServiceEvent();
		event.setEventLevel(LEVEL_INFO);
		event.setEventNo(EVENT_REQ_RESTART);

		return event ;
	}

	protected void setEventLevel(int level){
		this.level = level;
	}

	protected void setEventNo(int no){
		eventNo = no ;
	}

	protected void setEventSource(ServiceTask s){
		source = s ;
	}

	protected void setEventInfo(String info){
		this.info = info ;
	}

	/**
	 * Returns the stored ServiceTask typed as Object.
	 */
	public Object getSource(){
		return source;
	}

	public String getInfo(){
		return info ;
	}

	public int getLevel(){
		return level ;
	}

	/**
	 * The hh pattern is the 12-hour clock with no AM or PM marker, so 14:05:09 prints as 02.05.09.
	 */
	public String getEventTime(){

		return	(new SimpleDateFormat("dd-MM-yyyy hh.mm.ss")).format(eventDate);
	}

	/**
	 * Output has the form "Critical : Fail : time : task name : info". The task name is read from
	 * source.
	 */
	public String toString(){
		return new StringBuilder(String.valueOf(getEventLevel()))
		.append(" : ").append(getEventStatus())
		.append(" : ").append(getEventTime())
		.append(" : ").append(source.getName())
		.append(" : ").append(getInfo()).toString() ; 
	}

	public String getEventLevel(){
		if(level == LEVEL_INFO) return "Infomation";
		else if(level == LEVEL_WARNING)return "Warnning" ;
		else if(level == LEVEL_CRITICAL)return "Critical" ;
		else return "Unknow" ;
	}

	/**
	 * Maps only the three status numbers. Request numbers such as 112 print as "Undefine".
	 */
	public String getEventStatus(){

		if(eventNo == EVENT_STATUS_SLEEP) return "Sleep" ;
		else if(eventNo == EVENT_STATUS_RUNNING) return "Running" ;
		else if(eventNo == EVENT_STATUS_FAIL) return "Fail" ;
		else return "Undefine" ;
	}
}
