package com.daltero.crypto2.cipher;

/**
 * Plain mutable holder for V, C and the reseed counter.
 */
public class HashDrbgEngine$OutBlock {
	public byte[] V;
	public byte[] C;
	public int reseed_counter;

	protected HashDrbgEngine$OutBlock(HashDrbgEngine engine) {
		super();
	}
}
