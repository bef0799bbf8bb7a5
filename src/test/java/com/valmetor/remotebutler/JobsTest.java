/*
 * Runs each job a user does, starting from a launched app. The jobs are showing pages loaded from
 * Buttons.xml, sending and learning codes over UDP loopback through IrServerStub or a bare socket,
 * editing servers, editing and deleting buttons, and the About and Beenden menu items. Tests that
 * must see what a new process loads call newProcess and start again, so the pages are read back
 * from the files just saved.
 */
package com.valmetor.remotebutler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Set;

import org.junit.Test;

import stubs.IrServerStub;

/** One test for each of the app's jobs, from the start. */
public class JobsTest extends AppTest {
	@Test
	public void savedPagesAreShown() throws Exception {
		buttons("<page><pageno>0</pageno><title>Wohnzimmer</title>" + button(0, "An", 0, 2, 1, 2)
				+ button(5, "Aus", 0, 2, 1, 3) + "</page><page><pageno>1</pageno><title>Licht</title>"
				+ button(2, "Hell", 0, 7, 1, 4) + "</page>");
		start();
		assertEquals("Wohnzimmer", pageTitle());
		assertEquals("An", slot(0).getText().toString());
		assertEquals("Aus", slot(5).getText().toString());
		assertEquals("", slot(3).getText().toString());
		// Id 2102 is slot 2 of page 1.
		assertEquals("Hell", ((Button) activity.findViewById(2102)).getText().toString());
	}

	@Test
	public void networkButtonSendsSFrame() throws Exception {
		// A null code makes the stub answer learn requests with 'R', '-'.
		IrServerStub server = new IrServerStub(0, null);
		localServer(server);
		buttons("<page><pageno>0</pageno><title>TV</title>" + button(5, "Aus", 1, 2, 0xff00, 17) + "</page>");
		startLocal();
		slot(5).performClick();
		// The datagram is 'S', protocol, address high and low, command high and low, and flags. It
		// is read right after the click with no wait, so the send and its reply finish within
		// performClick. serveridx 1 reaches irmp_server[0].
		assertArrayEquals(new byte[] { 'S', 2, (byte) 0xff, 0, 0, 17, 0 }, server.received);
		assertNull(toast());
		// With the socket closed no reply comes back, which gives the no-answer toast.
		server.socket.close();
		slot(5).performClick();
		assertEquals("Keine Antwort!", toast());
	}

	@Test
	public void serverDialogEditsTestsAndSaves() throws Exception {
		IrServerStub server = new IrServerStub(0, null);
		server.start();
		start();
		menu("Server");
		// The three text fields are name, IP address and port, in that order.
		views(EditText.class).get(0).setText("Küche & Bad");
		views(EditText.class).get(1).setText("127.0.0.1");
		views(EditText.class).get(2).setText(String.valueOf(server.socket.getLocalPort()));
		button("Test Server").performClick();
		assertEquals("Erfolgreich!", toast());
		ok();
		start();
		assertEquals("Küche & Bad", MainActivity.irmp_server[0].name);
		assertEquals("127.0.0.1", MainActivity.irmp_server[0].ipaddress);
		assertEquals(server.socket.getLocalPort(), MainActivity.irmp_server[0].port);
		// nServers stays 8 even though only one server was entered.
		assertEquals(8, MainActivity.nServers);

		// This copy proves that none of the refused edits below rewrites the file.
		String saved = new String(Files.readAllBytes(new File(folder, "Servers.xml").toPath()));
		menu("Server");
		// A name of one blank is refused like an empty one.
		views(EditText.class).get(0).setText(" ");
		ok();
		assertEquals("Name muss ausgefüllt werden!", toast());
		menu("Server");
		views(EditText.class).get(1).setText("");
		ok();
		assertEquals("IP-Adresse muss ausgefüllt werden!", toast());
		menu("Server");
		views(EditText.class).get(2).setText("");
		// An empty port is refused both by Test Server and by OK.
		button("Test Server").performClick();
		assertEquals("Ungültiger Port!", toast());
		ok();
		assertEquals("Ungültiger Port!", toast());
		assertEquals("Küche & Bad", MainActivity.irmp_server[0].name);
		assertEquals(saved, new String(Files.readAllBytes(new File(folder, "Servers.xml").toPath())));
	}

	@Test
	public void editModeEditsAndSavesAButton() throws Exception {
		start();
		// Recreating the activity stands for turning the phone, and the menu has to work on the
		// new instance.
		activity = controller.recreate().get();	// the phone is turned
		idle();
		menu("Bearbeiten");
		// In edit mode the first click gives an empty slot the label "Btn " plus bidx + 1, and the
		// second click opens its dialog.
		slot(1).performClick();
		assertEquals("Btn 2", slot(1).getText().toString());
		slot(1).performClick();
		views(EditText.class).get(0).setText("Licht");
		// Spinner 0 picks the server and spinner 1 the protocol; color buttons in the dialog have
		// the id 3000 + color.
		views(Spinner.class).get(0).setSelection(1);
		views(Spinner.class).get(1).setSelection(7);
		views(EditText.class).get(1).setText("5");
		views(EditText.class).get(2).setText("12");
		dialog().findViewById(3000 + RemoteButton.RED).performClick();
		idle();
		ok();
		assertEquals("Licht", slot(1).getText().toString());
		speichern();
		assertFalse(PageFragment.EditMode);
		assertTrue(new File(folder, "Buttons.xml").exists());

		// Clearing the static pages makes the next start read the saved Buttons.xml.
		newProcess();
		start();
		RemoteButton b = data(1);
		assertEquals("Licht", slot(1).getText().toString());
		assertEquals(RemoteButton.RED, b.color);
		assertEquals(1, b.serveridx);
		assertEquals(7, b.protocol);
		assertEquals(5, b.address);
		assertEquals(12, b.command);

		menu("Bearbeiten");
		slot(1).performClick();
		// 99999999999 does not fit an int, and the dialog reports it as too large.
		views(EditText.class).get(1).setText("99999999999");
		ok();
		assertEquals("Adresse oder Kommando zu groß!", toast());
	}

