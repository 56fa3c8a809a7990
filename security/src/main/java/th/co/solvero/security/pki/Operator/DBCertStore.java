/*
 * Keeps an in-memory cache of certificate profiles that is backed by the Certification, CertGroup,
 * CertGroupping and CertMapping tables over a single shared JDBC connection. start must come
 * first: it casts the parameters to DatabaseParameters, opens the connection, fills certList and
 * the root and trusted lists from the database, and registers an updater task with
 * SaveHouse.roomService. setCert, removeCert and removeAllCerts only mark DBCertProfile entries
 * with pending state codes. reload then writes those pending inserts and deletes to the tables and
 * rebuilds the lists from them. Lookups by name, e-mail or subject read the in-memory list, while
 * reference ids are resolved through CertMapping.
 */
package th.co.solvero.security.pki.Operator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Certification.CertList;
import th.co.solvero.security.pki.Certification.CertPackageException;
import th.co.solvero.security.pki.Certification.CertProfile;
import th.co.solvero.security.pki.Certification.CertProfileException;
import th.co.solvero.security.pki.Certification.CertProfileNotFoundInListException;
import th.co.solvero.security.pki.Certification.InternalCertProfile;
import th.co.solvero.security.pki.DatabaseParameters;
import th.co.solvero.security.pki.HouseKeeping.CertStoreParams;
import th.co.solvero.security.pki.HouseKeeping.SaveHouse;
import th.co.solvero.security.pki.Operation.CertStoreAccessFailException;
import th.co.solvero.security.pki.Operation.CertStoreLoadingFailException;
import th.co.solvero.security.pki.Operation.CertStoreOperation;
import th.co.solvero.security.pki.Operation.CertStoreStartFailException;
import th.co.solvero.security.pki.Operation.CertStoreStopFailException;
import th.co.solvero.security.pki.Operation.CertStoreUpdateFailException;
import th.co.solvero.security.pki.Operation.CertificateFindingFailException;
import th.co.solvero.security.pki.service.DBCertStoreUpdater;

/**
 * Every entry this class places in certList is a DBCertProfile, which is why several methods cast
 * the result of certList.getCert and the iterator elements without checking.
 */
public class DBCertStore implements CertStoreOperation {
    /**
     * Replaced by the parameters passed to start; until then this default instance is what
     * getParameters returns.
     */
    private DatabaseParameters params = new DatabaseParameters();
    /**
     * Created by establish and shared by every query, insert and delete; the transactional methods
     * switch its auto-commit off and back on around their work.
     */
    private Connection connect = null;
	/**
	 * Group id written to CertGroupping when a certificate is inserted; defaults to the trusted
	 * group and is overwritten by setCert2DB from the certificate's CA flag.
	 */
	private int group = 2;
    private boolean started = false;
    private String dbName = "NA";

    /**
     * These values name columns of the Certification table (or the CertID key) that can be used as
     * search keys.
     */
    public static String SEACH_BY_EMAIL = "emailAddress";
    public static String SEACH_BY_CN = "CommonName";
    public static String SEACH_BY_SUBJECT = "subjectName";
    public static String SEACH_BY_ISSUER_SN = "CertID";
    /**
     * Group ids as stored in CertGroupID; 0 means "all groups" and is what getCertGroupID returns
     * for any unrecognised name.
     */
    public static int ALL_CERT_GROUP = 0;
    public static int ROOT_CERT_GROUP = 1;
    public static int TRUSTED_CERT_GROUP = 2;
    public static int PROVIDER_CERT_GROUP = 3;
    
    /**
     * Holds every loaded or pending profile; the three lists below hold subsets split by group.
     */
    private CertList certList = new CertList();
    private CertList rootCertList = new CertList();
    private CertList trustCertList = new CertList();
    private CertList pvdCertList = new CertList();
    /**
     * Maps a reference number to the profile it was bound to by setCertByRefID; it is only
     * written, never read, by this class.
     */
    private HashMap certRef = new HashMap();
    /**
     * Receives this store so it can call back into it; it is added to the room service in start
     * and removed in stop.
     */
    private DBCertStoreUpdater certStoreReloader= new DBCertStoreUpdater(this);
    private Logger logger ;


