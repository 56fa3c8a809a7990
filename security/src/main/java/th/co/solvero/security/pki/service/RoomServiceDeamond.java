/*
 * Keeps the periodic service tasks of one room on a single daemon Timer and logs their events. The
 * constructor schedules a room configuration updater at once. More tasks can then be added or
 * removed by name through the TaskList. Each task reports through setTaskEvent, which logs the
 * event at the matching log4j level and passes it on to an optional ServiceMonitor. run() only
 * keeps the calling thread alive until stop() clears still, and stop() cancels every task and the
 * timer.
 */
package th.co.solvero.security.pki.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.Timer;

import org.apache.log4j.Logger;

import th.co.solvero.security.pki.HouseKeeping.Room;

public class RoomServiceDeamond implements Runnable , TaskMonitor {

    private ServiceMonitor monitor ;
    private TaskList taskList ;
    private Room room ;
    private Logger logger ;
    private Timer timer ;
    /**
     * Polled once a second by run(); stop() sets it to false so the loop ends.
     */
    private boolean still = true;

    public RoomServiceDeamond(Room r){
        logger = r.getLogger() ;
        logger.info("Start Online Service Daemon...");

        taskList = new TaskList();

        //       first task is update room configuration
        RoomConfigUpdater roomUpdater = new RoomConfigUpdater(r);

        roomUpdater.setMonitor(this);

        taskList.setTask(roomUpdater);

        logger.info("Process schedule tasks.");

        // one task every 1 minute
        int interval = 1000 * 60 ;
        int delay = 0;

        // A daemon Timer thread does not keep the JVM alive on its own, which is one reason run()
        // loops.
        timer = new Timer(true);

        Iterator taskNames = taskList.getTaskNames();

        while(taskNames.hasNext()){
            ServiceTask task = (ServiceTask)taskList.get(taskNames.next());
            // Delays grow by 5 s per task: the first task starts after 5000 ms and a second would
            // start after 10000 ms, then each repeats every 60000 ms.
            delay += 5000;
            logger.info(new StringBuilder("Launch task :").append(task.getName()).toString());
            timer.scheduleAtFixedRate(task, delay, interval);
        }

    }

    public void stop(){
        still = false;

        logger.info("Cancel all task in schedule ...");
        Iterator taskNames = taskList.getTaskNames();

        while(taskNames.hasNext()){
            ServiceTask task = (ServiceTask)taskList.get(taskNames.next());
            task.cancel();
        }
        logger.info("Stop schedule.");
        timer.cancel();
    }

    /**
     * Uses a 1 s start delay and a 30 s period. The task is scheduled before this daemon becomes
     * its monitor, but only if no monitor was set already.
     */
    public void addServiceTask(ServiceTask task){
        addIntervalTask(task, 1, 30);
        if(!task.isMonitored())task.setMonitor(this);
    }

    /**
     * Does nothing when a task with the same name is already listed. java.util.Timer throws
     * IllegalStateException if this is called after stop() or with a TimerTask that was already
     * scheduled or cancelled.
     */
    public void addIntervalTask(ServiceTask task, int delaySecond, int intevalSecond){

        ServiceTask oTask = (ServiceTask)taskList.get(task.getName());

        if(oTask == null){

            taskList.setTask(task);
            // Seconds are turned into milliseconds, so 30 becomes 30000.
            timer.scheduleAtFixedRate(task, delaySecond * 1000, intevalSecond * 1000);            

            setRessEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_REQ_RESTART, "Add to room service." , task));
        }
    }

    /**
     * Looks the task up by name and cancels the listed instance, which may differ from the
     * argument if it only shares the name.
     */
    public void removeTask(ServiceTask task){
        ServiceTask oTask = (ServiceTask)taskList.get(task.getName());

        if(oTask != null){

            taskList.remove(task.getName());

            oTask.cancel();

            setRessEvent(ServiceEvent.getInfoEvent(ServiceEvent.EVENT_REQ_STOP, "Remove from room service." , oTask));
        }
    }

    /**
     * Holds the thread in one-second sleeps until stop() is called. The scheduled work runs on the
     * timer thread, not here.
     */
    public void run() {

        logger.info("Deamon subsystem start.");

        while(still){			

            try{
                Thread.sleep(1000);
            }catch(Exception e){
                logger.warn("Deamon subsystem error while try to sleep ...");
            }
        }

        logger.info("Deamon subsystem stop.");
    }

    public void setServiceMonitor(ServiceMonitor m){
        monitor = m;
    }

    public void setTaskEvent(ServiceEvent event) {
        setRessEvent(event);		
    }

    /**
     * Maps LEVEL_INFO, LEVEL_WARNING and LEVEL_CRITICAL to info, warn and fatal. Other levels are
     * not logged, but they are still forwarded to the monitor when one is set.
     */
    public void setRessEvent(ServiceEvent event){
        int errorLevel = event.getLevel();
        if(errorLevel == ServiceEvent.LEVEL_INFO){
            logger.info(event.toString());	
        }else if(errorLevel == ServiceEvent.LEVEL_WARNING){
            logger.warn(event.toString());
        }	else if(errorLevel == ServiceEvent.LEVEL_CRITICAL){
            logger.fatal(event.toString());
        }

        if(monitor != null)monitor.setEvent(event);
    }	


    /**
     * Reads a single line and answers "PONG" to a line starting with PING or "UPDATED" to one
     * starting with UPDATE. Any other line gets no reply. The socket is closed in each case that
     * returns normally.
     */
    protected void handleConnection(Socket server) throws IOException {
        BufferedReader in = new BufferedReader(
            new InputStreamReader(server.getInputStream()));

        // Autoflush is on, so each println is sent before the socket is closed.
        PrintWriter out = new PrintWriter(server.getOutputStream(), true);

        logger.info(new StringBuilder("CLIENT: ").append(server.getInetAddress().getHostName()).toString());

        // check input request
        String request = in.readLine();
        logger.info(new StringBuilder("CLIENT: says ").append(request).toString());

        // readLine returns null when the client closes without sending a line; that gets no
        // reply.
        if (request != null && request.startsWith("PING")) {

            logger.info("REPLY: PONG");
            out.println("PONG");

        } else if (request != null && request.startsWith("UPDATE")) {

            logger.info("REPLY: UPDATED");
            out.println("UPDATED");
        }

        server.close();
    }	
}
