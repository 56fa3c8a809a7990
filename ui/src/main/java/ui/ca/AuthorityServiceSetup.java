/*
 * Edits the transport settings of an authority's service in a modal dialog and saves them through
 * the suite's room. The constructor builds the absolutely positioned form and copies the service's
 * fields into it. Filling the protocol combo box fires its item listener, which rebuilds the
 * scrolling list of protocol-specific parameter rows. Those rows live in the parallel arrays
 * strProxy, strValue and txtValue, sized by row, and the OK handler reads them back into props. OK
 * writes every field onto the service, stores it on the authority, persists the authority and
 * reopens the CA register dialog, while Cancel only hides the dialog.
 */
package ui.ca;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.PasswordAuthentication;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import th.co.solvero.security.pki.HouseKeeping.ConfigFailException;
import th.co.solvero.security.pki.HouseKeeping.ProfileAlreadyExistException;
import th.co.solvero.security.pki.HouseKeeping.ProfileNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Transport.InvalidProtocolNameException;
import th.co.solvero.security.pki.Transport.ProtocolProperties;
import th.co.solvero.security.pki.Transport.UnSupportProtocolException;
import th.co.solvero.security.pki.Trusted.Authority;
import th.co.solvero.security.pki.Trusted.AuthorityService;
import th.co.solvero.security.pki.Trusted.ProtocolName;
import th.co.solvero.security.utils.UnknowMadatoryException;

import ui.TCDSecureSuite;
import ui.ca.data.CARegisterDialogData;

public class AuthorityServiceSetup extends JDialog {
	private static final long serialVersionUID = -1317223703992088603L;
	private JPanel pnlContent;
	private JButton btnOk;
	private JButton btnCancel;
	private JButton btnHelp;
	private JLabel lblService;
	private JLabel datService;
	private JLabel lblProtocol;
	private JComboBox cbxProtocol;
	private JLabel lblHost;
	private JTextField txtHost;
	private JLabel lblPort;
	private JTextField txtPort;
	private JLabel lblPath;
	private JTextField txtPath;
	private JLabel lblUser;
	private JTextField txtUser;
	private JLabel lblPassword;
	private JPasswordField txtPassword;
	private JLabel lblRcpAddress;
	private JTextField txtRcpAddress;
	private JLabel lblSenderAddress;
	private JTextField txtSenderAddress;

	private Container pane;
	private JPanel pnlProxy;
	private JPanel pnlService;
	private JScrollPane scroll;

	/**
	 * Parameter set of the currently selected protocol; it is replaced on each protocol change and
	 * written onto the service on OK.
	 */
	private ProtocolProperties props;
	/**
	 * txtValue, strProxy and strValue are parallel arrays of length row holding, for row i, the
	 * editable field, the parameter name and its display value.
	 */
	private JTextField[] txtValue;
	private String[] strProxy, strValue;
	/**
	 * Zero until the first protocol rebuild; every loop over the three arrays is bounded by it.
	 */
	private int row = 0;

	private TCDSecureSuite theSuite;

	/**
	 * Lets the anonymous listeners pass the dialog itself as the parent of error and information
	 * dialogs, since this inside them is the listener.
	 */
	private final AuthorityServiceSetup theDialog = this;
	private AuthorityService service = null;
	private Authority authority=null;

	private String serviceName, protocol, host, port, path;
	private String user,password;
	private String rcpAddress, senderAddress;
	
	/**
	 * Handed back to showCARegisterDialog after a successful save.
	 */
	protected boolean isCalledFromCARegister;

	public AuthorityServiceSetup(
			TCDSecureSuite theSuite, 
			CARegisterDialogData data,
			boolean isCalledFromCARegister) {
		
		this.isCalledFromCARegister = isCalledFromCARegister;
		
		// The form is built before service is assigned, but service must be assigned before
		// putData, because adding combo items fires the listener that reads service.
		initialise();
		this.theSuite = theSuite;
		this.authority = data.getAuthority();
		this.service = data.getService();
		putData();
		this.setName("Authority Service Setup");
		setLocationRelativeTo(null);
	}

