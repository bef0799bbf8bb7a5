/*
 * Turns an IrmpData code into an on/off pattern for the phone's ConsumerIrManager, using the
 * timing row of its protocol, and transmits it. Send checks the code, clears the shared pattern
 * list and calls frame once per frame. frame lays out start bit, address, sync bits, command,
 * padding and stop bit through bits. Every duration goes through add, which merges equal levels
 * and keeps lastOn in step with the list's last entry.
 */
package com.valmetor.remotebutler;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import java.util.ArrayList;

/**
 * Sends an IR code through the phone's own IR emitter. Send computes the on/off pattern of a
 * protocol from its row in IrmpProtocols.irmpframes and returns 0 when sent, 1 without an IR
 * emitter, 2 for an unsupported protocol, 3 when address or command exceed the frame, and 4 when
 * the transmission fails.
 */
public class Irsnd {
	private ConsumerIrManager irmanager;
	private ArrayList<Integer> pattern = new ArrayList<Integer>();	// on, off, on, ... in us
	private boolean lastOn;											// level of the last entry

	Irsnd(Context context) {
		// null when the device has no IR service
		irmanager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
	}

	public int Send(IrmpData irmpdata) {
		// The emitter check comes first, so a phone without an emitter returns 1 even for a code
		// that would be refused with 2 or 3.
		if (irmanager == null || !irmanager.hasIrEmitter())
			return 1;
		// 0 is "Unbekannt"; rows without bit timings can't be sent
		if (irmpdata.protocol <= 0 || irmpdata.protocol >= IrmpProtocols.n_protocols)
			return 2;
		IrmpFrame f = IrmpProtocols.irmpframes[irmpdata.protocol];
		if (f.pulse_0_time == 0)
			return 2;
		if (!fits(irmpdata.address, f.address_len) || !fits(irmpdata.command, f.command_len))
			return 3;

		pattern.clear();
		// frames of the group, then the group once more for each repetition
		int n = Math.max(f.frames, 1) * (1 + (irmpdata.flags & IrmpProtocols.IRSND_REPETITION_MASK));
		for (int i = 0; i < n; i++) {
			// The pause goes only between frames, never before the first one. add merges it into
			// any off time that ends the previous frame.
			if (i > 0) add(false, f.repeat_pause_time);
			frame(f, irmpdata);
		}
		// A trailing off time carries no signal, so it is dropped. Because add never stores a
		// leading off time, the array alternates on, off, ... from index 0.
		if (!pattern.isEmpty() && !lastOn)
			pattern.remove(pattern.size() - 1);

		int[] times = new int[pattern.size()];
		for (int i = 0; i < times.length; i++)
			times[i] = pattern.get(i);
		try {
			// Any exception from the service, such as one that rejects an overlong pattern, gives
			// 4.
			irmanager.transmit(f.frequency, times);
		} catch (Exception e) {
			return 4;
		}
		return 0;
	}

	// value needs no more than len bits; 0 bits take only 0
	private static boolean fits(int value, int len) {
		// Java takes shift counts modulo 32, so value >>> 32 would be value itself; this is why
		// len >= 32 accepts every int. The shift is unsigned, so a negative value fits only 32
		// bits. For len 8, 0xff >>> 8 is 0 and fits, while 0x100 >>> 8 is 1 and does not.
		return len >= 32 || (value >>> len) == 0;
	}

	private void frame(IrmpFrame f, IrmpData d) {
		if (f.start_bits != 0) {
			add(true, f.start_bit_pulse_time);
			add(false, f.start_bit_pause_time);
		}
		bits(f, d.address, f.address_len);
		// Only NOMANCH frames get sync bits, each a pulse_0_time on and a start_bit_pause_time
		// off, placed between address and command.
		if (f.flags == IrmpFrame.NOMANCH)
			for (int i = 0; i < f.sync_bits; i++) {
				add(true, f.pulse_0_time);
				add(false, f.start_bit_pause_time);
			}
		bits(f, d.command, f.command_len);
		// Pads with zero bits up to complete_data_len; a count of 0 or less sends nothing.
		bits(f, 0, f.complete_data_len - f.address_len - f.command_len);
		if (f.stop_bits != 0)
			add(true, f.pulse_0_time);
	}

	// NOMANCH sends LSB first, MANCH0, MANCH1 and SERIAL MSB first
	private void bits(IrmpFrame f, int value, int len) {
		for (int i = 0; i < len; i++) {
			// Bit i is taken from the low end for NOMANCH and from the high end otherwise. With
			// len 6 and value 2 MSB first, the bits go 0,0,0,0,1,0.
			boolean one = ((value >>> (f.flags == IrmpFrame.NOMANCH ? i : len - 1 - i)) & 1) != 0;
			if (f.flags == IrmpFrame.NOMANCH) {
				add(true, one ? f.pulse_1_time : f.pulse_0_time);
				add(false, one ? f.pause_1_time : f.pause_0_time);
			} else if (f.flags == IrmpFrame.SERIAL) {
				// The bit itself is the level for one pulse_0_time, and add joins runs of equal
				// bits into one longer time.
				add(one, f.pulse_0_time);
			} else {
				// two halves of pulse_0_time each; MANCH0: 1 is off-on, 0 is on-off; MANCH1 the reverse
				boolean firstOn = (f.flags == IrmpFrame.MANCH0) != one;
				add(firstOn, f.pulse_0_time);
				add(!firstOn, f.pulse_0_time);
			}
		}
	}

	// times of the same level add up; zero times and a leading off time vanish
	private void add(boolean on, int time) {
		// lastOn only counts while the list is non-empty, so a value left over from an earlier
		// Send is never read after pattern.clear().
		if (time <= 0 || (pattern.isEmpty() && !on))
			return;
		if (!pattern.isEmpty() && lastOn == on)
			pattern.set(pattern.size() - 1, pattern.get(pattern.size() - 1) + time);
		else
			pattern.add(time);
		lastOn = on;
	}
}
