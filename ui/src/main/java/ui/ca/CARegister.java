/*
 * Builds a Swing panel that lists every trusted certificate authority with its display name,
 * registration state and services, and offers Setup, Remove and Help actions on the selected row.
 * The constructor loads the authority list from the suite's trusted manager and turns it into row
 * objects in putData. Only then does it lay out components in initialize, because the table model
 * is created from tableData. Row indexes from the table are used directly as indexes into
 * authorityList, so both must keep the same order.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableModel;

import management.TrustedManager;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.ProfileNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;
import ui.ca.data.CARegisterData;
import ui.ca.data.CARegisterDataModel;

public class CARegister extends JPanel {

	/**
	 * Alias for this panel, used inside the anonymous listeners, where "this" would name the
	 * listener itself.
	 */
	private final CARegister thePanel = this;
	private static final long serialVersionUID = 1L;
	private JButton    btnSetup    = null;
	private JButton    btnRemove   = null;
	private JButton    btnHelp     = null;
	private JLabel     lblTitle    = null;
	private JScrollPane pnlTable   = null;
	private JTable     tblRegister = null;
	private TCDSecureSuite theSuite = null;
	/**
	 * Row objects for the table, one per entry of authorityList and in the same order; set by
	 * putData.
	 */
	private ArrayList  tableData   = null;
	private CertProfile[] caProfileList = null;
	private Authority[] authorityList   = null;
	
	public CARegister(TCDSecureSuite theSuite) {
		super();
		
		this.theSuite = theSuite;
		setName("CA Register");
		TrustedManager tm = theSuite.getTrustedManager();
		// If either load throws, putData and initialize are both skipped, so the panel shows an
		// error dialog and stays without any components.
		try {
			caProfileList = tm.getCaCertProfileList();
			authorityList = tm.getAutoritiesList();
			putData();
			initialize();
		} catch (SecureStoreException e) {		
			theSuite.showErrorDialog(thePanel, "Unable to retrieve data of this agent.\nThe form will not open.");
			e.printStackTrace();
		} catch (ASN1Exception e) {			
			theSuite.showErrorDialog(thePanel, "Unable to retrieve data of this agent.\nThe form will not open.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills tableData from authorityList, so authorityList must be loaded first; each call
	 * replaces the earlier list with a new one.
	 */
	public void putData(){
		tableData = new ArrayList();
		System.out.println("authorityList.length "+authorityList.length);
		for (int i=0; i<authorityList.length; i++) {
			Authority authority = (Authority) authorityList[i];
			String commonName = authority.getName();
			// The display name prefers the stored nickname; without one it uses the common name of
			// the subject DN, and if that DN can't be parsed it falls back to the subject's raw
			// name string.
			String nicName = "";
			if (authority.getNicName() != null){
				nicName = authority.getNicName();
			}else{
				try {
					nicName = DName.getInstance(authority.getSubjectName()).getCommonName();
				} catch (ASN1Exception e) {
					nicName = authority.getSubjectName().getName();
				}
			}			
			String register = authority.isRegistered() ? "Registered" : "Unregistered";
			String services = authority.getServiceNames();
			CARegisterData data = new CARegisterData(commonName, nicName, register, services);
			tableData.add(data);
		}
	}
	
	public void initialize() {
		this.setBorder(new LineBorder(new Color(255, 255, 255)));
		// Null layout: every child is placed by the absolute bounds set in its getter.
		this.setLayout(null);
		this.setFont(new Font("sansserif", Font.PLAIN, 10));
		// Each getter builds its component once and returns the same instance afterwards, so
		// calling it twice on one line adds a single component.
		this.add(getBtnSetup(), getBtnSetup().getName());
		this.add(getBtnRemove(), getBtnRemove().getName());
		this.add(getBtnHelp(), getBtnHelp().getName());
		this.add(getLblTitle(), getLblTitle().getName());
		this.add(getPnlTable(), getPnlTable().getName());
	}
	
	private JButton getBtnSetup() {
		if (btnSetup == null) {
			btnSetup = new JButton();
			btnSetup.setName("btnSetup");
			btnSetup.setText("Setup");
			btnSetup.setBounds(220, 490, 100, 30);
			btnSetup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The selected row is used as an index into authorityList, which works because
					// putData built the rows in that order; -1 means nothing is selected and the
					// click is ignored.
					int row = tblRegister.getSelectedRow();
					if (row < 0) {
						return;
					}

					theSuite.showCARegisterDialog((Authority)authorityList[row], true);
				}
			});
		}
		return btnSetup;
	}
	
	private JButton getBtnRemove() {
		if (btnRemove == null) {
			btnRemove = new JButton();
			btnRemove.setName("btnRemove");
			btnRemove.setText("Remove");
			btnRemove.setBounds(340, 490, 100, 30);
			btnRemove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					System.out.println("REMOVE CA. . .");
					int row = tblRegister.getSelectedRow();
					if (row < 0) {
						return;
					}
					try {
						Room	r = theSuite.getRoom();
						// On success the suite is asked to show the register again and a
						// confirmation appears; a missing profile or a config failure shows an
						// error dialog instead.
						r.removeAuthority((Authority) authorityList[row]);
						theSuite.showCARegister();
						theSuite.showInformationDialog(thePanel, "CA has been removed.");
					} catch (ProfileNotFoundException e) {
						theSuite.showErrorDialog(thePanel, "The certificate is not registered.");
						e.printStackTrace();
					} catch (ConfigFailException e) {
						theSuite.showErrorDialog(thePanel, e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		return btnRemove;
	}
	
	private JButton getBtnHelp() {
		if (btnHelp == null) {
			btnHelp = new JButton();
			btnHelp.setName("btnHelp");
			btnHelp.setText("Help");
			btnHelp.setBounds(460, 490, 100, 30);
			btnHelp.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent evt) {
					String helpfile = "caregister.html";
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
			lblTitle.setText("  Certificate Authority Register");
			lblTitle.setHorizontalTextPosition(JLabel.LEFT);
			lblTitle.setVerticalTextPosition(JLabel.CENTER);
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 760, 30);
		}
		return lblTitle;
	}
	
	private JScrollPane getPnlTable() {
		if (pnlTable == null) {
			pnlTable = new JScrollPane(getTblRegister());
			pnlTable.setName("pnlTable");
			pnlTable.setBackground(Color.LIGHT_GRAY);
			pnlTable.setBorder(new LineBorder(new Color(255, 255, 255)));
			pnlTable.setBounds(50, 75, 690, 400);
		}
		return pnlTable;
	}
	
	private JTable getTblRegister() {
		if (tblRegister == null) {
			// The model wraps the tableData list built by putData, so putData must have run before
			// the first call here.
			TableModel dataModel = new CARegisterDataModel(tableData);
			tblRegister = new JTable(dataModel);
			tblRegister.setName("tblRegister");
			tblRegister.setShowHorizontalLines(false);
		}
		return tblRegister;
	}
}
