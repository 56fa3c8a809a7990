/*
 * Small fixed-size "Please Wait" dialog that shows an animated image, loaded from a fixed disk
 * path, beside the text and centred on screen; the constructor does not make it visible.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = -2742562728413808691L;

	public ProgressDialog() {
		setSize(160, 120);
		setTitle("In progress");

		String filename = "c:/cryptoga/images/ball_bounces.gif";

		ImageIcon icon = new ImageIcon(filename);

		JPanel panel = new JPanel(new BorderLayout());
		// Alignment 2 is SwingConstants.LEFT.
		panel.add(new JLabel("Please Wait", icon, 2), "Center");

		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(panel);

		// Runs after setSize, so centring uses the final 160 by 120 size.
		setLocationRelativeTo(null);
		setResizable(false);

		int delay = 2;
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ProgressDialog.this.repaint();
				System.out.println("Hello");
			}
		};
	}
}