    /**
     * Sets up a dedicated log4j logger that appends to db_cert_store.log under the system base's
     * bin directory.
     */
    public DBCertStore()
    {

    	try{
    		final String logPattern = "%d\t%p\t%m\t%n";
    		PatternLayout plog = new PatternLayout(logPattern);
    		logger = Logger.getLogger("DBCertStore");
    		// The logger is assigned before the appender, so even if opening the log file fails
    		// the logger is non-null and traceInfo still logs through any other configured
    		// appenders.
    		logger.addAppender(new FileAppender(plog,(SaveHouse.getSysBase()
    				+ SaveHouse.FS + "bin"
    				+ SaveHouse.FS + "db_cert_store.log"),true));
    	}catch (IOException ie)
    	{
    		SaveHouse.TraceInfo("Can not allocate log location for db cert store I O Error");
    	}
        
    }
    public Connection getConnection()
    {
    	return this.connect;
    }
    /**
     * The name is resolved by getCertGroupID; an unknown name maps to 0 (all groups), which is not
     * a valid group for one certificate, so it falls back to the trusted group.
     */
    public void setGroup(String group)
    {
        this.group = getCertGroupID(group);
        if(this.group== 0)
        	this.group = 2;
    }
    /**
     * Guarded against a null logger so tracing never throws.
     */
    private void traceInfo(final String message)
    {
        if(logger != null)
        	logger.info(message);
    }
    /**
     * Unrecognised names map to ALL_CERT_GROUP and so return the full certList;
     * "ProviderCertificates" is the only name that reaches the final branch.
     */
    public CertList getCerts(String certGroup) throws CertStoreAccessFailException
    {
    	int grp = getCertGroupID(certGroup);
    	if(grp == ALL_CERT_GROUP)
    		return certList;
    	else if(grp == ROOT_CERT_GROUP)
    	    return rootCertList;
    	else if(grp == TRUSTED_CERT_GROUP)
    	    return trustCertList;
    	else
    		return pvdCertList;
    }
    public CertList getCerts() throws CertStoreAccessFailException
    {
    	// "AllCertificates" is not one of the names getCertGroupID recognises, so it resolves to
    	// group 0 and returns certList.
    	return this.getCerts("AllCertificates");
    }
    /*************************************************************************
     * find certificate profile by common name
     ************************************************************************/
    public CertProfile findCertByCN(String cn) throws CertificateFindingFailException,CertProfileNotFoundInListException
    {
        return this.certList.getCertByCN(cn);
    }
    /**************************************************************************
     * find certificate profile by e-mail address
     **************************************************************************/
    public CertProfile findCertByEMail(String emailAddress) throws CertificateFindingFailException,CertProfileNotFoundInListException
    {
        return this.certList.getCertByEMail(emailAddress);

    }
    /**************************************************************************
     * find certificate profile by subject's DN
     **************************************************************************/
    public CertProfile findCertBySubjectName(String subjectName) throws CertificateFindingFailException,CertProfileNotFoundInListException
    {
        return this.certList.getCertBySubjectName(subjectName);
    }
    /**************************************************************************
     * find certificate profile by issuer name followed by serial number
     **************************************************************************/
    public CertProfile findCertByIssuerAndSerialNumber(String issuerSubjectName, String sn) throws CertificateFindingFailException,CertProfileNotFoundInListException
    {
    	// The issuer name and serial number are joined with nothing between them, e.g. "CN=Root"
    	// and "10" give the key "CN=Root10".
    	return this.certList.getCertByIssuerAndSerialNumber(issuerSubjectName+sn);
    }
    /**************************************************************************
     * certificates not yet in certList are added and marked for insertion
     *
     **************************************************************************/
    public void setCerts(CertProfile[] cert) throws CertStoreUpdateFailException
    {
        // Each element goes through setCert, so certificates already in certList are skipped and a
        // failure stops the loop with the earlier ones already added.
        for(int i=0; i< cert.length ;i++)
        {
        	this.setCert(cert[i]);
        }
    }

    public void setCert(CertProfile cert) throws CertStoreUpdateFailException
    {
    	// A profile already present in certList, whatever its pending state, is left untouched.
    	InternalCertProfile icp = this.certList.getCert(cert);
        if(icp == null)// can add
        {
        	// The new entry is only marked for insertion; nothing reaches the database until
        	// reload calls certList2Database.
        	DBCertProfile dcp = new DBCertProfile(cert);
        	dcp.state = DBCertStore.TOBE_INSERT_PROFILE;
            try{
            	this.certList.setCert(dcp);
            }catch(CertProfileException e)
            	{
               	 throw new CertStoreUpdateFailException("Can not add new certificate profile to TBU list");
               	}
        }
    }
    /**************************************************************************
     * Mark a certificate to be deleted from the database on the next reload
     **************************************************************************/
    public void removeCert(CertProfile cert) throws CertStoreUpdateFailException
    {
    	// A certificate not present in certList is silently ignored.
    	DBCertProfile dcp = (DBCertProfile) this.certList.getCert(cert);
        if(dcp != null)
        {
        	// Only a READY profile can be marked; one that is still waiting to be inserted or
        	// deleted makes this throw rather than overwrite its pending state.
        	if(dcp.state != DBCertStore.READY_PROFILE)
        		throw new CertStoreUpdateFailException("Can not update certificate profile was already in TBU list");
        	else
        		dcp.state = DBCertStore.TOBE_DELETEED_PROFILE;
        }
    }

