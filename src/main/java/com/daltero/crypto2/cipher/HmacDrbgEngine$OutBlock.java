package com.daltero.crypto2.cipher;

/**
 * Holds one DRBG state: key K, value V and reseed counter.
 */
public class HmacDrbgEngine$OutBlock {
	public byte[] K;
	public byte[] V;
	public int reseed_counter;

	protected HmacDrbgEngine$OutBlock(HmacDrbgEngine engine) {
	}
}
