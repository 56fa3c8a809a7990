package th.co.solvero.security.pki.Transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * One part of an HTTP body; when transparent, the raw stream is passed through unparsed, otherwise
 * headers are parsed and the body is cached in memory.
 */
public class HTTPPartContent  implements MultiPartSPEC{
	private String disposition = null;
	private String name = null;
	private String filename = null;
	private String mimeType = null;
	private String encoding = null;
	private boolean isTransparent = false;
	private InputStream reader;
	public int length = 0;
	public int headLines = 0;
	public boolean EOC = false, EOH = false, EOP = false;
	public ByteArrayOutputStream cached = new ByteArrayOutputStream();

	public HTTPPartContent(InputStream reader) throws IOException{
		this(reader, false);
	}

	public HTTPPartContent(InputStream reader, boolean isTransparent)throws IOException{
		super();
		this.reader = reader;
		this.isTransparent = isTransparent;
		// Parsing consumes the stream in the constructor, so the reader is already advanced when
		// construction returns.
		if(!this.isTransparent)
			this.interplete();
	}

	/**
	 * Header lines end at CR, and an empty line ends the headers. The LF after a CR is
	 * skipped, so it does not become the first byte of the next line.
	 */
	public void interplete() throws IOException {
		ByteArrayOutputStream buff;
		int b, len = 0;
		int cons = 0;
		String partParams = "";
		/**
		 * Read all content header line ...
		 */
		while(!EOH){
			len = 0; //Init size equal zero ...
			buff = new ByteArrayOutputStream();
			b = reader.read();
			//The do-loop read per one header line and extract the line
			//at the end of each time 
			while(b != -1){
				if(b == 0x0d){ //carege return
					b = reader.read(); //Skip the LF that follows CR ...
					if(len > 0) //The line not contains only Content-CR-LF ...
						partParams = buff.toString(); //get the full line data if this line not be blank line ...
					else EOH = true; //This's signal that it be blank line ...
					break; //Be finished this line ...
				}else {//The data in line not finished ...
					buff.write(b); //Write this byte to buffer ...
					len++; //Increase length
					b = reader.read(); // Read more one byte ...
				}
			}
			// Although it is called after a blank-line break, the previous partParams is no longer
			// parsed again because EOH is set.
			if(!EOH)
				if(partParams != null){
					headLines++;
					extractHeaderLine(partParams);
				}
			if(b == -1){ //the end of content ...
				EOC = true; 
				break;
			}
		}
		int lineLength = 0;
		if(!this.EOC){
			b = reader.read();
			if(b == -1) //Nothing left to read, leave EOC unset ...
				return;
			while(b != -1){
				if (b == 0x0d){// Check for carriage return ...
					// A CR seen when lineLength is 0 ends the part. CR and LF are not counted in
					// lineLength, so a CR directly after a line break gives 0.
					if(lineLength == 0){ //Check the signal of the end of part  CR-CR-LF...
						reader.read(); //Skip the LF that follows CR ...
						EOP = true;
						return; //The end of the part ...
					}else lineLength = 0; //The end of last line of this part, clear line length ....
				}
				if(b != 0x0d && b != 0x0a)
					lineLength++;
				cached.write(b);
				b = reader.read();
			}
			EOC = true;
		}
	}

	public BufferedInputStream getInputStream(){
		if(isTransparent)
			return new BufferedInputStream(this.reader);
		else return new BufferedInputStream(new ByteArrayInputStream(cached.toByteArray()));
	}

	private void extractHeaderLine(String headerLine){
		int offset = 0;
		String got = null;
		String[] params = headerLine.split("; "); //Splite key value pair
		if(params.length > 0){
			String[] values = params[0].split(": "); //the first time get disposition and it's value
			String key = values[0]; //Get it's key (Content name)
			String value = ""; //I's value preset to blank
			// The value is taken whenever the key is followed by ": ", with or without "; "
			// parameters.
			if(values.length > 1) //Is is value not blank ?
				value = values[1];
			if(key.equalsIgnoreCase("Content-Disposition")){
				disposition = value;
				extractDisposition(values);
			}else if(key.equalsIgnoreCase("Content-type")){
				mimeType = value;
			}else if(key.equalsIgnoreCase("Content-transfer-encoding")){
				encoding = value;
			}else if(key.equalsIgnoreCase("Content-Length")){
				// BigInteger.intValue keeps only the low 32 bits of a very large length, and a
				// blank value throws NumberFormatException.
				this.length = new BigInteger(value).intValue();
			}
		}
	}

	private void extractDisposition(String[] params){
		for (int i = 1; i < params.length; i++) {
			String[] values = (String[]) params[i].split("=");
			if (values[0].equalsIgnoreCase("filename"))
				filename = values[1];
			else if (values[0].equalsIgnoreCase("name"))
				name = values[1];
		}
	}
}
