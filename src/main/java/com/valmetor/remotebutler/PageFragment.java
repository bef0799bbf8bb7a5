/*
 * Builds one page of a configurable remote control: a title, a save button and a 20-by-4 grid of
 * buttons, each backed by a RemoteButton in a static array shared by every page. onCreate fills
 * that array once, from the buttons file through RemoteButton.loadButtons or from built-in
 * defaults. onCreateView then creates the views and wires their listeners, and ends by calling
 * setEditMode, which must not run before those views exist. In normal mode a tap sends the
 * button's code through MainActivity.irsnd or as a UDP datagram to a server from
 * MainActivity.irmp_server. In edit mode a tap opens editButton's dialog, which changes only the
 * current_* fields until Ok copies them into the button, and the save button writes every page
 * back with saveButtons.
 */
package com.valmetor.remotebutler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Page instances differ only by fragno; all button data lives in the static arrays, so the
 * RemoteButton objects of a page are shared, and the latest onCreateView for that page replaces
 * their button views.
 */
public class PageFragment extends Fragment {
    /**
     * Width in dp of each grid button, converted to rounded pixels where the grid and setEditMode
     * size buttons.
     */
    static final int BUTTON_WIDTH = 80; //dp
    /**
     * Slots per page; page p owns remote_buttons[p*BUTTONS] up to
     * remote_buttons[p*BUTTONS+BUTTONS-1]. View ids add fragno*100, so this must stay at or below
     * 100 to keep the ids of neighbouring pages apart.
     */
    static final int BUTTONS = 80;
    /**
     * LINES times COLS_PER_LINE, 20 x 4 = 80, must equal BUTTONS: the grid creates a view only for
     * those slots, while setEditMode reads rb.button for all BUTTONS slots.
     */
    static final int LINES = 20;
    static final int COLS_PER_LINE = 4;
    /**
     * Height in pixels, set through LayoutParams, that hidden slots shrink to outside edit mode.
     */
    static final int HEIGHT_INVISIBLE_BUTTON = 30;

    /**
     * Name of spinner entry 0, which stands for serveridx 0, the device's own IR sender.
     */
    static final String IR_TRANSMITTER = "IR Transmitter";
    /**
     * The static arrays below are sized from this value when the class loads, so changing it later
     * does not resize them.
     */
    public static int NUM_PAGES = 24;

    // page titles (read from Buttons.xml if present)
    private static String[] pagetext = new String[NUM_PAGES];
    /**
     * Loaded and saved in the folder MainActivity.remotebutlerpath.
     */
    public static String ButtonsXmlFile = "Buttons.xml";

    /**
     * Static, so one mode holds for every page; setEditMode writes it and the button listeners
     * read it on each tap.
     */
    static boolean EditMode = false;

    // define Buttons
    private static RemoteButton[] remote_buttons = new RemoteButton[NUM_PAGES*BUTTONS];

    /**
     * The hosting activity, captured in onCreateView; listeners cast it to MainActivity for
     * myfindViewById, setMenusEnabled and runOnUiThread.
     */
    private Context MainActivityContext;

    /**
     * Working copy for editButton's dialog: slot, text, colour and IR data of the button being
     * edited, written back into remote_buttons only when Ok is pressed.
     */
    private int current_idx;
    private String current_text;
    private int current_color;
    private IrmpData current_IrmpData = new IrmpData();

    /**
     * Page number from the arguments; selects this page's slice of the static arrays and offsets
     * the view ids.
     */
    private int fragno;
    EditText etpagetext;
    TextView tvpagetext;
    private Button SaveButton;
    /**
     * Resources, fetched again before most dp-to-pixel conversions; setEditMode uses the value
     * left by earlier calls.
     */
    Resources r;


