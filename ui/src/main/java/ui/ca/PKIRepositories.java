/*
 * Builds a panel for choosing and configuring one certificate store among those the secure store
 * operator supports, and for saving the choice through the room. putData must run first: it sizes
 * every per-store array from the supported list, overlays profiles already in the room's
 * configured list by provider number, and reads each store's mandatory parameters. initialize then
 * lays out the panel, where getCertStoreService turns those arrays into one radio button plus a
 * grid of name/value fields per store. The OK and Reset handlers write the selected store's state
 * back into the shared list and save it.
 */
package ui.ca;

import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import th.co.solvero.security.pki.HouseKeeping.CertStoreList;
import th.co.solvero.security.pki.HouseKeeping.CertStoreParams;
import th.co.solvero.security.pki.HouseKeeping.CertStoreProfile;
import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.ProfileAlreadyExistException;
import th.co.solvero.security.pki.HouseKeeping.ProfileNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.CertStoreStopFailException;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;
import th.co.solvero.security.utils.UnknowMadatoryException;

import ui.TCDSecureSuite;

/**
 * <code>PKIRepositories</code> is a basic configuration
 * panel for the PKI operator repositories.
 */
public class PKIRepositories extends JPanel {
	

    /**
     * Listeners are anonymous inner classes where this is the listener, so they use this field as
     * the parent for error dialogs.
     */
    private final PKIRepositories thePanel = this;
    
    /**
     * putData must come before initialize because building the rows reads row, strStore, numCol,
     * strProperties, strValue and selectStore.
     */
    public PKIRepositories(TCDSecureSuite theSuite) {
        this.theSuite = theSuite;
        room = theSuite.getRoom();
    	this.setName("PKIRepositories");                                            
        putData();
        initialize();        
    }
    
    
    
    /**
     * Index i in every array is the i-th supported store, so csp, params, numCol, strStore and the
     * field grids stay aligned by that index.
     */
    public void putData(){
    	try {
			SecureStoreOperator sso                         = room.getSecureStoreOperator();
			CertStoreList       cslDefault					= sso.getSupportedCertStore();
			csl												= room.getCertStoreList();
			// One row per supported store, not per configured one.
			row												= cslDefault.size();
			strStore										= new String[row];
			numCol                                          = new int[row];
			selectStore 									= new boolean[row];
			csp												= new CertStoreProfile[row];
			params											= new CertStoreParams[row];
			Iterator            it							= cslDefault.iterator();
			int x 												= 0;
			while(it.hasNext()) {                                   
	            CertStoreProfile    certStoreProfile        = (CertStoreProfile)it.next();
				csp[x]										= certStoreProfile;
				int num 									= csp[x].getParams().size();
				numCol[x]									= num;
				// col becomes the largest parameter count, used as the width of the
				// two-dimensional arrays; for counts 2, 0 and 4, numCol is {2,0,4} and col is 4.
				if(num > col){
					col											= num;
				}
	            x++;
			}  
			x =0;
			it												= csl.iterator();
			while(it.hasNext()){
				CertStoreProfile certStoreProfile			= (CertStoreProfile)it.next();
				for(int i=0;i<row;i++){
					// A configured profile replaces the default at the index with the same
					// provider number and supplies its enabled flag; supported stores absent from
					// the configured list keep the default profile and stay unselected.
					if(csp[i].getCertStoreProviderNumber() == certStoreProfile.getCertStoreProviderNumber()){
						selectStore[i] 						= certStoreProfile.isEnabled();
						csp[i]								= certStoreProfile;
					}
				}
				x++;
			}
			strProperties									= new String[row][col];
			strValue										= new String[row][col];
			txtValue										= new JTextField[row][col];
			for(int i=0;i<csp.length;i++){
				strStore[i]									= csp[i].getName();
				params[i]									= csp[i].getParams();
				int j										= 0;
				Enumeration enu								= params[i].getMandatories();
				while(enu.hasMoreElements()) {
					strProperties[i][j]						= (String)enu.nextElement();
					String check							= params[i].getValue(strProperties[i][j]);
					// A value equal to the UNDEFINE marker is shown as an empty field, and the OK
					// handler turns an empty field back into UNDEFINE.
					if(check.equals(params[i].UNDEFINE)){
						strValue[i][j]						= "";
					}else{
						strValue[i][j]						= params[i].getValue(strProperties[i][j]);
					}				
					j++;
				}				
			}	
    	} catch (UnknowMadatoryException e) {
			theSuite.showErrorDialog(thePanel, e.getMessage());
    		e.printStackTrace();
		}
    } 

