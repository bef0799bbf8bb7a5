/*
 * Catalogue of IR remote-control protocols: one integer ID per protocol, a few protocol-specific
 * timing constants, and the static irmpframes table holding one IrmpFrame per ID. Each ID is also
 * that protocol's row index in irmpframes, so a description is fetched as irmpframes[protocol],
 * and n_protocols gives the row count. Each row lists, in IrmpFrame constructor order, the name,
 * carrier frequency in Hz, decoding flag (NOMANCH, MANCH0, MANCH1 or SERIAL), address, command and
 * total data lengths in bits, start-bit pulse and pause, 0/1 pulse and pause times, start, stop
 * and sync bit counts, frame count and repeat pause. Several rows carry only a name, frequency,
 * flag and start/stop counts, with every length and timing left at 0.
 */
package com.valmetor.remotebutler;

import static com.valmetor.remotebutler.IrmpFrame.MANCH0;
import static com.valmetor.remotebutler.IrmpFrame.MANCH1;
import static com.valmetor.remotebutler.IrmpFrame.NOMANCH;
import static com.valmetor.remotebutler.IrmpFrame.SERIAL;

/*---------------------------------------------------------------------------------------------------------------------------------------------------
 * All known IR Protocols
 *---------------------------------------------------------------------------------------------------------------------------------------------------
 */
public class IrmpProtocols {

// IR protocols
	public static final int IRMP_UNKNOWN_PROTOCOL		=	0;
	/**
	 * IDs run from 0 (the 'Unbekannt' row, all zeros except start_bits 1) to 47 without gaps,
	 * matching the row order of irmpframes, e.g. irmpframes[IRMP_SIRCS_PROTOCOL] is the 'SIRCS'
	 * row; inserting or reordering a constant without moving its row makes every later lookup
	 * return the wrong frame.
	 */
	public static final int IRMP_SIRCS_PROTOCOL			=	1;
	public static final int IRMP_NEC_PROTOCOL			=	2;
	/**
	 * The SAMSUNG row has 37 data bits and one sync bit, while SAMSUNG32 (ID 10) has the same
	 * start and bit timings but 32 data bits, no sync bit and 2 frames.
	 */
	public static final int IRMP_SAMSUNG_PROTOCOL		=	3;
	public static final int IRMP_MATSUSHITA_PROTOCOL	=	4;
	public static final int IRMP_KASEIKYO_PROTOCOL		=	5;
	public static final int IRMP_RECS80_PROTOCOL		=	6;
	/**
	 * RC5 is one of only two MANCH0 rows (with S100); its start-bit pause is 0, and every pulse
	 * and pause is 889.
	 */
	public static final int IRMP_RC5_PROTOCOL			=	7;
	/**
	 * DENON has no start bit (start_bits 0, start timings 0) and the longest repeat pause in the
	 * table, 130000.
	 */
	public static final int IRMP_DENON_PROTOCOL			=	8;
	/**
	 * RC6 and RC6A (ID 21) share all timings and the MANCH1 flag and differ only in complete data
	 * length, 21 against 36 bits; their 444 bit time equals RC6_BIT_TIME.
	 */
	public static final int IRMP_RC6_PROTOCOL			=	9;
	public static final int IRMP_SAMSUNG32_PROTOCOL 	= 	10;
	/**
	 * The APPLE row repeats the NEC row value for value apart from the name, so only the protocol
	 * ID tells the two apart.
	 */
	public static final int IRMP_APPLE_PROTOCOL			=   11;
	public static final int IRMP_RECS80EXT_PROTOCOL     =   12;
	/**
	 * NUBERT and BANG OLUFSEN (ID 14) have zero lengths, timings, frame count and repeat pause;
	 * BANG OLUFSEN's 455000 Hz carrier is far above the 30000 to 40000 Hz of every other row.
	 */
	public static final int IRMP_NUBERT_PROTOCOL        =   13;
	public static final int IRMP_BANG_OLUFSEN_PROTOCOL	=	14;
	public static final int IRMP_GRUNDIG_PROTOCOL		=	15;
	public static final int IRMP_NOKIA_PROTOCOL			=	16;
	public static final int IRMP_SIEMENS_PROTOCOL		=	17;
	public static final int IRMP_FDC_PROTOCOL			=	18;
	public static final int IRMP_RCCAR_PROTOCOL			=	19;
	/**
	 * JVC uses the NEC start and bit timings with a 4-bit address, 12-bit command and a 22000
	 * repeat pause.
	 */
	public static final int IRMP_JVC_PROTOCOL			=	20;
	public static final int IRMP_RC6A_PROTOCOL			=	21;
	public static final int IRMP_NIKON_PROTOCOL			=	22;
	public static final int IRMP_RUWIDO_PROTOCOL		=	23;
	public static final int IRMP_IR60_PROTOCOL			=	24;
	public static final int IRMP_KATHREIN_PROTOCOL		=	25;
	/**
	 * NETBOX is the only row flagged SERIAL; all of its pulse and pause times are 800.
	 */
	public static final int IRMP_NETBOX_PROTOCOL		=	26;
	/**
	 * NEC16 and NEC42 (ID 28) reuse the NEC timings; NEC16 has 8+8 bits plus one sync bit, NEC42
	 * has 13 address and 8 command bits inside 42 data bits.
	 */
	public static final int IRMP_NEC16_PROTOCOL			=	27;
	public static final int IRMP_NEC42_PROTOCOL			=	28;
	public static final int IRMP_LEGO_PROTOCOL			=	29;
	public static final int IRMP_THOMSON_PROTOCOL		=	30;
	public static final int IRMP_BOSE_PROTOCOL			=	31;
	public static final int IRMP_A1TVBOX_PROTOCOL		=	32;
	public static final int IRMP_ORTEK_PROTOCOL			=	33;
	public static final int IRMP_TELEFUNKEN_PROTOCOL	=	34;
	/**
	 * Most rows encode a bit by pause length with equal 0/1 pulses, but ROOMBA swaps which of
	 * pulse and pause is long (930/2790 pulse, 2790/930 pause), and RCCAR (ID 19) has a pause-0
	 * longer than its pause-1.
	 */
	public static final int IRMP_ROOMBA_PROTOCOL		=   35;
	/**
	 * The three RCMM variants, SPEAKER, FAN and ACP24 carry zero lengths and timings, like NUBERT.
	 */
	public static final int IRMP_RCMM32_PROTOCOL		=	36;
	public static final int IRMP_RCMM24_PROTOCOL		=	37;
	public static final int IRMP_RCMM12_PROTOCOL		=	38;
	public static final int IRMP_SPEAKER_PROTOCOL		=	39;
	public static final int IRMP_LGAIR_PROTOCOL			=	40;
	/**
	 * The table names this row 'SAMSG48', not 'SAMSUNG48'; it has a 16-bit address, 32-bit command
	 * and 2 frames.
	 */
	public static final int IRMP_SAMSUNG48_PROTOCOL		=	41;
	public static final int IRMP_MERLIN_PROTOCOL		=	42;
	public static final int IRMP_PENTAX_PROTOCOL		=	43;
	public static final int IRMP_FAN_PROTOCOL			=	44;
	public static final int IRMP_S100_PROTOCOL			=	45;
	public static final int IRMP_ACP24_PROTOCOL			=	46;
	/**
	 * TECHNICS must stay the highest ID, because n_protocols is derived from it.
	 */
	public static final int IRMP_TECHNICS_PROTOCOL		=	47;