    /**
     * The page number goes into the argument bundle rather than a field, so onCreate can read it
     * back even when the framework recreates the fragment.
     */
    public static PageFragment newInstance(int nr) {

        PageFragment myFragment = new PageFragment();

        Bundle args = new Bundle();
        args.putInt("fragno", nr);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Resets a slot to defaults: local IR sender (serveridx 0), NEC protocol, address 0xff00 and
     * command equal to the slot index, so page 0's Power in slot 3 sends command 3. Callers that
     * want other IR data must assign it after this call.
     */
    private void SetButton(int page, int bidx, boolean v, String t, int c) {
        RemoteButton rb = remote_buttons[page*BUTTONS+bidx];
        rb.visible = v;
        rb.text = t;
        rb.color = c;
        rb.serveridx = 0;
        rb.protocol = IrmpProtocols.IRMP_NEC_PROTOCOL;
        rb.address = 0xff00;
        rb.command = bidx;
        rb.flags = 0;
    }

    /**
     * When creating, retrieve this instance's number from its arguments
     * and load the buttons once (defaults if nothing could be loaded).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default 0 matters only if no page number was stored.
        fragno = getArguments().getInt("fragno", 0);

        // Slot 0 of page 0 is null only before the first load, so loading or defaults run once for
        // the static arrays however many pages are created.
        if (remote_buttons[0] == null) {

            // Read buttons from file
            if (RemoteButton.loadButtons(pagetext, remote_buttons,
                    NUM_PAGES, BUTTONS, MainActivity.remotebutlerpath, ButtonsXmlFile) == 0) {

                // A return of 0 from loadButtons leads here: the first five pages get fixed
                // titles, the rest "Page n" counting from 1, so index 5 becomes "Page 6".
                pagetext[0] = "Fernseher";
                pagetext[1] = "Satelliten-Empfänger";
                pagetext[2] = "DVD-Player";
                pagetext[3] = "CD-Player";
                pagetext[4] = "Radio";
                for (int i=5; i<NUM_PAGES; i++)
                    pagetext[i] = "Page " + (i+1);

                // Every slot gets an empty RemoteButton first, because SetButton writes into an
                // existing object and would fail on null.
                for (int i=0; i<NUM_PAGES; i++) for (int j=0; j<BUTTONS; j++)
                    remote_buttons[i*BUTTONS+j] = new RemoteButton();

                // Slot numbers follow the grid, slot = row*4 + col: slot 8 is row 2, column 0, and
                // slot 21 is row 5, column 1.
                SetButton(0,0,true,"Mute",RemoteButton.BLUE);
                SetButton(0,3,true,"Power",RemoteButton.RED);
                SetButton(0,8,true,"1",RemoteButton.GRAY);
                SetButton(0,9,true,"2",RemoteButton.GRAY);
                SetButton(0,10,true,"3",RemoteButton.GRAY);
                SetButton(0,12,true,"4",RemoteButton.GRAY);
                SetButton(0,13,true,"5",RemoteButton.GRAY);
                SetButton(0,14,true,"6",RemoteButton.GRAY);
                SetButton(0,16,true,"7",RemoteButton.GRAY);
                SetButton(0,17,true,"8",RemoteButton.GRAY);
                SetButton(0,18,true,"9",RemoteButton.GRAY);
                SetButton(0,21,true,"0",RemoteButton.GRAY);
                SetButton(0,29,true,"Ch+",RemoteButton.DKGRAY);
                SetButton(0,32,true,"<",RemoteButton.DKGRAY);
                SetButton(0,34,true,">",RemoteButton.DKGRAY);
                SetButton(0,37,true,"Ch-",RemoteButton.DKGRAY);
                SetButton(0,44,true,"<<",RemoteButton.GRAY);
                SetButton(0,45,true,"Text",RemoteButton.GREEN);
                SetButton(0,46,true,">>",RemoteButton.GRAY);

                SetButton(1,0,true,"Menü",RemoteButton.GRAY);
                SetButton(1,2,true,"Power",RemoteButton.RED);
                SetButton(1,17,true,"Up",RemoteButton.DKGRAY);
                SetButton(1,20,true,"Left",RemoteButton.DKGRAY);
                SetButton(1,22,true,"Right",RemoteButton.DKGRAY);
                SetButton(1,25,true,"Down",RemoteButton.DKGRAY);

                SetButton(2,0,true,"Eject",RemoteButton.BLUE);
                SetButton(2,1,true,"Menü",RemoteButton.GRAY);
                SetButton(2,2,true,"Power",RemoteButton.RED);
                SetButton(2,17,true,"+",RemoteButton.DKGRAY);
                SetButton(2,20,true,"<",RemoteButton.DKGRAY);
                SetButton(2,22,true,">",RemoteButton.DKGRAY);
                SetButton(2,25,true,"-",RemoteButton.DKGRAY);
                SetButton(2,36,true,"<<",RemoteButton.GRAY);
                SetButton(2,38,true,">>",RemoteButton.GRAY);
                SetButton(2,40,true,"Start",RemoteButton.GREEN);
                SetButton(2,41,true,"Stop",RemoteButton.RED);
                SetButton(2,42,true,"Pause",RemoteButton.BLUE);
                SetButton(2,44,true,"|<<",RemoteButton.GRAY);
                SetButton(2,46,true,">>|",RemoteButton.GRAY);

                SetButton(3,0,true,"Eject",RemoteButton.BLUE);
                SetButton(3,1,true,"Menü",RemoteButton.GRAY);
                SetButton(3,2,true,"Power",RemoteButton.RED);
                SetButton(3,17,true,"Tr +",RemoteButton.DKGRAY);
                SetButton(3,20,true,"Vol -",RemoteButton.DKGRAY);
                SetButton(3,22,true,"Vol +",RemoteButton.DKGRAY);
                SetButton(3,25,true,"Tr -",RemoteButton.DKGRAY);
                SetButton(3,36,true,"<<",RemoteButton.GRAY);
                SetButton(3,38,true,">>",RemoteButton.GRAY);
                SetButton(3,40,true,"Start",RemoteButton.GREEN);
                SetButton(3,41,true,"Stop",RemoteButton.RED);
                SetButton(3,42,true,"Pause",RemoteButton.BLUE);
                SetButton(3,44,true,"|<<",RemoteButton.GRAY);
                SetButton(3,46,true,">>|",RemoteButton.GRAY);

            }
            else {
                // buttons read successfully, fill in whatever is missing
                for (int i=0; i<NUM_PAGES; i++) {
                    // Titles and slots absent from the file are filled, so later code indexes both
                    // arrays without null checks.
                    if (pagetext[i] == null) pagetext[i] = "Page " + (i+1);
                    for (int j=0; j<BUTTONS; j++)
                        if (remote_buttons[i*BUTTONS+j] == null)
                            remote_buttons[i*BUTTONS+j] = new RemoteButton();
                }

            }
        }
    }

    /**
     * The Fragment's UI: a save button, the page title and a grid of
     * remote buttons inside a scroll view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stored before any listener is created, since all of them use it.
        MainActivityContext = getActivity();

        ScrollView sv = new ScrollView(MainActivityContext);

        LinearLayout ll = new LinearLayout(MainActivityContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        // Initialize SaveButton
        // This is above the title, and is only visible at edit mode
        LinearLayout xle = new LinearLayout(MainActivityContext);
        // Row holding only the save button, centred above the title.
        xle.setOrientation(LinearLayout.HORIZONTAL);
        xle.setGravity(Gravity.CENTER_HORIZONTAL);

	    r = getResources();

	    SaveButton = new Button(MainActivityContext);
        SaveButton.setTextColor(Color.WHITE); // 0xffffffff
        SaveButton.setText("Speichern");
        SaveButton.setOnClickListener(new OnClickListener() {

            // Applies the typed title to the label and the shared array, then writes the titles
            // and buttons of every page to the file, not only this one.
            public void onClick(View v) {
                tvpagetext.setText(etpagetext.getText());
                MainActivity.setEditMode(false);

                // Stored trimmed, while the label above shows the untrimmed text until the page is
                // rebuilt.
                pagetext[fragno] = etpagetext.getText().toString().trim();

                // store remote buttons
                RemoteButton.saveButtons(pagetext, remote_buttons,
                        NUM_PAGES, BUTTONS, MainActivity.remotebutlerpath, ButtonsXmlFile);
            }
        });
        // Starts hidden; the setEditMode call at the end of onCreateView sets its real visibility
        // and height.
        SaveButton.setVisibility(View.INVISIBLE);
        xle.addView(SaveButton);
        ll.addView(xle);

        // Initialize title

        // This is a text view containing the title of the respective page
        tvpagetext = new TextView(MainActivityContext);
        // Never null here, because onCreate filled every missing title.
        tvpagetext.setText(pagetext[fragno]);
        tvpagetext.setTextColor(Color.WHITE);
        tvpagetext.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(tvpagetext);

        // This is an EditText field containing the title
        // of the respective page; it is hidden outside edit mode
        etpagetext = new EditText(MainActivityContext);
        etpagetext.setText(pagetext[fragno]);
        etpagetext.setTextColor(Color.WHITE); // 0xffffffff
        etpagetext.setBackgroundColor(Color.TRANSPARENT);
        // Visible for now; the closing setEditMode call hides and flattens it outside edit mode.
        etpagetext.setVisibility(View.VISIBLE);
        ll.addView(etpagetext);

        // A long press on the page background, outside the buttons, only shows a toast.
        ll.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Toast.makeText(MainActivityContext, "Long Click", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Initialize button layout
        // Output LINES rows of COLS_PER_LINE buttons
        for (int row = 0; row < LINES; row++) {
            LinearLayout xl = new LinearLayout(MainActivityContext);
            xl.setOrientation(LinearLayout.HORIZONTAL); // to have buttons go horizontally
            xl.setGravity(Gravity.CENTER_HORIZONTAL);

            r = getResources();
            // Rounds to the nearest pixel: 80 dp at density 2.0 gives 160 + 0.5 = 160.5, cast to
            // 160; at density 1.33 it gives 106.4 + 0.5 = 106.9, cast to 106.
            int button_width_px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH, r.getDisplayMetrics())+0.5);

            // generate Buttons
            for (int col = 0; col < COLS_PER_LINE; col++) {
                // Slot from grid position, e.g. row 3, column 2 gives slot 14; with fragno 2 the
                // array index is 2*80 + 14 = 174.
                int bidx = row*COLS_PER_LINE + col;
                RemoteButton rb = remote_buttons[fragno*BUTTONS + bidx];
                // A new Button replaces any view set by an earlier onCreateView, so later calls
                // through rb.button reach the view built last.
                rb.button = new Button(MainActivityContext);
                // The id encodes page and slot so the shared listeners can find the RemoteButton:
                // page 3, slot 5 gets 2000 + 300 + 5 = 2305.
                rb.button.setId(bidx + 2000+fragno*100);
                rb.button.setWidth(button_width_px);
                rb.button.setGravity(Gravity.CENTER);
                rb.button.setTextColor(Color.WHITE); // 0xffffffff

                if (rb.visible) {
                    rb.button.setText(rb.text);
                    // LightingColorFilter multiplies each colour channel by the MUL entry and adds
                    // the COL entry, tinting the standard button background; rb.color must be a
                    // valid index into both tables.
                    rb.button.getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[rb.color], RemoteButton.COL[rb.color]));

                }
                else {
                    rb.button.setText("");
                    // Hidden slots are blank and tinted with the INVISIBLE entry.
                    rb.button.getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[RemoteButton.INVISIBLE], RemoteButton.COL[RemoteButton.INVISIBLE]));
                }

                rb.button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        int id = v.getId();
                        // Reverses the id: on page 3, 2305 - 2000 - 300 gives slot 5.
                        int button_idx = id-2000-fragno*100;
                        RemoteButton rbclicked = remote_buttons[fragno*BUTTONS+button_idx];

                        if (EditMode) {
                            // Visible slots open the editor; hidden ones are brought to life with
                            // a default label and colour.
                            if (rbclicked.visible) editButton(button_idx);
                            else {
                                Button b = (Button) ((MainActivity)MainActivityContext).myfindViewById(id);
                                // give a default button text/color when editing previously not used button: "Btn xx"
                                SetButton(fragno,button_idx,true,"Btn " + (button_idx+1), RemoteButton.DKGRAY);
                                // SetButton changes only the data, so label and tint are copied to
                                // the view here; slot 6 shows "Btn 7".
                                b.setText(rbclicked.text);
                                b.getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[rbclicked.color], RemoteButton.COL[rbclicked.color]));
                            }
                        }
                        else {
                            if (rbclicked.visible) {
                                // serveridx 0 sends through the device's own IR sender; any other
                                // value n addresses MainActivity.irmp_server[n-1].
                                if (rbclicked.serveridx == 0) {
                                    IrmpData irmpdata = new IrmpData();
                                    irmpdata.protocol = rbclicked.protocol;
                                    irmpdata.address = rbclicked.address;
                                    irmpdata.command = rbclicked.command;
                                    irmpdata.flags = rbclicked.flags;

                                    // Result codes 1 to 4 each produce a toast; 0 or any other
                                    // value shows nothing.
                                    switch (MainActivity.irsnd.Send(irmpdata)) {
                                        case 0:
                                            break;
                                        case 1:
                                            // no IR transmitter at android device
                                            Toast.makeText(MainActivityContext, "This device has no IR transmitter", Toast.LENGTH_SHORT).show();
                                            break;
                                        case 2:
                                            Toast.makeText(MainActivityContext, "Unsupported protocol", Toast.LENGTH_SHORT).show();
                                            break;
                                        case 3:
                                            Toast.makeText(MainActivityContext, "Frame length error", Toast.LENGTH_SHORT).show();
                                            break;
                                        case 4:
                                            Toast.makeText(MainActivityContext, "Transmit error", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                                else {  // remote server

                                    // Seven-byte request: 'S', the protocol's low byte, address
                                    // and command each as high byte then low byte, and a trailing
                                    // 0. Only the low 16 bits of address and command are sent and
                                    // flags are not, so address 0xff00 with command 5 fills
                                    // positions 2 to 5 with FF 00 00 05.
                                    byte[] sendData = new byte[7];
                                    sendData[0] = 'S';
                                    sendData[1] = (byte) (rbclicked.protocol & 0xff);
                                    sendData[2] = (byte) ((rbclicked.address >> 8) & 0xff);
                                    sendData[3] = (byte) (rbclicked.address & 0xff);
                                    sendData[4] = (byte) ((rbclicked.command >> 8) & 0xff);
                                    sendData[5] = (byte) (rbclicked.command & 0xff);
                                    sendData[6] = 0;

                                    // try-with-resources closes the socket whether the exchange
                                    // succeeds, times out or throws.
                                    try (DatagramSocket s = new DatagramSocket()) {

                                        // getByName takes a literal address or a host name; a name
                                        // may need a lookup before sending.
                                        InetAddress RemoteServer = InetAddress.getByName(
                                                MainActivity.irmp_server[rbclicked.serveridx-1].ipaddress);
                                        int server_port = MainActivity.irmp_server[rbclicked.serveridx-1].port;

                                        // Initialize a datagram packet with data and address
                                        int msg_length=7;
                                        DatagramPacket p = new DatagramPacket(sendData,
                                                msg_length, RemoteServer, server_port);

                                        // Send a datagram packet from this socket
                                        s.send(p);

                                        // receive answer
                                        byte[] receiveData = new byte[2];
                                        s.setSoTimeout(500); // essential, otherwise can block the UI!
                                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                                        try {
                                            s.receive(receivePacket);
                                            // Success means the reply is exactly 'S' then '+'; a
                                            // shorter reply or different bytes raise this toast.
                                            if (receivePacket.getLength() != 2 || receiveData[0] != 'S' || receiveData[1] != '+')
                                                Toast.makeText(MainActivityContext.getApplicationContext(), "Antwort: Unbekanntes Protokoll!", Toast.LENGTH_SHORT).show();
                                        }
                                        catch (SocketTimeoutException e) {
                                            // Reached after the 500 ms limit set above; the tap
                                            // then ends with only this toast.
                                            Toast.makeText(MainActivityContext.getApplicationContext(), "Keine Antwort!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (SocketException e) {
                                        // SocketException and UnknownHostException both extend
                                        // IOException, so they are caught ahead of it to get their
                                        // own messages.
                                        Toast.makeText(MainActivityContext.getApplicationContext(), "Socket exception!", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    } catch (UnknownHostException e) {
                                        Toast.makeText(MainActivityContext.getApplicationContext(), "Unknown host!", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        Toast.makeText(MainActivityContext.getApplicationContext(), "IO exception!", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });

                // Long presses act only in edit mode and only on visible slots; returning true
                // consumes the press so no click follows it.
                rb.button.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (EditMode) {
                            int id = v.getId();
                            int button_idx = id-2000-fragno*100;
                            RemoteButton rbclicked = remote_buttons[fragno*BUTTONS+button_idx];
                            if (rbclicked.visible) listButtonActions(button_idx);
                        }
                        return true;
                    }
                });

                xl.addView(rb.button);
                // Read after addView, which gives the button LinearLayout parameters that can then
                // be changed.
                ViewGroup.LayoutParams params = rb.button.getLayoutParams();
                if (rb.visible)
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                else {
                    // Outside edit mode a hidden slot is 30 px high, and only a last-column hidden
                    // slot also drops to zero width; setEditMode restores both in edit mode.
                    if (col == COLS_PER_LINE-1) params.width = 0;
                    params.height = HEIGHT_INVISIBLE_BUTTON;
                }
                rb.button.setLayoutParams(params);
            }
            ll.addView(xl);
        }

        sv.setBackgroundColor(Color.BLACK); // 0xff000000
        sv.addView(ll);

        // Applies the shared mode to the new views; setEditMode can first run here, because it
        // changes the views built above.
        setEditMode(EditMode);

        return sv;
    }

    /**
     * Switches this page between the editing and normal layouts. Views hidden here are also
     * squeezed to height 1, because INVISIBLE alone still keeps their space in the layout.
     */
    public void setEditMode(boolean edit) {
        EditMode = edit;

        if (edit) {
            // Editing starts from the title now shown, discarding text left in the field from an
            // earlier edit.
            etpagetext.setText(tvpagetext.getText());

            ((MainActivity)MainActivityContext).setMenusEnabled(false);

            // button save
            SaveButton.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = SaveButton.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            SaveButton.setLayoutParams(params);

            // text view
            tvpagetext.setVisibility(View.INVISIBLE);
            params = tvpagetext.getLayoutParams();
            params.height = 1;
            tvpagetext.setLayoutParams(params);

            // edit text
            etpagetext.setVisibility(View.VISIBLE);
            params = etpagetext.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            etpagetext.setLayoutParams(params);

            // Same dp-to-pixel rounding as in onCreateView, using the cached Resources r.
            int button_width_px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH, r.getDisplayMetrics())+0.5);

            // buttons
            for (int bidx = 0; bidx < BUTTONS; bidx++) {
                RemoteButton rb = remote_buttons[fragno*BUTTONS+bidx];
                // Visible slots keep their size; hidden ones grow to full height and, where width
                // 0 marks a last-column slot, back to full width.
                if (rb.visible) continue;
                params = rb.button.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (params.width == 0) params.width = button_width_px;
                rb.button.setLayoutParams(params);

            }
        }

