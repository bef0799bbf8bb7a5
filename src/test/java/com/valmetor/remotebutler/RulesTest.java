/*
 * Checks the rules behind the jobs. An old-format Buttons.xml is converted and its missing pages
 * filled, and loadServers applies its defaults and its cap. The server's negative replies to send
 * and learn requests are shown to the user.
 */
package com.valmetor.remotebutler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;

import stubs.IrServerStub;

/** The rules that the jobs rest on: loading old and partial files, servers, the servers' replies. */
public class RulesTest extends AppTest {
	@Test
	public void oldPartialButtonsFileIsConvertedAndFilled() throws Exception {
		// no version: 3 buttons a row, servers counted from 0
		write("Buttons.xml", "<RemoteButler><page><pageno>1</pageno><title>Alt</title>"
				+ button(7, "Sieben", 0, 2, 1, 7) + "</page></RemoteButler>");
		start();
		// Page 0 is missing from the file, so it gets the title "Page 1".
		assertEquals("Page 1", pageTitle());
		assertEquals("", slot(3).getText().toString());
		// Old idx 7 with 3 buttons a row is row 2, column 1; at 4 a row that becomes 2 * 4 + 1 =
		// 9, so the id is 2109.
		assertEquals("Sieben", ((Button) activity.findViewById(2109)).getText().toString());
		// The old serveridx 0 is raised to 1.
		assertEquals(1, data(PageFragment.BUTTONS + 9).serveridx);
	}

	@Test
	public void serversDefaultToPort10001AndAreCapped() throws Exception {
		write("Servers.xml", "<RemoteButler><server><name>A</name><ipaddress>127.0.0.1</ipaddress>"
				+ "<protocol>tcp</protocol></server><server><name>B</name><ipaddress>127.0.0.2</ipaddress>"
				+ "<port>7</port></server><server><name>C</name></server></RemoteButler>");
		IrmpServer[] servers = new IrmpServer[3];
		// The cap 2 stops after two servers, leaving slot 2 null. The lowercase "tcp" is accepted,
		// and a server without a port gets 10001.
		assertEquals(2, IrmpServer.loadServers(servers, 2, folder, "Servers.xml"));
		assertEquals(IrmpServer.TCP, servers[0].ipprotocol);
		assertEquals(10001, servers[0].port);
		assertEquals(IrmpServer.UDP, servers[1].ipprotocol);
		assertEquals(7, servers[1].port);
		assertNull(servers[2]);
	}

	@Test
	public void unknownProtocolReplyIsShown() throws Exception {
		localServer(new IrServerStub(0, null));
		// The stub answers protocol 99 with "S-".
		buttons("<page><pageno>0</pageno><title>TV</title>" + button(5, "X", 1, 99, 0, 0) + "</page>");
		startLocal();
		slot(5).performClick();
		assertEquals("Antwort: Unbekanntes Protokoll!", toast());
	}

	@Test
	public void learnTimeOutReplyIsShown() throws Exception {
		localServer(new IrServerStub(0, null));
		startLocal();
		menu("Bearbeiten");
		slot(3).performClick();
		views(Spinner.class).get(0).setSelection(1);
		idle();
		// The stub, having no code, answers learning with 'R', '-'.
		clickAndWait(button("Anlernen"));
		assertEquals("Antwort: Anlernzeit abgelaufen!", toast());
	}
}
