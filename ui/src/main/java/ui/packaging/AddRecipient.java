/*
 * Lays out a fixed-position Swing panel for building a PKCS#7 data envelope: a content text area
 * with a content-type label, a recipient label and list, and Add Recipient, Save To File and Help
 * buttons. The constructor stores the suite and calls initialise, which asks each lazy getter for
 * its component and adds it to the panel. Each getter builds its component on the first call and
 * returns the same instance afterwards. The Help button is the one component given a listener, and
 * it asks the suite to show the addrecipient.html help page.
 */
package ui.packaging;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import ui.TCDSecureSuite;

public class AddRecipient extends JPanel {
	private static final long serialVersionUID = 3829345725048862447L;
	private JLabel lblTitle = null;
	private JPanel pnlContent = null;
	private JLabel lblRecipient = null;
	private JLabel datRecipient = null;
	private JList lstRecipient = null;
	private JButton btnAdd = null;
	private JButton btnSaveToFile = null;
	private JButton btnHelp = null;
	private JTextArea txtContent = null;
	private JLabel lblContentType = null;
	private JLabel datContentType = null;

	private TCDSecureSuite theSuite = null;
	
	private DefaultListModel lstRecipientData;

	/**
	 * The suite is stored before initialise runs; the Help listener reads this field when clicked,
	 * so a null suite fails only at that click.
	 */
	public AddRecipient(TCDSecureSuite theSuite) {
		super();
		this.theSuite = theSuite;
		initialise();
	}
	public void initialise() {
		setBorder(new LineBorder(new Color(255, 255, 255)));
		// With a null layout, each component's setBounds pixel values are its final placement, and
		// resizing the panel does not move anything.
		setLayout(null);
		setFont(new Font("sansserif", Font.PLAIN, 10));
		this.add(getLblTitle(), getLblTitle().getName());
		this.add(getPnlContent(), getPnlContent().getName());
		this.add(getLblRecipient(), getLblRecipient().getName());
		this.add(getDatRecipient(), getDatRecipient().getName());
		this.add(getLstRecipient(), getLstRecipient().getName());
		this.add(getBtnAdd(), getBtnAdd().getName());
		this.add(getBtnSaveToFile(), getBtnSaveToFile().getName());
		this.add(getBtnHelp(), getBtnHelp().getName());
	}
	
	private JLabel getLblTitle(){
		if(lblTitle == null){
			lblTitle = new JLabel(" PKCS#7 Data Envelope");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 760, 30);
		}
		return lblTitle;
	}
	
	/**
	 * Children of this panel use coordinates relative to it, so the text area at (30, 30) lands at
	 * (60, 80) on the outer panel, whose content box starts at (30, 50).
	 */
	private JPanel getPnlContent(){
		if(pnlContent == null){
			pnlContent = new JPanel();
			pnlContent.setLayout(null);
			pnlContent.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), "  Content:  "));
			pnlContent.setBounds(30, 50, 720, 300);
			pnlContent.add(getTxtContent(), getTxtContent().getName());
			pnlContent.add(getLblContentType(), getLblContentType().getName());
			pnlContent.add(getDatContentType(), getDatContentType().getName());
		}
		return pnlContent;
	}
	
	
	private JLabel getLblRecipient(){
		if(lblRecipient == null){
			lblRecipient = new JLabel("Recipient: ");
			lblRecipient.setBounds(160, 360, 100, 25);
		}
		return lblRecipient;
	}
	private JLabel getDatRecipient(){
		if(datRecipient == null){
			datRecipient = new JLabel("Jane Sample");
			datRecipient.setBounds(260, 360, 400, 25);
		}
		return datRecipient;
	}
	
	/**
	 * The list model is created with the list rather than at field declaration, so
	 * lstRecipientData stays null until initialise has called this getter.
	 */
	private JList getLstRecipient(){
		if(lstRecipient == null){
			lstRecipientData = new DefaultListModel();
			lstRecipient = new JList(lstRecipientData);
			lstRecipient.setBackground(new Color(255, 255, 255));
			lstRecipient.setBounds(260, 380, 220, 60);
		}
		return lstRecipient;
	}
	
	private JButton getBtnAdd(){
		if(btnAdd == null){
			btnAdd = new JButton("Add Recipient");
			btnAdd.setBounds(500, 380, 150, 25);
		}
		return btnAdd;
	}
	
	private JButton getBtnSaveToFile(){
		if(btnSaveToFile == null){
			btnSaveToFile = new JButton("Save To File");
			btnSaveToFile.setBounds(260, 460, 120, 30);
		}
		return btnSaveToFile;
	}
	private JButton getBtnHelp(){
		if(btnHelp == null){			
			btnHelp = new JButton("Help");
			btnHelp.setBounds(400, 460, 120, 30);
			btnHelp.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					System.out.println("HELP: addrecipient.html");
					// Passes a window title and the help page name to the suite; the println above
					// only logs to the console.
					theSuite.showHelp("Help", "addrecipient.html");
				}
			});
		}
		return btnHelp;
	}
	private JTextArea getTxtContent(){
		if(txtContent == null){
			txtContent = new JTextArea();
			txtContent.setBounds(30, 30, 600, 200);
			txtContent.setBorder(new LineBorder(new Color(0, 0, 0)));
		}
		return txtContent;
	}
	private JLabel getLblContentType(){
		if(lblContentType == null){
			lblContentType = new JLabel("Content type: ");
			lblContentType.setBounds(40, 250, 100, 20);
		}
		return lblContentType;
	}
	
	private JLabel getDatContentType(){
		if(datContentType == null){
			datContentType = new JLabel("Data");
			datContentType.setBounds(150, 250, 150, 20);
		}
		return datContentType;
	}
	
}