	@Test
	public void anlernenFillsTheDialogWithTheLearnedCode() throws Exception {
		// Protocol 7, address 0x0105 (261), command 0x0203 (515), flags 1; the dialog shows these
		// in decimal.
		localServer(new IrServerStub(0, new int[] { 7, 0x0105, 0x0203, 1 }));
		startLocal();
		menu("Bearbeiten");
		slot(3).performClick();
		button("Anlernen").performClick();
		// With server spinner 0, learning is refused.
		assertEquals("Invalid operation!", toast());
		views(Spinner.class).get(0).setSelection(1);
		idle();
		// Learning runs on another thread, so the test waits for it before reading the dialog.
		clickAndWait(button("Anlernen"));
		assertEquals(7, views(Spinner.class).get(1).getSelectedItemPosition());
		assertEquals("261", views(EditText.class).get(1).getText().toString());
		assertEquals("515", views(EditText.class).get(2).getText().toString());
		ok();
		RemoteButton b = data(3);
		assertEquals(1, b.serveridx);
		assertEquals(7, b.protocol);
		assertEquals(0x0105, b.address);
		assertEquals(0x0203, b.command);
		assertEquals(1, b.flags);
	}

	@Test
	public void anlernenLeavesTheUiFreeWhileItWaits() throws Exception {
		// The 12 s timeout makes receive fail instead of hanging if no request arrives.
		DatagramSocket box = new DatagramSocket();	// a server whose key is pressed after the click
		box.setSoTimeout(12000);
		// This server entry has no protocol element.
		write("Servers.xml", "<RemoteButler><server><name>Box</name><ipaddress>127.0.0.1</ipaddress>"
				+ "<port>" + box.getLocalPort() + "</port></server></RemoteButler>");
		startLocal();
		menu("Bearbeiten");
		slot(3).performClick();
		views(Spinner.class).get(0).setSelection(1);
		idle();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// performClick returns before the box has answered, so the request is still pending while
		// the UI thread is free.
		button("Anlernen").performClick();
		DatagramPacket request = new DatagramPacket(new byte[8], 8);
		box.receive(request);
		// The reply is 'R', '+', protocol 2, address 0 and 9, command 0 and 17.
		box.send(new DatagramPacket(new byte[] { 'R', '+', 2, 0, 9, 0, 17, 0 }, 8, request.getSocketAddress()));
		awaitThreads(before);
		assertEquals("9", views(EditText.class).get(1).getText().toString());
		assertEquals("17", views(EditText.class).get(2).getText().toString());
		box.close();
	}

	@Test
	public void longPressDeletesASlot() throws Exception {
		start();
		menu("Bearbeiten");
		slot(3).performLongClick();
		ListView actions = views(ListView.class).get(0);
		// List item 0 is Copy and item 2 deletes the slot.
		actions.performItemClick(null, 0, 0);
		assertEquals("Copy yet not implemented", toast());
		actions.performItemClick(null, 2, 2);
		assertEquals("", slot(3).getText().toString());
		speichern();
		newProcess();
		start();
		assertEquals("", slot(3).getText().toString());
		// The other slots of the default page survive the delete and the save.
		assertEquals("Mute", slot(0).getText().toString());
	}

	@Test
	public void longPressOnAPageSaysLongClick() {
		start();
		((View) slot(0).getParent().getParent()).performLongClick();
		assertEquals("Long Click", toast());
	}

	@Test
	public void aboutShowsTheVersion() {
		start();
		menu("Über");
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("RemoteButler Version 1.2"));
	}

	@Test
	public void beendenSaysByeFinishesAndExits() {
		start();
		final int[] status = { -1 };
		// checkPermission allows everything, so setting the manager back to null later is
		// permitted; only exit is intercepted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				// Throwing stops System.exit and unwinds out of menu, after the status has been
				// recorded.
				throw new SecurityException("exit");
			}
		});
		try {
			menu("Beenden");
		} catch (SecurityException e) {
			// System.exit was refused
		} finally {
			// This runs even if an assertion fails, so later tests never run with the manager
			// installed.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		assertEquals("Bye bye...", toast());
		assertTrue(activity.isFinishing());
	}

	/** the save button of page 0, shown in edit mode */
	void speichern() {
		((ViewGroup) ((ViewGroup) slot(0).getParent().getParent()).getChildAt(0)).getChildAt(0).performClick();
		idle();
	}
}
