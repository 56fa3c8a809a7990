/*
 * Builds and checks S/MIME messages on top of the signing and verifying that CMSOperator provides.
 * Messages are written to bytes and parsed back as a MimeBodyPart, which is then changed in place.
 * A part that is already signed gets one more signer through addSign. Unsigned content is wrapped
 * by newSign, either as a two-part multipart/signed with a detached p7s signature or as a single
 * application/pkcs7-mime signed-data body. Verification decodes the SignedData, puts back any
 * detached content, then calls sMimeVerify. When the input is a whole Message, the signed part is
 * copied back into it with copyHeaders, then copyContent, then saveChanges.
 */
package th.co.solvero.security.pki.SMIME;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;

import th.co.solvero.security.pki.ASN1Exception;
import th.co.solvero.security.pki.Algorithm.AlgorithmSupportException;
import th.co.solvero.security.pki.CMS.CMSContentInfo;
import th.co.solvero.security.pki.CMS.CMSOperator;
import th.co.solvero.security.pki.CMS.CMSSecurePackagerException;
import th.co.solvero.security.pki.CMS.CMSSignedData;
import th.co.solvero.security.pki.CMS.CMSSignerInfoNotValidateException;
import th.co.solvero.security.pki.CMS.CMSSigningException;
import th.co.solvero.security.pki.EntryNotFoundException;
import th.co.solvero.security.pki.HouseKeeping.Room;
import th.co.solvero.security.pki.Operation.SecureStoreException;
import th.co.solvero.security.utils.Assert;

public class SMIMEPackager extends CMSOperator {

	/**
	 * Formats that callers pass to choose the output layout; the overloads without a format use
	 * P7S_SIGNING_FORMAT.
	 */
	public static SMIMEFormat P7M_SIGNING_FORMAT = new SMIMEFormat(
			SMIMEContentType.PKCS7_SMIME_SIGNED_DATA_MESSAGE);
	public static SMIMEFormat P7S_SIGNING_FORMAT = new SMIMEFormat(
			SMIMEContentType.MULTIPART_SIGNED_MESSAGE);
	public static SMIMEFormat P7M_ENVELOPE_FORMAT = new SMIMEFormat(
			SMIMEContentType.PKCS7_SMIME_ENVELOPED_DATA_MESSAGE);

	public SMIMEPackager(Room room) throws AlgorithmSupportException,
			EntryNotFoundException, SecureStoreException {
		super(room);
	}

