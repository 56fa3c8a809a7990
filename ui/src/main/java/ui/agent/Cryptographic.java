/*
 * A Swing panel that shows the room owner's cryptographic policy and writes edits back to it. The
 * policy covers the key pair algorithm and size, the signature, data encryption and key wrap
 * algorithms, and the default certificate. The constructor reads the owner's AgentProfile, turns
 * its stored OIDs into display names through the secure operator's AlgorithmSupportTable, then
 * calls initialize, whose lazy getters build each combo and select the entry matching those names.
 * Picking another key pair algorithm refills the size combo. Apply maps each selected name back to
 * an OID with findByName, hands them to SecureAgentManager.setRoom, then stores the chosen default
 * certificate.
 */
package ui.agent;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import management.SecureAgentManager;

import th.co.solvero.security.pki.Algorithm.AlgorithmProfile;
import th.co.solvero.security.pki.Algorithm.AlgorithmSet;
import th.co.solvero.security.pki.Algorithm.AlgorithmSetName;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportTable;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.HouseKeeping.AgentProfile;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.AgentProfileVerifyException;
import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;
import th.co.solvero.security.pki.HouseKeeping.KeeperFatalException;
import th.co.solvero.security.pki.HouseKeeping.KeeperSoftException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.pki.Operator.MozillaJSS.JSSAlgorithm;
import th.co.solvero.security.pki.Operator.SecureOperator;
import th.co.solvero.security.pki.Operator.SecureStoreOperator;

import ui.TCDSecureSuite;
import ui.packaging.CertProfileItem;

public class Cryptographic extends JPanel {
	private static final long serialVersionUID = -5147050429667744967L;

	private JButton btnApply = null;
	private JButton btnCancel = null;
	private JButton btnHelp = null;
	private JComboBox cbxKeyPairAlgorithm = null;
	private JComboBox cbxKeyPairSize = null;
	private JComboBox cbxSignatureAlgorithm = null;
	private JComboBox cbxDataEncryptionAlgorithm = null;
	private JComboBox cbxKeyWrapAlgorithm = null;
	private JComboBox cbxDefaultCertificate = null;
	
	private JLabel ivjJLabel1 = null;
	private JLabel ivjJLabel2 = null;
	private JLabel ivjJLabel3 = null;
	private JLabel ivjJLabel4 = null;
	private JLabel ivjJLabel5 = null;
	private JLabel ivjJLabel6 = null;
	private JLabel lblDefaultCertificate = null;
	
	private TCDSecureSuite theSuite;
	
