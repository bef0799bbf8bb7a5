/*
 * Base for the app's Robolectric tests; it is abstract, so JUnit runs it only through its
 * subclasses. Before each test it empties PageFragment's static page arrays, turns edit mode off
 * and points folder at the public RemoteButler directory, where the helpers write Servers.xml and
 * Buttons.xml before start launches MainActivity. The other helpers drive that activity on
 * Robolectric's paused main looper: they open menu items, find slots and dialog views, and wait
 * for background threads before running what those threads posted.
 */
package com.valmetor.remotebutler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.IrServerStub;

/**
 * Starts the app as the phone's launcher does and drives it through its menus, buttons and
 * dialogs; what a new process would load is given by clearing PageFragment's static pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Kept so that a test can recreate the activity, as a rotation does.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	File folder;

	@Before
	public void newProcess() throws Exception {
		// Reflection reaches the static arrays whatever their access. Filling them with null keeps
		// the same arrays and their lengths, and the cast needs them to be reference arrays.
		for (String name : new String[] { "pagetext", "remote_buttons" }) {
			Field f = PageFragment.class.getDeclaredField(name);
			f.setAccessible(true);
			Arrays.fill((Object[]) f.get(null), null);
		}
		// This static flag also outlives a test in the same JVM, so it is reset with the pages.
		PageFragment.EditMode = false;
		folder = Environment.getExternalStoragePublicDirectory("RemoteButler");
	}

	void start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// This fails if the manifest's launcher entry is not MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup takes the activity through create, start, resume and becoming visible.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		idle();
	}

	void write(String name, String text) throws IOException {
		// The folder may not exist yet on a fresh test filesystem.
		folder.mkdirs();
		try (FileWriter w = new FileWriter(new File(folder, name))) {
			w.write(text);
		}
	}

	/** Servers.xml holding one server at 127.0.0.1 on the stand-in's port */
	void localServer(IrServerStub server) throws IOException {
		server.start();
		write("Servers.xml", "<RemoteButler><server><name>Box</name><ipaddress>127.0.0.1</ipaddress>"
				+ "<protocol>UDP</protocol><port>" + server.socket.getLocalPort() + "</port></server></RemoteButler>");
	}

	/** Buttons.xml of the current version with the given pages */
	void buttons(String pages) throws IOException {
		// A file without a version is read in the old layout, as RulesTest shows.
		write("Buttons.xml", "<RemoteButler><version>20</version>" + pages + "</RemoteButler>");
	}

	/**
	 * Builds the XML of one button with color fixed at 1 and flags at 0. It shares its name with
	 * the button(String) finder below.
	 */
	static String button(int idx, String text, int serveridx, int protocol, int address, int command) {
		return "<button><idx>" + idx + "</idx><text>" + text + "</text><color>1</color><serveridx>" + serveridx
				+ "</serveridx><protocol>" + protocol + "</protocol><address>" + address + "</address><command>"
				+ command + "</command><flags>0</flags></button>";
	}

	/** starts the app and checks that no datagram can leave this machine */
	void startLocal() {
		start();
		// Guards against a test whose server 0 is not the loopback address.
		assertEquals("127.0.0.1", MainActivity.irmp_server[0].ipaddress);
	}

	/** the button data of a slot, page*BUTTONS+bidx */
	static RemoteButton data(int i) throws Exception {
		Field f = PageFragment.class.getDeclaredField("remote_buttons");
		f.setAccessible(true);
		return ((RemoteButton[]) f.get(null))[i];
	}

	static void idle() {
		// The looper is paused, so posted work runs only when idle is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits for the threads started since before, then runs what they handed the UI thread */
	static void awaitThreads(Set<Thread> before) throws InterruptedException {
		// Only live threads are listed, and one that has already ended is simply absent. Each join
		// waits at most 12 s, so a hung thread cannot hang the test forever.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(12000);
		idle();
	}

	static void clickAndWait(View v) throws InterruptedException {
		// The snapshot is taken before the click, so the threads the click starts are the ones
		// waited for.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		v.performClick();
		awaitThreads(before);
	}

	void menu(String title) {
		// A fresh menu is built each time. Every item with a matching title is selected, and an
		// unknown title silently does nothing.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title))
				activity.onOptionsItemSelected(menu.getItem(i));
		idle();
	}

	/** slot bidx of page 0 */
	Button slot(int bidx) {
		// Slot ids are 2000 + bidx for page 0; the tests also use 2100 + bidx for page 1.
		return (Button) activity.findViewById(2000 + bidx);
	}

	static String toast() {
		// Gives null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		// This is the latest dialog Robolectric saw, which can still be an earlier one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** the views of a class in the dialog's view tree, in order */
	static <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Walks the tree depth-first in pre-order, so list indexes follow layout order.
		collect(dialog().getWindow().getDecorView(), type, found);
		return found;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add((T) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}

	static Button button(String text) {
		for (Button b : views(Button.class))
			if (b.getText().toString().equals(text))
				return b;
		// The name in the error shows which button was missing.
		throw new AssertionError("no button " + text);
	}

	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** the title shown on page 0 */
	String pageTitle() {
		// A slot's grandparent is the page view, and its second child holds the title.
		return ((TextView) ((ViewGroup) slot(0).getParent().getParent()).getChildAt(1)).getText().toString();
	}
}
