package com.valmetor.remotebutler;

/**
 * One row of IrmpProtocols.irmpframes: carrier and bit timings of a protocol. Times are in
 * microseconds, e.g. RC6 uses 444, the RC6_BIT_TIME given in us.
 */
public class IrmpFrame
	{

		/**
		 * Flags are exclusive codes, not bit masks: SERIAL (3) equals MANCH0 | MANCH1, so test
		 * with ==.
		 */
		public static final int NOMANCH	= 0;
		public static final int MANCH0		= 1;
		public static final int MANCH1		= 2;
		public static final int SERIAL		= 3;

        public String name;					    /* name of protocol */
		public int frequency;					/* frequency in Hz      */
		public int flags;						/* flags (NOMANCH, MANCH0, MANCH1, SERIAL)        */
		public int address_len;					/* len of address in bits                */
		public int command_len;					/* len of command in bits                */
		public int complete_data_len;			/* len of complete data of frame                 */
		public int start_bit_pulse_time;
		public int start_bit_pause_time;
		public int pulse_0_time;				/* pulse-time for a 0-bit       */
		public int pulse_1_time;				/* pulse-time for a 1-bit       */
		public int pause_0_time;				/* pause-time for a 0-bit    */
		public int pause_1_time;				/* pause-time for a 1-bit    */
		public int start_bits;					/* number of start bits                  */
		public int stop_bits;					/* number of stop bits                  */
		public int sync_bits;					/* number of sync bits                 */
		public int frames;						/* number of frames               */
		public int repeat_pause_time;			/* pause-time between repetition frames */

    /**
     * Parameters follow the table's column order; all are ints, so swapped arguments compile
     * silently.
     */
    IrmpFrame(String n, int freq, int fl,
              int al, int cl, int cdl,
              int stpulse, int stpause,
              int pulse0, int pulse1,
              int pause0, int pause1,
              int startb, int stopb, int sync, int fr, int rep)
        {
        name=n;
        frequency=freq;
        flags=fl;
        address_len=al;
        command_len=cl;
        complete_data_len=cdl;
        start_bit_pulse_time = stpulse;
        start_bit_pause_time = stpause;
        pulse_0_time = pulse0;
        pulse_1_time = pulse1;
        pause_0_time = pause0;
        pause_1_time = pause1;
        start_bits = startb;
        stop_bits = stopb;
        sync_bits = sync;
        frames = fr;
        repeat_pause_time = rep;
        }
	};