	/**
	 * The part is written with its headers, so the signed bytes are exactly the writeTo output.
	 * keepContent is passed on to sMimeSign: the p7m wrapper passes true and the p7s wrapper
	 * passes false. The result is the encoded ContentInfo.
	 */
	protected byte[] sign(MimeBodyPart part, boolean keepContent)
			throws CMSSigningException, IOException, MessagingException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		part.writeTo(buff);
		System.out.println(new String(buff.toByteArray()));
		byte[] toBeSignedData = buff.toByteArray();
		buff.close();
		CMSContentInfo signedInfo = sMimeSign(toBeSignedData, keepContent);
		return ASN1Util.encode(signedInfo);
	}

	public byte[] p7MSign(MimeBodyPart part) throws CMSSigningException,
			IOException, MessagingException {
		return sign(part, true);
	}

	public byte[] p7SSign(MimeBodyPart part) throws CMSSigningException,
			IOException, MessagingException {
		return sign(part, false);
	}

	public void sMimeSignatureSign(Message msg) throws IOException,
			MessagingException, UnknowSignatureFormatException,
			SMIMESigningException {
		sMimeSignatureSign(msg, P7S_SIGNING_FORMAT);
	}

	/**
	 * The message is written out and parsed back so it can be handled as a MimeBodyPart, then
	 * signed. The signed part's headers and content are copied onto msg, and saveChanges comes
	 * last so the message is updated for its new content.
	 */
	public void sMimeSignatureSign(Message msg, SMIMEFormat format)
			throws IOException, MessagingException,
			UnknowSignatureFormatException, SMIMESigningException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		msg.writeTo(buff);
		MimeBodyPart mbp = sMimeSignatureSign(buff.toByteArray(), format);
		copyHeaders(mbp, msg);
		copyContent(mbp, msg);
		msg.saveChanges();
	}

	public void sMimeSignatureVerify(Message message) throws IOException,
			MessagingException, UnknowSignatureFormatException,
			CMSSignerInfoNotValidateException, CMSSecurePackagerException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		message.writeTo(buff);
		sMimeSignatureVerify(buff.toByteArray());
	}

	/**
	 * Only content types accepted by isInSigningLength reach verification; anything else raises
	 * UnknowSignatureFormatException naming the base type.
	 */
	public void sMimeSignatureVerify(byte[] message) throws IOException,
			MessagingException, UnknowSignatureFormatException,
			CMSSignerInfoNotValidateException, CMSSecurePackagerException {
		MimeBodyPart msg = loadMessage(message);
		SMIMEContentType contentType = new SMIMEContentType(
				msg.getContentType());
		if (SMIMEContentType.isInSigningLength(contentType)) {
			CMSSignedData signedData = getSignedData(msg, contentType);
			sMimeVerify(signedData);
		} else
			throw new UnknowSignatureFormatException(
					"Content type is not S/Mime message, "
							+ contentType.getBaseType());
	}

	/**
	 * format must be non-null or the assert fails; the parsed part is changed in place by sign and
	 * then returned.
	 */
	public MimeBodyPart sMimeSignatureSign(byte[] message, SMIMEFormat format)
			throws MessagingException, IOException,
			UnknowSignatureFormatException, SMIMESigningException {

		Assert._assert(format != null,
				"The format need to be specificed .");
		MimeBodyPart msg = loadMessage(message);
		sign(msg, format);
		return msg;
	}

	public MimeBodyPart sMimeSignatureSign(byte[] message)
			throws MessagingException, IOException,
			UnknowSignatureFormatException, SMIMESigningException {
		return sMimeSignatureSign(message, P7S_SIGNING_FORMAT);
	}

	/**
	 * An already-signed part keeps its layout because the format is built from its own part type;
	 * unsigned content defaults to multipart/signed.
	 */
	public void sign(MimeBodyPart msg) throws MessagingException, IOException,
			UnknowSignatureFormatException, SMIMESigningException {
		SMIMEContentType contentType = new SMIMEContentType(
				msg.getContentType());
		if (SMIMEContentType.isInSigningLength(contentType)) {
			sign(msg, new SMIMEFormat(contentType.getPartType()));
		} else {
			sign(msg, P7S_SIGNING_FORMAT);
		}
	}

	/**
	 * An already-signed part gets an extra signer through addSign, and format is not consulted.
	 * Unsigned content is wrapped according to format. A format that matches neither signing type
	 * falls through, and msg is left as it was with no error.
	 */
	public void sign(MimeBodyPart msg, SMIMEFormat format)
			throws MessagingException, IOException,
			UnknowSignatureFormatException, SMIMESigningException {

		SMIMEContentType contentType = new SMIMEContentType(
				msg.getContentType());
		if (SMIMEContentType.isInSigningLength(contentType)) {
			addSign(msg, contentType);
		} else {
			if (format.formatOf(SMIMEContentType.MULTIPART_SIGNED_MESSAGE)) {
				newSign(msg, P7S_SIGNING_FORMAT);
			} else if (format
					.formatOf(SMIMEContentType.PKCS7_SMIME_SIGNED_DATA_MESSAGE)) {
				newSign(msg, P7M_SIGNING_FORMAT);
			}
		}
	}

	/**
	 * The existing SignedData is decoded, with the detached content restored for multipart/signed,
	 * and handed to sMimeSignatureSign to add a signature. The layout is then rebuilt in the same
	 * form the part already had.
	 */
	private void addSign(MimeBodyPart msg, SMIMEContentType contentType)
			throws IOException, MessagingException,
			UnknowSignatureFormatException, SMIMESigningException {
		CMSSignedData signedData = getSignedData(msg, contentType);
		sMimeSignatureSign(signedData);

		if (contentType.is(SMIMEContentType.MULTIPART_SIGNED_MESSAGE)) {

			MimeBodyPart signedDataPart = getP7SSginedDataPart(signedData);
			Object content = msg.getContent();
			MimeMultipart mmp = (MimeMultipart) content;
			// Part 0 is the signed content and stays as it is; a second part is removed and the
			// new signature part takes index 1.
			if (mmp.getCount() == 2)
				mmp.removeBodyPart(1);
			mmp.addBodyPart(signedDataPart, 1);
			// The edited multipart is set back on the part, and the part's headers are rewritten
			// from the multipart's content type.
			msg.setContent(mmp);
			setMultipartSignHeader(msg, mmp);
		} else {
			// The pkcs7-mime branch empties any multipart content, then replaces the body with the
			// re-encoded signed-data ContentInfo.
			removeAllParts(msg);
			CMSContentInfo cmsContent = new CMSContentInfo(
					CMSContentInfo.SIGNED_DATA, signedData);
			msg.setDataHandler(new DataHandler(new P7MSignedDataSource(
					ASN1Util.encode(cmsContent))));
			setP7MSignedDataHeader(msg);
		}
	}

	/**
	 * The content to sign is a standalone copy from getToBeSMimeOperatePart, written with its
	 * headers. The same tbsPart object becomes part 0 of the multipart, so the bytes a verifier
	 * reads back are the bytes that were signed.
	 */
	private void newSign(MimeBodyPart msg, SMIMEFormat format)
			throws MessagingException, IOException, SMIMESigningException {
		MimeBodyPart tbsPart = getToBeSMimeOperatePart(msg);
		CMSSignedData signedData = new CMSSignedData();
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		tbsPart.writeTo(buff);
		try {
			signedData.setDataContent(buff.toByteArray());
			signedData = sMimeSignatureSign(signedData);
			// The old content is replaced only after signing succeeds, so a signing failure leaves
			// the message as it was.
			if (format.formatOf(SMIMEContentType.MULTIPART_SIGNED_MESSAGE)) {
				// The digest algorithm names from the signed data go into the micalg parameter of
				// the multipart/signed content type.
				String dsgAlgsName = getDigestAlgorithmsName(signedData);
				MimeBodyPart signedDataPart = getP7SSginedDataPart(signedData);
				SMIMEContentType _contentType = new SMIMEContentType(
						msg.getContentType());

				MimeMultipart mmp = new MimeMultipart(SMIMEContentType
						.createMultipartSignContentType(dsgAlgsName)
						.getFullSubType());
				mmp.addBodyPart(tbsPart);
				mmp.addBodyPart(signedDataPart);
				msg.setContent(mmp);
				setMultipartSignHeader(msg, mmp);
			} else {
				CMSContentInfo cmsContent = new CMSContentInfo(
						CMSContentInfo.SIGNED_DATA, signedData);
				msg.setDataHandler(new DataHandler(new P7MSignedDataSource(
						ASN1Util.encode(cmsContent))));
				setP7MSignedDataHeader(msg);
			}
		} catch (AlgorithmSupportException e) {
			// An AlgorithmSupportException is turned into SMIMESigningException, keeping only its
			// message.
			throw new SMIMESigningException(e.getMessage());
		}
	}

	/**
	 * No signing happens here: already-encoded CMS bytes are wrapped in a fresh part, as
	 * enveloped-data when format.isEnvelope() is true and as signed-data otherwise. That part is
	 * then copied into msg the same way sMimeSignatureSign(Message, SMIMEFormat) does.
	 */
	public void attachP7MData(Message msg, SMIMEFormat format, byte[] p7mData)
			throws IOException, MessagingException,
			UnknowSignatureFormatException, SMIMESigningException,
			ASN1Exception {
		MimeBodyPart mbp = new MimeBodyPart();
		if (format.isEnvelope())
			attachEnvelopeData(mbp, p7mData);
		else
			attachSignedData(mbp, p7mData);

		copyHeaders(mbp, msg);
		copyContent(mbp, msg);
		msg.saveChanges();
	}

	/**
	 * Raw signed-data bytes are wrapped in a ContentInfo and re-encoded as the part body; BER
	 * errors are rethrown as ASN1Exception.
	 */
	public void attachSignedData(MimeBodyPart msg, byte[] signedData)
			throws MessagingException, IOException, ASN1Exception {
		try {
			removeAllParts(msg);
			CMSContentInfo cmsContent = new CMSContentInfo(
					CMSContentInfo.SIGNED_DATA, signedData);
			msg.setDataHandler(new DataHandler(new P7MSignedDataSource(
					ASN1Util.encode(cmsContent))));
			setP7MSignedDataHeader(msg);
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e);
		}
	}

	/**
	 * Works like attachSignedData but with the enveloped-data type, the enveloped data source and
	 * the enveloped headers.
	 */
	public void attachEnvelopeData(MimeBodyPart msg, byte[] envData)
			throws MessagingException, IOException, ASN1Exception {
		try {
			removeAllParts(msg);
			CMSContentInfo cmsContent = new CMSContentInfo(
					CMSContentInfo.ENVELOPED_DATA, envData);
			msg.setDataHandler(new DataHandler(new P7MEnvelopedDataSource(
					ASN1Util.encode(cmsContent))));
			setP7MEnvelopedDataHeader(msg);
		} catch (InvalidBERException e) {
			throw new ASN1Exception(e);
		}
	}

	/**
	 * Any exception from sMimeSign, checked or runtime, has its stack trace printed and is
	 * rethrown as SMIMESigningException carrying e.toString().
	 */
	private CMSSignedData sMimeSignatureSign(CMSSignedData signedData)
			throws SMIMESigningException {

		try {
			return sMimeSign(signedData);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SMIMESigningException(e.toString());
		}
	}

	/**
	 * For multipart/signed, part 0 is the signed content and part 1 holds the encoded signature.
	 * The content part is written with its headers and set into the decoded SignedData so it can
	 * be verified or signed again. A pkcs7-mime signed-data body is decoded whole and carries its
	 * own content. Any other type leaves signedData null and trips the assert, and malformed BER
	 * becomes UnknowSignatureFormatException.
	 */
	public CMSSignedData getSignedData(MimeBodyPart msg,
			SMIMEContentType contentType) throws IOException,
			MessagingException, UnknowSignatureFormatException {

		try {
			CMSContentInfo.Template reader = new CMSContentInfo.Template();
			CMSSignedData signedData = null;
			Object msgContent = msg.getContent();
			if (contentType.is(SMIMEContentType.MULTIPART_SIGNED_MESSAGE)) {
				Assert._assert(msgContent instanceof Multipart,
						"Message have no multiple parts");
				Multipart parts = (Multipart) msg.getContent();
				BodyPart dataPart = parts.getBodyPart(0);
				BodyPart signaturePart = parts.getBodyPart(1);
				CMSContentInfo readedContent = (CMSContentInfo) CMSContentInfo
						.getTemplate().decode(
								new BufferedInputStream(signaturePart
										.getInputStream()));
				signedData = (CMSSignedData) readedContent
						.getInterpretedContent();
				ByteArrayOutputStream buff = new ByteArrayOutputStream();
				dataPart.writeTo(buff);
				signedData.setDataContent(buff.toByteArray());

			} else {
				if (contentType.is(SMIMEContentType.PKCS7_SMIME_SIGNED_DATA_MESSAGE)) {
					CMSContentInfo readedContent = (CMSContentInfo) reader
							.decode(new BufferedInputStream(msg
									.getInputStream()));
					signedData = (CMSSignedData) readedContent
							.getInterpretedContent();
				}
			}
			Assert._assert(signedData != null,
					"Not support content type "
							+ contentType.getBaseType());
			return signedData;
		} catch (InvalidBERException e) {
			throw new UnknowSignatureFormatException(
					"Signature can not read, " + e.getMessage());
		}
	}

	private void applyMultipartSignedContent(MimeBodyPart msg,
			CMSContentInfo cmsContent, boolean isNew) throws InvalidBERException {
		CMSSignedData signedData = (CMSSignedData) cmsContent
				.getInterpretedContent();

		byte[] signedContent = signedData.getContentInfo().getContent()
				.toByteArray();
	}

	/**
	 * purgeContentData strips the content from the passed signedData itself, so the encoded p7s
	 * signature is detached. The result is a new body part with the p7s headers set.
	 */
	private MimeBodyPart getP7SSginedDataPart(CMSSignedData signedData)
			throws MessagingException {
		signedData.purgeContentData();
		CMSContentInfo cmsContent = new CMSContentInfo(
				CMSContentInfo.SIGNED_DATA, signedData);
		MimeBodyPart signedDataPart = new MimeBodyPart();
		signedDataPart.setDataHandler(new DataHandler(new P7SDataSource(
				ASN1Util.encode(cmsContent))));
		setP7SSignedDataHeader(signedDataPart);
		return signedDataPart;
	}

	/**
	 * Encodes the signed-data ContentInfo into the given part and gives it the smime.p7m file
	 * name.
	 */
	private void setP7MSginedDataPart(MimeBodyPart part,
			CMSSignedData signedData) throws MessagingException {
		CMSContentInfo cmsContent = new CMSContentInfo(
				CMSContentInfo.SIGNED_DATA, signedData);
		part.setDataHandler(new DataHandler(new P7MSignedDataSource(
				ASN1Util.encode(cmsContent))));
		part.setFileName(SMIMESPEC.P7MIME_FILENAME_VALUE);
	}

	private void setP7MSignedDataHeader(MimeBodyPart part)
			throws MessagingException {
		setHeaders(part,
				new SMIMEHeader(SMIMEContentType.createP7MSignedDataContentType()));
	}

	private void setP7MEnvelopedDataHeader(MimeBodyPart part)
			throws MessagingException {
		setHeaders(
				part,
				new SMIMEHeader(SMIMEContentType
						.createP7MEnvelopedDataContentType()));
	}

	private void setP7SSignedDataHeader(MimeBodyPart part)
			throws MessagingException {
		setHeaders(part, new SMIMEHeader(SMIMEContentType.createP7SContentType()));
	}

	/**
	 * The content type is read from the multipart, so the header keeps its boundary and other
	 * parameters.
	 */
	private void setMultipartSignHeader(MimeBodyPart part, MimeMultipart mmp)
			throws MessagingException {
		setHeaders(part, new SMIMEHeader(new SMIMEContentType(mmp.getContentType())));
	}

	/**
	 * Each header in the set replaces any header of the same name on the part; headers of the part
	 * that are not in the set stay.
	 */
	private void setHeaders(MimeBodyPart part, InternetHeaders headers)
			throws MessagingException {
		Enumeration headerEnum = headers.getAllHeaders();
		while (headerEnum.hasMoreElements()) {
			Header hdr = (Header) headerEnum.nextElement();
			part.setHeader(hdr.getName(), hdr.getValue());
		}
	}

	/**
	 * Only multipart content is emptied. A part whose size is zero or unknown (getSize returns
	 * -1), or whose content is not multipart, is left alone; callers replace the body right after.
	 */
	private void removeAllParts(MimeBodyPart part) throws IOException,
			MessagingException {
		if (part.getSize() > 0) {
			Object content = part.getContent();
			if (content instanceof MimeMultipart) {
				MimeMultipart mmp = (MimeMultipart) content;

				while (mmp.getCount() > 0) {
					mmp.removeBodyPart(0);
				}
			}
		}
	}

	/**
	 * Builds a new standalone part holding msg's content and Content-Type, and drops msg's other
	 * headers. Content that is not multipart must be a String, or the cast fails.
	 */
	public static MimeBodyPart getToBeSMimeOperatePart(MimeBodyPart msg)
			throws IOException, MessagingException {

		InternetHeaders headers = new InternetHeaders();

		Object content = msg.getContent();
		MimeBodyPart newPart = new MimeBodyPart();
		if (content instanceof Multipart) {
			Multipart mPart = (Multipart) content;
			newPart.setContent(mPart);
		} else {
			newPart.setText((String) content);
			// Set now, or saving the message adds it later and the signed bytes change.
			newPart.setHeader(SMIMESPEC.HEADER_CONTENT_TRANSFER_ENCODING,
					MimeUtility.getEncoding(newPart.getDataHandler()));
		}
		// Content-Type is set after the content, because setText would otherwise leave text/plain
		// in place of the original type.
		ContentType contentType = new ContentType(msg.getContentType());
		newPart.setHeader(SMIMESPEC.HEADER_CONTENT_TYPE, contentType.toString());
		return newPart;
	}

	/**
	 * The bytes are parsed as one MIME entity, headers first and then the body.
	 */
	public static MimeBodyPart loadMessage(byte[] bytes)
			throws MessagingException {
		return new MimeBodyPart(new ByteArrayInputStream(bytes));
	}

	public static MimeBodyPart loadMessage(InputStream in)
			throws MessagingException {
		return new MimeBodyPart(in);
	}

	/**
	 * The encapsulated content of signedData is parsed as a MIME entity.
	 */
	public static MimeBodyPart getMessageContent(CMSSignedData signedData)
			throws MessagingException {
		return loadMessage(signedData.getContentInfo().getContent()
				.toByteArray());
	}

	public static SMIMEContentType getContentType(Part part)
			throws MessagingException {
		return new SMIMEContentType(part.getContentType());
	}

	public void attachFile(String attachFile, MimeMultipart parts)
			throws MessagingException {
		attachFile(new File(attachFile), parts);
	}

	/**
	 * A part that is not multipart is turned into one: its String content becomes the first body
	 * and the file is added after it. Content that is neither multipart nor a String fails the
	 * cast.
	 */
	public void attachFile(File attachFile, Part part) throws IOException,
			MessagingException {
		Object content = part.getContent();
		Multipart parts;
		if (content instanceof Multipart) {
			parts = (Multipart) content;
		} else {
			MimeBodyPart text = new MimeBodyPart();
			text.setText((String) content);
			parts = new MimeMultipart();
			parts.addBodyPart(text);
			part.setContent(parts);
		}
		attachFile(attachFile, parts);
	}

	private void attachFile(File attachFile, Multipart parts)
			throws MessagingException {
		FileDataSource fds = new FileDataSource(attachFile);
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(fds));
		// The attachment's file name is the name of the file's data source.
		part.setFileName(fds.getName());
		parts.addBodyPart(part);
	}

	/**
	 * Each header of part overwrites the same-named header on msg; headers that only msg has are
	 * kept.
	 */
	public static void copyHeaders(MimeBodyPart part, Message msg)
			throws MessagingException {
		Enumeration headers = part.getAllHeaders();
		while (headers.hasMoreElements()) {
			Header header;
			header = (Header) headers.nextElement();
			msg.setHeader(header.getName(), header.getValue());
		}
	}

	/**
	 * Multipart and String content are set directly. Any other content reuses part's data handler
	 * and takes its file name from the data source.
	 */
	public static void copyContent(MimeBodyPart part, Message msg)
			throws MessagingException, IOException {
		Object content = part.getContent();
		if (content instanceof Multipart) {
			Multipart mp = (Multipart) content;
			msg.setContent(mp);
		} else {
			if (content instanceof String) {
				msg.setText((String) content);
			} else {
				msg.setDataHandler(part.getDataHandler());
				msg.setFileName(part.getDataHandler().getDataSource().getName());
			}
		}
	}

}
