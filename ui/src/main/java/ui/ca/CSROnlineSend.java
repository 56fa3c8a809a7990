/*
 * Sends a certificate signing request online to a CA chosen from a combo box. putData fills the
 * box with the authorities the room lists for the CSR service, each wrapped in an AuthorityItem.
 * Send calls doCSROnlineSend, which takes the chosen authority's CSR service, wraps the request in
 * a CSRDataPackage and transfers it through the room's PKITrnsOperator, then reports the recipient
 * address. Any failure is shown in an error dialog and leaves the dialog open; success hides it.
 */
package ui.ca;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CSRProfile;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertificationRequestException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotInitializedException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.HouseKeeping.RoomOperationException;
import th.co.solvero.security.pki.Transport.MimeTypeNotSupportException;
import th.co.solvero.security.pki.Transport.TransportPackageLoadingException;
import th.co.solvero.security.pki.Transport.UnAccaptableDataPackageException;
import th.co.solvero.security.pki.Transport.UnSupportProtocolException;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ServiceName;
import th.co.solvero.security.pki.X500.DName;
import th.co.solvero.security.pki.x.CSR.CSRDataPackage;
import th.co.solvero.security.pki.x.PKITrnsOperator;

import ui.TCDSecureSuite;

public class CSROnlineSend extends JDialog 
{
	/**
	 * Use Standard storage version of the Object
	 */
	private static final long serialVersionUID = -2831529120576466399L;
	private JLabel lblCa;
    private JComboBox cbxCa;
    private JButton btnSend;
    private JButton btnCancel;
    private TCDSecureSuite theSuite;
    private CSROnlineSend theDialog = this;
    private CSRProfile csrProfile;

    public CSROnlineSend(TCDSecureSuite theSuite, CSRProfile csrProfile) 
    {
    	this.theSuite = theSuite;
    	this.csrProfile = csrProfile;
        // initialise must come first, since putData adds items to the combo box that initialise
        // creates.
        initialise();
        putData();
        this.setName("CSR Online Send");
        this.setLocationRelativeTo(null); //Center alignment for the frame
    }

    /**
     * Wraps a CertProfile so that toString gives the subject's common name; a subject that cannot
     * be parsed as ASN.1 is given as "Unnamed Certificate" instead.
     */
    class CertProfileItem
    {
    	CertProfile certProfile;
    	public CertProfileItem(CertProfile profile)
    	{
    		certProfile = profile;
    	}
		public String toString()
    	{
    		String result = null;
            try 
            {
   				DName subjectDN = certProfile.getSubjectDN();
				result = subjectDN.getCommonName();
			} catch (ASN1Exception e) 
			{
				e.printStackTrace();
				result = "Unnamed Certificate";
			}
    		return  result;
    	}
    	public CertProfile getCertProfile()
    	{
    		return certProfile;
    	}
    }
    /**
     * Items keep the order of getAuthoritiesByService; with no authorities the combo box stays
     * empty.
     */
    private void putData()
    {
        Room room = theSuite.getRoom();
	    Authority[] authList = room.getAuthoritiesByService(ServiceName.CSR);
	    for ( int i = 0 ; i < authList.length ; i++ )
	    {
	        AuthorityItem authItem = new AuthorityItem(authList[i]);
	        this.cbxCa.addItem(authItem); 	    	
	    }
    }
    
