/*
 * A modal, fixed-size status dialog shows a title, a bordered panel holding a progress bar, and a
 * waiting message. Lazy getters build each component once. initialize places the title, panel and
 * message on a null-layout content pane, and the progress bar is reached only through the panel.
 */
package ui.agent;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class PrivacyRoomBuild extends JDialog {

	private static final long serialVersionUID = 1L;

	private JLabel lblTitle = null;
	private JLabel lblMessage = null;
	private JPanel pnlBuildStatus = null;
	private JProgressBar pgbBuildStatus = null;

	public PrivacyRoomBuild() {
		initialize();
	}

	private JLabel getLblTitle() {
		if(lblTitle == null){
			lblTitle = new JLabel();
			lblTitle.setName("lblTitle");
			lblTitle.setFont(new Font("dialog", Font.BOLD, 14));
			lblTitle.setText("Privacy Room Build");
			lblTitle.setBounds(115, 16, 145, 21);
		}

		return lblTitle;
	}

	private JLabel getLblMessage() {
		if(lblMessage == null){
			lblMessage = new JLabel();
			lblMessage.setName("lblMessage");
			lblMessage.setText("Please wait until the process is finish");
			lblMessage.setBounds(81, 105, 217, 14);
		}

		return lblMessage;
	}

	private JPanel getPnlBuildStatus() {

		if(pnlBuildStatus == null){
			pnlBuildStatus = new JPanel();
			pnlBuildStatus.setName("pnlBuildStatus");
			pnlBuildStatus.setBounds(45, 48, 87, 14);
			// The progress bar is added under the panel's default layout manager, not the null
			// layout used by the content pane.
			pnlBuildStatus.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), "  Build Status : "));
			pnlBuildStatus.add(getPgrBuildStatus(), getPgrBuildStatus().getName());
		}

		return pnlBuildStatus;
	}

	private JProgressBar getPgrBuildStatus() {
		if(pgbBuildStatus == null){
			// The range is 0 to 100 with string painting on, so the bar labels itself as a
			// percentage, starting at 0%.
			pgbBuildStatus = new JProgressBar(0, 100);
			pgbBuildStatus.setName("pgrBuildStatus");
			pgbBuildStatus.setValue(0);
			pgbBuildStatus.setStringPainted(true);
			pgbBuildStatus.setBounds(45, 63, 292, 22);
		}

		return pgbBuildStatus;
	}

	private void initialize() {
		this.setName("PrivacyRoomBuild");
		this.setTitle("Privacy Room Build");
		this.setModal(true);
		this.setResizable(false);
		this.setSize(400, 150);

		// With a null layout, the content pane uses each component's setBounds values directly
		// inside the 400 by 150 window.
		getContentPane().setLayout(null);
		getContentPane().add(getLblTitle(), getLblTitle().getName());
		getContentPane().add(getPnlBuildStatus(), getPnlBuildStatus().getName());
		getContentPane().add(getLblMessage(), getLblMessage().getName());
	}

	public static void main(String args[]){		
		new PrivacyRoomBuild();
	}
}