    /**
     * Unlike removeCert this never throws; profiles that are not READY are simply skipped.
     */
    public void removeAllCerts() throws CertStoreUpdateFailException
    {
        Iterator certs = this.certList.getIterator();
        while(certs.hasNext())
        {
        	DBCertProfile dcp = (DBCertProfile) certs.next();
        	// profiles with a pending change are left as they are
    		if(dcp.state == DBCertStore.READY_PROFILE)
    			dcp.state = DBCertStore.TOBE_DELETEED_PROFILE;

        }
    }

    /**
     * Reads straight from the database rather than the cache, joining CertMapping to Certification
     * on CertId and taking the first matching row.
     */
    public CertProfile getCertByRefID(String refNo) throws CertificateFindingFailException
    {
        CertProfile ce = null;
        String sql= "SELECT  A.Cert as cert, B.Priority, B.Status FROM Certification A, CertMapping B "
        			+" WHERE A.CertId = B.CertId AND B.Ref_ID=?";
        try{
            // getCertFromDB throws CertificateFindingFailException itself when no row matches, so
            // ce is never null when this returns.
            ce = this.getCertFromDB(sql, new String[]{refNo});
        }
        catch(CertificateException e)
        {
            throw new CertificateFindingFailException("Certificate error",e.toString());
        }
        catch(IOException e)
        {
            throw new CertificateFindingFailException("Connection error",e.toString() );
        }
        catch(SQLException e)
        {
            throw new CertificateFindingFailException("Database error",e.toString() );
        }
        return ce;
    }
    /******************************************************
     * 
     * @param refNo
     * @param cert
     * @throws CertStoreUpdateFailException
     *******************************************************/
    public void setCertByRefID(String refNo, CertProfile cert) throws CertStoreUpdateFailException
    {
        // The certificate must already be in certList (loaded or pending), otherwise there is no
        // profile to bind the reference to.
        DBCertProfile icp = (DBCertProfile) this.certList.getCert(cert);
        if(icp == null)
        	throw new CertStoreUpdateFailException("There are no any certificate to reference");
        // The reference is kept in memory and also written to the CertMapping table.
        this.certRef.put(refNo,icp);
        try{
        	// Because the map entry is stored first, it stays in certRef even when this database
        	// write fails.
        	this.mappingCertDB(refNo, icp);
        }catch(ClassNotFoundException e){
        	throw new CertStoreUpdateFailException("Can not map certificate to reference, "+e.getMessage());
        }catch(SQLException e){
        	throw new CertStoreUpdateFailException("Can not map certificate to reference, "+e.getMessage());
        }
    }

