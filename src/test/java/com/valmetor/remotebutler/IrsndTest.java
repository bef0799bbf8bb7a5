/*
 * Checks Irsnd's return codes and the exact patterns it builds. IrEmitterStub is registered as the
 * consumer_ir binder service, so sends go through a real ConsumerIrManager into the stub, which
 * records the frequency and pattern. Sends come either from a slot click or from calling
 * MainActivity.irsnd.Send directly.
 */
package com.valmetor.remotebutler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.hardware.IConsumerIrService;

import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;

import stubs.IrEmitterStub;

public class IrsndTest extends AppTest {
	/**
	 * JUnit makes a new test instance for each test, so every test gets an empty stub.
	 */
	IrEmitterStub emitter = new IrEmitterStub();

	void startWithEmitter() {
		// This must happen before start, because the IR manager is fetched while the app starts.
		ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
		start();
	}

	static IrmpData code(int protocol, int address, int command, int flags) {
		IrmpData d = new IrmpData();
		d.protocol = protocol;
		d.address = address;
		d.command = command;
		d.flags = flags;
		return d;
	}

	@Test
	public void powerButtonSendsNecThroughTheEmitter() {
		startWithEmitter();
		// Slot 3 of the default first page is Power.
		slot(3).performClick();
		assertNull(toast());
		assertEquals(38000, emitter.frequency);
		// 67 entries: 2 for the start bit, 2 for each of 32 bits and 1 for the stop pulse, with
		// the trailing off trimmed.
		int[] expected = new int[67];
		expected[0] = 9000;
		expected[1] = 4500;
		for (int i = 0; i < 32; i++) {
			// Address 0xff00 sent LSB first makes bits 8 to 15 ones, and command 3 adds bits 16
			// and 17.
			boolean one = i >= 8 && i < 18;	// address 0xff00, command 3, LSB first
			expected[2 + 2 * i] = 560;
			expected[3 + 2 * i] = one ? 1690 : 560;
		}
		expected[66] = 560;
		assertArrayEquals(expected, emitter.pattern);
	}

	@Test
	public void noEmitterGivesToast() {
		// as on Robolectric's phone, which publishes no consumer_ir service
		ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, false);
		start();
		slot(3).performClick();
		assertEquals("This device has no IR transmitter", toast());
	}

	@Test
	public void unsupportedProtocolsAndTooLongValuesAreRefused() {
		startWithEmitter();
		// Protocol 0 is below the range, NUBERT's row has no bit timings, and n_protocols is one
		// past the table.
		assertEquals(2, MainActivity.irsnd.Send(code(0, 0, 0, 0)));
		assertEquals(2, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_NUBERT_PROTOCOL, 0, 0, 0)));
		assertEquals(2, MainActivity.irsnd.Send(code(IrmpProtocols.n_protocols, 0, 0, 0)));
		// 0x10000 >>> 16 is 1, so a 16-bit address does not fit; NIKON's command 4 and RCCAR's
		// address 1 likewise exceed their lengths.
		assertEquals(3, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_NEC_PROTOCOL, 0x10000, 0, 0)));
		assertEquals(3, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_NIKON_PROTOCOL, 0, 4, 0)));
		assertEquals(3, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_RCCAR_PROTOCOL, 1, 0, 0)));
		// 32 command bits take any int
		assertEquals(0, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_SAMSUNG48_PROTOCOL, 0, 0xffffffff, 0)));
	}

	@Test
	public void transmitErrorGivesFour() {
		startWithEmitter();
		// 3 SIRCS frames, 16 times over, last far longer than the 2 s the emitter takes
		assertEquals(4, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_SIRCS_PROTOCOL, 0, 0, 15)));
	}

	@Test
	public void manchesterBitsAreMsbFirstAndMerge() {
		startWithEmitter();
		// RC5: start pulse 889, then address 1 and command 2 in 6 bits each, MSB first; a 1 is
		// off-on, a 0 on-off, 889 us a half
		assertEquals(0, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_RC5_PROTOCOL, 1, 2, 0)));
		assertEquals(36000, emitter.frequency);
		// The 889 start pulse merges with the on half of the first 0 bit into 1778. Each 1 after a
		// 0 joins two off halves and then two on halves, and the trailing off half of the last 0
		// is trimmed.
		assertArrayEquals(new int[] { 1778, 889, 889, 889, 889, 889, 889, 889, 889, 1778, 1778,
				889, 889, 889, 889, 889, 889, 1778, 1778, 889, 889 }, emitter.pattern);
	}

	@Test
	public void syncBitFollowsTheAddress() {
		startWithEmitter();
		assertEquals(0, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_SAMSUNG_PROTOCOL, 0, 0, 0)));
		// start, 16 address bits, sync bit 550 on 4500 off, 16 command bits, 5 zero bits, stop
		assertEquals(2 + 32 + 2 + 32 + 10 + 1, emitter.pattern.length);
		assertEquals(550, emitter.pattern[34]);
		assertEquals(4500, emitter.pattern[35]);
	}

	@Test
	public void repetitionsRepeatTheFrameGroup() {
		startWithEmitter();
		// KASEIKYO: 2 frames a group, sent 3 times, 74000 us between frames
		assertEquals(0, MainActivity.irsnd.Send(code(IrmpProtocols.IRMP_KASEIKYO_PROTOCOL, 0, 0, 2)));
		int frame = 2 + 96 + 1;
		// Each frame ends on its stop pulse, so every pause is a separate entry: 6 frames of 99
		// entries plus 5 pauses.
		assertEquals(6 * frame + 5, emitter.pattern.length);
		assertEquals(74000, emitter.pattern[frame]);
	}
}
