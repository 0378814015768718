package com.daltero.crypto2.cipher;

/**
 * Block padding scheme: adds padding to a block and
 * counts the padding bytes of a padded block.
 */
interface PaddingIF {
	String getPaddingName();
	int addPadding(byte[] data, int offset);
	int padCount(byte[] data);
}