    public DatabaseParameters getParameters()
    {
        return params;
    }
    /**
     * Pending changes are written before the lists are rebuilt; database2CertList empties
     * certList, so doing it the other way round would discard every pending insert and delete.
     */
    public void reload() throws CertStoreUpdateFailException, CertStoreAccessFailException,CertStoreLoadingFailException
    {
    	this.certList2Database();
        this.database2CertList();
    }
    /**************************************************************************
     * Establish server connection
     * @throws CertStoreStartFailException
     **************************************************************************/
    public void start(CertStoreParams params) throws CertStoreStartFailException
    {
        // A second start on a running store does nothing, even with different parameters.
        if(!this.started)
        {
            try{
	            // The cast throws ClassCastException, which is not caught below, when the caller
	            // passes another CertStoreParams type.
	            this.params = (DatabaseParameters) params;
	            // establish leaves auto-commit off; database2CertList switches it back on before
	            // querying.
	            this.establish();
                this.started = true;
                // started is set before loading. If loading fails, the failure is only traced and
                // the reloader task is still registered, so a later reload can read the store again.
                try{
                	this.database2CertList();
                }catch(CertStoreLoadingFailException e){
                	SaveHouse.TraceInfo("Database loading fail while try to start database certificacte store.");
                }
              	// This check runs after the connection is open and the lists are loaded, so a
              	// missing room service fails start with started already true and the connection
              	// left open.
              	if(SaveHouse.roomService == null)
                	throw new CertStoreStartFailException("Room Service error:"," the database connector required room service .");
                SaveHouse.roomService.addServiceTask(certStoreReloader);
            }catch(CertStoreAccessFailException e)
            	{
                    throw new CertStoreStartFailException("Connect error:",e.toString());
                   }
            catch(SQLException e)
            	{
            		throw new CertStoreStartFailException("Connect error:",e.toString() );
            	}
            catch(ClassNotFoundException e)
            	{
            		throw new CertStoreStartFailException("Driver error:",e.toString() );
            	}
        }
    }
    /**************************************************************************
     * Establish server disconnection
     * @throws CertStoreStopFailException
     **************************************************************************/
    public void stop() throws CertStoreStopFailException
    {
        // For the ODBC driver the connection is left open, while started is still reset and the
        // reloader is still removed.
        try{
			
			// The connection is not closed when the odbc driver is used
        	if(!this.params.getDriverClass().equals(DatabaseParameters.ODBC_CLASS)) {
				this.closeConnect();
			}
            this.started = false;
        	if(SaveHouse.roomService != null)
        		SaveHouse.roomService.removeTask(this.certStoreReloader);
        }catch(SQLException e)
        {
            // If closing the connection fails, started stays true and the reloader task stays
            // registered.
            throw new CertStoreStopFailException("Close error:",e.toString());
        }
    }
    public boolean isStart()
    {
        return this.started;
    }
    public int getOperatorNumber()
    {
        // A fixed value that every instance reports, regardless of its parameters or state.
        return 2;
    }
    /**************************************************************************
     * Maps a certificate group name to its group id
     *  
     **************************************************************************/
    private int getCertGroupID(String cg)
    {
    	// Case-insensitive; for example "rootcertificates" gives 1 and "AllCertificates" or any
    	// unknown text gives 0.
    	if(cg.equalsIgnoreCase("RootCertificates"))
    		return ROOT_CERT_GROUP;
        else if(cg.equalsIgnoreCase("TrustedCertificates"))
    		return TRUSTED_CERT_GROUP;
    	else if(cg.equalsIgnoreCase("ProviderCertificates"))
            return PROVIDER_CERT_GROUP;
            
        return ALL_CERT_GROUP;        
    }
    /**************************************************************************
     * Builds the store key from the issuer name and the serial number
     **************************************************************************/
    public static String getCertID(CertProfile cp)
    {
        // The key is the issuer's X.500 name, " - ", and the serial number, e.g. "CN=Root
        // CA,O=Example - 1234"; it is the friendly name of each DBCertProfile and the CertID
        // column value.
        return cp.getX509Cert().getIssuerX500Principal().getName()+" - "+cp.getSerialNumber();
    }
    private CertProfile getCertFromDB(String key,String value) throws CertificateFindingFailException,CertificateException,IOException,SQLException
    {
        CertProfile cp=null;
        byte buf[] =null;
        // key is pasted into the SQL as a column name while the value is bound as a parameter, so
        // key should be one of the SEACH_BY_* column names.
        String sql = "select * from Certification where "+key+"=?";
        return this.getCertFromDB(sql, new String[]{value});
    }
    private CertProfile getCertFromDB(String sql, String[] args) throws CertificateFindingFailException,CertificateException,IOException,SQLException
    {
        CertProfile cp=null;
        byte buf[] =null;

        // doQuery returns a scrollable result set, which rs.first() needs.
        ResultSet rs = this.doQuery(sql, args);
        // Only the first row is decoded; any further rows returned by the query are ignored.
        if(rs.first())
        {

            // ODBC, SQL Server and PostgreSQL drivers read the certificate column as a byte array;
            // any other driver reads it as a Blob.
            if ( params.getDriverClass().equals(DatabaseParameters.ODBC_CLASS)) {
		        buf= rs.getBytes("Cert");
			} else if ( params.getDriverClass().equals(DatabaseParameters.MSSQL_SERVER_CLASS)
						|| params.getDriverClass().equals(DatabaseParameters.POSTGRESQL_CLASS)) {
		        buf= rs.getBytes("Cert");
			} else {
                Blob blb = rs.getBlob("Cert");
                // Blob positions start at 1, so this copies the whole value; the length is cast to
                // int, limiting a certificate to 2 GB.
                buf=blb.getBytes(1,(int)blb.length());
			}

            ByteArrayInputStream byteIS = new ByteArrayInputStream(buf);
            cp = CertProfile.decode(byteIS);
        }
        // doQuery leaves its statement open, so the caller closes it through the result set once
        // reading is done.
        rs.getStatement().close();
        if(cp == null)
            throw new CertificateFindingFailException("DBCertStore"," Certificate not found as sql command, "+sql);
        return cp;
    }
    /**
     * Adds one CertMapping row for the pair (reference, CertID) with priority 1 and status "A",
     * and does nothing if that pair already exists.
     */
    private void mappingCertDB(String refNo,DBCertProfile cert) throws ClassNotFoundException,SQLException,CertStoreUpdateFailException
    {
        int priority=1;
        String status = "A";
        boolean isNew=true;
        String certID = (DBCertStore.getCertID(cert));
        String sql = "select * from CertMapping where CertMapping.CertID=? AND CertMapping.Ref_ID=?";

        // Check for new record before inserting
        ResultSet rs = this.doQuery(sql, certID, refNo);
        if(rs.first()){
			isNew = false;
		}
        // The statement is closed before the transaction starts so the lookup does not stay open
        // during the insert.
        rs.getStatement().close();

        boolean success = false;
		if ( isNew ) {
			// The insert runs in its own transaction; the finally block restores auto-commit
			// whether it commits, rolls back or throws.
			connect.setAutoCommit(false);
			try {
			// Create The PreparedStatement
			PreparedStatement ps = connect.prepareStatement( "INSERT INTO CertMapping( Ref_ID , CertID , Priority , Status ) values(?,?,?,?)"); 

			// Fill in the arguments
			ps.setString(1, refNo);
			ps.setString(2, certID);
			ps.setInt(3,priority);
			ps.setString(4, status);
			int p1 = ps.executeUpdate();

			// executeUpdate returns the number of rows inserted, so 0 means nothing was written
			// and the transaction is rolled back.
			if ( p1 > 0 ) {
				success = true;
			}

			ps.close();

			if ( success ) {

                this.traceInfo("Create mapping record for ref no:"+refNo+" with certificate: "+certID);

				// Try and commit this action
				connect.commit();
			} else {
				connect.rollback();
			}

			} catch (SQLException e) {
				connect.rollback();
				throw e;
			} finally {
            connect.setAutoCommit(true);
			}
		}


        
    }
    /**************************************************************************
     * writes pending deletions and insertions of certList to the database
     **************************************************************************/
    private void certList2Database() throws CertStoreUpdateFailException
    {
        // Walks every profile in certList and applies its pending state; the first database error
        // aborts the walk, leaving the remaining entries still pending.
        Iterator certs = this.certList.getIterator();
        while(certs.hasNext())
        {
        	DBCertProfile dcp = (DBCertProfile) certs.next();
    		if(dcp.state == TOBE_DELETEED_PROFILE)
    		{
	            try{
	            	this.deleteCertDB(dcp);
	            }catch(SQLException e){
	              	 throw new CertStoreUpdateFailException("Error while delete certificate from db, "+e.getMessage());
	               	}
	            // Reset only after the delete succeeded; the profile itself stays in certList
	            // until the next database2CertList rebuilds it.
	            dcp.state = READY_PROFILE;
	        }
            else if(dcp.state == TOBE_INSERT_PROFILE)
            {
	            try{
	            	this.setCert2DB(dcp);
	            }catch(CertPackageException e){
	              	 throw new CertStoreUpdateFailException("Error while register certificate to db, "+e.getMessage());
	               	}catch(ASN1Exception e){
		              	 throw new CertStoreUpdateFailException("Error while register certificate to db, "+e.getMessage());
		               	}catch(SQLException e){
		              	 throw new CertStoreUpdateFailException("Error while register certificate to db, "+e.getMessage());
		               	}
	            // As with deletion, the state is reset only after the write returned without an
	            // exception.
	            dcp.state = READY_PROFILE;
            }
        }
    }
    /***************************************************************
     * inserts the certificate and its group if it is not stored yet
     ***************************************************************/
    private void setCert2DB(DBCertProfile cert) throws ASN1Exception,SQLException,CertPackageException
    {
        // Gathers the column values, including the certificate's encoded bytes, before opening any
        // transaction.
        String certID = DBCertStore.getCertID(cert);
    	String commonName = cert.getSubjectDN().getCommonName();
    	String subjectNames = cert.getSubjectDN().getSubject();
    	String issuer = cert.getIssuerDN().getSubject();
        String eMailAddress = cert.getSubjectDN().getEMailAddress();
    	
        byte []certByte = cert.getBytes();
        // CA certificates go into the root group and all others into the trusted group, replacing
        // whatever setGroup stored.
        if(cert.isCA())
        	this.group = ROOT_CERT_GROUP;
        else
        	this.group = TRUSTED_CERT_GROUP;

        boolean isNew = true;
        boolean success = false;

		// Check to see if the certificate record already exists

        String sql = "select * from Certification where Certification.CertID=?";
        // A row with the same CertID makes this method a no-op, so inserting an already stored
        // certificate does not fail.
        ResultSet rs = this.doQuery(sql, certID);

        if( rs.first() )
		{
			isNew = false;
		}
        rs.getStatement().close();



        if (isNew) {
			connect.setAutoCommit(false);

			PreparedStatement ps = null;
			PreparedStatement ps2 = null;
			try {
			// The Certification row and its CertGroupping row are written in one transaction, so a
			// failure in either leaves neither behind.
			ps = connect.prepareStatement("INSERT INTO Certification(CertId,CommonName,SubjectName,Issuer,emailAddress,Cert) VALUES(?,?,?,?,?,?)" );

			// Fill in the arguments
			ps.setString(1, certID );
			ps.setString(2, commonName);
			ps.setString(3, subjectNames);
			ps.setString(4, issuer);
			ps.setString(5, eMailAddress);
        	ByteArrayInputStream byteIS = new ByteArrayInputStream(certByte);
			// The encoded certificate is streamed with its exact length into the Cert column.
			ps.setBinaryStream(6, byteIS, certByte.length);

			ps2 = connect.prepareStatement( "INSERT INTO CertGroupping ( CertID, CertGroupID ) values(?,?)");

			// Fill in the arguments
			ps2.setString(1, certID );
			ps2.setInt(2, this.group );

			// Both statements must affect at least one row; if the first returns 0 the second is
			// not run because of the short-circuit, and the transaction is rolled back.
			if (ps.executeUpdate() > 0  && ps2.executeUpdate() > 0 )
			    success = true;

			// Close off
			ps2.close();
			ps.close();

			// Commit / Rollback the transaction

			if ( success ){
			     this.traceInfo("Insert new certificate: "+ certID);

				// Commit the changes to the database
				connect.commit();
			} else {
				connect.rollback();
			}

			} catch (SQLException e) {
				connect.rollback();
				throw e;
			} finally {
				if (ps2 != null)
					ps2.close();
				if (ps != null)
					ps.close();
	        connect.setAutoCommit(true);
			}
		}
    }
    /**
     * Deletes the certificate's mapping and group rows before its Certification row, in one
     * transaction, so the tables never keep rows that point to a removed CertID.
     */
    private void deleteCertDB(CertProfile cert) throws  SQLException
    {
    	this.connect.setAutoCommit(false);
		boolean success = false;
    	String certID = DBCertStore.getCertID(cert);

    	String sqldelMapping = "DELETE FROM CertMapping WHERE CertID=?";
    	String sqldelGroupping = "DELETE FROM CertGroupping WHERE CertID=?";
    	String sqldelCert = "DELETE FROM Certification WHERE CertID=?";

    	try{
    	// executeUpdate returns a row count, which is never negative, so deleting zero rows (e.g.
    	// a certificate with no mappings) still counts as success.
    	if(this.doUpdate(sqldelMapping, certID) >= 0)
			if(this.doUpdate(sqldelGroupping, certID) >=0)
				if(this.doUpdate(sqldelCert, certID) >=0)
					success = true;
		
		if(success)
		{
			this.traceInfo("Remove certificate: "+certID);
			this.connect.commit();
		}else
			this.connect.rollback();
    	}catch(SQLException e){
    		this.connect.rollback();
    		throw e;
    	}finally{
		this.connect.setAutoCommit(true);
    	}
    }
    
