package com.daltero.crypto2.cipher;

/**
 * This class for fast multiply by H; it uses 4 bit lookup tables, trading
 * off space for speed.
 */
class GCMMultiplier
{
	/**
	 * There is one table per 4-bit nibble of the 16-byte input, each holding 16 products stored as
	 * four ints.
	 */
	private final int[][][] tables = new int[32][16][];

	public void init(byte[] H)
	{
		// tables[1][8] holds H; the other single-bit entries follow by multiplyP
		tables[0][0] = new int[4];
		tables[1][0] = new int[4];
		tables[1][8] = Bytes.toIntArray(H, 4);

		// Each lower single-bit entry is the entry above it passed through multiplyP.
		for (int j = 4; j > 0; j >>= 1)
		{
			int[] tmp = tables[1][j + j].clone();
			Bytes.multiplyP(tmp);
			tables[1][j] = tmp;
		}

		int[] tmp = tables[1][1].clone();
		Bytes.multiplyP(tmp);
		tables[0][8] = tmp;

		for (int j = 4; j > 0; j >>= 1)
		{
			tmp = tables[0][j + j].clone();
			Bytes.multiplyP(tmp);
			tables[0][j] = tmp;
		}

		int i = 0;
		for (;;)
		{
			// fill the remaining entries as xor combinations of the single-bit ones
			for (int j = 2; j < 16; j += j)
			{
				for (int k = 1; k < j; ++k)
				{
					tmp = tables[i][j].clone();
					int[] in = tables[i][k];
					for (int l = 3; l >= 0; l--)
					{
						tmp[l] ^= in[l];
					}
					
					tables[i][j + k] = tmp;
				}
			}

			if (++i == 32)
			{
				return;
			}

			// Table i is table i-2 passed through multiplyP8, which shifts it one byte further
			// along.
			if (i > 1)
			{
				tables[i][0] = new int[4];
				int[] tmpi;

				for (int j = 8; j > 0; j >>= 1)
				{
					tmpi = tables[i - 2][j].clone();

					Bytes.multiplyP8(tmpi);
					tables[i][j] = tmpi;
				}
			}
		}
	}

	/**
	 * Replaces z in place with the product z·H, and init must run first. Byte i uses tables[2i]
	 * for its low nibble and tables[2i+1] for its high nibble.
	 */
	public void multiplyH(byte[] z)
	{
		int[] z0 = new int[4];

		for (int i = 15; i >= 0; i--)
		{
			z0[0] ^= tables[i + i][z[i] & 0x0f][0];
			z0[1] ^= tables[i + i][z[i] & 0x0f][1];
			z0[2] ^= tables[i + i][z[i] & 0x0f][2];
			z0[3] ^= tables[i + i][z[i] & 0x0f][3];

			z0[0] ^= tables[i + i + 1][(z[i] & 0xf0) >>> 4][0];
			z0[1] ^= tables[i + i + 1][(z[i] & 0xf0) >>> 4][1];
			z0[2] ^= tables[i + i + 1][(z[i] & 0xf0) >>> 4][2];
			z0[3] ^= tables[i + i + 1][(z[i] & 0xf0) >>> 4][3];
		}

		Bytes.toBytes(z0[0], z, 0);
		Bytes.toBytes(z0[1], z, 4);
		Bytes.toBytes(z0[2], z, 8);
		Bytes.toBytes(z0[3], z, 12);
	}
}