	/**
	 * Set by updateKeyPairSize and getCbxDefaultCertificate; the constructor and applyChange use
	 * their own local Room instead.
	 */
	Room room;
	/**
	 * Holds a display name once the constructor has translated it; the combo getters compare item
	 * names against these strings to pick the initial selection.
	 */
	String keyPairAlgoName;
	/**
	 * Raw size from the profile, e.g. 2048; getCbxKeyPairSize selects the size entry whose text
	 * equals this number.
	 */
	int keyPairSize;
	String keyWrapAlgoName;
	String encryptionAlgoName;
	String signatureAlgoName;
	/**
	 * Any exception while reading the profile or building the components is shown in an error
	 * dialog rather than thrown, so construction always returns, possibly with an incomplete
	 * panel.
	 */
	public Cryptographic(TCDSecureSuite theSuite) {
		super();
		
		this.setName("Cryptographic Policy");
		this.theSuite = theSuite;
		
		
		try {
			Room room = theSuite.getRoom();
			SecureOperator secureOperator = room.getSecureOperator();
			AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
			AgentProfile profile = room.getOwner();
			
			// Raw profile values are stored first, so if a lookup below throws
			// AlgorithmSupportException the field keeps the OID string; that then matches no combo
			// item and the combo keeps its first entry.
			keyPairAlgoName 	=  profile.getKeyPairAlgo();
			keyPairSize			=  profile.getKeyPairSize();
			keyWrapAlgoName		=  profile.getKeyWrapAlgo();
			encryptionAlgoName	=  profile.getEncryptionAlgo();
			
			// the profile stores OIDs; translate them to display names
			try{
				// The signature name is never given a raw fallback, so it stays null if this
				// lookup fails and no signature entry is selected by name.
				AlgorithmSet signatureAlgoSet = algoTable.getSignatureAlgorithm();
				signatureAlgoName =  signatureAlgoSet.findByOID(profile.getSignatureAlgo()).getName();
			}catch (AlgorithmSupportException e) {
				e.printStackTrace();
			}
			
			try{
				AlgorithmSet keypairAlgoSet = algoTable.getKeyPairAlgorithm();
				keyPairAlgoName	=  keypairAlgoSet.findByOID(profile.getKeyPairAlgo()).getName();
			}catch (AlgorithmSupportException e) {
				e.printStackTrace();
			}
			
			try{
				AlgorithmSet keyWarpAlgoSet = algoTable.getKeyWrapAlgorithm();
				keyWrapAlgoName  =  keyWarpAlgoSet.findByOID(profile.getKeyWrapAlgo()).getName();
			}catch (AlgorithmSupportException e) {
				e.printStackTrace();
			}
			
			try{
				AlgorithmSet encryptAlgoSet = algoTable.getEncryptionAlgorithm();
				encryptionAlgoName  =  encryptAlgoSet.findByOID(profile.getEncryptionAlgo()).getName();
			}catch (AlgorithmSupportException e) {
				e.printStackTrace();
			}
			
			try{
				AlgorithmSet signatureAlgoSet = algoTable.getSignatureAlgorithm();
				signatureAlgoName =  signatureAlgoSet.findByOID(profile.getSignatureAlgo()).getName();
			}catch (AlgorithmSupportException e) {
				e.printStackTrace();
			}
			
			System.out.println("keyPairAlgoName : "+keyPairAlgoName);
			System.out.println("keyPairSize : "+keyPairSize);
			System.out.println("keyWrapAlgoName : "+keyWrapAlgoName);
			System.out.println("encryptionAlgoName : "+encryptionAlgoName);
			System.out.println("signatureAlgoName : "+signatureAlgoName);

			
			// Must run after the name fields are filled, because every combo getter reads them to
			// choose its selection.
			initialize();
		} catch (NullPointerException e) {
			theSuite.showErrorDialog(this, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			theSuite.showErrorDialog(this, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Built once and reused, since initialize calls each getter twice, once for the component and
	 * once for its name.
	 */
	private JButton getBtnApply() {
		if(btnApply == null)
		{
			btnApply = new JButton();
			btnApply.setName("btnApply");
			btnApply.setText("Apply");
			btnApply.setBounds(110, 280, 100, 25);
			
			// Captures the panel, because inside the anonymous listener "this" refers to the
			// listener object.
			final JPanel panel = this;
			btnApply.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					// The success message appears only if applyChange returns normally; each
					// checked exception it declares skips the message and is reported instead.
					try {
						applyChange();
						theSuite.showInformationDialog(panel, "Profile has been updated.");
					} catch (CertPackageException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					} catch (KeeperFatalException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					} catch (AlgorithmSupportException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					} catch (KeeperSoftException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					} catch (AgentProfileNotFoundException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					} catch (AgentProfileVerifyException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					} catch (ConfigFailException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						theSuite.showErrorDialog(this, e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		
		return btnApply;
	}

	private JButton getBtnCancel() {
		if(btnCancel == null)
		{
			btnCancel = new JButton();
			btnCancel.setName("btnCancel");
			btnCancel.setText("Cancel");
			btnCancel.setBounds(220, 280, 100, 25);
			// Leaves the panel without calling applyChange, so unsaved selections are simply
			// dropped.
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					theSuite.showBlankScreen();
				}
			});
		}
		return btnCancel;
	}

	private JButton getBtnHelp() {
		if(btnHelp == null)
		{
			btnHelp = new JButton();
			btnHelp.setName("btnHelp");
			btnHelp.setText("Help");
			btnHelp.setBounds(330, 280, 100, 25);
			// Opens the help page for this panel through the suite.
			btnHelp.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					System.out.println("HELP: cryptographic.html");
					theSuite.showHelp("Help", "cryptographic.html");
				}
			});
		}

		return btnHelp;
	}

	/**
	 * Items are listed in the same order as the key pair AlgorithmSet's toArray, which
	 * updateKeyPairSize relies on when it uses the selected index to look up the profile.
	 */
	private JComboBox getCbxKeyPairAlgorithm() {
		if(cbxKeyPairAlgorithm == null)
		{
			cbxKeyPairAlgorithm = new JComboBox();
			
			final JPanel panel = this;
			// Registered before the items are added, so it also fires while the list is being
			// filled; at that point cbxKeyPairSize is still null and updateKeyPairSize returns at
			// once.
			cbxKeyPairAlgorithm.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					System.out.println("Change...");
					try {
						updateKeyPairSize();
					} catch (Exception e) {
						theSuite.showErrorDialog(panel, e.getMessage());
						e.printStackTrace();
					}
						
				}
			});
						