    /************************************************************************************
     * reloads certList and the group lists from the certificates in the database
    ************************************************************************************/
    private void database2CertList() throws CertStoreAccessFailException,CertStoreLoadingFailException
    {
        // Decodes into a temporary list first, so a database error leaves the current in-memory
        // lists untouched.
        List cl = new ArrayList();
        int ignore=0;
        String error="";
        try{
            int row = 0;
            byte buf[] =null;
            // Each statement now commits by itself, undoing the auto-commit-off state establish
            // leaves behind.
            this.connect.setAutoCommit(true);
         
            ResultSet rs = this.getCertResultSet("AllCertificates");

            // Moving to the last row and reading its number counts the rows, which only works
            // because doQuery asks for a scroll-insensitive result set.
            rs.last();
            row = rs.getRow();

            // error collects text that is only reported through the final
            // CertStoreLoadingFailException when at least one certificate was skipped.
            if(row > 0){
                error += " Error while get certificates from database ";
                // make sure we start at the
                // first row
    	         rs.first();

    	         // process the rows
    	         while(! rs.isAfterLast())
    	         {
		             if ( params.getDriverClass().equals(DatabaseParameters.ODBC_CLASS)) {
		                buf= rs.getBytes("cert");
					} else if ( params.getDriverClass().equals(DatabaseParameters.MSSQL_SERVER_CLASS)
						|| params.getDriverClass().equals(DatabaseParameters.POSTGRESQL_CLASS)) {
						buf= rs.getBytes("cert");
					} else {
		                Blob blb = rs.getBlob("cert");
		                buf=blb.getBytes(1,(int) blb.length());
					}

    		         ByteArrayInputStream byteIS = new ByteArrayInputStream(buf);
    		             try{
    		             	// A certificate that fails to decode is counted and skipped so the
    		             	// remaining rows still load.
    		             	cl.add(CertProfile.decode(byteIS));
    		             }catch(CertificateException e){
    		             	ignore++;
    		             	error += "\nIgnore Cert #"+ignore+e.getMessage();
    		             }
                     // The loop ends when rs.next() moves past the last row and isAfterLast
                     // becomes true.
                     rs.next();
                 }
                 rs.getStatement().close();
           }
           else
               rs.getStatement().close();
        }

        catch(IOException e)
        {
            throw new CertStoreAccessFailException("Connection error, "+e.toString());
        }
        catch(SQLException e)
        {
            throw new CertStoreAccessFailException("Database error, "+e.toString());
        }
        // The cache is cleared only after every row was read, discarding any pending states that
        // certList2Database did not write.
        this.certList.removeAll();
        this.rootCertList.removeAll();
        this.trustCertList.removeAll();
        this.pvdCertList.removeAll();

	    error += " Error while filter certificates to cert list ";

	    // Logged only when more than one certificate was read, so a store holding a single
	    // certificate leaves no trace here.
	    if(cl.size() > 1)
	    	this.traceInfo("===> Update certificate list from database. "+cl.size());
	    
	    for(int c=0; c<cl.size() ;c++)
	    {
	    	try{
	    		CertProfile cp = (CertProfile) cl.get(c);
	    		// The query joins CertGroupping, so a certificate in two groups arrives twice; a
	    		// match here comes from an earlier row of this loop, and that certificate is not
	    		// added again.
	    		DBCertProfile dcp =(DBCertProfile) certList.getCert(cp);
		    	if(dcp == null)//new cert profile
		    	{
		    		DBCertProfile dbcert = new DBCertProfile(cp);
		            // CA certificates go to rootCertList and all others to trustCertList; the
		            // provider list is cleared above and not refilled here.
		            if(cp.isCA())
		                rootCertList.setCert((DBCertProfile)dbcert);
		            else
		                trustCertList.setCert((DBCertProfile)dbcert);
		            this.certList.setCert((DBCertProfile)dbcert);
		    	}else
		    		dcp.state = DBCertStore.READY_PROFILE;
		    	
	    	} catch (Exception e) {e.printStackTrace();
            	// Errors per certificate are counted together with the decode errors so that all
            	// good certificates are still placed in the lists.
            	ignore++;
            	error += "\nIgnore Cert #"+ignore+e.getMessage();
            }
    	}
	    
	    // Reported only after the lists are rebuilt, so callers such as start can catch this and
	    // keep the partially loaded store.
	    if(ignore > 0)
            throw new CertStoreLoadingFailException("There are "+ignore+" certificates not loaded from database as following message: "+error);
    }
    
