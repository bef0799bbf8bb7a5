/*
 * Describes one remote endpoint (display name, IP address, UDP or TCP, port) and converts arrays
 * of them to and from an XML file. loadServers parses the file with SAX, filling the caller's
 * array in document order up to max_servers, and returns how many entries it stored; saveServers
 * writes the first nservers entries under a RemoteButler root and returns whether writing
 * finished. Both use the element names server, name, ipaddress, protocol and port and the texts
 * UDP and TCP, so files written by saveServers have the layout loadServers reads.
 */
package com.valmetor.remotebutler;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class IrmpServer {
	public String  name;
	public String  ipaddress;
	public int     ipprotocol;
	public int	   port;
    /**
     * Values stored in ipprotocol; UDP is also what loading falls back to for a missing or
     * unrecognised protocol.
     */
    public static final int UDP = 0; // IP protocols
	public static final int TCP = 1;

    IrmpServer() {
    }

	IrmpServer(String new_name, String new_ipaddress, int new_ipprotocol, int new_port) {
		this();
        setMembers(new_name, new_ipaddress, new_ipprotocol, new_port);
	}

	private void setMembers(String na, String ip, int pr, int po) {
        name = na; ipaddress = ip; ipprotocol = pr; port = po; 
	}

    /**
     * The servers array must have at least max_servers slots; extra server elements are counted in
     * serveridx but dropped, e.g. three servers with max_servers 2 fill slots 0 and 1 and return
     * 2. Any exception, including a bad port, logs and returns 0, although slots filled before the
     * failure keep their new objects.
     */
    public static int loadServers(final IrmpServer servers[], final int max_servers, File path, String filename) {
    	int rtc = 0;
    	try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// With namespace awareness on, SAX passes element names in localName, which the
			// handler compares; otherwise localName may arrive empty.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			class MyXMLHandler extends DefaultHandler {
				public IrmpServer irmpservers[];
				private Boolean currentElement = false;
				private String currentValue = null;
				private String tmp_name, tmp_ipaddress;
				private int tmp_ipprotocol;
				private int tmp_port;
				private int servers_read = 0;	// servers read from file
				/**
				 * serveridx counts every closed server element, while servers_read counts only
				 * those that fit, so the two differ once max_servers is reached.
				 */
				private int serveridx;          // position in the file				

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
				{
					currentElement = true;
					currentValue = "";

					if (localName.equalsIgnoreCase("server")) {
						// Defaults for each new server: empty name and address, UDP and port
						// 10001, used when the corresponding child element is absent.
						tmp_name      = ""; tmp_ipaddress = ""; tmp_ipprotocol = UDP; tmp_port = 10001;
					} 
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					currentElement = false;

					if (localName.equalsIgnoreCase("name")) {
						// Matches a name element wherever it appears, not only inside server.
						tmp_name = currentValue; 
					} else if (localName.equalsIgnoreCase("ipaddress")) { 
						tmp_ipaddress = currentValue;
					} else if (localName.equalsIgnoreCase("protocol")) {
						// Any text other than TCP, in any case, is taken as UDP.
						if (currentValue.equalsIgnoreCase("TCP"))
							tmp_ipprotocol = TCP;
						else
							tmp_ipprotocol = UDP;
					} else if (localName.equalsIgnoreCase("port")) {
						// Non-numeric or empty port text throws NumberFormatException, which
						// leaves parse and makes loadServers return 0.
						tmp_port = Integer.parseInt(currentValue);
					} else if (localName.equalsIgnoreCase("server")) {
						// Slots at max_servers and beyond are never written, which keeps the array
						// index in range.
						if (serveridx < max_servers) {
							irmpservers[serveridx] = new IrmpServer(tmp_name, tmp_ipaddress, tmp_ipprotocol, tmp_port);
							servers_read++;
						} 
						serveridx++; 
					}

					// Clearing after every end tag, together with currentElement being false,
					// drops the whitespace between a closing tag and the next opening tag.
					currentValue = new String("") ;
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					// The flag keeps whitespace after a closing tag from being added to the value.
					// Text can arrive in several chunks, so it is appended to what startElement
					// emptied, and the indentation after <server> never reaches <name>.
					if (currentElement) {
						currentValue = currentValue + new String(ch, start, length);
					}
				}           
			}

			MyXMLHandler myXMLHandler = new MyXMLHandler();
			// The handler writes straight into the caller's array rather than a copy.
			myXMLHandler.irmpservers = servers;
			xr.setContentHandler(myXMLHandler);
			File file = new File(path, filename);
			// try-with-resources closes the file stream whether parsing succeeds or throws.
			try (InputStream fIn = new FileInputStream(file)) {
				xr.parse(new InputSource(fIn));
			}
			rtc = myXMLHandler.servers_read;
		}
		catch(Exception e) {
			Log.e("Exception", "exception in loadLocations() method");
		}
        return rtc;
    }

    /**
     * The first nservers entries of servers must be non-null; returns true only after the document
     * is written, flushed and the stream closed, otherwise false.
     */
    public static boolean saveServers(final IrmpServer servers[], int nservers, File path, String filename ){
    	boolean rtc = false;
    	File newxmlfile = new File(path, filename);
    	try {
    		// createNewFile returns false when the file already exists; the FileOutputStream
    		// opened next truncates it either way.
    		newxmlfile.createNewFile();
    	} catch(IOException e) {
    		Log.e("IOException", "exception in saveLocations() method");
    	}

    	FileOutputStream fileos = null;        
    	try {
    		fileos = new FileOutputStream(newxmlfile);
    	} catch(FileNotFoundException e) {
    		Log.e("FileNotFoundException", "cannot create FileOutputStream");
    	}

    	XmlSerializer serializer = Xml.newSerializer();
    	try {
    		serializer.setOutput(fileos, "UTF-8");
    		serializer.startDocument(null, true);
    		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
    		serializer.startTag(null, "RemoteButler");
    		int idx;
    		for (idx=0;idx<nservers;idx++) {
    			serializer.startTag(null, "server");
    			serializer.startTag(null, "name");
    			serializer.text(servers[idx].name);
    			serializer.endTag(null, "name");
    			serializer.startTag(null, "ipaddress");
    			serializer.text(servers[idx].ipaddress);
    			serializer.endTag(null, "ipaddress");
    			serializer.startTag(null, "protocol");
    			// Any ipprotocol value other than UDP is written as TCP.
    			if (servers[idx].ipprotocol==UDP)
    				serializer.text("UDP");
    			else
    				serializer.text("TCP");
    			serializer.endTag(null, "protocol");
    			serializer.startTag(null, "port");
    			serializer.text(String.valueOf(servers[idx].port));
    			serializer.endTag(null, "port");
    			serializer.endTag(null, "server");
    		}
    		serializer.endTag(null, "RemoteButler");
    		serializer.endDocument();
    		serializer.flush();

    		// Closing before setting rtc means a failed close is reported as false.
    		fileos.close();        
    		rtc = true;
    	} catch(Exception e) {
    		Log.e("Exception", "error occurred while creating xml file");
    		// On failure the stream is closed if it was opened, and a close error is ignored so
    		// false is still returned.
    		try { if (fileos != null) fileos.close(); } catch(IOException x) { }
    	}
    	return(rtc);
    }
}
