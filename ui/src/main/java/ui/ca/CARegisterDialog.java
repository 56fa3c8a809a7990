/*
 * Shows a modal dialog for one certificate authority: its name, an editable nickname and a table
 * with one row per service name known to the room. The constructor works out the starting nickname
 * and builds rows in putData. Only then does it build the components in initialize, since the
 * services table model and the text field read tableData and nicName. The SaveNicName button
 * starts disabled and is enabled by a key press in the nickname field; saving writes the nickname
 * back through the room and disables it again. Advanced Setup opens a per-service setup dialog for
 * the selected row, and Close hides the dialog.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.ProfileAlreadyExistException;
import th.co.solvero.security.pki.HouseKeeping.ProfileNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;
import ui.ca.data.CARegisterDialogData;
import ui.ca.data.CARegisterDialogDataModel;

public class CARegisterDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private JLabel       lblTitle       = null;
	private JLabel       lblName        = null;
	private JLabel       lblCommonName  = null;
	private JLabel       lblTitleNicName= null;
	private JTextField   txtNicName     = null;
	private JScrollPane  pnlServices    = null;
	private JTable       tblServices    = null;
	private JButton      btnDetail      = null;
	private JButton      btnCancel      = null;
	private JButton      btnHelp        = null;
	private JButton      btnNicName     = null;
	
	private TCDSecureSuite theSuite     = null;
	private ArrayList    tableData      = null;
	private Authority    authority      = null;
	private String       commonName     = null;
	/**
	 * Nickname shown in the text field; it starts empty and is set in the constructor before
	 * initialize reads it.
	 */
	private String       nicName        = "";
	private final CARegisterDialog theDialog = this;
	/**
	 * True when the dialog is opened from the register panel, so Close asks the suite to show that
	 * panel again.
	 */
	protected boolean    isCalledFromCARegister;

	public CARegisterDialog(TCDSecureSuite theSuite, Authority authority, boolean isCalledFromCARegister) {
		super();
		this.isCalledFromCARegister = isCalledFromCARegister;
		setTitle("Certificate Authority (CA)");
		this.theSuite = theSuite;
		this.authority = authority;
		this.commonName = authority.getName();
		
		// Same choice as the register panel: the stored nickname, else the subject DN's common
		// name, else the raw subject name when the DN can't be parsed.
		if (authority.getNicName() != null){
			nicName = authority.getNicName();
		}else{
			try {
				nicName = DName.getInstance(authority.getSubjectName()).getCommonName();
			} catch (ASN1Exception e) {
				nicName = authority.getSubjectName().getName();
			}
		}
		tableData = new ArrayList();
		putData();
		initialize();
		// A null argument centres the dialog on the screen.
		setLocationRelativeTo(null);
		// These calls come after initialize because the components don't exist before it. A
		// disabled field takes no key presses, so for an unregistered authority the save button
		// can't be enabled by typing.
		if (!authority.isRegistered()) txtNicName.setEnabled(false);
		btnNicName.setEnabled(false);
	}
	
	/**
	 * Adds one row per service name the room reports, pairing the authority with whatever service
	 * it returns for that name; each call appends another full set of rows to tableData.
	 */
	public void putData(){
		Room room = theSuite.getRoom();
		ServiceName[] serviceNames = room.getAllServiceNames();
		for (int i=0; i<serviceNames.length; i++) {
			ServiceName name = (ServiceName) serviceNames[i];			
			AuthorityService service = authority.getService(name);			
			CARegisterDialogData data = new CARegisterDialogData(authority, service);			
			tableData.add(data);
		}		
	}
	
	private JButton getBtnDetail() {
		if (btnDetail == null) {
			btnDetail = new JButton("Advanced Setup");
			btnDetail.setBounds(45, 410 , 130, 30);			
			btnDetail.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					int row = tblServices.getSelectedRow();
					// The row index is checked against tableData before use; with no selection
					// getSelectedRow returns -1 and a warning is shown instead.
					if (row < 0 || row >= tableData.size()) {
						theSuite.showWarningDialog(theDialog, 
								"Please click on a certificate to advanced setup.");
						return;
					}
					
					// The setup dialog gets the table's own row object, not a copy.
					AuthorityServiceSetup setup = new AuthorityServiceSetup(theSuite, 
							(CARegisterDialogData) tableData.get(row), true);
					setup.setVisible(true);
				}
			});
		}
		return btnDetail;
	}
	
	private JButton getBtnNicName() {
		if (btnNicName == null) {
			btnNicName = new JButton();
			btnNicName.setName("btnNicName");
			btnNicName.setText("SaveNicName");
			btnNicName.setBounds(180, 410, 130, 30);
			btnNicName.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						// For an unregistered authority the click does nothing and the button
						// stays enabled.
						if (authority.isRegistered()){
							Room r = theSuite.getRoom();
							nicName  = txtNicName.getText();
							// an empty nickname falls back to the subject's common name
							if (nicName.length() <= 0){
								try {
									nicName = DName.getInstance(authority.getSubjectName()).getCommonName();
								} catch (ASN1Exception e) {
									nicName = authority.getSubjectName().getName();
								}
							}
							// The possibly substituted name is written back to the field so the
							// user sees what was stored; for example, clearing the field and
							// saving shows the common name again. The button is disabled only
							// after updateAuthority returns without an exception, so after an
							// error it stays enabled for another try.
							authority.setNicName(nicName);
							txtNicName.setText(nicName);
							r.updateAuthority(authority);
							
							btnNicName.setEnabled(false);
						}
					} catch (ProfileAlreadyExistException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					} catch (ProfileNotFoundException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					} catch (ConfigFailException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		return btnNicName;
	}
	
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setName("btnCancel");
			btnCancel.setText("Close");
			btnCancel.setBounds(315, 410, 130, 30);			
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Cancel Button . . .");
					// Hides rather than disposes the dialog, then optionally returns to the
					// register panel.
					setVisible(false);
					if (isCalledFromCARegister)
						theSuite.showCARegister();
				}
			});
		}
		return btnCancel;
	}
	
	private JButton getBtnHelp() {
		if (btnHelp == null) {
			btnHelp = new JButton();
			btnHelp.setName("btnHelp");
			btnHelp.setText("Help");
			btnHelp.setBounds(450, 410, 130, 30);
			btnHelp.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent evt) {
					// Help page name passed to the suite's help viewer; the register panel uses
					// its own page.
					String helpfile = "caregisterdialog.html";
					System.out.println("HELP: "+helpfile);
					theSuite.showHelp("Help", helpfile);
				}
			});
		}
		return btnHelp;
	}
	
	private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle = new JLabel();
			lblTitle.setName("lblTitle");
			lblTitle.setText("Certificate Authority (CA)");
			lblTitle.setHorizontalTextPosition(JLabel.LEFT);
			lblTitle.setVerticalTextPosition(JLabel.CENTER);
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 610, 30);
		}
		return lblTitle;
	}
	
	private JLabel getLblName(){
		if (lblName == null){
			lblName = new JLabel();
			lblName.setName("lblName");
			lblName.setText("Name: ");
			lblName.setHorizontalTextPosition(JLabel.LEFT);
			lblName.setVerticalTextPosition(JLabel.CENTER);
			lblName.setBounds(15, 50, 100, 30);
		}
		return lblName;
	}
	
	private JLabel getLblCommonName() {
		if (lblCommonName == null) {
			lblCommonName = new JLabel();
			lblCommonName.setName("lblCommonName");
			lblCommonName.setText(commonName);
			lblCommonName.setHorizontalTextPosition(JLabel.LEFT);
			lblCommonName.setVerticalTextPosition(JLabel.CENTER);
			lblCommonName.setBounds(80, 50, 540, 30);
		}
		return lblCommonName;
	}
	
	private JLabel getLblTitleNicName(){
		if (lblTitleNicName == null){
			lblTitleNicName = new JLabel();
			lblTitleNicName.setName("lblTitleNicName");
			lblTitleNicName.setText("NicName: ");
			lblTitleNicName.setHorizontalTextPosition(JLabel.LEFT);
			lblTitleNicName.setVerticalTextPosition(JLabel.CENTER);
			lblTitleNicName.setBounds(15, 80, 100, 30);
		}
		return lblTitleNicName;
	}
	
	private JTextField getTxtNicName(){
		if (txtNicName == null){
			txtNicName = new JTextField();
			txtNicName.setName("txtNicName");			
			txtNicName.setText(nicName);
			txtNicName.setBounds(80, 85, 540, 20);
		}
		// Any key press, including keys that don't change the text such as the arrow keys, enables
		// the save button.
		txtNicName.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent event) {
			}
			
			@Override
			public void keyPressed(KeyEvent event) {
				btnNicName.setEnabled(true);
			}
			
			@Override
			public void keyReleased(KeyEvent event) {
			}
		});
		return txtNicName;
	}
	
	private JScrollPane getPnlServices() {
		if (pnlServices == null) {
			pnlServices = new JScrollPane(getTblServices());
			pnlServices.setName("pnlServices");
			pnlServices.setBorder(new TitledBorder(new LineBorder(new Color(255, 255, 255)), "Services: "));
			pnlServices.setBounds(10, 110, 610, 290);
		}
		return pnlServices;
	}
	
	private JTable getTblServices() {
		if (tblServices == null) {
			// Choices offered by the editor of column 1 in the services table; this list is fixed
			// here and is not taken from the room's service names.
			JComboBox comboBox = new JComboBox();
			comboBox.addItem("SMTP");
			comboBox.addItem("HTTP");
			comboBox.addItem("HTTPS");
			comboBox.addItem("LDAP");
			comboBox.addItem("LDAPS");			
			
			TableModel dataModel = new CARegisterDialogDataModel(this.tableData);
			tblServices = new JTable(dataModel);
			tblServices.setName("tblServices");
			tblServices.setShowHorizontalLines(false);
			
			// Column 1 gets the combo editor; whether its cells can actually be edited depends on
			// the data model.
			TableColumn tabcol = tblServices.getColumnModel().getColumn(1);			
			tabcol.setCellEditor(new DefaultCellEditor(comboBox));
		}
		return tblServices;
	}
	
	private void initialize() {
		Container pane = this.getContentPane();
		// Null layout, so every component relies on the bounds set in its getter, all within the
		// fixed 640 by 480 size.
		pane.setLayout(null);
		this.setName("Certificate Authority (CA)");
		this.setFont(new Font("sansserif", Font.PLAIN, 10));
		// Modal, so while the dialog is visible the user can't interact with other windows of the
		// application.
		this.setModal(true);
		this.setResizable(false);
		this.setSize(640, 480);
		pane.add(getBtnDetail(), getBtnDetail().getName());
		pane.add(getBtnCancel(), getBtnCancel().getName());
		pane.add(getBtnHelp(), getBtnHelp().getName());
		pane.add(getBtnNicName(), getBtnNicName().getName());
		pane.add(getLblTitle(), getLblTitle().getName());
		pane.add(getLblName(), getLblName().getName());
		pane.add(getLblCommonName(), getLblCommonName().getName());
		pane.add(getLblTitleNicName(), getLblTitleNicName().getName());
		pane.add(getTxtNicName(), getTxtNicName().getName());
		pane.add(getPnlServices(), getPnlServices().getName());
	}
}