    private JButton getBtnSend() {
        if (btnSend == null) {
            btnSend = new JButton();
            btnSend.setName("btnSend");
            btnSend.setText("Send");
            btnSend.setBounds(100, 100, 90, 25);
            btnSend.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
		        	// Every checked exception from doCSROnlineSend is handled the same way: its
		        	// message goes to an error dialog, the stack trace is printed and the dialog
		        	// stays open for another try or Cancel.
		        	try 
		        	{
		        		String dest = doCSROnlineSend();
		        		theSuite.showInformationDialog(theDialog,"CSR has been sent to "+dest+".");
						setVisible(false);
		        	} catch (RoomOperationException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (CertificationRequestException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (MimeTypeNotSupportException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (UnAccaptableDataPackageException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (MalformedURLException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (UnSupportProtocolException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (ASN1Exception e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (TransportPackageLoadingException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (AgentProfileNotInitializedException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	} catch (IOException e1) 
		        	{
						theSuite.showErrorDialog(theDialog,e1.getMessage());
						e1.printStackTrace();
		        	}
				}
			});
        }
        return btnSend;
    }

    /**
     * The recipient address is read from the chosen authority's CSR service before the transfer
     * and returned only for the confirmation message. Any exception from setRequest, transfer or
     * reading the result propagates to the Send handler, so the success message appears only after
     * all three steps return.
     */
    protected String doCSROnlineSend() throws RoomOperationException, CertificationRequestException,
	AgentProfileNotInitializedException, MimeTypeNotSupportException, UnAccaptableDataPackageException, 
	MalformedURLException, UnSupportProtocolException, ASN1Exception, TransportPackageLoadingException, IOException 
	{
		Room room = theSuite.getRoom();
    	CSRProfile csr = csrProfile;
    	System.out.println("csrProfile "+csrProfile);
    	room.getCSRGenerator();
    	PKITrnsOperator.getInstance(room);
    	
    	// The combo box holds only the AuthorityItem objects added by putData, so this cast
    	// matches what it stores.
    	AuthorityItem item = (AuthorityItem) this.cbxCa.getSelectedItem();
    	Authority auth = item.getAuthority(); 
    	// Picks the CSR entry among the authority's services; both the transfer target and the
    	// recipient named in the success message come from it.
    	AuthorityService as = auth.getService(ServiceName.CSR);
    	String rcpAddress = as.getRecipient();
    	
    	System.out.println("Instantiate transport operator... ");
    	PKITrnsOperator trnsOper = PKITrnsOperator.getInstance(room);

		System.out.println("Send CSR Profile ... ");			

		// The request is attached with setRequest before transfer sends it to the authority's CSR
		// service.
		trnsOper.setRequest(new CSRDataPackage(csr));
		trnsOper.transfer(as);

		System.out.println("Unload result from connection ... ");	
		trnsOper.getPKITrnsPkg();

		return rcpAddress;
	}

	private JButton getBtnCancel() 
    {
        if (btnCancel == null) 
        {
            btnCancel = new JButton();
            btnCancel.setName("btnCancel");
            btnCancel.setText("Cancel");
            btnCancel.setBounds(200, 100, 90, 25);
            btnCancel.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
        }
        return btnCancel;
    }

    private JLabel getLblCa() 
    {
        if (lblCa == null) 
        {
            lblCa = new JLabel();
            lblCa.setName("lblCa");
            lblCa.setText("CA :");
            lblCa.setBounds(40, 50, 100, 25);
        }
        return lblCa;
    }

    private JComboBox getCbxCa() 
    {
        if (cbxCa == null) 
        {
            cbxCa = new JComboBox();
            cbxCa.setName("cbxCa");
            cbxCa.setBounds(110, 50, 160, 25);
        }
        return cbxCa;
    }

    /**
     * Modal, fixed 400 by 200, null layout: each child takes the bounds set in its getter, and
     * showing the dialog blocks until Send succeeds or Cancel hides it.
     */
    private void initialise() 
    {
        this.setTitle("CSR Online Send");
        this.setModal(true);
        this.setResizable(false);
        this.setSize(400, 200);

        JPanel panel = ((JPanel)this.getContentPane());
        panel.setLayout(null);
        panel.add(getBtnSend(), getBtnSend().getName());
        panel.add(getBtnCancel(), getBtnCancel().getName());
        panel.add(getLblCa(), getLblCa().getName());
        panel.add(getCbxCa(), getCbxCa().getName());
    }

}
