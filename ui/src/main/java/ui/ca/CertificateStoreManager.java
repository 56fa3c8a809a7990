/*
 * Builds a Swing panel with three tabs of certificates read from the suite's secure store: trusted
 * certificates ("TRUSTED Certificate"), user certificates ("USER Certificate") and CA certificates
 * ("CA Certificate"). The lazy getters create each table once and fill its model in the order the
 * store list returns. Export, View and Remove later use the table's selected row as an index into
 * a fresh store list, so the two orders must agree. Changing tabs to the first or second tab
 * rebuilds all three tables through repaintTable. A shared counter and the repainting flag decide
 * which change events lead to a rebuild.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import management.CertificateManager;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;
import ui.ca.data.AgentCertificateData;
import ui.ca.data.AgentCertificateDataModel;
import ui.ca.data.AuthorityData;
import ui.ca.data.AuthorityDataModel;
import ui.ca.data.OtherPeopleData;
import ui.ca.data.OtherPeopleDataModel;

/**
 * The panel has no layout manager, so every child is placed by the setBounds call in its getter.
 */
public class CertificateStoreManager extends JPanel 
{
	private static final long serialVersionUID = 1L;

	private JLabel lblTitle = null;
	
	/**
	 * Tab indices that match the order getTabTable adds the tabs and repaintTable restores them;
	 * the same index goes to showCertFileImport, CertFileExport and showCertificateStoreManager.
	 */
	public static int TAB_PEOPLE = 0;
	
	public static int TAB_AGENT = 1;
	
	public static int TAB_CA = 2;	
		
	private JTabbedPane tabTable = null;
	
	private JScrollPane splOtherPeople = null;
	
	private JScrollPane splAgentCertificate = null;
	
	private JScrollPane splAuthority = null;
	
	private JTable tblOtherPeople = null;
	
	private JTable tblAgentCertificate = null;
	
	private JTable tblAuthority = null;
	
	private AuthorityDataModel authorityDataModel = null;
	
	private OtherPeopleDataModel otherPeopleDataModel = null;
	
	private AgentCertificateDataModel agentCertificateDataModel = null;
	
	private JButton btnImport = null;
	
	private JButton btnExport = null;
	
	private JButton btnView = null;
	
	private JButton btnRemove = null;
	
	private JButton btnHelp = null;

	private TCDSecureSuite theSuite = null;
	
	/**
	 * Lets the anonymous listeners, where this means the listener, pass the panel as the parent of
	 * dialogs.
	 */
	private CertificateStoreManager thePanel = this;	
	
	/**
	 * Shared by every change listener on tabTable; a listener refreshes only when its increment
	 * leaves an even value.
	 */
	private int counter = 0;
	
	/**
	 * True while repaintTable removes and re-adds tabs, so the change events those steps fire do
	 * not start a second rebuild.
	 */
	private boolean repainting = false;
	
	/**
	 * pageIndex picks the first tab shown and must be -1 or below the tab count of three, or
	 * JTabbedPane.setSelectedIndex throws.
	 */
	public CertificateStoreManager(TCDSecureSuite theSuite, int pageIndex)
	{
		this.theSuite = theSuite;
		initialise();
		this.setName("Certificate Store Management");
		// Needs initialise to have run, because tabTable is only created there.
		this.tabTable.setSelectedIndex(pageIndex);
	}
	
	/**
	 * Built once; the scroll pane wraps the table, so the table and its filled model exist after
	 * the first call.
	 */
	private JScrollPane getSplOtherPeople()
	{
		if (splOtherPeople == null)
		{
			splOtherPeople = new JScrollPane(getTblOtherPeople());
			splOtherPeople.setName("splOtherPeople");
			splOtherPeople.setBorder(new LineBorder(new Color(255, 255, 255)));
		}
		return splOtherPeople;
	}
	
