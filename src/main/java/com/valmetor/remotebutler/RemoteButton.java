package com.valmetor.remotebutler;

import android.util.Log;
import android.util.Xml;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class RemoteButton extends IrmpData
{
	/**
	 * Format version written into saved files. Files with a lower version get their idx and
	 * serveridx values converted on load.
	 */
	public final static int VERSION = 20;
	
	public final static int BLACK = 0;
	public final static int BLUE = 1;
	public final static int GREEN = 2;
	public final static int CYAN = 3;
	public final static int RED = 4;
	public final static int MAGENTA = 5;
	public final static int YELLOW = 6;
	public final static int GRAY = 7;
	public final static int DKGRAY = 8;
	public final static int INVISIBLE = 9;
	
	/**
	 * Counts the real colours BLACK..DKGRAY (0..8). INVISIBLE (9) is not among them.
	 */
	public final static int BUTTON_COLORS = 9;
	/**
	 * MUL and COL are indexed by the colour constants above. The INVISIBLE slot holds 0, which is
	 * fully transparent as an ARGB value.
	 */
	public final static int MUL[] = {0xff505050,0xff505050,0xff505050,0xff505050,0xff505050,0xff505050,0xff505050,0xff505050,0xff505050,0};
	public final static int COL[] = {0xff000000,0xff0000ff,0xff00ff00,0xff00ffff,0xffff0000,0xffff00ff,0xffffff00,0xff888888,0xff444444,0};
	
	
	public boolean visible;
	public String text;
	public int color;
	public Button button;
	
	
	RemoteButton() {}

	RemoteButton(boolean visible, String text, int color, int serveridx, int protocol, int address, int command, int flags )
	{
		setMembers( visible,  text,  color,  serveridx,  protocol,  address,  command,  flags  );
	}
	
	private void setMembers(boolean vis, String txt, int col, int srv, int prot, int addr, int cmd, int fl )
	{
		this.visible = vis;
		this.text = txt;
		this.color = col;
		this.serveridx = srv;
		this.protocol = prot;
		this.address = addr;
		this.command = cmd;
		this.flags = fl;
	}
	
	
	
	
	/**
	 * Buttons are stored at pageno*buttons_pp+idx, so buttons must hold at least (highest
	 * pageno+1)*buttons_pp entries, and titles must reach the highest pageno. An index out of
	 * range, a non-numeric value or a missing file ends the parse and returns 0. Slots not named
	 * in the file keep whatever they held before.
	 */
	public static int loadButtons(String[] titles, RemoteButton[] buttons, int number, int buttons_pp, File extdir, String filename )
	{
		int rtc = 0;
		
	try {
            // Get SAX Parser Factory
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);

            // Make the parser
            SAXParser sp = spf.newSAXParser();

            // Get the XML Reader of the SAXParser we created
            XMLReader xr = sp.getXMLReader();

            // never resolve external entities
            xr.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity or DTD resolves to empty input, so parsing never reads
                    // anything outside the given file.
                    return new InputSource(new StringReader(""));
                }
            });

            // Create a new ContentHandler and apply it to the XML-Reader
          class MyXMLHandler extends DefaultHandler {
            // =========================================================== 
            // Fields 
            // =========================================================== 

            private Boolean currentElement = false;
            private String currentValue = new String("");
            int buttons_per_page;
            int version;
            int pageno;
            int idx;
            private int buttons_read;

            // fields for a complete record entry
            
            private boolean visible;
            private String text;
            private int color;
            private int serveridx;
            private int protocol;
            private int address;
            private int command;
            private int flags;
            public String[] page_titles;

            // array that collects the records read from the xml file
            public RemoteButton[] remotebuttons;

            /** constructor of the handler. some values are set */
            MyXMLHandler ( int buttons_pp )
            {
            	buttons_per_page = buttons_pp;
            	// A file without a version element is treated as the old format.
            	version = 10;
            	pageno = 0;
            	buttons_read = 0;
            }

            // =========================================================== 
            // Methods 
            // =========================================================== 
            /** this method is called each time a start tag is detected */
            @Override 
            public void startElement(String uri, String localName, String qName, 
                            Attributes atts) throws SAXException {
                    // set the currentElement true to read the content of the tag
                    currentElement = true;
                    
                    if (localName.equalsIgnoreCase("version")) {
            		// Parsing an empty version element throws, and the whole load then returns 0.
            		version = 10;	// default value in case it is overwritten by the text entry
            	}
                    else if (localName.equalsIgnoreCase("page")) {
            		// This is only a fallback page number. A following pageno element overwrites
            		// it, so pageno must come before title and buttons inside a page, as
            		// saveButtons writes it.
            		pageno++;
            	} 
                    else if (localName.equalsIgnoreCase("button")) {
            		// reset all values                    	
                    		visible = true;
                    		// These values are reset for each button, so a child element missing
                    		// from a button gets a default instead of the previous button's value.
                    		// Loaded buttons are always visible, which matches saveButtons writing
                    		// only visible ones.
                    		text = "";
                    		color = 0;
                    		serveridx = 0;
                    		protocol = 0;
                    		address = 0;
                    		command = 0;
                    		flags = 0;
            	}
                    
            }

            /** this method is called each time an end tag is found */
            @Override 
            public void endElement(String uri, String localName, String qName) 
                            throws SAXException {
                    // starting with the closing tag we should not read the tag content, so we have to set currentElement false 
                    currentElement = false;
                    // currentValue has the content of the tag
                    String value = currentValue.trim();
                    // now we assign the value from the xml file to the correct data object 
                    if (localName.equalsIgnoreCase("version")) {
                    	   version = Integer.parseInt(value);
                    }
                    else if (localName.equalsIgnoreCase("pageno")) {
                    	   pageno = Integer.parseInt(value);
                    }
                    else if (localName.equalsIgnoreCase("idx")) {
                    	   idx  = Integer.parseInt(value);
                    	   // Old files used 3 buttons per row and the current layout uses 4. For
                    	   // example, old idx 7 gives row 2, column 1, and becomes 1 + 4*2 = 9.
                    	   if( version<VERSION )	// convert from old fortmat
                    	   {
                    		   int y = idx/3;
                    		   int x = idx - (3*y);
                    		   idx = x + (4*y);
                    	   }
                    }
                    else if (localName.equalsIgnoreCase("text")) {
                    	text = value;
                    }
                    else if (localName.equalsIgnoreCase("color")) {
                    	  color  = Integer.parseInt(value);
                    }
                    else if (localName.equalsIgnoreCase("serveridx")) {
                    	serveridx = Integer.parseInt(value);
                    	   // Old files counted servers from 0, and the current format counts them
                    	   // one higher. For example, 0 becomes 1.
                    	   if( version<VERSION )	// convert from old fortmat
                    		   serveridx++;
                    }
                    else if (localName.equalsIgnoreCase("protocol")) {
                    	protocol  = Integer.parseInt(value);
                    }
                    else if (localName.equalsIgnoreCase("address")) {
                    	address  = Integer.parseInt(value);
                    }
                    else if (localName.equalsIgnoreCase("command")) {
                    	command  = Integer.parseInt(value);
                    }
                    else if (localName.equalsIgnoreCase("flags")) {
                    	flags  = Integer.parseInt(value);
                    }
                    else if (localName.equalsIgnoreCase("button")) {
                    	// Storing and counting happen only when the closing button tag is reached,
                    	// after all child values have been collected.
                    	remotebuttons[(pageno*buttons_per_page)+idx] = new RemoteButton (visible, text, color, serveridx, protocol , address, command, flags );
                    	buttons_read++;
                    }
                    else if (localName.equalsIgnoreCase("title")) {
                    	// Uses the pageno that was read last, so the title must follow pageno.
                    	page_titles[pageno] = new String(value);
                    }
                    // after we are done with the tag we set currentValue to an empty string
                    currentValue = new String("");        
            }

            /** this method is called to process the content of a tag */
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                    // if the current element is true, than we copy the tag content into currentValue
                    if (currentElement) {
                            // Text can arrive in several chunks, so it is appended. Whitespace
                            // after a parent start tag is collected as well, which is why
                            // endElement trims the value.
                            currentValue = currentValue + new String(ch, start, length);                        
                    }
            }
          }
          
          MyXMLHandler myXMLHandler = new MyXMLHandler(buttons_pp);
          myXMLHandler.remotebuttons = buttons;		// we need this reference to be valid here, not only in the method
          myXMLHandler.page_titles = titles;
            xr.setContentHandler(myXMLHandler);
            File file = new File( extdir, filename ); 
            try (InputStream fIn = new FileInputStream(file)) {
	    xr.parse(new InputSource(fIn));
            }
	    // Set only when the whole parse succeeds. Any exception leaves the result at 0, even if
	    // some buttons were already stored.
	    rtc = myXMLHandler.buttons_read;

    } catch (Exception e) {
    	Log.e("Exception","exception in loadLocations() method");
    }

    return rtc;
	}


	    /**
	     * Every entry in buttons[0 .. number*buttons_per_page) must be non-null, because each one
	     * is checked for visibility. Returns true only after the whole document has been written
	     * and the stream closed.
	     */
	    public static boolean saveButtons( String[] titles, RemoteButton[] buttons, int number, int buttons_per_page, File extdir, String filename )
	    {
		boolean rtc = false;
		
	    	File newxmlfile = new File(extdir, filename);
	        try{
	            newxmlfile.createNewFile();
	        }catch(IOException e){
	        	Log.e("IOException","exception in saveLocations() method");
	        }
	        //we have to bind the new file with a FileOutputStream
	        FileOutputStream fileos = null;        
	        try{
	            fileos = new FileOutputStream(newxmlfile);
	        }catch(FileNotFoundException e){
	        	Log.e("FileNotFoundException","cannot create FileOutputStream");
	        }
	        //we create a XmlSerializer in order to write xml data
	        XmlSerializer serializer = Xml.newSerializer();
	        try {
	            //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
	            serializer.setOutput(fileos, "UTF-8");
	            //Write <?xml declaration with encoding (if encoding not null) and standalone=”yes” flag (if standalone not null)
	            serializer.startDocument(null, true);
	            //set indentation option
	            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	            //start a tag called “RemoteButler”
	            serializer.startTag(null, "RemoteButler");
	            // The version is written first so the loader knows the format before any idx or
	            // serveridx is parsed.
	            serializer.startTag(null, "version");
	            serializer.text(String.valueOf(VERSION));
	            serializer.endTag(null, "version");
		    for (int pageno = 0; pageno < number; pageno++)
		    {
		            serializer.startTag(null, "page");
		            // pageno is written before title and buttons, because the loader uses it to
		            // place both.
		            serializer.startTag(null, "pageno");
		            serializer.text(String.valueOf(pageno));
		            serializer.endTag(null, "pageno");
		            serializer.startTag(null, "title");
		            serializer.text( titles[pageno]);
		            serializer.endTag(null, "title");
		            for (int idx = 0; idx < buttons_per_page; idx++) 
		            {
		            	int i = (pageno*buttons_per_page)+idx;
		            	// Hidden buttons are left out entirely. After a reload, those slots keep
		            	// their previous contents.
		            	if (buttons[i].visible==true)
			            {
		            		serializer.startTag(null, "button");
		
			            	serializer.startTag(null, "idx");
			            	// idx is relative to the page. The loader adds pageno*buttons_per_page
			            	// to it.
			            	serializer.text(String.valueOf(idx));
			            	serializer.endTag(null, "idx");
			            	serializer.startTag(null, "text");
			            	// A null text is written as an empty element, so it reads back as an
			            	// empty string.
			            	if (buttons[i].text==null) {
				            	serializer.text("");
			            	} else {
				            	serializer.text(buttons[i].text);
			            	}
			            	serializer.endTag(null, "text");
		
			            	serializer.startTag(null, "color");
			            	serializer.text(String.valueOf(buttons[i].color));
			            	serializer.endTag(null, "color");
			
			                serializer.startTag(null, "serveridx");
			                serializer.text(String.valueOf(buttons[i].serveridx));
			                serializer.endTag(null, "serveridx");
			                    
			                serializer.startTag(null, "protocol");
			                serializer.text(String.valueOf(buttons[i].protocol));
			                serializer.endTag(null, "protocol");
			                    
			                serializer.startTag(null, "address");
			                serializer.text(String.valueOf(buttons[i].address));
			                serializer.endTag(null, "address");
			                    
			                serializer.startTag(null, "command");
			                serializer.text(String.valueOf(buttons[i].command));
			                serializer.endTag(null, "command");
			                    
			                serializer.startTag(null, "flags");
			                serializer.text(String.valueOf(buttons[i].flags));
			                serializer.endTag(null, "flags");
			                    
			                serializer.endTag(null, "button");
			            }
		            }
		            serializer.endTag(null, "page");
		    }
	            serializer.endTag(null, "RemoteButler");
	            serializer.endDocument();
	            //write xml data into the FileOutputStream
	            serializer.flush();
	            //finally we close the file stream
	            fileos.close();
	            rtc = true;
	        } catch (Exception e) {
	        	Log.e("Exception","error occurred while creating xml file");
	        	try { if (fileos != null) fileos.close(); } catch(IOException x) { }
	        }
	        
	        return rtc;
	    }
	
}
