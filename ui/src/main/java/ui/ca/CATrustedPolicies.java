/*
 * Edits the room's trusted-service policies in a panel laid out with absolute bounds. The
 * constructor builds the widgets through lazy getters, then putData reads every service name from
 * the room into tableData rows of enable flag, service name and authority name, and sets the
 * policy-wide checkbox. The authority column is edited with a combo box that is rebuilt, on each
 * edit, from the authorities the room lists for that row's service. Pressing OK writes every row
 * back into the room's TrustedPolicies, sets the global enable flag from the checkbox and stores
 * the policies in the room.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import management.TrustedManager;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.InvalidServiceNameException;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.Trusted.TrustedPolicies;
import th.co.solvero.security.pki.Trusted.TrustedService;
import th.co.solvero.security.pki.X500.DName;

import ui.TCDSecureSuite;
import ui.ca.data.CATrustedPoliciesData;
import ui.ca.data.CATrustedPoliciesDataModel;

public class CATrustedPolicies extends JPanel 
{
	/**
	 * Standard Storage Version of the Object
	 */
	private static final long serialVersionUID = 1L;
    private JButton btnOk;
    private JButton btnHelp;
    private JLabel lblTitle;
    private JScrollPane pnlTable;
    private JTable tblServices;
    private JCheckBox chkActivePolicy;
    private TCDSecureSuite theSuite;
	/**
	 * Lets the anonymous listeners and the table subclass pass the panel as the parent of dialogs,
	 * since this inside them names the inner object.
	 */
	private final CATrustedPolicies thePanel = this;

    /**
     * Rows of CATrustedPoliciesData, given to the table model in getTblServices and filled
     * afterwards by putData; the OK handler walks this same list to write edits back.
     */
    private ArrayList tableData;
    private CertProfile[] trustedProfileList;
	private TrustedManager manager; 

    public CATrustedPolicies(TCDSecureSuite theSuite)
    {
    	this.theSuite = theSuite;
    	setName("CA Trusted Policies");
		tableData = new ArrayList();
		manager = theSuite.getTrustedManager();
		try 
		{
			// If the profile list cannot be read, initialize and putData are both skipped, so the
			// panel stays empty and only the error dialog appears.
			trustedProfileList = manager.getTrustedCertProfileList();
			initialize();
			// putData must follow initialize because it sets the checkbox that initialize creates
			// through getChkActivePolicy.
			putData();

		} catch (SecureStoreException e) 
		{
			theSuite.showErrorDialog(thePanel,"Unable to retrieve data of this agent.\n"+"The form will not open.");
			e.printStackTrace();
		}
    }

    /**
     * Adds one row per service name known to the room, in the order getAllServiceNames returns
     * them, with the enable flag and authority taken from the matching service in the room's
     * TrustedPolicies. Rows are appended without clearing, so a second call would add duplicate
     * rows.
     */
    public void putData()
    {
	    Room room = theSuite.getRoom();
	   
	    ServiceName[] serviceNames = room.getAllServiceNames();
	    TrustedPolicies trustedPolicies = room.getTrustedPolicies();
	    
	    System.out.println("serviceNames.length "+serviceNames.length);
	    for( int i = 0 ; i < serviceNames.length ; i++ )
	    {
	    	ServiceName serviceName = serviceNames[i];
	    	TrustedService service = trustedPolicies.getService(serviceName);
	    	boolean enable = service.isEnable();
	    	String name = service.getServiceName();
	    	String authority = service.getAuthorityName();
	    	CATrustedPoliciesData data = new CATrustedPoliciesData( new Boolean(enable), name, authority );
	    	tableData.add(data);
	    }
	    chkActivePolicy.setSelected(trustedPolicies.isEnable());
    }

    /**
     * With a null layout, every child is placed by the setBounds call in its getter. Each getter
     * runs twice here, once to add and once for the name, and its null check makes both calls
     * return the same instance.
     */
    public void initialize()
    {
        setBorder(new LineBorder(new java.awt.Color(255, 255, 255), 1, false));
        setLayout(null);
        setFont(new java.awt.Font("sansserif", java.awt.Font.PLAIN, 10));
        this.add(getBtnOk(), getBtnOk().getName());
        this.add(getBtnHelp(), getBtnHelp().getName());
        this.add(getChkActivePolicy(), getChkActivePolicy().getName());
        this.add(getLblTitle(), getLblTitle().getName());
        this.add(getPnlTable(), getPnlTable().getName());
    }
    /**
     * This method initializes btnOk
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnOk() 
    {
        if (btnOk == null) {
            btnOk = new JButton();
            btnOk.setName("btnOk");
            btnOk.setText("OK");
            btnOk.setBounds(280, 490, 100, 30);
            // Only after every row has been applied is the global flag set and the whole policy
            // set stored through room.setTrustedPolicies, so the room is written once per click.
            btnOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) 
                {
        		    System.out.println("OK . . . ");
        		    Room room = theSuite.getRoom();
        		    try {
					  TrustedPolicies trustedPolicies = room.getTrustedPolicies();
					  System.out.println("TrustedPolicies "+trustedPolicies);
	        		  for ( Iterator iterator = tableData.iterator();iterator.hasNext();)
	        		  {
	        			  try
	        			  {
	        				  CATrustedPoliciesData data = (CATrustedPoliciesData) iterator.next();
	        				  String name = data.getServiceName();
	        				  String authority = data.getAuthority();
	        				  boolean enable = data.isEnable();
	        				  // An InvalidServiceNameException raised here is not caught by the
	        				  // inner handler, so it ends the loop: later rows are not applied,
	        				  // setTrustedPolicies is not called and only the error dialog
	        				  // appears.
	        				  ServiceName serviceName = ServiceName.getInstance(name);
	        				  TrustedService service = trustedPolicies.getService(serviceName);
	        				  service.setEnable(enable);
	        				  service.setAuthorityName(authority);
	        				  trustedPolicies.setService(service);
	        			  }
	        			  catch(NullPointerException npe)
	        			  {
	        				  // Rows that cannot be resolved to a service are skipped
	        			  }
	        		  }
	         		  trustedPolicies.setEnable(chkActivePolicy.isSelected());
					  room.setTrustedPolicies(trustedPolicies);

					  theSuite.showInformationDialog(thePanel,"Update Trusted Policies is successful.");
						
		 		  } catch (InvalidServiceNameException e1) 
				  {
						theSuite.showErrorDialog(thePanel,e1.getMessage());
						e1.printStackTrace();
				  } catch (ConfigFailException e2)
				  {
					theSuite.showErrorDialog(thePanel,e2.getMessage());
					e2.printStackTrace();
				  }
                }
            });
        }
        return btnOk;
    }
    /**
     * This method initializes btnHelp
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnHelp() 
    {
        if (btnHelp == null) {
            btnHelp = new JButton();
            btnHelp.setName("btnHelp");
            btnHelp.setText("Help");
            btnHelp.setBounds(400, 490, 100, 30);
            btnHelp.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					System.out.println("HELP: "+"catrustedpolicies.html");
	    			theSuite.showHelp("Help","catrustedpolicies.html");
				}
            });
        }
        return btnHelp;
    }

    private JCheckBox getChkActivePolicy() 
    {
        if (chkActivePolicy == null) 
        {
        	chkActivePolicy = new JCheckBox("Active Policies");
            chkActivePolicy.setName("chkActivePolicy");
            chkActivePolicy.setBounds(340, 440, 110, 30);
        }
        return chkActivePolicy;
    }

    private JLabel getLblTitle() 
    {
        if (lblTitle == null) 
        {
            lblTitle = new JLabel();
            lblTitle.setName("lblTitle");
            lblTitle.setText("  Trusted Policies");
            lblTitle.setHorizontalTextPosition(SwingConstants.LEFT);
            lblTitle.setVerticalTextPosition(SwingConstants.CENTER);
            lblTitle.setBorder(new LineBorder(new java.awt.Color(255, 255, 255), 1, false));
            lblTitle.setBounds(10, 10, 760, 30);
        }
        return lblTitle;
    }

    private JScrollPane getPnlTable() 
    {
        if (pnlTable == null) 
        {
            pnlTable = new JScrollPane(getTblServices());
            pnlTable.setName("pnlTable");
            pnlTable.setBorder(new LineBorder(new java.awt.Color(255, 255, 255), 1, false));
            pnlTable.setBounds(50, 75, 690, 350);
        }
        return pnlTable;
    }

    /**
     * Builds the table over tableData. Column 2 starts with a combo box of the common names of the
     * CA certificates in the secure store; the overridden getCellEditor replaces that editor each
     * time a column 2 cell is edited. A store or certificate parsing failure is reported in an
     * error dialog.
     */
    private JTable getTblServices() 
    {
        if (tblServices == null) 
        {
        	JComboBox comboBox = new JComboBox();
        	try 
        	{

        		Room room = theSuite.getRoom();
         		
        		SecureStoreOperator operator = room.getSecureStoreOperator();
				// Each entry shows only the subject's common name, so two certificates with the
				// same common name give two identical entries.
				List list = operator.getCertificates("CA Certificate");
				for ( Iterator iterator = list.iterator() ; iterator.hasNext();)
				{
					CertProfile certProfile = (CertProfile) iterator.next();
		        	DName dName = certProfile.getSubjectDN();
		        	String commonName = dName.getCommonName();
		        	comboBox.addItem(commonName);
				}

        		TableModel dataModel = new CATrustedPoliciesDataModel(tableData);
	            tblServices = new JTable(dataModel) {
					// For column 2 this fills a fresh combo box with "NA" followed by the
					// authorities the room lists for the row's service, read from column 1, and
					// installs it on the column before delegating. Because super.getCellEditor
					// looks up the column's editor, the new combo is the one returned; a service
					// with two authorities is edited with three choices, "NA" first.
					public TableCellEditor getCellEditor(int row, int column)
					{
						try 
						{
							if ( column != 2 )
								return super.getCellEditor(row, column);
		     		    	System.out.println("getCellEditor "+row+" "+column);
		     		    	String serviceName = (String) this.getValueAt(row,1);
		    		    	// room is the local from getTblServices, captured by this subclass; an
		    		    	// unknown service name is reported in a dialog and the editor already
		    		    	// on the column is returned.
		    		    	Authority authList[] = room.getAuthoritiesByService(ServiceName.getInstance(serviceName));
		     		    	System.out.println("ServiceName "+serviceName);
		     		    	System.out.println("Size "+authList.length);
		    				JComboBox cbx = new JComboBox();
		     		    	cbx.addItem("NA");
		    				for ( int i = 0 ; i < authList.length ; i++ )
		    				{
		    					cbx.addItem(authList[i].getName());
		    				}
			     		    TableColumn column2 = tblServices.getColumnModel().getColumn(2);
			     		    column2.setCellEditor(new DefaultCellEditor(cbx));
						} catch (InvalidServiceNameException e) 
						{
							theSuite.showErrorDialog(thePanel,e.getMessage());
							e.printStackTrace();
						}
	     		    	return super.getCellEditor(row, column);
					}
				};
	            
	            tblServices.setName("tblServices");
	            tblServices.setShowHorizontalLines(false);
	     		// Initial editor for the authority column; it lists CA certificate names until the
	     		// first edit of a column 2 cell installs the per-service list.
	     		TableColumn column = tblServices.getColumnModel().getColumn(2);
	     		column.setCellEditor(new DefaultCellEditor(comboBox));
			} catch (SecureStoreException e) 
			{
				theSuite.showErrorDialog(thePanel,e.getMessage());
				e.printStackTrace();
			} catch (ASN1Exception e) 
			{
				theSuite.showErrorDialog(thePanel,e.getMessage());
				e.printStackTrace();
			}

        }
        return tblServices;
    }
}
