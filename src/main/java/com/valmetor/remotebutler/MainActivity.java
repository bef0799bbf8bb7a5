/*
 * Runs the app's single screen. On creation it picks a storage folder and loads up to eight server
 * entries, filling eight defaults when none load. It then shows a ViewPager of PageFragment pages
 * whose instances are kept in a static array. The options menu opens a server editor, switches
 * every kept page into edit mode, shows an about box, or exits. The editor edits one entry of the
 * shared static server table, chosen by a spinner, and can send a UDP test message to the typed
 * address. On Ok it writes the entry back and saves all loaded entries to the XML file in the
 * storage folder.
 */
package com.valmetor.remotebutler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Item ids passed to menu.add and matched again in applyMenuChoice; they only need to differ
	 * from each other.
	 */
	private static final int MenuEditServer=2;
	private static final int MenuEditPage=3;
	private static final int MenuAbout=4;
	private static final int MenuExit=5;
	
	/**
	 * Kept so setMenusEnabled can toggle the two edit items later; they are null until
	 * populateMenu runs.
	 */
	private MenuItem MenuItemEditServer;
	private MenuItem MenuItemEditPage;
	private MenuItem MenuItemAbout;
	private MenuItem MenuItemExit;
	private boolean menusCreated=false;
	
	private MyAdapter mAdapter;
	private ViewPager mPager;
	
	/**
	 * Static so the static setEditMode and the static MyAdapter can reach the pages; a slot stays
	 * null until the adapter fills it.
	 */
	static private PageFragment[] pagefragments;

	/**
	 * Fields rather than locals so the spinner, test and Ok listeners built in editServer read the
	 * boxes of the dialog currently open; each editServer call replaces them.
	 */
	private EditText t, tvae, tvke;
	
	public static final int MAX_SERVERS = 8;
	/**
	 * Shared server table; only the first nServers slots are filled, and only those are listed in
	 * the editor spinner and saved.
	 */
	public static final IrmpServer[] irmp_server = new IrmpServer[MAX_SERVERS]; 
	public static int nServers;
	/**
	 * Index of the entry the editor is showing; editServer resets it to 0 and the spinner listener
	 * changes it.
	 */
	static int gserveridx = 0;
	
	Resources r;
	
	public static File remotebutlerpath;
	
    public static Irsnd irsnd;
    
    public static String ServersXmlFile = "Servers.xml";

    
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // permitAll lifts StrictMode's main-thread checks, so the UDP test in the editor, which runs
    // inside a click handler, is not stopped with NetworkOnMainThreadException.
    StrictMode.ThreadPolicy policy = new 
    		StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    
	// look for sdcard directly
	File sd = new File("/mnt/extSdCard/RemoteButler");
	// A RemoteButler folder on the external card is used when it exists; otherwise the public
	// external folder of that name is used and created if missing, so later loads and saves have a
	// folder.
	if (sd.isDirectory()) {
		Toast.makeText(this, sd.getAbsolutePath()+" gefunden", Toast.LENGTH_SHORT).show();
		remotebutlerpath = sd;
	} else {
		remotebutlerpath = Environment.getExternalStoragePublicDirectory("RemoteButler");
		remotebutlerpath.mkdirs();
	}
    
	// read settings
	nServers = IrmpServer.loadServers(irmp_server, MAX_SERVERS, remotebutlerpath, ServersXmlFile);
	// loadServers returns how many entries it read. Zero means none, so all MAX_SERVERS slots get
	// placeholder entries on UDP port 10001 and nServers becomes 8. These defaults stay in memory
	// only until the editor's Ok saves them.
	if (nServers == 0) {
		// set initial default
		irmp_server[0] = new IrmpServer();
		irmp_server[0].name = "Wohnzimmer";
		irmp_server[0].ipaddress = "192.168.10.233";
		irmp_server[0].ipprotocol = IrmpServer.UDP;
		irmp_server[0].port = 10001;
		irmp_server[1] = new IrmpServer();
		irmp_server[1].name = "IRMP-Server2";
		irmp_server[1].ipaddress = "192.168.10.234";
		irmp_server[1].ipprotocol = IrmpServer.UDP;
		irmp_server[1].port = 10001;
		irmp_server[2] = new IrmpServer();
		irmp_server[2].name = "IRMP-Server3";
		irmp_server[2].ipaddress = "192.168.10.235";
		irmp_server[2].ipprotocol = IrmpServer.UDP;
		irmp_server[2].port = 10001;
		irmp_server[3] = new IrmpServer();
		irmp_server[3].name = "IRMP-Server4";
		irmp_server[3].ipaddress = "192.168.10.236";
		irmp_server[3].ipprotocol = IrmpServer.UDP;
		irmp_server[3].port = 10001;
		irmp_server[4] = new IrmpServer();
		irmp_server[4].name = "IRMP-Server5";
		irmp_server[4].ipaddress = "192.168.10.237";
		irmp_server[4].ipprotocol = IrmpServer.UDP;
		irmp_server[4].port = 10001;
		irmp_server[5] = new IrmpServer();
		irmp_server[5].name = "IRMP-Server6";
		irmp_server[5].ipaddress = "192.168.10.238";
		irmp_server[5].ipprotocol = IrmpServer.UDP;
		irmp_server[5].port = 10001;
		irmp_server[6] = new IrmpServer();
		irmp_server[6].name = "IRMP-Server7";
		irmp_server[6].ipaddress = "192.168.10.239";
		irmp_server[6].ipprotocol = IrmpServer.UDP;
		irmp_server[6].port = 10001;
		irmp_server[7] = new IrmpServer();
		irmp_server[7].name = "IRMP-Server8";
		irmp_server[7].ipaddress = "192.168.10.240";
		irmp_server[7].ipprotocol = IrmpServer.UDP;
		irmp_server[7].port = 10001;
		nServers = MAX_SERVERS;
	}
    
    // Must be allocated before the adapter is attached, because instantiateItem stores each page,
    // new or kept by the fragment manager over a rotation, into this array.
    pagefragments = new PageFragment[PageFragment.NUM_PAGES];
    
    setContentView(R.layout.mainactivity);

    mAdapter = new MyAdapter(getSupportFragmentManager());

    mPager = (ViewPager)findViewById(R.id.viewpager);
    mPager.setAdapter(mAdapter);
    
    irsnd = new Irsnd(this);
    
    }