	/**
	 * Copies the service into the form. The combo box is filled first: its first addItem selects
	 * that item, and the matching setSelectedIndex can select another, and each selection change
	 * runs getProtocolProperties, which writes that protocol's default port. The text fields are
	 * set afterwards, so the stored host and port replace those defaults.
	 */
	private void putData(){
		this.serviceName =this.service.getName();
		this.protocol = this.service.getProtocolName();
		this.host = this.service.getHost();
		this.port = ""+this.service.getPort();
		this.path = this.service.getPath();
		this.rcpAddress = this.service.getRecipient();
		this.senderAddress = this.service.getSender();
		PasswordAuthentication authen = this.service.getAuthen();
		// With no stored credentials user and password stay null, and the text fields then show
		// them empty.
		if (authen!=null){
			this.user = authen.getUserName();
			this.password = new String(authen.getPassword());	
		}		
		datService.setText(serviceName);
		cbxProtocol.addItem(ProtocolName.HTTP.getName());
		cbxProtocol.addItem(ProtocolName.HTTPS.getName());
		cbxProtocol.addItem(ProtocolName.LDAP.getName());
		cbxProtocol.addItem(ProtocolName.SMTP.getName());
		// Case-insensitive match against the stored protocol name; with no match, the first added
		// item stays selected.
		for (int i=0;i<cbxProtocol.getItemCount();i++){
			if(((String)cbxProtocol.getItemAt(i)).toUpperCase().equals(this.protocol.toUpperCase())){
				cbxProtocol.setSelectedIndex(i);
			}
		}
		txtHost.setText(this.host);
		txtPort.setText(this.port);
		txtPath.setText(this.path);
		txtUser.setText(user);
		txtPassword.setText(password);
		txtRcpAddress.setText(this.rcpAddress);
		txtSenderAddress.setText(this.senderAddress);
	}
	/**
	 * The content pane has a null layout, so every child is placed by its own setBounds: the field
	 * panel at the top, the proxy panel below it and the three buttons in a row at y 390.
	 */
	public void initialise() {
		this.setTitle("Authority Service Detail Setup");
		this.setFont(new Font("sansserif", 0, 10));
		this.setModal(true);
		this.setResizable(false);
		this.setSize(400, 480);
		pane = this.getContentPane();
		pane.setLayout(null);
		pane.add(getPnlContent(), getPnlContent().getName());
		pane.add(getPnlProxy(), getPnlProxy().getName());
		pane.add(getBtnOk(), getBtnOk().getName());
		pane.add(getBtnCancel(), getBtnCancel().getName());
		pane.add(getBtnHelp(), getBtnHelp().getName());
	}

	private JPanel getPnlContent() {
		if (pnlContent == null) {
			pnlContent = new JPanel();
			pnlContent.setLayout(null);
			pnlContent.setBounds(20, 20, 350, 250);
			pnlContent.setBorder(new LineBorder(new Color(0, 0, 0)));
			pnlContent.add(getLblService(), getLblService().getName());
			pnlContent.add(getDatService(), getDatService().getName());
			pnlContent.add(getLblProtocol(), getLblProtocol().getName());
			pnlContent.add(getCbxProtocol(), getCbxProtocol().getName());
			pnlContent.add(getLblHost(), getLblHost().getName());
			pnlContent.add(getTxtHost(), getTxtHost().getName());
			pnlContent.add(getLblPort(), getLblPort().getName());
			pnlContent.add(getTxtPort(), getTxtPort().getName());
			pnlContent.add(getLblPath(), getLblPath().getName());
			pnlContent.add(getTxtPath(), getTxtPath().getName());
			pnlContent.add(getLblUser(), getLblUser().getName());
			pnlContent.add(getTxtUser(), getTxtUser().getName());
			pnlContent.add(getLblPassword(), getLblPassword().getName());
			pnlContent.add(getTxtPassword(), getTxtPassword().getName());
			pnlContent.add(getLblRcpAddress(), getLblRcpAddress().getName());
			pnlContent.add(getTxtRcpAddress(), getTxtRcpAddress().getName());
			pnlContent.add(getLblSenderAddress(), getLblSenderAddress().getName());
			pnlContent.add(getTxtSenderAddress(), getTxtSenderAddress().getName());
		}

		return pnlContent;
	}