    /**
     * The null layout means every child is placed by its own setBounds.
     */
    public void initialize(){		
    	this.setBorder(new LineBorder(new java.awt.Color(255,255, 255)));
    	this.setLayout(null);
    	this.setFont(new java.awt.Font("sansserif", 0, 10));
    	JScrollPane scrollMain			= new JScrollPane(getPnlMain());
    	scrollMain.setBounds(150, 50, 500,420); 
		this.add(scrollMain,getPnlMain().getName());
		this.add(getLblTitle(), getLblTitle().getName());
		// getBtnSubmit and getBtnRemove are each called twice on these lines, and every call
		// attaches another listener, so each button ends up with two listeners; the counter parity
		// in the handlers depends on that.
		this.add(getBtnSubmit(), getBtnSubmit().getName());			
		this.add(getBtnRemove(), getBtnRemove().getName()); 	
    }
    
    private JLabel getLblTitle() {
		if (lblTitle == null) {
			lblTitle 								= new JLabel();
			lblTitle.setName("lblTitle");
			lblTitle.setText("  PKIRepositories");
			lblTitle.setHorizontalTextPosition(SwingConstants.LEFT);
			lblTitle.setVerticalTextPosition(SwingConstants.CENTER);
			lblTitle.setBorder(new LineBorder(new java.awt.Color(255,255, 255)));
			lblTitle.setBounds(10, 10, 760, 30);
		}
		return lblTitle;
	}
    
    /**
     * Built once: the first call also creates all store rows, so this must not run before putData.
     */
    private JPanel getPnlMain() {
		if (pnlMain == null) {
			pnlMain = new JPanel();
			pnlMain.setName("Main");
			pnlMain.setLayout(new GridLayout(0,1,3,3));
			pnlMain.setSize(500, 420); 
			// Called after pnlMain is assigned because it adds the rows straight into that field.
			getCertStoreService();
		}
		return pnlMain;
	}
    
    /**
     * A single group for all store radio buttons, so at most one store can be selected at a time.
     */
    private ButtonGroup getBgpSpecification() {
		if (bgpSpecification == null) {
			bgpSpecification 	= new ButtonGroup();
		}
		return bgpSpecification;
	}
    
