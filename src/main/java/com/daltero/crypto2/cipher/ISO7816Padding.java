/*
 * Pads a block with a 0x80 byte followed by zeros, and on removal finds that marker and returns
 * the pad length, or -1.
 */
package com.daltero.crypto2.cipher;

class ISO7816Padding implements PaddingIF {
	public String getPaddingName() {
		return "ISO7816-4";
	}

	/**
	 * Fills from offset to the end and returns in.length - offset; offset 13 in 16 bytes writes 80
	 * 00 00 and returns 3.
	 */
	public int addPadding(byte[] in, int offset) {
		int added = in.length - offset;

		in[(offset++)] = -128;

		while (offset < in.length) {
			in[offset] = 0;

			offset++;
		}
		return added;
	}

	/**
	 * Scans back over trailing zeros to the marker; 41 80 00 00 stops at index 1 and returns 3.
	 * The scan stops at index 0, so an all-zero block returns -1.
	 */
	public int padCount(byte[] in) {
		int count = in.length - 1;
		while ((count > 0) && (in[count] == 0)) {
			count--;
		}

		if (in[count] != -128) {
			return -1;
		}

		return in.length - count;
	}
}