	private JTable getTblOtherPeople()
	{
		if (tblOtherPeople == null)
		{
			// The model is created before the JTable so the rows added below appear in the table.
			otherPeopleDataModel = new OtherPeopleDataModel();
			tblOtherPeople = new JTable(otherPeopleDataModel);
			tblOtherPeople.setName("tblOtherPeople");
			
			try
			{
				Room room = theSuite.getRoom();
				SecureStoreOperator sso = room.getSecureStoreOperator();
				// Rows are added in list order, so row i of this table stands for element i of
				// this list when getSelectedCertProfile or deleteCertificate uses the row.
				List certList = sso.getCertificates("TRUSTED Certificate");
				
				Iterator it = certList.iterator();
				
				while (it.hasNext())
				{
					CertProfile certProfile = (CertProfile) it.next();
					String name = certProfile.getSubjectDN().getCommonName();
					String serialNo = certProfile.getSerialNumber().toString();
					// The column holds the two formatted dates joined by " - ", for example issue
					// date A and expiry date B give "A - B".
					String validDate = TCDSecureSuite.formatDate(certProfile.getIssueDate())+" - "+TCDSecureSuite.formatDate(certProfile.getExpireDate());
					String signer = certProfile.getIssuerDN().getCommonName();
					String purpose = "";
					// A failure while reading usages leaves the purpose column empty and still
					// adds the row, unlike the other two tabs.
					try
					{
						purpose = certProfile.getUsages();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					OtherPeopleData data = new OtherPeopleData(name, serialNo, validDate, signer, purpose);
					otherPeopleDataModel.addData(data);
				}
			}
			catch (KeeperSoftException e)
			{
				theSuite.showErrorDialog(thePanel, e.getMessage());
				e.printStackTrace();
			}
			catch(ASN1Exception e)
			{
				theSuite.showErrorDialog(thePanel, e.getMessage());
				e.printStackTrace();
			}
			
			
		}		
		return tblOtherPeople;
	}
	
	private JScrollPane getSplAgentCertificate()
	{
		if (splAgentCertificate == null)
		{
			splAgentCertificate = new JScrollPane(getTblAgentCertificate());
			splAgentCertificate.setName("splAgentCertificate");
			splAgentCertificate.setBorder(new LineBorder(new Color(255, 255, 255)));
		}
		return splAgentCertificate;
	}
	
	/**
	 * Same scheme as getTblOtherPeople, using the user certificates in the store.
	 */
	private JTable getTblAgentCertificate()
	{
		if (tblAgentCertificate == null)
		{
			agentCertificateDataModel = new AgentCertificateDataModel();
			tblAgentCertificate = new JTable(agentCertificateDataModel);
			tblAgentCertificate.setName("tblAgentCertificate");
			
			
			try
			{
				Room room = theSuite.getRoom();
				SecureStoreOperator sso = room.getSecureStoreOperator();
				List certList = sso.getCertificates("USER Certificate");
				
				Iterator it = certList.iterator();
				
				while (it.hasNext())
				{
					CertProfile certProfile = (CertProfile) it.next();
					String name = certProfile.getSubjectDN().getCommonName();
					String serialNo = certProfile.getSerialNumber().toString();
					String validDate = TCDSecureSuite.formatDate(certProfile.getIssueDate())+" - "+TCDSecureSuite.formatDate(certProfile.getExpireDate());
					String signer = certProfile.getIssuerDN().getCommonName();
					
					// Here a usages failure of a caught type ends the whole loop rather than
					// blanking one column.
					String purpose = certProfile.getUsages();
					
					AgentCertificateData data = new AgentCertificateData(name, serialNo, validDate, signer, purpose);
					
					agentCertificateDataModel.addData(data);
				}
			}
			catch (KeeperSoftException e)
			{
				theSuite.showErrorDialog(thePanel, e.getMessage());
				e.printStackTrace();
			}
			catch(ASN1Exception e)
			{
				theSuite.showErrorDialog(thePanel, e.getMessage());
				e.printStackTrace();
			}
			
		}	
		return tblAgentCertificate;
	}
	
	private JScrollPane getSplAuthority()
	{
		if (splAuthority == null)
		{
			splAuthority = new JScrollPane(getTblAuthority());
			splAuthority.setName("splAuthority");
			splAuthority.setBorder(new LineBorder(new Color(255, 255, 255)));
		}
		return splAuthority;
	}
	
	/**
	 * Same scheme for the CA certificates, but the model takes four values and shows no serial
	 * number.
	 */
	private JTable getTblAuthority()
	{
		if (tblAuthority == null)
		{
			authorityDataModel = new AuthorityDataModel();
			tblAuthority = new JTable(authorityDataModel);
			tblAuthority.setName("tblAuthority");
			
			try
			{
				Room room = theSuite.getRoom();
				SecureStoreOperator sso = room.getSecureStoreOperator();
				List certList = sso.getCertificates("CA Certificate");
				
				Iterator it = certList.iterator();
				
				while (it.hasNext())
				{
					CertProfile certProfile = (CertProfile) it.next();
					DName subjectDNObj = certProfile.getSubjectDN();
					String subName = subjectDNObj.getCommonName();
					String dateRange = TCDSecureSuite.formatDate(certProfile.getIssueDate())+" - "+TCDSecureSuite.formatDate(certProfile.getExpireDate());
					String issuerName =certProfile.getIssuerDN().getCommonName();
					String purpose = certProfile.getUsages();
					AuthorityData data = new AuthorityData(subName, dateRange, issuerName, purpose);
			        authorityDataModel.addData(data);
				}
			}
			catch (KeeperSoftException e)
			{
				theSuite.showErrorDialog(thePanel, e.getMessage());
				e.printStackTrace();
			}
			catch(ASN1Exception e)
			{
				theSuite.showErrorDialog(thePanel, e.getMessage());
				e.printStackTrace();
			}
		}		
		return tblAuthority;
	}
	
	private JButton getBtnImport()
	{
		if (btnImport == null)
		{
			btnImport = new JButton("Import");
			btnImport.setName("btnImport");
			// Each button is 100 wide at y 480, spaced 120 apart from x 80 to x 560.
			btnImport.setBounds(80, 480, 100, 25);
			btnImport.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e)    
				{
					System.out.println("Certificate File Import");
					int selectedTabIndex = tabTable.getSelectedIndex();
					// The tab index tells the import screen which kind of certificate is being
					// imported.
					theSuite.showCertFileImport(selectedTabIndex);
				}
			});
		}
		return btnImport;
	}
	
	private JButton getBtnExport()
	{
		if (btnExport == null)
		{
			btnExport = new JButton("Export");
			btnExport.setName("btnExport");
			btnExport.setBounds(200, 480, 100, 25);
			btnExport.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e)    
				{
					System.out.println("Certificate File Export");
					
					// Called before the row check; with no row selected getSelectedCertProfile
					// already shows its own warning and returns null, and the branch below then
					// shows a second one.
					CertProfile certProfile = getSelectedCertProfile();
					
					// Each branch differs only in which table's selection it checks; the tab
					// index, row and profile all go to the export dialog.
					if(tabTable.getSelectedIndex() == TAB_PEOPLE)
					{
						int selectedRow = tblOtherPeople.getSelectedRow();
						if(selectedRow<0)
						{
							theSuite.showWarningDialog(thePanel, "Please click on a certificate to export.");
						}
						else
						{
							CertFileExport export = new CertFileExport(theSuite, tabTable.getSelectedIndex(), selectedRow, certProfile);
							export.setVisible(true);
						}
					}
					else if(tabTable.getSelectedIndex() == TAB_AGENT)
					{
						int selectedRow = tblAgentCertificate.getSelectedRow();
						if(selectedRow<0)
						{
							theSuite.showWarningDialog(thePanel, "Please click on a certificate to export.");
						}
						else
						{
							CertFileExport export = new CertFileExport(theSuite, tabTable.getSelectedIndex(), selectedRow, certProfile);
							export.setVisible(true);
						}
					}
					else if(tabTable.getSelectedIndex() == TAB_CA)
					{
						int selectedRow = tblAuthority.getSelectedRow();
						if(selectedRow<0)
						{
							theSuite.showWarningDialog(thePanel, "Please click on a certificate to export.");
						}
						else
						{
							CertFileExport export = new CertFileExport(theSuite, tabTable.getSelectedIndex(), selectedRow, certProfile);
							export.setVisible(true);
						}
					}
				}
			});
		}
		return btnExport;
	}
	
	private JButton getBtnView()
	{
		if (btnView == null)
		{
			btnView = new JButton("View");
			btnView.setName("btnView");
			btnView.setBounds(320, 480, 100, 25);
			btnView.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e)    
				{
					System.out.println("Certificate View");
					
					// Null when no row is selected, when no tab matches, or after a
					// SecureStoreException, each case already reported by getSelectedCertProfile.
					CertProfile certProfile = getSelectedCertProfile();
					if(certProfile!=null)
					{	
						System.out.println("CSRView for "+certProfile);
						CSRView view =  new CSRView(theSuite, certProfile);
						view.setVisible(true);
					}					
				}
			});
		}
		return btnView;
	}
	
	private JButton getBtnRemove()
	{
		if (btnRemove == null)
		{
			btnRemove = new JButton("Remove");
			btnRemove.setName("btnRemove");
			btnRemove.setBounds(440, 480, 100, 25);
			btnRemove.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e)    
				{
					// Read before any dialog so the refresh at the end returns to the same tab.
					int currentTab = tabTable.getSelectedIndex();
					
					CertificateManager cManager = theSuite.getCertificateManager();
					try
					{
						if(currentTab == TAB_PEOPLE)
						{
							int selectedRow = tblOtherPeople.getSelectedRow();
							if(selectedRow<0)
							{
								theSuite.showWarningDialog(thePanel, "Please click on a certificate to remove.");
								return;
							}
							else
							{
								// The row index is used as the position in the store list, which
								// relies on the table keeping the store's order.
								cManager.deleteCertificate("TRUSTED Certificate", selectedRow);
							}
						}
						else if(currentTab == TAB_AGENT)
						{
							int selectedRow = tblAgentCertificate.getSelectedRow();
							if(selectedRow<0)
							{
								theSuite.showWarningDialog(thePanel, "Please click on a certificate to remove.");
								return;
							}
							else
							{
								cManager.deleteCertificate("USER Certificate", selectedRow);
							}
						}
						else if(currentTab == TAB_CA)
						{
							int selectedRow = tblAuthority.getSelectedRow();
							if(selectedRow<0)
							{
								theSuite.showWarningDialog(thePanel, "Please click on a certificate to remove.");
								return;
							}
							else
							{
								cManager.deleteCertificate("CA Certificate", selectedRow);
							}
						}
						// Reached only when no branch returned early and the delete did not throw.
						theSuite.showInformationDialog(thePanel, "The certificate has been removed.");
					}
					catch(SecureStoreException e1)
					{
						theSuite.showErrorDialog(thePanel, e1.getMessage());
						e1.printStackTrace();
					}
					catch(Exception e2)
					{
						theSuite.showErrorDialog(thePanel, e2.getMessage());
						e2.printStackTrace();
					}
					// Runs after success or failure, but not after the early returns for a missing
					// selection.
					theSuite.showCertificateStoreManager(currentTab);
				}
			});
		}
		return btnRemove;
	}
	
	private JButton getBtnHelp()
	{
		if (btnHelp == null)
		{
			btnHelp = new JButton("Help");
			btnHelp.setName("btnHelp");
			btnHelp.setBounds(560, 480, 100, 25);
			btnHelp.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e)    
				{
					System.out.println("Show help : certificatestoremanager.html");
					// Both the dialog title and the help page name are passed to the suite.
					theSuite.showHelp("Help", "certificatestoremanager.html");
				}
			});
		}
		return btnHelp;
	}
	
	private JTabbedPane getTabTable()
	{
		if(tabTable == null)
		{
			// Tabs are added in the order of the TAB_ constants, which is what makes those
			// constants valid indices.
			tabTable = new JTabbedPane(JTabbedPane.TOP);
			tabTable.setName("tabTable");
			tabTable.setBounds(20, 50, 740, 420);
			tabTable.addTab("Other People's", getSplOtherPeople());
			tabTable.addTab("Agent Certificates", getSplAgentCertificate());
			tabTable.addTab("Authorities (CA)", getSplAuthority());
		}
		// Added on every call, outside the null check; initialise calls this getter twice, so two
		// listeners share counter and each tab change raises it by two.
		tabTable.addChangeListener(new ChangeListener()
		{
            public void stateChanged(ChangeEvent e)
            {
            	counter++;
            	// Of the two listeners' increments for one change, exactly one is even, so the
            	// rebuild runs once per change; nested events from repaintTable also come in
            	// pairs, which keeps this parity.
            	if (counter % 2 == 0) // React only on every second change event
            	{
					JTabbedPane tab = (JTabbedPane) e.getSource();
					// Both the first and second tabs call repaintTable, which rebuilds all three
					// tables, the CA tab included; selecting the CA tab itself starts no rebuild.
					if(tab.getSelectedIndex() == TAB_PEOPLE)
					{
						repaintTable();
					}
					else if(tab.getSelectedIndex() == TAB_AGENT)
					{
						repaintTable();
					}
					else if(tab.getSelectedIndex() == TAB_CA)
					{
						// The CA tab is not refreshed
					}
            	}
            }
        });
		return tabTable;
	}
	
	private JLabel getLblTitle()
	{
		if (lblTitle == null)
		{
			lblTitle = new JLabel(" Certificate Store Manager ");
			lblTitle.setName("lblTitle");
			lblTitle.setBorder(new LineBorder(new Color(255, 255, 255)));
			lblTitle.setBounds(10, 10, 760,30);
		}
		return lblTitle;
	}
	
	private void initialise()
	{
		setBorder(new LineBorder(new Color(255, 255, 255)));
		// With no layout manager the name passed to add below has no effect on placement.
		setLayout(null);
		setFont(new Font("sansserif", Font.PLAIN, 10));
		
		this.add(getLblTitle(), getLblTitle().getName());
		// The tab pane is fetched twice on this line, once for the component and once for its
		// name.
		this.add(getTabTable(), getTabTable().getName());
		
		this.add(getBtnImport(), getBtnImport().getName());
		this.add(getBtnExport(), getBtnExport().getName());
		this.add(getBtnView(), getBtnView().getName());
		this.add(getBtnRemove(), getBtnRemove().getName());
		this.add(getBtnHelp(), getBtnHelp().getName());
	}
	
	/**
	 * selectedRow must lie within the current tab's table, or setRowSelectionInterval throws
	 * IllegalArgumentException; the row selected is on whichever tab is showing.
	 */
	public void setSelectedCertProfile(int selectedRow)
	{
		int selectedTab = tabTable.getSelectedIndex();
		if(selectedTab == TAB_PEOPLE)
		{
			tblOtherPeople.setRowSelectionInterval(selectedRow, selectedRow);
		}
		else if(selectedTab == TAB_AGENT)
		{
			tblAgentCertificate.setRowSelectionInterval(selectedRow, selectedRow);
		}
		else if(selectedTab == TAB_CA)
		{
			tblAuthority.setRowSelectionInterval(selectedRow, selectedRow);
		}
	}
	
	/**
	 * Fetches the store list again on each call and indexes it by the selected row, so the result
	 * is right only while the store order matches the order the table was filled in.
	 */
	public CertProfile getSelectedCertProfile()
	{
		CertProfile certProfile = null;
		try
		{
			Room room = theSuite.getRoom();
			SecureStoreOperator sso = room.getSecureStoreOperator();
			int selectedTab = tabTable.getSelectedIndex();
			
			System.out.println("Current tab "+selectedTab);
			if(selectedTab == TAB_PEOPLE)
			{
				int selectedRow = tblOtherPeople.getSelectedRow();
				// A value of -1 means no row is selected; the method then shows a warning and
				// returns null.
				if(selectedRow != -1)
				{
					List certList = sso.getCertificates("TRUSTED Certificate");
					certProfile = (CertProfile) certList.get(selectedRow);
				}
				else
				{
					theSuite.showWarningDialog(thePanel, "No choose certProfile.");
				}
			}
			else if(selectedTab == TAB_AGENT)
			{
				int selectedRow = tblAgentCertificate.getSelectedRow();
				if(selectedRow != -1)
				{
					List certList = sso.getCertificates("USER Certificate");
					certProfile = (CertProfile) certList.get(selectedRow);
				}
				else
				{
					theSuite.showWarningDialog(thePanel, "No choose certProfile.");
				}
			}
			else if(selectedTab == TAB_CA)
			{
				int selectedRow = tblAuthority.getSelectedRow();
				if(selectedRow != -1)
				{
					List certList = sso.getCertificates("CA Certificate");
					certProfile = (CertProfile) certList.get(selectedRow);
				}
				else
				{
					theSuite.showWarningDialog(thePanel, "No choose certProfile.");
				}
			}			
		}
		catch(SecureStoreException e)
		{
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}		
		return certProfile;
	}	
	
	/**
	 * Replaces all three models, tables and scroll panes with new ones, so the table fields used
	 * by the buttons point at fresh data afterwards.
	 */
	private void repaintTable()
	{
		// The tab changes below raise change events of their own; they are not acted on, and the
		// tab selected before is selected again at the end.
		if (repainting) return;
		// Set before any tab is removed, because each remove and addTab can fire a change event
		// that reaches the listeners.
		repainting = true;
		// Saved because removing and re-adding tabs moves the selection.
		int selected = tabTable.getSelectedIndex();
		// Other People's certificates
		Room room = theSuite.getRoom();
		SecureStoreOperator sso = room.getSecureStoreOperator();
		
		// A new model and table replace the old ones instead of clearing them, so rows are not
		// added twice.
		otherPeopleDataModel = new OtherPeopleDataModel();
		tblOtherPeople = new JTable(otherPeopleDataModel);
		tblOtherPeople.setName("tblOtherPeople");
		try
		{
			List certList = sso.getCertificates("TRUSTED Certificate");
			
			Iterator it = certList.iterator();
			
			while (it.hasNext())
			{
				CertProfile certProfile = (CertProfile) it.next();
				String name = certProfile.getSubjectDN().getCommonName();
				String serialNo = certProfile.getSerialNumber().toString();
				String validDate = TCDSecureSuite.formatDate(certProfile.getIssueDate())+" - "+TCDSecureSuite.formatDate(certProfile.getExpireDate());
				String signer = certProfile.getIssuerDN().getCommonName();
				String purpose = "";
				try
				{
					purpose = certProfile.getUsages();
				}
				catch(Exception e)
				{
					// In this path a usages failure is shown in a dialog, and the row is still
					// added with an empty purpose.
					theSuite.showErrorDialog(thePanel, e.getMessage());
				}
				
				OtherPeopleData data = new OtherPeopleData(name, serialNo, validDate, signer, purpose);
				otherPeopleDataModel.addData(data);
			}
		}
		catch (KeeperSoftException e)
		{
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
		catch(ASN1Exception e)
		{
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
		splOtherPeople = new JScrollPane(tblOtherPeople);
		splOtherPeople.setName("splOtherPeople");
		splOtherPeople.setBorder(new LineBorder(new Color(255, 255, 255)));
		// Removing index 0 and appending, three times, rotates the tabs back into order: [P,A,C]
		// gives [A,C,P], then [C,P,A], then [P,A,C].
		tabTable.remove(0);
		tabTable.addTab("Other People's", splOtherPeople);
		
		// Agent certificates
		agentCertificateDataModel = new AgentCertificateDataModel();
		tblAgentCertificate = new JTable(agentCertificateDataModel);
		tblAgentCertificate.setName("tblAgentCertificate");
		try
		{
			List certList = sso.getCertificates("USER Certificate");
			Iterator it = certList.iterator();
			while (it.hasNext())
			{
				CertProfile certProfile = (CertProfile) it.next();
				String name = certProfile.getSubjectDN().getCommonName();
				String serialNo = certProfile.getSerialNumber().toString();
				String validDate = TCDSecureSuite.formatDate(certProfile.getIssueDate())+" - "+TCDSecureSuite.formatDate(certProfile.getExpireDate());
				String signer = certProfile.getIssuerDN().getCommonName();
				String purpose = certProfile.getUsages();
				AgentCertificateData data = new AgentCertificateData(name, serialNo, validDate, signer, purpose);
				agentCertificateDataModel.addData(data);
			}
		}
		catch (KeeperSoftException e)
		{
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
		catch(ASN1Exception e)
		{
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
		splAgentCertificate = new JScrollPane(tblAgentCertificate);
		splAgentCertificate.setName("splAgentCertificate");
		splAgentCertificate.setBorder(new LineBorder(new Color(255, 255, 255)));
		// Index 0 is now the agent tab, because the people tab was moved to the end.
		tabTable.remove(0);
		tabTable.addTab("Agent Certificates", splAgentCertificate);
			
		// CA certificates
		authorityDataModel = new AuthorityDataModel();
		tblAuthority = new JTable(authorityDataModel);
		tblAuthority.setName("tblAuthority");
		
		try
		{
			List certList = sso.getCertificates("CA Certificate");
			Iterator it = certList.iterator();
			while (it.hasNext())
			{
				CertProfile certProfile = (CertProfile) it.next();
				DName subjectDNObj = certProfile.getSubjectDN();
				String subName = subjectDNObj.getCommonName();
				String dateRange = TCDSecureSuite.formatDate(certProfile.getIssueDate())+" - "+TCDSecureSuite.formatDate(certProfile.getExpireDate());
				String issuerName = certProfile.getIssuerDN().getCommonName();
				String purpose = certProfile.getUsages();
				AuthorityData data = new AuthorityData(subName, dateRange, issuerName, purpose);
		        authorityDataModel.addData(data);
			}
		}
		catch (KeeperSoftException e)
		{
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
		catch(ASN1Exception e)
		{
			theSuite.showErrorDialog(thePanel, e.getMessage());
			e.printStackTrace();
		}
		splAuthority = new JScrollPane(tblAuthority);		
		splAuthority.setName("splAuthority");
		splAuthority.setBorder(new LineBorder(new Color(255, 255, 255)));
		// Index 0 is now the CA tab, and appending it restores the order of the TAB_ constants.
		tabTable.remove(0);
		tabTable.addTab("Authorities (CA)", splAuthority);
		// Restores the tab that was selected before the rebuild while the flag is still set, so
		// the event this fires does not rebuild again.
		tabTable.setSelectedIndex(selected);
		repainting = false;
	}
}