	// mask for the repetition count
	public static final int IRSND_REPETITION_MASK		=	15;

	/**
	 * 47 + 1 = 48, the row count of irmpframes; a new protocol needs a new constant, a row
	 * appended in the same position, and this expression moved to the new highest ID.
	 */
	public static final int n_protocols = IRMP_TECHNICS_PROTOCOL + 1;	// number of implemented protocols

	/**
	 * Matches the 444 pulse and pause values in the RC6 and RC6A rows.
	 */
	public static final int RC6_BIT_TIME = 444;									// RC6 bit-time in us

	/**
	 * Half of the 4500 start-bit pause in the NEC row, kept apart because the table has one start
	 * pause per protocol.
	 */
	public static final int NEC_REPEAT_START_BIT_PAUSE_TIME = 2250;
	/**
	 * Lower than the 20 bits given as complete_data_len in the SIRCS row; the table itself does
	 * not refer to it.
	 */
	public static final int SIRCS_MINIMUM_DATA_LEN = 12;

	/*
	 * List of all frames
	 * Flags:
	 *  0: NOMANCH	manchester decoding inactive
	 *  1: MANCH0	manchester decoding polarity 0 (SPACE -> logical 0, PULSE -> logical 1)
	 *  2: MANCH1	manchester decoding polarity 1 (SPACE -> logical 1, PULSE -> logical 0)
	 *  3: SERIAL	some sort of serial decoding
	 */
	public static final IrmpFrame irmpframes[] = {

			//		protocol-  frequen-      address  command    data                                  start-bit  repeat  ending
			//		 name	 	 cy         flags	 len	  len      len   start-bit   end-bit   pulse-0  pulse-1  pause-0  pause-1  #bits #bits  bits #frames  pause
			new IrmpFrame ("Unbekannt",			0, NOMANCH,       0,       0,	   0,        0,       0,         0,       0,        0,       0,       1,     0,    0,     0,      0    ),
			new IrmpFrame ("SIRCS",         40000, NOMANCH,       5,      15,	  20,     2400,    2400,       600,    1200,      600,     600,       1,     0,    0,     3,  25000    ),
			new IrmpFrame ("NEC",           38000, NOMANCH,      16,      16,	  32,     9000,    4500,       560,     560,      560,    1690,       1,     1,    0,     1,  40000    ),
			new IrmpFrame ("SAMSUNG",       38000, NOMANCH,      16,      16,	  37,     4500,    4500,       550,     550,      500,    1500,       1,     1,    1,     1,  25000    ),
			new IrmpFrame ("MATSUSHITA",    36000, NOMANCH,      12,      12,	  24,     3488,    3488,       872,     872,      872,    2616,       1,     1,    0,     1,  40000    ),
			new IrmpFrame ("KASEIKYO",      38000, NOMANCH,      16,      12,	  48,     3380,    1690,       423,     423,      423,    1269,       1,     1,    0,     2,  74000    ),
			new IrmpFrame ("RECS80",        38000, NOMANCH,       3,       6,       10,      158,    7432,       158,     158,     4902,    7432,       1,     1,    0,     1,  45000    ),
			new IrmpFrame ("RC5",           36000, MANCH0,        6,       6,       13,      889,       0,       889,     889,      889,     889,       1,     0,    0,     1,  88900    ),
			new IrmpFrame ("DENON",         36000, NOMANCH,       5,      10,       15,        0,       0,       310,     310,      745,    1780,       0,     1,    0,     1, 130000    ),
			new IrmpFrame ("RC6",           36000, MANCH1,        8,       8,       21,     2666,     889,       444,     444,      444,     444,       1,     0,    0,     1,  45000    ),
			new IrmpFrame ("SAMSUNG32",     38000, NOMANCH,      16,      16,	  32,     4500,    4500,       550,     550,      500,    1500,       1,     1,    0,     2,  47000    ),
			new IrmpFrame ("APPLE",         38000, NOMANCH,      16,      16,	  32,     9000,    4500,       560,     560,      560,    1690,       1,     1,    0,     1,  40000    ), // same as NEC
			new IrmpFrame ("RECS80EXT",     38000, NOMANCH,       4,       6,       12,      158,    3637,       158,     158,     4902,    7432,       1,     1,    0,     1,  45000    ),

			new IrmpFrame ("NUBERT",        36000, NOMANCH,       0,       0,        0,        0,       0,         0,       0,        0,       0,       1,     1,     0,    0,      0   ),
			new IrmpFrame ("BANG OLUFSEN",  455000, NOMANCH,     0,       0,        0,        0,       0,         0,       0,        0,       0,       1,     1,     0,    0,      0   ),
			new IrmpFrame ("GRUNDIG",       38000, MANCH1,        0,       9,       10,        0,       0,       528,     528,      528,     528,       0,     0,    0,     2,  20000    ),
			new IrmpFrame ("NOKIA",         38000, MANCH1,        8,       8,       17,        0,       0,       528,     528,      528,     528,       0,     0,    0,     3,  20000    ),
			new IrmpFrame ("SIEMENS",       36000, MANCH1,       11,      11,       22,      275,     275,       275,     275,      275,     275,       1,     0,    0,     1,  45000    ),
			new IrmpFrame ("FDC",           38000, NOMANCH,      14,      12,       40,     2085,     966,       300,     300,      220,     715,       1,     1,    0,     1,  60000    ),
			new IrmpFrame ("RCCAR",         38000, NOMANCH,       0,      13,       13,     2000,    2000,       600,     600,      900,     450,       1,     1,    0,     0,  40000    ),
			new IrmpFrame ("JVC",           38000, NOMANCH,       4,      12,       16,     9000,    4500,       560,     560,      560,    1690,       1,     1,    0,     1,  22000    ),
			new IrmpFrame ("RC6A",          36000, MANCH1,        8,       8,       36,     2666,     889,       444,     444,      444,     444,       1,     0,    0,     1,  45000    ),
			new IrmpFrame ("NIKON",         38000, NOMANCH,       0,       2,        2,     2200,   27100,       500,     500,     1500,    3500,       1,     1,    0,     1,  60000    ),
			new IrmpFrame ("RUWIDO",        36000, MANCH1,        9,       8,       17,      275,     275,       275,     275,      275,     275,       1,     0,    0,     1,  45000    ),
			new IrmpFrame ("IR60",          30000, MANCH1,        0,       7,        7,        0,       0,       528,     528,      528,     528,       1,     0,    0,     2,  22000    ),
			new IrmpFrame ("KATHREIN",      38000, NOMANCH,       4,       7,       13,      210,    6218,       210,     210,     1400,    3000,       1,     1,    0,     1,  35000    ),
			new IrmpFrame ("NETBOX",        38000, SERIAL,        3,      13,       16,     2400,     800,       800,     800,      800,     800,       1,     0,    0,     1,  35000    ),
			new IrmpFrame ("NEC16",			38000, NOMANCH,      8,       8,       16,     9000,    4500,       560,     560,      560,    1690,       1,     1,    1,     1,  40000    ),
			new IrmpFrame ("NEC42",			38000, NOMANCH,     13,	      8,       42,     9000,    4500,       560,     560,      560,    1690,       1,     1,    0,     1,  40000    ),
			new IrmpFrame ("LEGO",          38000, NOMANCH,       0,      16,	  16,      158,    1026,       158,     158,      263,     553,       1,     1,    0,     1,  40000    ),
			new IrmpFrame ("THOMSON",		38000, NOMANCH,       4,	      7,       12,        0,       0,       550,     550,     2000,    4500,       0,     1,    0,     1,  35000    ),
			new IrmpFrame ("BOSE",			38000, NOMANCH,       0,	     16,	  16,     1060,    1425,       550,     550,      437,    1425,       1,     1,    0,     1,  40000	 ),
			new IrmpFrame ("A1TVBOX", 		38000, MANCH1,        0,	      0,	   0,        0,       0,         0,       0,        0,       0,       1,     0,    0,     0,      0    ),
			new IrmpFrame ("ORTEK",			38000, MANCH1,        0,	      0,	   0,        0,       0,         0,       0,        0,       0,       1,     0,    0,     0,      0    ),
			new IrmpFrame ("TELEFUNKEN", 	38000,	NOMANCH,	  0,      15,	  15,      600,    1500,       600,     600,      600,    1500,       1,     1,    0,     0,  22000	 ),
			new IrmpFrame ("ROOMBA",		38000,	NOMANCH,	  0,       7,	   7,     2790,     930,       930,    2790,     2790,     930,       1,     0,    0,     1,  18000	 ),
			new IrmpFrame ("RCMM32",		38000,	NOMANCH,	  0,       0,	   0,        0,       0,         0,       0,        0,       0,       1,     1,    0,     0,      0    ),
			new IrmpFrame ("RCMM24",		38000,	NOMANCH,	  0,       0,	   0,        0,       0,         0,       0,        0,       0,       1,     1,    0,     0,      0    ),
			new IrmpFrame ("RCMM12",		38000,	NOMANCH,	  0,       0,	   0,        0,       0,         0,       0,        0,       0,       1,     1,    0,     0,      0    ),
			new IrmpFrame ("SPEAKER",		38000,	NOMANCH,	  0,       0,	   0,        0,       0,         0,       0,        0,       0,       1,     1,    0,     0,      0    ),
			new IrmpFrame ("LGAIR",			38000,	NOMANCH,	  8,      16,	  28,     9000,    4500,       560,     560,      560,    1690,       1,     1,    0,     1,  40000	 ),
			new IrmpFrame ("SAMSG48",		38000,	NOMANCH,	 16,      32,	  48,     4500,    4500,       550,     550,      500,    1500,       1,     1,    0,     2,  47000	 ),
			new IrmpFrame ("MERLIN",		38000,	MANCH1,		  0,       0,	 	0,        0,       0,         0,       0,        0,       0,       1,     0,    0,     0,      0    ),
			new IrmpFrame ("PENTAX",		38000,	NOMANCH,	  0,       6,      6,    13000,    3000,       1000,    1000,     1000,    3000,       1,     1,    0,     1,  60000	 ),
			new IrmpFrame ("FAN",			36000,	NOMANCH,      0,       0,      0,        0,       0,         0,       0,        0,       0,       1,     1,    0,     0,      0    ),
			new IrmpFrame ("S100" ,			38000,	MANCH0,       0,       0,      0,        0,       0,         0,       0,        0,       0,       1,     0,    0,     0,      0    ),
			new IrmpFrame ("ACP24",			38000,	NOMANCH,	  0,       0,      0,        0,       0,         0,       0,        0,       0,       1,     1,    0,     0,      0    ),
	        new IrmpFrame ("TECHNICS",      36000, NOMANCH,      0,      11,       22,     3488,    3488,       872,     872,      872,    2616,       1,     1,    0,     1,  40000    )
		};

	/**
	 * Non-static fields named like IrmpFrame fields; unlike the static table they exist per
	 * IrmpProtocols object and start at 0.
	 */
	public int address_len;
	public int command_len;
	public int complete_data_len;
	public int frames;
	public int pause_0_time;
	public int pause_1_time;
	public int pulse_0_time;
	public int pulse_1_time;
	public int repeat_pause_time;
	public int start_bit_pause_time;
	public int start_bit_pulse_time;
	public int sync_bits;
}
;
