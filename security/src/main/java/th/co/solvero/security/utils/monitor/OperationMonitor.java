/*
 * Shows one worker's progress in a Swing dialog with a progress bar, an operation label, and
 * Cancel and Done buttons. Each progression event copies the sender's operation name and the count
 * into the dialog, then shows it. A DONE or ABORT state swaps the buttons so only Done can be
 * pressed. The worker stored by addActionListener receives the clicks: Cancel calls abortPerformed
 * and Done calls stopPerformed, so a worker must be registered before either button is used.
 */
package th.co.solvero.security.utils.monitor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class OperationMonitor  extends JDialog implements ProgressionMonitor {
    private static final long serialVersionUID = 1L;
	private JProgressBar bar;
    private ProgressionWorker worker;
    private JButton doneButton ;
    private JButton stopButton;
    private JLabel operationText;
    


    
    public OperationMonitor( String title) {
        super();
        JFrame.setDefaultLookAndFeelDecorated(false);

        doneButton = new JButton("Done");
        stopButton = new JButton("Cancel");
        operationText = new JLabel();

        this.setTitle(title);
        this.setLocation(100,100);
        JPanel mp = new JPanel(new BorderLayout());
        // Range starts at 1..100 and holds until setLength changes it.
        bar = new JProgressBar(JProgressBar.HORIZONTAL, 1, 100);
        bar.setStringPainted(true);
        
        mp.add(bar, BorderLayout.NORTH);        
        JPanel bp =new JPanel(new FlowLayout());
        // ButtonAction matches these commands ignoring case, so button labels can change but the
        // commands must not.
        stopButton.setActionCommand("Abort");
        stopButton.addActionListener(new ButtonAction());
        bp.add(this.stopButton);
        doneButton.setActionCommand("Done");
        doneButton.addActionListener(new ButtonAction());
        bp.add(this.doneButton);        
        // Stays disabled until a DONE or ABORT event arrives.
        doneButton.setEnabled(false);
        mp.add(bp, BorderLayout.CENTER);
        this.setContentPane(mp);
        operationText.setText("Initialization ...");
        mp.add(this.operationText, BorderLayout.SOUTH);

        
        this.pack();        
        // Hidden until active() or the first progression event shows it.
        this.setVisible(false);
    }
    
    /**
     * Only one worker is kept; a later call replaces the earlier one.
     */
    public void addActionListener(ProgressionWorker worker) {		
		this.worker = worker;
    }
    
    public void setLength(int min, int max){
		bar.setMinimum(min);
		bar.setMaximum(max);
	}
	
	public void active() {
		this.monitorReset();
		this.setVisible(true);		
	}
	
	public void deactive() {
		this.setVisible(false);		
	}
	
    public void monitorReset() {
        bar.setValue(0);
    }
	
	public void progressionPerformed(ProgressionEvent e) {
		
	    this.operationText.setText(e.getSender().getOperationName());
	    
	    
	    bar.setValue(e.getProgressionCount());
	    
		if (e.getState() == ProgressionEvent.DONE || e.getState() == ProgressionEvent.ABORT) {
		    this.doneButton.setEnabled(true);
		    this.stopButton.setEnabled(false);
			
		}
		// Every event shows the dialog again, even after deactive().
		this.setVisible(true);
		
	}
	
	class ButtonAction implements ActionListener {
 
	    public ButtonAction() {}
	 
	    public void actionPerformed(ActionEvent e) {
	    	
	        if( e.getActionCommand().equalsIgnoreCase("Done")){
	        	worker.stopPerformed(e);	            
	        } else if( e.getActionCommand().equalsIgnoreCase("Abort")){
	        	worker.abortPerformed(e);	            
	        }

	    }
	}
}