public View myfindViewById(int id) {
	return findViewById(id);
	}

/**
 * Shows a goodbye toast, runs onDestroy, finishes, then ends the process with System.exit(0). The
 * static server table is therefore gone on the next start and is reloaded from the file.
 */
private void myExit(){
	Toast.makeText(getBaseContext(), "Bye bye...", Toast.LENGTH_SHORT).show();
	onDestroy();
	finish();
	System.exit(0);
	}
	
/**
 * Only the server and edit items are toggled; About and Exit stay enabled. Before populateMenu has
 * run the items are null, and menusCreated turns this call into a no-op.
 */
public void setMenusEnabled(boolean set) {
	if (menusCreated) {
		MenuItemEditServer.setEnabled(set);
		MenuItemEditPage.setEnabled(set);
		}
	}
	
/**
 * Adds Server, edit, About and Exit with the ids above. menusCreated has to be set before
 * setMenusEnabled, or that call would do nothing.
 */
public void populateMenu(Menu menu) {
	MenuItemEditServer=menu.add(Menu.NONE, MenuEditServer, Menu.NONE, "Server");
	MenuItemEditPage=menu.add(Menu.NONE, MenuEditPage, Menu.NONE, "Bearbeiten");
	MenuItemAbout=menu.add(Menu.NONE, MenuAbout, Menu.NONE, "Über");
	MenuItemExit=menu.add(Menu.NONE, MenuExit, Menu.NONE, "Beenden");
	menusCreated=true;
	setMenusEnabled(true);
	MenuItemAbout.setEnabled(true);
	MenuItemExit.setEnabled(true);
	}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	populateMenu(menu);
	return(super.onCreateOptionsMenu(menu));
	}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// applyMenuChoice returns false for an id it does not know, which hands that item to the
	// superclass.
	return(applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}

/**
 * Maps the item id to its action and reports whether it was one of the four ids. The edit item
 * only switches edit mode on; nothing in this class switches it off.
 */
public boolean applyMenuChoice(MenuItem item) {
	boolean handled = true;

	switch (item.getItemId()) {
		case MenuEditServer:
			editServer();
			break;

		case MenuEditPage:
			setEditMode(true);
			break;

		case MenuAbout:
			about();
			break;

		case MenuExit:
			myExit();
			break;

		default:
			handled = false;
			break;
		}
	return(handled);
	}

/**
 * Pages the adapter has not created yet are null here and are skipped, so they miss this change.
 */
public static void setEditMode(boolean set) {
	int idx;
	for(idx=0;idx < PageFragment.NUM_PAGES;idx++)
		if (pagefragments[idx] != null)
			pagefragments[idx].setEditMode(set);
	}