    /**************************************************************************
     * queries the certificates of a group, all groups for group id 0
     ***************************************************************************/
    private ResultSet getCertResultSet(String certGroup) throws SQLException
    {
        // Group 0, which covers every unrecognised name, adds no group filter, so every grouped
        // certificate is returned with one row per group it belongs to.
        int grpId = this.getCertGroupID(certGroup);
        
        String select="SELECT A.CertID as certid, A.SubjectName as subjectname, A.Cert as cert,"+
                           " B.CertGroupID as groupid, B.CertGroupName as groupname"+
                           " FROM Certification A, CertGroup B, CertGroupping C ";
        String where = " WHERE ";

        // Restrict to a particular group unless all groups are requested
        if(grpId > 0) {
        	where += " (b.CertGroupID = "+grpId+") AND ";
        }
        
        where+="( B.CertGroupID = C.CertGroupID AND C.CertID = A.CertID )";

        String sql = select+where;
        return this.doQuery(sql);
    }
        
    /**
     * Binds each argument as a string in order, starting at parameter 1; the statement stays open
     * and must be closed by the caller through ResultSet.getStatement().
     */
    private ResultSet doQuery(String query, String... args) throws SQLException
    {
    	// Scrollable so callers can use first(), last() and getRow() on the result.
    	PreparedStatement stmt = this.connect.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
    	for(int i=0; i<args.length ;i++)
    		stmt.setString(i+1, args[i]);
    	ResultSet resultSet = stmt.executeQuery();
        return resultSet;
    }
    /**
     * Unlike doQuery, this closes its statement itself, even when the update throws.
     */
    private int doUpdate(String sql, String arg) throws SQLException
    {
    	PreparedStatement ps = this.connect.prepareStatement(sql);
    	try{
    		ps.setString(1, arg);
    		return ps.executeUpdate();
    	}finally{
    		ps.close();
    	}
    }
    private void closeConnect() throws SQLException
    {
    	
        this.connect.close();
    }
    private void reConnection()throws SQLException,ClassNotFoundException
    {
        // Opens a new connection only when none exists or the current one is closed.
        if(this.connect == null  || this.connect.isClosed())
           this.establish();
    }
    private void establish() throws SQLException,ClassNotFoundException
    {
        String url = params.getDriverURL();
        String user= params.getUser();
        String password= params.getPassword();
        // Loads the configured JDBC driver class so DriverManager can find it; an unknown class
        // throws ClassNotFoundException.
        Class.forName(params.getDriverClass());
        // DatabaseParameters.UNDEFINE marks an unset URL or user; an unset URL aborts with
        // SQLException before any connection attempt.
        if(!url.equalsIgnoreCase(DatabaseParameters.UNDEFINE))
        {
        	// An unset user connects with the URL alone, without passing the user name or
        	// password.
        	if(user.equalsIgnoreCase(DatabaseParameters.UNDEFINE))
        		connect = DriverManager.getConnection(url);
        	else
        		connect = DriverManager.getConnection(url,user,password);

        			
            this.traceInfo("Succesfully to establish database connection :"+url);
        	// New connections start with auto-commit off; each method that writes sets it
        	// explicitly before its own work.
        	connect.setAutoCommit(false);
        }else
        {
            this.traceInfo("! Can not establish database connection :"+url);
            throw new SQLException("The supplied parameter is not correct");
        }
    }
    /**
     * Pending-change codes kept in DBCertProfile.state: READY means the entry matches the
     * database, while INSERT and DELETE are applied by certList2Database.
     */
    public static int READY_PROFILE = 0;
    public static int TOBE_INSERT_PROFILE = 1;
    public static int TOBE_UPDATED_PROFILE = 2;
    public static int TOBE_DELETEED_PROFILE = 3;
    /**
     * A cached profile whose friendly name is its getCertID key, plus a mutable state code; it is
     * an inner class, so each instance is tied to the store that created it.
     */
    public class DBCertProfile extends InternalCertProfile
    {
        public int state = DBCertStore.READY_PROFILE;
        public DBCertProfile(CertProfile cer) 
        {
            super(cer,DBCertStore.getCertID(cer));
        }
        /**************************************************************************
         *compare by certificate IssuerName+serialNumber
        **************************************************************************/
        public boolean is(CertProfile cp)
        {
            // Matches on the issuer-and-serial key, so two profiles of the same certificate
            // compare equal even when they are distinct objects.
            String certID = DBCertStore.getCertID(cp);
            if(certID.compareTo(this.getFriendlyName()) == 0)
                return true;
            else
                return false;
        }
        /**************************************************************************
         *compare by friendly name
        **************************************************************************/
        public boolean is(InternalCertProfile icp)
        {
            // Both sides are compared by friendly name, which for DBCertProfile entries is the
            // issuer-and-serial key.
            if(icp.getFriendlyName().compareTo(this.getFriendlyName()) == 0)
                return true;
            else
                return false;
        }
        public boolean isSettable()
        {
        	// Settable only while no change is pending, i.e. state equals READY_PROFILE (0).
        	if(this.state == 0)
        		return true;
        	else
        		return false;
        }
    }
}
