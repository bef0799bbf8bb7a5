package com.valmetor.remotebutler;

/**
 * Mutable holder with no constructor; every field starts at 0.
 */
public class IrmpData {
	public int	protocol;		// protocol
	public int	address;		// address
	public int	command;		// command
	public int	flags;			// flags
	public int serveridx;		// which server?
};