private void about() {
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	alert.setTitle("Über RemoteButler");
	alert.setMessage("RemoteButler Version 1.2 (2015-11-11)\n\n"+
			"(C) 2012-2015 Max Mustermann");
	alert.setPositiveButton("Ok",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
	alert.show();
}
	
/**
 * Builds the editor dialog in code: a spinner of the first nServers names, three label and
 * text-box rows, and a test button, all inside a scroll view. It always opens on entry 0 because
 * gserveridx is reset first.
 */
private void editServer() {
	
	int padding_px;
	int widthleft;
	int widthright;
	TextView tv, tvk, tva;
	Spinner server_sp;
			
		gserveridx = 0;
        
		r = getResources();

		// Converts dp to pixels and rounds to nearest. At density 2.0, 80 dp gives 160.0 + 0.5,
		// which truncates to 160 px; 160 dp gives 320 px.
		widthleft = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, r.getDisplayMetrics()) + 0.5);
		widthright = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0f, r.getDisplayMetrics()) + 0.5);

		// build dialog
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		// spinner
		server_sp = new Spinner(this);
		// The spinner shows the names as they were when the dialog opened.
		String[] servernames = new String[nServers];
		for (int i=0; i<nServers; i++)
			servernames[i] = new String(irmp_server[i].name);
		ArrayAdapter<String> server_adapter;
		server_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, servernames);
		server_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		server_sp.setAdapter(server_adapter);
		// Picking another entry overwrites the three boxes with that entry's stored values, so
		// typed but unsaved changes are lost; only Ok writes back.
		server_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				gserveridx = server_sp.getSelectedItemPosition();
		// set fields
				t.setText(irmp_server[gserveridx].name);
				tvae.setText(irmp_server[gserveridx].ipaddress);
				tvke.setText(String.valueOf(irmp_server[gserveridx].port));
			    }
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			});
		server_sp.setBackgroundColor(Color.LTGRAY);
		ll.addView(server_sp);

		// Servername
		LinearLayout xlt = new LinearLayout(this);
		xlt.setOrientation(LinearLayout.HORIZONTAL);
		tv = new TextView(this);
		tv.setText("Servername:");
		tv.setTextColor(Color.WHITE);
		tv.setWidth(widthleft);
		xlt.addView(tv);
		t = new EditText(this);
		// The boxes start with entry 0's values, since gserveridx was just reset.
		t.setText(irmp_server[gserveridx].name);
		t.setTextColor(Color.WHITE);
		t.setBackgroundColor(Color.TRANSPARENT);
		t.setWidth(widthright);
		xlt.addView(t);
		ll.addView(xlt);

		// IP-Adresse/Dns-Name
		LinearLayout xla = new LinearLayout(this);
		xla.setOrientation(LinearLayout.HORIZONTAL);
		tva = new TextView(this);
		tva.setText("IP-Adresse:");
		tva.setTextColor(Color.WHITE);
		tva.setWidth(widthleft);
		xla.addView(tva);
		tvae = new EditText(this);
		tvae.setText(irmp_server[gserveridx].ipaddress);
		tvae.setTextColor(Color.WHITE);
		tvae.setBackgroundColor(Color.TRANSPARENT);
		tvae.setWidth(widthright);
		xla.addView(tvae);
		ll.addView(xla);
		
		// Portnummer
		LinearLayout xlk = new LinearLayout(this);
		xlk.setOrientation(LinearLayout.HORIZONTAL);
		tvk = new TextView(this);
		tvk.setText("Port:");
		tvk.setTextColor(Color.WHITE);
		tvk.setWidth(widthleft);
		xlk.addView(tvk);
		tvke = new EditText(this);
		tvke.setText(String.valueOf(irmp_server[gserveridx].port));
		tvke.setTextColor(Color.WHITE);
		tvke.setBackgroundColor(Color.TRANSPARENT);
		tvke.setWidth(widthright);
		// A numeric keyboard narrows input, but the text can still be empty or too large; both the
		// test and Ok handlers catch that.
		tvke.setInputType(InputType.TYPE_CLASS_NUMBER);
		xlk.addView(tvke);
		ll.addView(xlk);

		Button test = new Button(this);
		test.setTextColor(Color.WHITE);
		test.setText("Test Server");
        test.setOnClickListener(new View.OnClickListener() {
		// Sends the one-character text "P" as a UDP datagram to the typed address and port, then
		// waits for a reply. Any reply counts as success, and its content is never examined.
		public void onClick(View v) {
				String message = "P";
	            int server_port;
	        	// parseInt runs after the socket opens, and the socket still closes at the end of
	        	// the try block on every path. SocketException and UnknownHostException are
	        	// IOException subclasses, so they must be caught before IOException. A
	        	// NumberFormatException from parseInt lands in the IllegalArgumentException
	        	// handler.
	        	try (DatagramSocket s = new DatagramSocket()) {
		            String ipaddress = tvae.getText().toString().trim();
		            server_port = Integer.parseInt(tvke.getText().toString().trim());
		            InetAddress RemoteServer = InetAddress.getByName(ipaddress);
		            byte[] messageBytes = message.getBytes();
		    	    int msg_length = messageBytes.length;
		    	    DatagramPacket p = new DatagramPacket(messageBytes, msg_length,RemoteServer,server_port);
		    	    s.send(p);
		    	    byte[] receiveData = new byte[2];
		            // Set before receive, which is the call it limits. Without it, receive would
		            // block the UI thread until some reply arrived.
		            s.setSoTimeout(500);
		            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
		    	    try {
			            // SocketTimeoutException is caught here, inside the outer handlers, so no
			            // reply within 500 ms gets its own message instead of the IOException one.
			            s.receive(receivePacket);
						Toast.makeText(getBaseContext(), "Erfolgreich!", Toast.LENGTH_SHORT).show();
		    	    	    } catch (SocketTimeoutException e) {
							Toast.makeText(getBaseContext(), "Keine Antwort!", Toast.LENGTH_SHORT).show();
		    	    	    }
		        	} catch (SocketException e)
	                	{
					Toast.makeText(getBaseContext(), "Socket Exception!", Toast.LENGTH_SHORT).show();
	            		} catch (UnknownHostException e)
	                	{
					Toast.makeText(getBaseContext(), "Unknown Host!", Toast.LENGTH_SHORT).show();
	            		} catch (IOException e)
	                	{
					Toast.makeText(getBaseContext(), "IO exception!", Toast.LENGTH_SHORT).show();
	            		} catch (IllegalArgumentException e)	// an empty port, or one outside 0 to 65535
	                	{
					Toast.makeText(getBaseContext(), "Ungültiger Port!", Toast.LENGTH_SHORT).show();
	            		}
				}
		});
		ll.addView(test);

		sv.addView(ll);
		sv.setBackgroundColor(Color.rgb(25,25,25));

		//Padding
		padding_px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, r.getDisplayMetrics()) + 0.5);
		// 20 dp of side padding, for example 30 px at density 1.5 (30.0 + 0.5, truncated).
		sv.setPadding(padding_px,0,padding_px,0);

		alertbox.setView(sv);

		alertbox.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
				// Checks name, then address, then port, and toasts the first failure. The dialog
				// closes either way, so a rejected edit is dropped. Only when all three pass are
				// the boxes written into the selected entry and all nServers entries saved.
				public void onClick(DialogInterface arg0, int arg1) {
	
	        			// get strings
	        			String name = t.getText().toString().trim();
	        			if (name.contentEquals(""))
	        				Toast.makeText(getBaseContext(), "Name muss ausgefüllt werden!", Toast.LENGTH_SHORT).show();
	        			else {
	            				String ipaddress = tvae.getText().toString().trim();
	            				if (ipaddress.contentEquals(""))
	            					Toast.makeText(getBaseContext(), "IP-Adresse muss ausgefüllt werden!", Toast.LENGTH_SHORT).show();
	            				else {
	            					int port;
	            					try {
	            						// Non-numeric or overflowing text becomes -1, so it fails
	            						// the range check below.
	            						port = Integer.parseInt(tvke.getText().toString().trim());
	            					} catch (NumberFormatException e) {
	            						port = -1;
	            					}
	            					// An empty port, or one outside 0 to 65535, is refused like an empty
	            					// name: a button of this server could not send to it.
	            					if (port < 0 || port > 65535) {
	            						Toast.makeText(getBaseContext(), "Ungültiger Port!", Toast.LENGTH_SHORT).show();
	            						return;
	            					}
	            					// stage irmp_server data
	            					irmp_server[gserveridx].name = name;
	            					irmp_server[gserveridx].ipaddress = ipaddress;
	            					irmp_server[gserveridx].port = port;
	            					// The protocol is set to UDP whatever the entry held before.
	            					irmp_server[gserveridx].ipprotocol = IrmpServer.UDP;
	                                // save settings
	                                IrmpServer.saveServers(
	                                		irmp_server, nServers, remotebutlerpath, ServersXmlFile);
	            					}
	        				}
					}
				});

		alertbox.setNegativeButton("Abbrechen",
			new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface arg0, int arg1) {}
			});
		
		alertbox.show();
	}
	
	/**
	 * Serves NUM_PAGES PageFragment pages and records each instance in pagefragments so
	 * setEditMode can reach it.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm){super(fm);}

		@Override
		public int getCount(){return(PageFragment.NUM_PAGES);}

		@Override
		public Fragment getItem(int position) {
			PageFragment result=null;

			// Positions at or past NUM_PAGES give null; the pager only asks for positions below
			// getCount, so it never takes that branch.
			if (position < PageFragment.NUM_PAGES) {
				pagefragments[position] = PageFragment.newInstance(position);
				result = pagefragments[position];
				}

			return(result);
			}

		// After a rotation the fragment manager hands back the pages it kept, without getItem.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page the pager shows passes through here, whether getItem made it or the
			// fragment manager restored it, so the array points at the instances actually on
			// screen.
			pagefragments[position] = (PageFragment) super.instantiateItem(container, position);
			return(pagefragments[position]);
			}
		}
}
