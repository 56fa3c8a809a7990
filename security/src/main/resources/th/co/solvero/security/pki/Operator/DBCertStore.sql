-- Tables of the database certificate store (th.co.solvero.security.pki.Operator.DBCertStore), PostgreSQL.
-- Load once into the database that the store's DriverURL names, as the store's User.

-- Certificate groups; the ids are DBCertStore.ROOT_CERT_GROUP, TRUSTED_CERT_GROUP and PROVIDER_CERT_GROUP.
CREATE TABLE CertGroup (
	CertGroupID   INTEGER PRIMARY KEY,
	CertGroupName VARCHAR(64) NOT NULL
);
INSERT INTO CertGroup (CertGroupID, CertGroupName) VALUES (1, 'RootCertificates');
INSERT INTO CertGroup (CertGroupID, CertGroupName) VALUES (2, 'TrustedCertificates');
INSERT INTO CertGroup (CertGroupID, CertGroupName) VALUES (3, 'ProviderCertificates');

-- One row per certificate; CertID is DBCertStore.getCertID: issuer DN, " - ", serial number. Cert is the DER encoding.
CREATE TABLE Certification (
	CertID       VARCHAR(1024) PRIMARY KEY,
	CommonName   VARCHAR(256),
	SubjectName  VARCHAR(1024),
	Issuer       VARCHAR(1024),
	emailAddress VARCHAR(256),
	Cert         BYTEA NOT NULL
);

CREATE TABLE CertGroupping (
	CertID      VARCHAR(1024) NOT NULL REFERENCES Certification (CertID),
	CertGroupID INTEGER NOT NULL REFERENCES CertGroup (CertGroupID),
	PRIMARY KEY (CertID, CertGroupID)
);

-- Certificates kept under a reference number (DBCertStore.getCertByRefID).
CREATE TABLE CertMapping (
	Ref_ID   VARCHAR(256) NOT NULL,
	CertID   VARCHAR(1024) NOT NULL REFERENCES Certification (CertID),
	Priority INTEGER,
	Status   CHAR(1),
	PRIMARY KEY (Ref_ID, CertID)
);
