/*
 * Exercises GWInterface from main in a fixed order: start with an owner name and password,
 * envelope an XML file read from ./xml/po.xml, then stop. Each call passes a fresh four-slot
 * Object array for outputs, and the start and envelope steps read a String array back from slot 2.
 * On a result code of "0" the envelope text is written to po.xml.env; otherwise the code and
 * message are printed.
 */
package VelnoVia;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GWTest 
{
	/**
	 * Used both to decode the input bytes and to encode the output, and ISO-8859-1 maps every byte
	 * to one char, so bytes round-trip unchanged.
	 */
	private static String encodding = "iso-8859-1"; //Exported XML will saved in ISO-8859-1 encodding
	
	public void testStart()
	{
		Object[] successOutputs = new Object[4];
		
		String[] param = new String[2];
		param[0] = "z";	//set owner's name
		param[1] = new String("1234"); //set owner's password
		GWInterface.startProcess(null,null,null,param,successOutputs);
		String msgs[] = (String[])successOutputs[2];
		for (int i=0;i<msgs.length;i++)
		{
			System.out.println(msgs[i]);
		}
	}
	
	public void testEnvelope()
	{
		try
		{
			String fileInput = new String("./xml/po.xml");
	
			String fileOutput = new String("./xml/po.xml.env");
			Object[] successOutputs = new Object[4];
			//Read input file into ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(fileInput);
			int c;
			// Copies one byte at a time until read returns -1 at end of file.
			while((c = fis.read())>-1)
			{
				baos.write(c);	
			}
			fis.close();
			String xmlData = new String(baos.toByteArray(),encodding);
			//Set signer information [EntityParticipantName, EntityParticipantDScode]
			String did = new String("Example Partner Inc. - Gateway");
			//Set enveloping parameter [xmlData, did]
			String[] envelopeParam = new String[2];
			envelopeParam[0] = xmlData;
			envelopeParam[1] = did;
			baos.close();
			//Use GWInterface to envelope the data
			GWInterface.envelopeProcess(null,null,null,envelopeParam,successOutputs);
			//Retreive the results (Envelopping string)
			String[] resultMsgs = (String[])successOutputs[2];
			// Element 0 holds a status code and element 1 the enveloped text or an error message.
			if (resultMsgs[0].equals("0"))
			{
				System.out.println("Save output to " + fileOutput);
				FileOutputStream fos = new FileOutputStream(fileOutput);
				fos.write(resultMsgs[1].getBytes(encodding));
				fos.close();
			}
			else
			{
				System.out.println("G/W Interface error #" + resultMsgs[0] + " Message:" + resultMsgs[1]);
			}	
		}catch (Exception e)
		{
			e.printStackTrace();		
		}
	}
	
	public void testStop()
	{
		Object[] successOutputs = new Object[4];
		GWInterface.stopProcess(null,null, null, null, successOutputs);		
	}
	
	public static void main(String[] args)
	{
		GWTest instance = new GWTest();
		System.out.println("Test to start process ...");
		instance.testStart();
		System.out.println("Test to envelope process ...");
		instance.testEnvelope();
		System.out.println("Test to stop process ...");
		instance.testStop();
	}
}