    private JButton getBtnSubmit() {
		if (btnOk == null) {
			btnOk 				= new JButton("OK");
			btnOk.setBounds(300, 480, 100, 25);
		}
		btnOk.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				
				try {
					// With counter starting at 1 and two listeners per click, the first listener
					// sees an odd value and only increments, and the second sees an even value and
					// applies the change, so each click acts once. The counter is shared with
					// Reset, and adding or removing a getter call changes this parity.
					if(counter % 2 == 0){
						for(int i=0;i<row;i++){
							// Because of the button group, this matches at most one store per
							// click.
							if(radButton[i].isSelected() == true){
								csp[i].stop();
								csp[i].setEnabled(true);
								// Parameters are copied only for stores that have fields; stores
								// without parameters are still enabled and saved below.
								if(numCol[i] > 0){
									for(int j=0;j<numCol[i];j++){
										if(txtValue[i][j].getText().equals("")){
											params[i].setValue(strProperties[i][j],params[i].UNDEFINE);
										}else{
											strValue[i][j]		= txtValue[i][j].getText();
											params[i].setValue(strProperties[i][j],strValue[i][j]);
										}
									}
									csp[i].setParams(params[i]);
								}
								// Stores with and without parameters are written into the list
								// before it is saved.
								csl.setCertStoreProfile(csp[i]);
								// The whole list is saved, not just the changed profile.
								room.save(csl);
								theSuite.showWarningDialog("PKIRepositories", "Set "+csp[i].getName());
							}
						}
					}
						counter									= counter+1;
					
				} catch (UnknowMadatoryException e) {
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				} catch (ProfileAlreadyExistException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				} catch (ConfigFailException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				} catch (ProfileNotFoundException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				} catch (CertStoreStopFailException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				}
			}
		});
		return btnOk;
	}
    
	/**
	 * Mirrors the OK handler, but disables the selected store and leaves its parameters untouched.
	 */
	private JButton getBtnRemove() {
		if (btnReset == null) {
			btnReset 		= new JButton("Reset");
			btnReset.setBounds(410, 480, 100, 25);
		}
		btnReset.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				try {
					// Same counter parity rule as the OK handler, sharing the same counter.
					if(counter % 2 == 0){
						for (int i=0;i<row;i++) {
							if(radButton[i].isSelected() == true){
								csp[i].stop();
								csp[i].setEnabled(false);
								csl.setCertStoreProfile(csp[i]);
								room.save(csl);
								theSuite.showWarningDialog("PKIRepositories", "Reset "+csp[i].getName());
							}
						}
					}
					++counter;
				} catch (ProfileAlreadyExistException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				} catch (ConfigFailException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				} catch (ProfileNotFoundException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				} catch (CertStoreStopFailException e){
					theSuite.showErrorDialog(thePanel, e.getMessage());
					e.printStackTrace();
				}
			}
		});
		return btnReset;
	}
	
    /**
     * For each store, lays out a radio button, a scrolled grid of parameter label/field pairs and
     * a name label inside an absolutely positioned sub-panel.
     */
    private	void getCertStoreService(){
			JPanel[] pnlMains									= new JPanel[row];
			JLabel[] lblProxy									= new JLabel[row];	
			radButton											= new JRadioButton[row];
			JPanel[]            pnlProperties					= new JPanel[row];
		    boolean             selectButton              	= true;				
			for(int i = 0; i < row; i++){
				pnlMains[i]						            = new JPanel();
				pnlMains[i].setName("Store :: "+i);
				pnlMains[i].setLayout(null); 		
				radButton[i] 								= new JRadioButton("RadioButton CertStore");
				radButton[i].setName(strStore[i]);
				radButton[i].setBounds(10, 10, 350, 20);	
				getBgpSpecification().add(radButton[i]);
				radButton[i].setText(strStore[i]);
				pnlMains[i].add(radButton[i]);
				// Only the first enabled store is preselected; later enabled stores stay
				// unselected.
				if(selectButton && selectStore[i]){
					radButton[i].setSelected(selectStore[i]);
					selectButton							= false;
				}
				pnlProperties[i]							= new JPanel();
				pnlProperties[i].setLayout(new GridLayout(0,1,3,3));
				JPanel[] 			pnlData                 =   new JPanel[numCol[i]];
				JLabel[]            lblProperties             =   new JLabel[numCol[i]];
				for(int j=0;j<numCol[i];j++){
					pnlData[j]          					= new JPanel();
					pnlData[j].setName("properties"+i+j);
					pnlData[j].setLayout(new GridLayout(1,2,3,3));
					lblProperties[j]						= new JLabel(strProperties[i][j]);
					pnlData[j].add(lblProperties[j]);
					// Fields are created for j below numCol[i], the same bound the OK handler
					// reads back, so txtValue cells outside it stay null.
					txtValue[i][j]							= new JTextField(strValue[i][j]);
					pnlData[j].add(txtValue[i][j]);
					pnlProperties[i].add(pnlData[j]);
				}
				JScrollPane scrollProperties					= new JScrollPane(pnlProperties[i]);
				scrollProperties.setBounds(30, 30, 430, 122);	
				pnlMains[i].add(scrollProperties);
				lblProxy[i]									= new JLabel("Store Name :: "+strStore[i]);
				pnlMains[i].add(lblProxy[i]);
				// Inserting at index i keeps the rows in supported-store order.
				pnlMain.add(pnlMains[i],i);	
			}				
    }
    private JPanel 					pnlMain;
    private JLabel 					lblTitle;
	private JButton 				btnOk, btnReset;
	private ButtonGroup 			bgpSpecification;
	private JRadioButton[]			radButton;
	/**
	 * counter starts at 1 for the two-listener parity described in the OK handler; row and col are
	 * set by putData.
	 */
	private int 					counter															= 1,row=0,col=0;
	private int[] 					numCol;
	private String[][]        		strProperties,strValue;
	private String[] 				strStore;
	private JTextField[][] 			txtValue;
	private boolean[]               selectStore;
	private CertStoreParams[] 	    params;
	private CertStoreProfile[] 	    csp;
	private CertStoreList			csl;
    private TCDSecureSuite 			theSuite;
    private Room 					room;

	private static final long 		serialVersionUID 												= 1L;
}