			cbxKeyPairAlgorithm.setName("cbxKeyPairAlgorithm");
			cbxKeyPairAlgorithm.setBackground(Color.white);
			cbxKeyPairAlgorithm.setBounds(230, 60, 200, 25);
			
			Room room = null;

			JComboBox cbxTemp = cbxKeyPairAlgorithm;
			
			room = theSuite.getRoom();
			SecureOperator secureOperator = room.getSecureOperator();
			AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
			AlgorithmSet algoSet = algoTable.getKeyPairAlgorithm();
	
			Object[]  profileList = algoSet.toArray();
			for(int i=0;i<profileList.length;i++)
			{
				AlgorithmProfile profile = (AlgorithmProfile)profileList[i];
				String name = profile.getAlgorithmName();
				cbxTemp.addItem(name);
				
				// When no name matches, for instance because the name stayed an OID, the combo
				// keeps its first item, which JComboBox selects automatically when it is added to
				// an empty list.
				if(name.equals(keyPairAlgoName))
				{
					cbxTemp.setSelectedItem(name);
				}
			}

		}
		
		return cbxKeyPairAlgorithm;
	}
	
	/**
	 * Refills the size combo for the newly selected algorithm without choosing a size, so the
	 * first size added ends up selected.
	 */
	private void updateKeyPairSize() throws Exception
	{
		// Guards the calls made while cbxKeyPairAlgorithm is being populated, before
		// getCbxKeyPairSize has created this combo.
		if (cbxKeyPairSize == null) return;
				
		
		room = theSuite.getRoom();
		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getKeyPairAlgorithm();		
		
		// The combo index doubles as an array index: item i was added from profileList[i], so the
		// two must come from the same set order; an empty list gives -1 and the array access
		// throws.
		int index = cbxKeyPairAlgorithm.getSelectedIndex();
		Object[]  profileList = algoSet.toArray();

		AlgorithmProfile profile = (AlgorithmProfile)profileList[index];
		
			
		String[] values = getKeyPairValues(profile);
		cbxKeyPairSize.removeAllItems();
		for (int i=0; i < values.length ;i++) {
			cbxKeyPairSize.addItem(values[i]);
		}
	}
	
	/**
	 * Same refill as the no-argument version, but also selects the entry whose text equals
	 * defaultSize; e.g. 2048 becomes "2048" and selects that string if the algorithm offers it,
	 * otherwise the first size stays selected.
	 */
	private void updateKeyPairSize(int defaultSize) throws Exception {
		
		if (cbxKeyPairSize == null) return;

		room = theSuite.getRoom();
		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getKeyPairAlgorithm();	
		
		int index = cbxKeyPairAlgorithm.getSelectedIndex();
		Object[]  profileList = algoSet.toArray();

		AlgorithmProfile profile = (AlgorithmProfile)profileList[index];
		
		String[] values = getKeyPairValues(profile);
		cbxKeyPairSize.removeAllItems();
		for (int i=0; i < values.length ;i++) {
			cbxKeyPairSize.addItem(values[i]);
			
			if (values[i].equals(defaultSize+"")) {
				cbxKeyPairSize.setSelectedItem(values[i]);
			}
		}
		System.out.println("Defaul size : " + defaultSize);
	}
	
	/**
	 * Logs the profile's name, key size method and sizes, then returns the sizes array unchanged
	 * as display strings.
	 */
	public String[] getKeyPairValues(AlgorithmProfile algProfile) throws Exception {
		System.out.println("Name:" + algProfile.getName());
		System.out.println("\tKey Size Method:" + algProfile.getKeySizeMethod());
		String[] sizes = algProfile.getKeySizeValues();
		System.out.print("\tKey Size Values:");
		for (int s = 0; s < sizes.length; s++) System.out.print(sizes[s] + " "); 
		System.out.print("\r\n");
		return sizes;
	}
	
	/**
	 * Builds a fresh JSSAlgorithm, fetches the named set from it and prints every profile's name,
	 * key size method and sizes.
	 */
	public void getInfo(AlgorithmSupportTable supportTable, AlgorithmSetName algoSetName) throws Exception
	{
System.out.println("");
System.out.println("Test Algorithm set ................:" + algoSetName.getName());

JSSAlgorithm jssAlgo = new JSSAlgorithm();
AlgorithmSet set = jssAlgo.getAlgorithmSet(algoSetName);

for (int i= 0; i< set.size();i++)
{
AlgorithmProfile algProfile = (AlgorithmProfile)set.get(i);
	System.out.println("Name:" + algProfile.getName());
	System.out.println("\tKey Size Method:" + algProfile.getKeySizeMethod());
	String[] sizes = algProfile.getKeySizeValues();
	System.out.print("\tKey Size Values:");
	for (int s=0; s < sizes.length ; s++) System.out.print(sizes[s] + " ");
	System.out.print("\r\n");

 }
	}

	
	/**
	 * Filled and preselected like the key pair combo, but with no listener, since no other field
	 * depends on it.
	 */
	private JComboBox getCbxSignatureAlgorithm() {
		if(cbxSignatureAlgorithm == null)
		{
			cbxSignatureAlgorithm = new JComboBox();
			cbxSignatureAlgorithm.setName("cbxSignatureAlgorithm");
			cbxSignatureAlgorithm.setBackground(Color.white);
			cbxSignatureAlgorithm.setBounds(230, 125, 200, 25);
			
			
			Room room = null;
			JComboBox cbxTemp = cbxSignatureAlgorithm;
			room = theSuite.getRoom();
			SecureOperator secureOperator = room.getSecureOperator();
			AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
			AlgorithmSet algoSet = algoTable.getSignatureAlgorithm();
	
			Object[]  profileList = algoSet.toArray();
			for(int i=0;i<profileList.length;i++)
			{
				AlgorithmProfile profile = (AlgorithmProfile)profileList[i];
				String name = profile.getAlgorithmName();
				cbxTemp.addItem(name);
				
				if(name.equals(signatureAlgoName))
				{
					cbxTemp.setSelectedItem(name);
				}
			}
			
			// If the constructor's lookup failed, this prints null and no signature entry is
			// chosen by name.
			System.out.println("Default SignatureAlgorithm : " + signatureAlgoName);

		}
		return cbxSignatureAlgorithm;
	}

	private JComboBox getCbxDataEncryptionAlgorithm() {
		if(cbxDataEncryptionAlgorithm == null)
		{
			cbxDataEncryptionAlgorithm = new JComboBox();
			cbxDataEncryptionAlgorithm.setName("cbxDataEncryptionAlgorithm");
			cbxDataEncryptionAlgorithm.setBackground(Color.white);
			
			cbxDataEncryptionAlgorithm.setBounds(230, 150, 200, 25);
			
			// getAlgorithmSet can throw AlgorithmSupportException; on failure the error is shown
			// and the combo is left empty.
			try {
				Room room = null;
				JComboBox cbxTemp = cbxDataEncryptionAlgorithm;
				room = theSuite.getRoom();
				SecureOperator secureOperator = room.getSecureOperator();
				AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
				// The list comes from the symmetric encryption set by name, while applyChange
				// resolves the selection through getEncryptionAlgorithm.
				AlgorithmSet algoSet = algoTable.getAlgorithmSet(AlgorithmSetName.ENCRYPT_SYMETRIC);
		
				Object[]  profileList = algoSet.toArray();
				for(int i=0;i<profileList.length;i++)
				{
					AlgorithmProfile profile = (AlgorithmProfile)profileList[i];
					String name = profile.getAlgorithmName();
					cbxTemp.addItem(name);
					
					if(name.equals(encryptionAlgoName))
					{
						cbxTemp.setSelectedItem(name);
					}
				}
			} catch (AlgorithmSupportException e) {
				theSuite.showErrorDialog(this, e.getMessage());
				e.printStackTrace();
			}
			
		}
		return cbxDataEncryptionAlgorithm;
	}

	private JComboBox getCbxKeyWrapAlgorithm() {
		if(cbxKeyWrapAlgorithm == null)
		{
			cbxKeyWrapAlgorithm = new JComboBox();
			cbxKeyWrapAlgorithm.setName("cbxKeyWrapAlgorithm");
			cbxKeyWrapAlgorithm.setBackground(Color.white);
			
			cbxKeyWrapAlgorithm.setBounds(230, 175, 200, 25);
			
			Room room = null;
			JComboBox cbxTemp = cbxKeyWrapAlgorithm;
			room = theSuite.getRoom();
			
			SecureOperator secureOperator = room.getSecureOperator();
			AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
			AlgorithmSet algoSet = algoTable.getKeyWrapAlgorithm();
	
			Object[]  profileList = algoSet.toArray();
			for(int i=0;i<profileList.length;i++)
			{
				AlgorithmProfile profile = (AlgorithmProfile)profileList[i];
				String name = profile.getAlgorithmName();
				cbxTemp.addItem(name);
				
				// Logs each candidate beside the name it is compared to, to show why a key wrap
				// entry was or was not preselected.
				System.out.println("KW : " + name+" --"+keyWrapAlgoName);
				if(name.equals(keyWrapAlgoName))
				{
					cbxTemp.setSelectedItem(name);
				}
			}

		}
		return cbxKeyWrapAlgorithm;
	}

	/**
	 * The panel's etched, bold title bar, spanning nearly the full panel width.
	 */
	private JLabel getJLabel1() {
		if(ivjJLabel1 == null)
		{
			ivjJLabel1 = new JLabel();
			ivjJLabel1.setName("JLabel1");
			ivjJLabel1.setFont(new Font("dialog", Font.BOLD, 14));
			ivjJLabel1.setBorder(new EtchedBorder());
			ivjJLabel1.setText("Cryptographic Policies");
			ivjJLabel1.setBounds(12, 12, 531, 25);
		}
		return ivjJLabel1;
	}

	private JLabel getJLabel2() {
		if(ivjJLabel2 == null)
		{
			ivjJLabel2 = new JLabel();
			ivjJLabel2.setName("JLabel2");
			ivjJLabel2.setText("Key Pair Generator Algorithm: ");
			ivjJLabel2.setBounds(51, 64, 177, 14);
		}
		return ivjJLabel2;
	}

	private JLabel getJLabel3() {
		if(ivjJLabel3 == null)
		{
			ivjJLabel3 = new JLabel();
			ivjJLabel3.setName("JLabel3");
			ivjJLabel3.setText("Key Pair Size: ");
			ivjJLabel3.setBounds(139, 88, 81, 14);
		}
		return ivjJLabel3;
	}
	
	private JLabel getJLabel4() {
		if(ivjJLabel4 == null)
		{
			ivjJLabel4 = new JLabel();
			ivjJLabel4.setName("JLabel4");
			ivjJLabel4.setText("Data Encryption Algorithm: ");
			ivjJLabel4.setBounds(68, 150, 154, 25);
		}
		return ivjJLabel4;
	}
	
	private JLabel getJLabel5() {
		if(ivjJLabel5 == null)
		{
			ivjJLabel5 = new JLabel();
			ivjJLabel5.setName("JLabel5");
			ivjJLabel5.setText("Signature Algorithm: ");
			ivjJLabel5.setBounds(101, 125, 120, 25);
		}
		return ivjJLabel5;
	}
	
	private JLabel getJLabel6() {
		if(ivjJLabel6 == null)
		{
			ivjJLabel6 = new JLabel();
			ivjJLabel6.setName("JLabel6");
			ivjJLabel6.setText("Key Wrapping Algorithm: ");
			ivjJLabel6.setBounds(75, 175, 144, 25);
		}
		return ivjJLabel6;
	}
	
	/**
	 * Must be created after cbxKeyPairAlgorithm, since the fill below reads that combo's selected
	 * index; initialize keeps that order.
	 */
	private JComboBox getCbxKeyPairSize() {
		if(cbxKeyPairSize == null)
		{
			cbxKeyPairSize = new JComboBox();
			cbxKeyPairSize.setName("cbxKeyPairSize");
			cbxKeyPairSize.setBackground(Color.white);
			cbxKeyPairSize.setBounds(230, 87, 200, 25);
			
			final JPanel panel = this;
			try {
				// Uses the profile's stored size so the saved value starts selected instead of the
				// first listed size.
				updateKeyPairSize(keyPairSize);
			} catch (Exception e) {
				theSuite.showErrorDialog(panel, e.getMessage());
				e.printStackTrace();
			}
		}
		return cbxKeyPairSize;
	}

	private JLabel getLblDefaultCertificate() {
		if(lblDefaultCertificate == null)
		{
			lblDefaultCertificate = new JLabel("Default Certificate :");
			lblDefaultCertificate.setBounds(110, 200, 200, 25);
		}
		
		return lblDefaultCertificate;
	}

	/**
	 * Each store entry whose type is passed as "USER Certificate" is wrapped in a CertProfileItem;
	 * the owner's current default is matched by comparing toString output, not by object identity.
	 */
	private JComboBox getCbxDefaultCertificate() {
		if(cbxDefaultCertificate == null)
		{
			cbxDefaultCertificate = new JComboBox();
			cbxDefaultCertificate.setBackground(new Color(255, 255, 255));
			cbxDefaultCertificate.setBounds(230, 200, 200, 25);
			
			try {
				room = theSuite.getRoom();
				AgentProfile agentProfile = room.getOwner();
				CertProfile defaultProfile = null;
				try {
					// If this read fails, defaultProfile stays null and no entry is matched,
					// though the first certificate added is still selected by JComboBox.
					defaultProfile = agentProfile.getDefaultCertificate();
				} catch (IOException e) {
					System.out.println("Unable to retrieve default certificate");
					e.printStackTrace();
				}
				
				SecureStoreOperator operator = room.getSecureStoreOperator();
				List list = operator.getCertificates("USER Certificate");
				Iterator iterator = list.iterator();
				while(iterator.hasNext()){
					CertProfile certProfile = (CertProfile)iterator.next();
					CertProfileItem certProfileItem = new CertProfileItem(certProfile);
					cbxDefaultCertificate.addItem(certProfileItem);
					System.out.println("Compare \n\t" + defaultProfile + "\n\t" + certProfile);
					// Whenever at least one certificate is listed, some item ends up selected, so
					// Apply then stores that item as the default even when none matched.
					if (defaultProfile != null && defaultProfile.toString().equals(certProfile.toString())) {
						cbxDefaultCertificate.setSelectedItem(certProfileItem);
					}
				}
			} catch (SecureStoreException e) {
				System.out.println("Error during retrieving default cert");
				e.printStackTrace();
			} catch (CertificateException e) {
				System.out.println("Error during retrieving default cert");
				e.printStackTrace();
			}
			
		}
		
		return cbxDefaultCertificate;
	}
	
	/**
	 * Absolute positioning: the null layout means every component is placed by the setBounds call
	 * in its getter.
	 */
	private void initialize()
	{
		this.setName("pnlCryptographic");
		this.setLayout(null);
		this.setSize(558, 332);
		this.add(getJLabel1(), getJLabel1().getName());
		this.add(getJLabel2(), getJLabel2().getName());
		this.add(getJLabel3(), getJLabel3().getName());
		this.add(getJLabel4(), getJLabel4().getName());
		this.add(getJLabel5(), getJLabel5().getName());
		this.add(getJLabel6(), getJLabel6().getName());
		this.add(getLblDefaultCertificate(), getLblDefaultCertificate().getName());
		
		this.add(getBtnApply(), getBtnApply().getName());
		this.add(getBtnCancel(), getBtnCancel().getName());
		this.add(getBtnHelp(), getBtnHelp().getName());
		// The algorithm combo is added before the size combo so the size getter finds an algorithm
		// already selected.
		this.add(getCbxKeyPairAlgorithm(), getCbxKeyPairAlgorithm().getName());
		this.add(getCbxSignatureAlgorithm(), getCbxSignatureAlgorithm().getName());
		this.add(getCbxDataEncryptionAlgorithm(), getCbxDataEncryptionAlgorithm().getName());
		this.add(getCbxKeyWrapAlgorithm(), getCbxKeyWrapAlgorithm().getName());
		this.add(getCbxKeyPairSize(), getCbxKeyPairSize().getName());
		this.add(getCbxDefaultCertificate(), getCbxDefaultCertificate().getName());
	}
	
	/**
	 * Converts each selected display name back into an OID, the reverse of the constructor's
	 * findByOID step, and saves the set through the agent manager.
	 */
	private void applyChange() throws 
	AlgorithmSupportException,
	KeeperFatalException, 
	KeeperSoftException,
	AgentProfileNotFoundException,
	AgentProfileVerifyException,
	ConfigFailException, 
	CertPackageException, 
	IOException
	{		
		SecureAgentManager manager = theSuite.getSecureAgentManager();
		
		HouseKeeper house = theSuite.getHouse();
		
		Room room = theSuite.getRoom();
		
		String keyPairAlgoOid = null;
		// This local hides the field of the same name, so the field keeps the value loaded by the
		// constructor.
		int keyPairSize = 1;
		String keyWrapAlgoOid = null;
		String encryptionAlgoOid = null;
		String signatureAlgoOid = null;
		
		SecureOperator secureOperator = room.getSecureOperator();
		AlgorithmSupportTable algoTable = secureOperator.getSupportAlgorithm();
		AlgorithmSet algoSet = algoTable.getKeyPairAlgorithm();
		AlgorithmProfile algoProfile = algoSet.findByName((String)cbxKeyPairAlgorithm.getSelectedItem());
		
		keyPairAlgoOid = algoProfile.getOID();
		// The size combo holds strings, so "2048" parses to 2048; a non-numeric entry would throw
		// NumberFormatException, which the Apply listener does not catch.
		keyPairSize = Integer.parseInt((String)cbxKeyPairSize.getSelectedItem());
		
		algoSet = algoTable.getKeyWrapAlgorithm();
		algoProfile = algoSet.findByName((String)cbxKeyWrapAlgorithm.getSelectedItem());
		keyWrapAlgoOid = algoProfile.getOID();
		
		
		algoSet = algoTable.getSignatureAlgorithm();
		algoProfile = algoSet.findByName((String)cbxSignatureAlgorithm.getSelectedItem());
		signatureAlgoOid = algoProfile.getOID();
		
		System.out.println("SignatureAlgorithm : " + (String)cbxSignatureAlgorithm.getSelectedItem());
		System.out.println("algoProfile : " + algoProfile);
		System.out.println("signatureAlgoOid : " + signatureAlgoOid);
		
		algoSet = algoTable.getEncryptionAlgorithm();
		algoProfile = algoSet.findByName((String)cbxDataEncryptionAlgorithm.getSelectedItem());
		encryptionAlgoOid = algoProfile.getOID();
		
		// Saves all four OIDs and the key size in one call; the default certificate is stored
		// separately afterwards.
		manager.setRoom(
			house, 
			room, 
			keyPairAlgoOid, 
			keyPairSize, 
			keyWrapAlgoOid,
			encryptionAlgoOid,
			signatureAlgoOid);
		
		// An agent with no certificate yet has none selected and keeps no default certificate.
		CertProfileItem certItem = (CertProfileItem)cbxDefaultCertificate.getSelectedItem();
		// Skipped when the certificate list is empty, leaving the existing default untouched.
		if (certItem != null) {
			CertProfile certProfile = certItem.getCertProfile();
		
			manager.setDefaultCertificate(theSuite.getHouse(),room,certProfile );
		}
		// The returned manager is discarded, and any exception from the call is swallowed, so
		// Apply still reports success.
		try {
			theSuite.getSecurePackageManager();
		}catch(Exception e) {
			// ignored
		}
		 

	}
}