	/**
	 * The scroll pane around pnlService keeps the proxy area at a fixed 70-pixel-high viewport
	 * however many parameters a protocol has.
	 */
	private JPanel getPnlProxy() {
		if (pnlProxy == null) {
			pnlProxy = new JPanel();
			pnlProxy.setName("Proxy");
			pnlProxy.setLayout(null);
			pnlProxy.setBounds(20, 280, 350, 100);
			pnlProxy.setBorder(new TitledBorder(new LineBorder(new Color(0, 0,	0)), " Proxy: "));
			scroll = new JScrollPane(getPnlService());
			scroll.setBounds(10, 20, 330, 70);
			pnlProxy.add(scroll, getPnlService().getName());
		}
		return pnlProxy;
	}

	private JPanel getPnlService() {
		if (pnlService == null) {
			pnlService = new JPanel();
			// One column with any number of rows, so each parameter row added by
			// getProtocolProperties stacks below the previous one.
			pnlService.setLayout(new GridLayout(0, 1, 3, 3));
		}
		return pnlService;
	}

	/**
	 * Rebuilds the parameter rows for the selected protocol. It fetches that protocol's
	 * ProtocolProperties, resets the port field to its default port, fills strProxy and strValue
	 * from the mandatory names in enumeration order, and creates one label and text field per
	 * entry. It uses pnlService and pane, so it must not run before initialise.
	 */
	private void getProtocolProperties() throws InvalidProtocolNameException,
	UnSupportProtocolException, UnknowMadatoryException {
		String strProtocol = (String) cbxProtocol.getSelectedItem();
		ProtocolName protocolName = ProtocolName.getInstance(strProtocol);
		txtPort.setText(""+protocolName.getPortNumber());
		// Old rows are removed before new ones are added, so after a protocol switch no row of the
		// previous protocol remains.
		pnlService.removeAll();

		strProtocol = (String) cbxProtocol.getSelectedItem();

		props = ProtocolProperties.getInstance(protocolName);
		row = props.size();
		strProxy = new String[row];
		strValue = new String[row];

		int i = 0;
		Enumeration enu = props.getMandatories();
		while (enu.hasMoreElements()) {
			strProxy[i] = (String) enu.nextElement();
			String check = props.getValue(strProxy[i]);
			// The UNDEFINE marker is shown as an empty field; OK turns an empty field back into
			// UNDEFINE.
			if (check.equals(ProtocolProperties.UNDEFINE)){
				strValue[i]="";
			}else{
				strValue[i] = props.getValue(strProxy[i]);
			}
			i++;
		}
		
		// values stored on the service override the defaults for its own protocol
		i=0;
		// Overrides are matched by position, not by name: the i-th mandatory of the stored
		// parameters replaces strValue[i], so both sets must enumerate the same names in the same
		// order. Choosing a protocol other than the stored one leaves the plain defaults.
		if (strProtocol.toUpperCase().equals(this.service.getProtocolName().toUpperCase())){
			ProtocolProperties pp = this.service.getParameters();
			if(pp!=null){
				enu = pp.getMandatories();
				while(enu.hasMoreElements()){
					String element = (String) enu.nextElement();
					String check = pp.getValue(element);
					if (check.equals(ProtocolProperties.UNDEFINE)){
						strValue[i]="";
					}else{
						strValue[i] = pp.getValue(element);
					}
					i++;
				}
			}
		}
		
		// Each row is a two-column panel with the name label on the left and the editable value on
		// the right, inserted at index i to keep enumeration order.
		JPanel[] pnlMain = new JPanel[row];
		JLabel[] lblProxy = new JLabel[row];
		txtValue = new JTextField[row];
		for (i = 0; i < row; i++) {

			pnlMain[i] = new JPanel();
			pnlMain[i].setName("main" + i);
			pnlMain[i].setLayout(new GridLayout(1, 2, 3, 3));

			lblProxy[i] = new JLabel(strProxy[i]);
			pnlMain[i].add(lblProxy[i]);

			txtValue[i] = new JTextField(strValue[i]);
			pnlMain[i].add(txtValue[i]);

			pnlService.add(pnlMain[i], i);
		}

		// The border title names the selected protocol so the user sees which parameter set is
		// listed.
		pnlProxy.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)), " Proxy: "+ strProtocol));
		
		// Hiding and showing the content pane makes Swing lay out and repaint the replaced rows.
		pane.setVisible(false);
		pane.setVisible(true);
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton("OK");
			btnOk.setBounds(65, 390, 80, 25);
			btnOk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {

					// Saving runs in this order: copy row values into props, read and check the
					// fields, push everything onto service, attach service to authority, persist
					// through the room, then hide and reopen the CA register dialog. Any caught
					// exception shows its message and leaves the dialog open without reaching the
					// later steps.
					try {
						for (int i = 0; i < row; i++) {
							System.out.println(strProxy[i] + " :: "+ txtValue[i].getText());
							// An empty field is stored as UNDEFINE rather than as an empty string.
							if (txtValue[i].getText().equals("")) {
								props.setValue(strProxy[i],ProtocolProperties.UNDEFINE);
							} else {
								strValue[i] = txtValue[i].getText();
								props.setValue(strProxy[i], strValue[i]);
							}
						}

						serviceName = datService.getText();
						protocol = (String) cbxProtocol.getSelectedItem();
						ProtocolName protocolName = ProtocolName.getInstance(protocol);
						host = txtHost.getText();
						// Only checks that the text parses as an int: '8080' passes, while '80a'
						// shows the error and returns. By then props has already received the row
						// values, but service has not been touched.
						try{
							port = txtPort.getText();
							Integer.parseInt(port);
						}catch(NumberFormatException nfe){
							theSuite.showErrorDialog(theDialog, "Invalid port number");
							return;
						} 
						path = txtPath.getText();
						user = txtUser.getText();
						password = new String(txtPassword.getPassword());//get password --> char []
						rcpAddress = txtRcpAddress.getText();
						senderAddress = txtSenderAddress.getText();
						// Built from a fresh char array taken straight from the password field
						// rather than from the password string.
						PasswordAuthentication authen = new PasswordAuthentication(user, txtPassword.getPassword());
						
						service.setProtocol(protocolName);
						service.setHost(host);
						service.setPath(path);
						service.setPort(port);
						service.setRecipient(rcpAddress);
						service.setSender(senderAddress);
						service.setAuthen(authen);
						
						// props is the object from the last protocol rebuild, so it belongs to the
						// protocol set on the service just above.
						service.setParameter(props);
						
						authority.setService(service);
						
						System.out.println("Update: "+ serviceName + " "+ protocol + "://"+ host + ":" + port +"/"+ path);
						System.out.println("U/P : "+ user + "/" + "****");
						System.out.println("rcp/sender : "+ rcpAddress + "/" + senderAddress);
						// Persists the edited authority through the suite's room.
						Room room = theSuite.getRoom();
						room.updateAuthority(authority);
						theSuite.showInformationDialog(theDialog, "Authority Service has been updated.");
						// The dialog is hidden before the CA register dialog reopens with the
						// updated authority and the caller flag.
						setVisible(false);	
						theSuite.showCARegisterDialog(authority,isCalledFromCARegister);
					} catch (InvalidProtocolNameException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					} catch (ProfileAlreadyExistException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					} catch (ProfileNotFoundException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					} catch (ConfigFailException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					} catch (UnknowMadatoryException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					} catch (UnSupportProtocolException e) {
						theSuite.showErrorDialog(theDialog, e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		return btnOk;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton("Cancel");
			btnCancel.setBounds(155, 390, 80, 25);
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					// Only hides the dialog: nothing has been written to service or props yet, so
					// the edits are dropped.
					setVisible(false);
				}
			});
		}
		return btnCancel;
	}

	private JButton getBtnHelp() {
		if (btnHelp == null) {
			btnHelp = new JButton("Help");
			btnHelp.setBounds(245, 390, 80, 25);
			btnHelp.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					System.out.println("HELP: authorityservicesetup.html");
					// Opens this dialog's help page through the suite.
					theSuite.showHelp("Help","authorityservicesetup.html");
				}
			});
		}
		return btnHelp;
	}

	// content
	private JLabel getLblService() {
		if (lblService == null) {
			lblService = new JLabel("Service :");
			lblService.setBounds(20, 20, 150, 20);
		}
		return lblService;
	}

	private JLabel getDatService() {
		if (datService == null) {
			// Placeholder text that putData replaces with the service name.
			datService = new JLabel("Timestamp");
			datService.setBounds(170, 20, 150, 20);
		}
		return datService;
	}

	private JLabel getLblProtocol() {
		if (lblProtocol == null) {
			lblProtocol = new JLabel("Protocol :");
			lblProtocol.setBounds(20, 45, 150, 20);
		}
		return lblProtocol;
	}

	private JComboBox getCbxProtocol() {
		if (cbxProtocol == null) {
			cbxProtocol = new JComboBox();
			cbxProtocol.setBackground(new Color(255, 255, 255));
			cbxProtocol.setBounds(170, 45, 150, 20);
			// Runs on item state changes of the combo box, including the ones putData causes while
			// filling it. Failures are only printed to the error stream and no dialog is shown.
			cbxProtocol.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						getProtocolProperties();
					} catch (InvalidProtocolNameException e1) {
						e1.printStackTrace();
					} catch (UnSupportProtocolException e1) {
						e1.printStackTrace();
					} catch (UnknowMadatoryException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		return cbxProtocol;
	}

	private JLabel getLblHost() {
		if (lblHost == null) {
			lblHost = new JLabel("Host :");
			lblHost.setBounds(20, 70, 150, 20);
		}
		return lblHost;
	}

	private JTextField getTxtHost() {
		if (txtHost == null) {
			txtHost = new JTextField();
			txtHost.setBounds(170, 70, 150, 20);
		}
		return txtHost;
	}

	private JLabel getLblPort() {
		if (lblPort == null) {
			lblPort = new JLabel("Port :");
			lblPort.setBounds(20, 95, 150, 20);
		}
		return lblPort;
	}

	/**
	 * Overwritten with the protocol's default port on each protocol change; OK reads it as text
	 * and checks that it parses as an int.
	 */
	private JTextField getTxtPort() {
		if (txtPort == null) {
			txtPort = new JTextField();
			txtPort.setBounds(170, 95, 150, 20);
		}
		return txtPort;
	}

	private JLabel getLblPath() {
		if (lblPath == null) {
			lblPath = new JLabel("Path :");
			lblPath.setBounds(20, 120, 150, 20);
		}
		return lblPath;
	}

	private JTextField getTxtPath() {
		if (txtPath == null) {
			txtPath = new JTextField();
			txtPath.setBounds(170, 120, 150, 20);
		}
		return txtPath;
	}

	private JLabel getLblUser() {
		if (lblUser == null) {
			lblUser = new JLabel("User :");
			lblUser.setBounds(20, 145, 150, 20);
		}
		return lblUser;
	}

	private JTextField getTxtUser() {
		if (txtUser == null) {
			txtUser = new JTextField();
			txtUser.setBounds(170, 145, 150, 20);
		}
		return txtUser;
	}

	private JLabel getLblPassword() {
		if (lblPassword == null) {
			lblPassword = new JLabel("Password :");
			lblPassword.setBounds(20, 170, 150, 20);
		}
		return lblPassword;
	}

	/**
	 * A password field, so the text is masked and getPassword returns a char array.
	 */
	private JPasswordField getTxtPassword() {
		if (txtPassword == null) {
			txtPassword = new JPasswordField();
			txtPassword.setBounds(170, 170, 150, 20);
		}
		return txtPassword;
	}

	private JLabel getLblRcpAddress() {
		if (lblRcpAddress == null) {
			lblRcpAddress = new JLabel("Recipient Address :");
			lblRcpAddress.setBounds(20, 195, 150, 20);
		}
		return lblRcpAddress;
	}

	private JTextField getTxtRcpAddress() {
		if (txtRcpAddress == null) {
			txtRcpAddress = new JTextField();
			txtRcpAddress.setBounds(170, 195, 150, 20);
		}
		return txtRcpAddress;
	}

	private JLabel getLblSenderAddress() {
		if (lblSenderAddress == null) {
			lblSenderAddress = new JLabel("Sender Address :");
			lblSenderAddress.setBounds(20, 220, 150, 20);
		}
		return lblSenderAddress;
	}

	private JTextField getTxtSenderAddress() {
		if (txtSenderAddress == null) {
			txtSenderAddress = new JTextField();
			txtSenderAddress.setBounds(170, 220, 150, 20);
		}
		return txtSenderAddress;
	}

}
