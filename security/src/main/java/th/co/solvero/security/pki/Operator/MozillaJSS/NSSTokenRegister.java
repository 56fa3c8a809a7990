/*
 * Registers PKCS#11 token driver libraries into an NSS database by running the modutil program
 * under the system base's bin folder, and creates a new certificate store by running a separate
 * initiator program. addPkcs11Drivers reads the modules JSS has already loaded, then walks the
 * drivers from HSMDriver and registers those not yet present. addDriver registers a single given
 * driver. Both build the modutil path the same way and pass each registration to runCommand, which
 * runs the tool, reads its output and turns an unexpected reply into
 * TokenDriverRegisterFailException.
 */
package th.co.solvero.security.pki.Operator.MozillaJSS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.pkcs11.PK11Module;

import th.co.solvero.security.pki.Engine.HSMDriver;
import th.co.solvero.security.pki.HouseKeeping.SaveHouse;

public class NSSTokenRegister
{
	/**
	 * Returns how many drivers were counted as installed. With drivers A and B where A is already
	 * loaded, only B is run; B adds 1, or 0 if B reports isAutocheck().
	 */
	public static int addPkcs11Drivers(File dbFile) throws TokenDriverRegisterFailException
	{
		// names of the modules already loaded, used to skip drivers that are registered
		boolean checked=false;
		List chkList=new ArrayList();
		try{
			CryptoManager mgr=CryptoManager.getInstance();

	         	for(Enumeration mds = mgr.getModules(); mds.hasMoreElements();) 
	         	{
			                PK11Module md = (PK11Module)mds.nextElement();
					chkList.add(md.getName());
         		}
			// Set only after the whole module list was read; if CryptoManager is not ready or
			// listing fails, the exception is dropped and checked stays false.
			checked=true;
		}
		catch(Exception e){
		}
		
		int installed=0;
		File modutil=null;
		if(SaveHouse.isWin32())
			modutil=new File(SaveHouse.getSysBase()+SaveHouse.FS+"bin"+SaveHouse.FS+"modutil.exe");
		else	
			modutil=new File(SaveHouse.getSysBase()+SaveHouse.FS+"bin"+SaveHouse.FS+"modutil");
		// Without a usable modutil nothing is tried and the method throws rather than returning 0.
		if(modutil.isFile() && modutil.canRead() && modutil.exists())
		{
			HSMDriver hsmDriver=new HSMDriver();
			String dbdir=dbFile.getPath();
			HSMDriver[] drivers=hsmDriver.getDrivers();
			for(int i=0;i<drivers.length;i++)
			{
				String libname=null;
				if(SaveHouse.isWin32())
					libname=drivers[i].getWinLibName();
				else
					libname=drivers[i].getUXLibName();
				if(libname!=null)
				{
					if(checked)
					{
						if(chkList.indexOf(drivers[i].getModuleName())<0)
						{
							runCommand(modutil,drivers[i].getModuleName(),libname,dbdir);
							installed+=(drivers[i].isAutocheck()?0:1);
						}
					}
					else
					{
							// With no module list to compare against, every driver that has a
							// library is registered and counted, autocheck or not.
							runCommand(modutil,drivers[i].getModuleName(),libname,dbdir);
							installed+=1;
					}
				}
			}
			return installed;
		}
		else
			throw new TokenDriverRegisterFailException(" modutil not found on "+modutil.getPath());
	}
	/**
	 * Registers one driver in dbFolder; when the driver has no library for this platform it
	 * returns without checking for modutil.
	 */
	public static void addDriver(HSMDriver driver,File dbFolder) throws TokenDriverRegisterFailException
	{
		File modutil=null;
		String libfile=null;
		if(SaveHouse.isWin32())
		{
			modutil=new File(SaveHouse.getSysBase()+SaveHouse.FS+"bin"+SaveHouse.FS+"modutil.exe");
			libfile=driver.getWinLibName();
		}
		else
		{
			modutil=new File(SaveHouse.getSysBase()+SaveHouse.FS+"bin"+SaveHouse.FS+"modutil");
			libfile=driver.getUXLibName();
		}
		if(libfile != null)
		{
			if(modutil.isFile() && modutil.canRead() && modutil.exists())
				runCommand(modutil,driver.getModuleName(),libfile,dbFolder.getPath());
			else
				throw new TokenDriverRegisterFailException(" modutil not found on "+modutil.getPath());
		}
	}
	/**
	 * Runs modutil once for one module and throws unless the reply matches; only standard output
	 * is read, decoded with the platform default charset.
	 */
	private static void runCommand(File modutil,String module,String libfile,String dbdir)
			throws TokenDriverRegisterFailException
	{
		Runtime runner=Runtime.getRuntime();

		// The command string is kept for messages; each argument is passed separately so that
		// paths and names with spaces stay whole.
		String command=modutil.getPath()+" -force -add "+"\""+module+"\""+
				" -libfile "+"\""+libfile+"\""+" -dbdir "+"\""+dbdir+"\"";
		String[] cmdarray={modutil.getPath(),"-force","-add",module,"-libfile",libfile,"-dbdir",dbdir};
		try
		{
			Process process=runner.exec(cmdarray);
			InputStream in=process.getInputStream();
			int b;
			ByteArrayOutputStream buff=new ByteArrayOutputStream();
			// Reading to end of stream waits until the tool closes its output, so the check below
			// sees the whole reply.
			while((b=in.read())>-1)
				buff.write(b);
			in.close();
			String returnText=buff.toString();
			// modutil reports success by starting its output with the database directory line
			if(returnText.startsWith("Using database directory"))
				SaveHouse.TraceInfo("Installed bundled driver for "+module);
			else
				throw new TokenDriverRegisterFailException(module,
					libfile,
					dbdir,
					("Command="+command+" return="+returnText));
		}
		catch(IOException e)
		{
			throw new TokenDriverRegisterFailException(module,
					libfile,
					dbdir,
					e.toString());
		}
	}
	/**
	 * Runs the initiator on dbdir and throws unless it answers YES; if the program is absent the
	 * method only logs and returns normally.
	 */
	public static void initNewRoom(File dbdir) throws PhysicalCertStoreInitialFailException
	{
		File nssInitiator= new File(SaveHouse.getSysBase()+SaveHouse.FS+"bin"+SaveHouse.FS+"nssinitiator.exe");
		if(nssInitiator.isFile() && nssInitiator.canRead() && nssInitiator.exists() )
		{
			Runtime runner=Runtime.getRuntime();
			String command=nssInitiator.getPath()+" \""+dbdir.getPath()+"\"";
			try
			{
				Process process=runner.exec(command);
				InputStream in=process.getInputStream();
				int b;
				ByteArrayOutputStream buff=new ByteArrayOutputStream();
				while((b=in.read())>-1)
					buff.write(b);
				in.close();
				String returnText=buff.toString();
				// Any other reply, including empty output, raises
				// PhysicalCertStoreInitialFailException.
				if(returnText.startsWith("YES"))
				{
					System.out.println("Initial new cert database in"+dbdir.getPath());
					SaveHouse.TraceInfo("NSS Initiator successfully create new certificate store in "+dbdir.getPath()+".");
				}
				else
				{
					SaveHouse.TraceInfo("NSS Initiator fail, system will be need to restart for connect to external token.");
					throw new PhysicalCertStoreInitialFailException(dbdir.getPath());
				}
			}
			catch(IOException e)
			{
				SaveHouse.TraceInfo("NSS Initiator fail,"+e.toString()
						+", system will be need to restart for connect to external token.");
				throw new PhysicalCertStoreInitialFailException(e.toString());
			}
		}
		else
			SaveHouse.TraceInfo("NSS Initiator does not exist, system will be need to restart for connect to external token.");

	}
}