        else {
            // set main menu entries enabled
            ((MainActivity)MainActivityContext).setMenusEnabled(true);

            // make save button invisible
            SaveButton.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = SaveButton.getLayoutParams();
            params.height = 1;
            SaveButton.setLayoutParams(params);

            // text view
            tvpagetext.setVisibility(View.VISIBLE);
            params = tvpagetext.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            tvpagetext.setLayoutParams(params);

            // edit text
            etpagetext.setVisibility(View.INVISIBLE);
            params = etpagetext.getLayoutParams();
            params.height = 1;
            etpagetext.setLayoutParams(params);

            // buttons
            for (int row = 0; row < LINES; row++) for (int col = 0; col < COLS_PER_LINE; col++) {
                int bidx = row*COLS_PER_LINE + col;
                RemoteButton rb = remote_buttons[fragno*BUTTONS+bidx];
                // Mirrors onCreateView: hidden slots return to 30 px and last-column ones to width
                // 0, so slots deleted or added while editing get their final size here.
                if (rb.visible) continue;
                params = remote_buttons[fragno*BUTTONS+bidx].button.getLayoutParams();
                params.height = HEIGHT_INVISIBLE_BUTTON;
                if (col == COLS_PER_LINE-1) params.width = 0;
                remote_buttons[fragno*BUTTONS+bidx].button.setLayoutParams(params);
            }
        }
    }


    /**
     * Opens the dialog for one visible slot. Its widgets change only the current_* fields; the Ok
     * handler copies them, together with the address and command fields, into the RemoteButton.
     */
    private void editButton(int bidx) {
        // Holds the colour table, whose 3 x 3 = 9 entries need BUTTON_COLORS to be at least 9.
        Button[] b = new Button[RemoteButton.BUTTON_COLORS];
        r = getResources();
        // Width for labels and fields: 100 dp in pixels, rounded as elsewhere.
        int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics())+0.5);

        // Kept in a field because the Ok handler runs after this method has returned.
        current_idx = bidx;

        RemoteButton rb = remote_buttons[fragno*BUTTONS+bidx];
        current_text = rb.text;
        current_color = rb.color;
        current_IrmpData.serveridx = rb.serveridx;
        current_IrmpData.protocol = rb.protocol;
        current_IrmpData.address = rb.address;
        current_IrmpData.command = rb.command;
        current_IrmpData.flags = rb.flags;

        AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivityContext);

        ScrollView sv = new ScrollView(MainActivityContext);

        LinearLayout ll = new LinearLayout(MainActivityContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout xlt = new LinearLayout(MainActivityContext);
        xlt.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv = new TextView(MainActivityContext);
        tv.setText("Text:");
        tv.setTextColor(Color.WHITE);
        tv.setWidth(width);
        xlt.addView(tv);

        final EditText t = new EditText(MainActivityContext);
        t.setText(current_text);
        t.setTextColor(Color.WHITE);
        t.setBackgroundColor(Color.TRANSPARENT);
        t.setWidth(width);
        xlt.addView(t);
        ll.addView(xlt);

        TextView tvs = new TextView(MainActivityContext);
        tvs.setText("Server:");
        tvs.setTextColor(Color.WHITE);
        tvs.setWidth(width);
        ll.addView(tvs);

        final Spinner server_sp = new Spinner(MainActivityContext);
        // Spinner entries line up with serveridx: position 0 is the IR sender and position i+1 is
        // irmp_server[i].
        String[] servernames = new String[MainActivity.nServers+1];

        servernames[0]= IR_TRANSMITTER;
        for (int i=0; i<MainActivity.nServers; i++)
            servernames[i+1] = new String(MainActivity.irmp_server[i].name);

        // Creating adapter for spinner
        ArrayAdapter<String> server_adapter = new ArrayAdapter<>(MainActivityContext, android.R.layout.simple_spinner_item, servernames);
        // Drop down layout style - list view with radio button
        server_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        server_sp.setAdapter(server_adapter);

        server_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The position is stored as it is, which is exactly the serveridx encoding above.
                int idx = server_sp.getSelectedItemPosition();
                current_IrmpData.serveridx = idx;
            }

            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // A stored index past the server list, e.g. 5 with 3 servers, shows position 0, the IR
        // sender.
        if (current_IrmpData.serveridx < MainActivity.nServers+1)
            server_sp.setSelection(current_IrmpData.serveridx);
        else
            server_sp.setSelection(0);

        // spinner background
        server_sp.setBackgroundColor(Color.LTGRAY); // 0xffcccccc

        ll.addView(server_sp);

        TextView tvp = new TextView(MainActivityContext);
        tvp.setText("Protokoll:");
        tvp.setTextColor(Color.WHITE);
        tvp.setWidth(width);
        ll.addView(tvp);

        final Spinner protocols_sp = new Spinner(MainActivityContext);
        // Position i shows irmpframes[i].name and selecting it stores protocol number i, so the
        // table's order fixes what each number means.
        String[] protocolnames = new String[IrmpProtocols.n_protocols];
        for (int i=0; i<IrmpProtocols.n_protocols; i++)
            protocolnames[i] = IrmpProtocols.irmpframes[i].name;

        // Creating adapter for spinner
        ArrayAdapter<String> protocols_adapter = new ArrayAdapter<>(MainActivityContext, android.R.layout.simple_spinner_item, protocolnames);
        // Drop down layout style - list view with radio button
        protocols_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        protocols_sp.setAdapter(protocols_adapter);

        protocols_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                int idx = protocols_sp.getSelectedItemPosition();
                current_IrmpData.protocol = idx;
            }

            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // Out-of-range protocol numbers show position 0 instead of an invalid selection.
        if (current_IrmpData.protocol < IrmpProtocols.n_protocols)
            protocols_sp.setSelection(current_IrmpData.protocol);
        else
            protocols_sp.setSelection(0);

        // spinner background
        protocols_sp.setBackgroundColor(Color.LTGRAY); // 0xffcccccc

        ll.addView(protocols_sp);

        //address
        LinearLayout xla = new LinearLayout(MainActivityContext);
        xla.setOrientation(LinearLayout.HORIZONTAL);

        TextView tva = new TextView(MainActivityContext);
        tva.setText("Adresse:");
        tva.setTextColor(Color.WHITE);
        tva.setWidth(width);
        xla.addView(tva);

        final EditText tvae = new EditText(MainActivityContext);
        // Shown in decimal, so the default 0xff00 appears as 65280; Ok parses it back as decimal.
        tvae.setText(String.valueOf(current_IrmpData.address));
        tvae.setTextColor(Color.WHITE);
        tvae.setBackgroundColor(Color.TRANSPARENT);
        tvae.setWidth(width);
        tvae.setInputType(InputType.TYPE_CLASS_NUMBER); // eliminates Return Key
        xla.addView(tvae);
        ll.addView(xla);



        //command
        LinearLayout xlk = new LinearLayout(MainActivityContext);
        xlk.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvk = new TextView(MainActivityContext);
        tvk.setText("Kommando:");
        tvk.setTextColor(Color.WHITE);
        tvk.setWidth(width);
        xlk.addView(tvk);

        final EditText tvke = new EditText(MainActivityContext);
        // Command in decimal as well; a learned code rewrites both this field and the address
        // field.
        tvke.setText(String.valueOf(current_IrmpData.command));
        tvke.setTextColor(Color.WHITE);
        tvke.setBackgroundColor(Color.TRANSPARENT);
        tvke.setWidth(width);
        tvke.setInputType(InputType.TYPE_CLASS_NUMBER); // eliminates Return Key
        xlk.addView(tvke);
        ll.addView(xlk);

        //color
        LinearLayout xlf = new LinearLayout(MainActivityContext);
        xlf.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvf = new TextView(MainActivityContext);
        tvf.setText("Farbe:");
        tvf.setTextColor(Color.WHITE);
        tvf.setWidth(width);
        xlf.addView(tvf);

        final Button f = new Button(MainActivityContext);
        f.setTextColor(Color.WHITE);
        f.setText("");

        // Preview swatch in the current colour; the colour table below changes it.
        f.getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[current_color], RemoteButton.COL[current_color]));
        xlf.addView(f);
        ll.addView(xlf);


        //colortable
        int cols = 3, lines = 2 + 1;
        // Three rows of three give colour indexes 0 to 8 via idx = 3*y + x.
        for (int y = 0; y < lines; y++) {
            LinearLayout xl = new LinearLayout(MainActivityContext);
            xl.setOrientation(LinearLayout.HORIZONTAL); // to have buttons go horizontally
            xl.setGravity(Gravity.CENTER_HORIZONTAL);

            // generate Buttons
            for (int x = 0; x < cols; x++) {
                int idx = cols*y+x;
                b[idx] = new Button(MainActivityContext);
                // Id 3000 + colour index lets the shared listener read the colour back, e.g. 3004
                // gives 4.
                b[idx].setId(idx + 3000);
                b[idx].setTextColor(Color.WHITE);
                b[idx].setText("");

                b[idx].getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[idx], RemoteButton.COL[idx]));

		       	b[idx].setOnClickListener(new OnClickListener()
		       	{
		       		public void onClick(View v) {
			            int button_idx = v.getId()-3000;
			            // Only the working colour changes; the slot keeps its old colour unless Ok
			            // is pressed.
			            current_color =  button_idx;
                        f.getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[current_color], RemoteButton.COL[current_color]));
                        f.invalidate();
		       		}
		       	});

                xl.addView(b[idx]);
            }

            ll.addView(xl);
        }

        // Learning needs a remote server; with the IR sender selected it only shows a toast.
        Button learn = new Button(MainActivityContext);
        learn.setTextColor(Color.WHITE);
        learn.setText("Anlernen");
        learn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
                // ask the selected remote server to learn an IR code

                if (current_IrmpData.serveridx > 0) {

                    // Port and address are copied into finals before the thread starts, so a later
                    // spinner change does not affect the running request.
                    final int server_port = MainActivity.irmp_server[current_IrmpData.serveridx-1].port;
                    final String ipaddress = MainActivity.irmp_server[current_IrmpData.serveridx-1].ipaddress;
                    // The wait of up to 10 s runs on a thread of its own, so the UI stays free;
                    // the thread hands all that it shows to the UI thread.
                    new Thread(new Runnable() { public void run() {
                    try (DatagramSocket s = new DatagramSocket()) {
                        // The request is the single byte 'R', from getBytes with the platform
                        // charset.
                        String message = "R"; // learn command

                        InetAddress RemoteServer = InetAddress.getByName(ipaddress);

                        byte[] messageBytes = message.getBytes();
                        int msg_length = messageBytes.length;
                        DatagramPacket p = new DatagramPacket(messageBytes, msg_length, RemoteServer, server_port);

                        s.send(p);

                        // receive answer
                        final byte[] receiveData = new byte[8];
                        s.setSoTimeout(10000);  // hard coded for timeout of 10s

                        final DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        try {
                            // wait for response
                            s.receive(receivePacket);
                            ((MainActivity)MainActivityContext).runOnUiThread(new Runnable() { public void run() {

                            // An accepted reply has 8 bytes: 'R', '+', protocol, address high and
                            // low, command high and low, flags. Other lengths give the
                            // communication toast; 8 bytes with a different start give the other
                            // toast.
                            if (receivePacket.getLength() == 8) {
                                if (receiveData[0] == 'R' && receiveData[1] == '+') {
                                    // Masking with 0xff turns signed bytes into 0 to 255, e.g.
                                    // 0xF0 becomes 240 instead of -16; address bytes 0x12 0x34
                                    // give 0x1234 = 4660.
                                    current_IrmpData.protocol = receiveData[2] & 0xff;
                                    current_IrmpData.address = ((receiveData[3] & 0xff) << 8) + (receiveData[4] & 0xff);
                                    current_IrmpData.command = ((receiveData[5] & 0xff) << 8) + (receiveData[6] & 0xff);
                                    current_IrmpData.flags = receiveData[7] & 0xff;

                                    // The spinner and text fields are updated because Ok reads
                                    // address and command from the fields, not from
                                    // current_IrmpData.
                                    if (current_IrmpData.protocol < IrmpProtocols.n_protocols)
                                        protocols_sp.setSelection(current_IrmpData.protocol);
                                    else
                                        protocols_sp.setSelection(0);

                                    tvae.setText(String.valueOf(current_IrmpData.address));
                                    tvke.setText(String.valueOf(current_IrmpData.command));
                                }
                                else Toast.makeText(MainActivityContext.getApplicationContext(), "Antwort: Anlernzeit abgelaufen!", Toast.LENGTH_SHORT).show();
                            }
                            else Toast.makeText(MainActivityContext.getApplicationContext(), "Kommunikationsfehler!", Toast.LENGTH_SHORT).show();
                            }});
                        }
                        catch (SocketTimeoutException e) {
                            // Reported through toastFromThread because this code runs on the
                            // worker thread, not on the UI thread.
                            toastFromThread("Keine Antwort!");
                        }
                    } catch (SocketException e) {
                        toastFromThread("Socket Exception!");
                    } catch (UnknownHostException e) {
                        toastFromThread("Unknown host!");
                    } catch (IOException e) {
                        toastFromThread("IO exception!");
                    }
                    }}).start();
                }
                else Toast.makeText(MainActivityContext.getApplicationContext(), "Invalid operation!", Toast.LENGTH_SHORT).show();
            }
        });
        ll.addView(learn);

        sv.addView(ll);

        sv.setBackgroundColor(Color.rgb(25,25,25));

        // 20 dp of side padding, rounded as elsewhere.
        int padding_px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics())+0.5);
        sv.setPadding(padding_px, 0, padding_px, 0);

        alertbox.setView(sv);

        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                current_text = t.getText().toString().trim();
                // Empty text after trimming cancels the edit: the toast appears and the slot keeps
                // all its old values.
                if (current_text.contentEquals("")) {
                    Toast.makeText(MainActivityContext.getApplicationContext(), "Text muss ausgefüllt werden!", Toast.LENGTH_SHORT).show();
                    current_text = "...";
                }
                else {

                    // SetButton resets server, protocol, address, command and flags to defaults,
                    // so the chosen values must be assigned after it.
                    SetButton(fragno,current_idx,true,current_text,current_color);
                    RemoteButton rbclicked = remote_buttons[fragno*BUTTONS+current_idx];
                    rbclicked.button.setText(current_text);
                    rbclicked.button.getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[rbclicked.color], RemoteButton.COL[rbclicked.color]));

                    rbclicked.serveridx = current_IrmpData.serveridx;
                    rbclicked.protocol = current_IrmpData.protocol;
                    // Flags come only from a learned code or the slot's previous value; the dialog
                    // has no field for them.
                    rbclicked.flags = current_IrmpData.flags;

                    String s = tvae.getText().toString().trim();
                    // An empty field stores 0, and digits are read as decimal. A number beyond the
                    // int range stops here with a toast; what is not read yet keeps SetButton's
                    // default.
                    try {
                        if (s.isEmpty()) rbclicked.address = 0;
                        else rbclicked.address = Integer.parseInt(s);

                        s = tvke.getText().toString().trim();
                        if (s.isEmpty()) rbclicked.command = 0;
                        else rbclicked.command = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        Toast.makeText(MainActivityContext.getApplicationContext(), "Adresse oder Kommando zu groß!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Cancel needs no action, since nothing has been written to the slot.
        alertbox.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        alertbox.show();
    }

    /** Shows a toast from a thread that waits for a server. */
    private void toastFromThread(final String text) {
        ((MainActivity)MainActivityContext).runOnUiThread(new Runnable() {
            public void run() {
                // Toasts are shown from the UI thread, so the message is posted there through the
                // activity.
                Toast.makeText(MainActivityContext.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Offers copy, cut and delete for a visible slot in edit mode, in a list dialog.
     */
    private void listButtonActions(int button_idx) {
        r = getResources();
        AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivityContext);
        final AlertDialog alert = alertbox.create();  // outside onClick in order to close it from inside onClick

        ScrollView sv = new ScrollView(MainActivityContext);

        LinearLayout ll = new LinearLayout(MainActivityContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        String[] commands = {
                "Kopieren",
                "Ausschneiden",
                "Löschen"};

        final ListView actions_li = new ListView(MainActivityContext);
        ArrayAdapter<String> arrayadapter = new ArrayAdapter<>(MainActivityContext, android.R.layout.simple_selectable_list_item, commands);
        actions_li.setAdapter(arrayadapter);
        actions_li.setBackgroundColor(Color.WHITE);
        // List height is fixed at 580 pixels.
        actions_li.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 580));
        actions_li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
                switch (position) {
                    case 0:
                        Toast.makeText(MainActivityContext, "Copy yet not implemented", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(MainActivityContext, "Cut yet not implemented" + position, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Delete clears the slot and closes the dialog; the other entries leave it
                        // open.
                        deleteButton(button_idx);

                        alert.dismiss();
                        break;
                }
            }
        });
        ll.addView(actions_li);

        sv.addView(ll);

        sv.setBackgroundColor(Color.rgb(25, 25, 25));

        alert.setView(sv);
        alert.show();
    }

    /**
     * Hides a slot: SetButton with visible false and the INVISIBLE colour, then a blank label and
     * matching tint. Its size stays full while editing and shrinks at the next setEditMode(false);
     * nothing reaches the file until the save button is pressed.
     */
    private void deleteButton(int button_idx) {
        SetButton(fragno,button_idx,false,null,RemoteButton.INVISIBLE);

        RemoteButton rb = remote_buttons[fragno*BUTTONS+button_idx];
        rb.button.setText("");
        rb.button.getBackground().setColorFilter(new LightingColorFilter(RemoteButton.MUL[rb.color], RemoteButton.COL[rb.color]));
    }

}
