/*
 * Computes the 20-byte SHA-1 digest of a byte stream, one byte at a time. Every byte goes through
 * update(byte), which packs it into a 16-word block buffer. When 64 bytes are buffered, update
 * runs 80 unrolled rounds on a copy of the five-word chaining state and adds the result back.
 * digest feeds the 0x80 byte, the zero fill and the 64-bit bit count through that same path,
 * writes the state out big-endian and can reinitialize it. main and the static helpers set a mode
 * through CipherState, print test-vector digests beside expected values, and time bulk updates.
 */
package com.daltero.crypto2.cipher;

import java.util.Random;

/**
 * SHA1 hash generator
 *
 */

final class SHA160Engine implements MessageDigest {

     private String algorithmName;
     public final String getAlgorithm() {return this.algorithmName; }
     /**
      * Set to zero by resetState; digest reads it before padding to build the length field.
      */
     private long bitCount;
     /**
      * Scratch area where digest assembles the 20 output bytes before copying them into the
      * caller's array.
      */
     private byte[] digestBuffer;
     /**
      * Gates the one-bit left rotation in expandWord; the initializer and the constructor both set
      * it true, and no shown code changes it.
      */
     private boolean rotateEnabled = true;
     /**
      * Five-word chaining value, carried from block to block and serialized by digest.
      */
     private int[] state = new int[5];
     /**
      * Number of bytes of the current block held in words, from 0 to 63; reaching 64 triggers
      * compression and a return to 0.
      */
     private int bufferOffset;
     /**
      * Holds the current 64-byte block as 16 ints, then serves as a 16-slot circular message
      * schedule while the rounds run.
      */
     private int[] words = new int[16];
     /**
      * Copy of state that the rounds mutate, so state keeps the block's input value for the final
      * addition.
      */
     private int[] workingState = new int[5];

     public SHA160Engine() {
          algorithmName = "SHA160";
          bitCount = 0;
          rotateEnabled = true;
          resetState();
     }

     /**
      * Returns the digest length in bits; the arrays that digest fills hold 20 bytes.
      */
     public final int digestSize() {
          return 160;
     }

     /**
      * The unsigned shift keeps sign bits from spilling into the rotated value; callers use n of
      * 1, 5, 8, 24 and 30. For n=8, 0x12345678 becomes 0x34567812.
      */
     private static int rotateLeft(int x, int n) {
          return (x << n) | (x >>> (32 - n));
     }

     /**
      * Computes schedule word i, for i from 16 to 79, inside the 16-slot ring. With i masked to 4
      * bits, i+13, i+8 and i+2 address the words from 3, 8 and 14 steps back. The slot itself
      * still holds the word from 16 steps back, which the result then overwrites. For i=16, slots
      * 13, 8, 2 and 0 are combined and stored in slot 0.
      */
     private final int expandWord(int i) {
          words[i & 0x0000000F] =
               (words[i + 0x0000000D & 0x0000000F] ^
                words[i + 0x00000008 & 0x0000000F] ^
                words[i + 0x00000002 & 0x0000000F] ^
                words[i & 0x0000000F]);
          if (rotateEnabled) {
               words[i & 0x0000000F] = rotateLeft(words[i & 0x0000000F], 1);
          }
          return words[i & 0x0000000F];
     }

     /**
      * Rounds 0 to 15 use the choose function, which takes c's bits where b is 1 and d's bits
      * where b is 0, with the unexpanded block word i. Callers pass the five state indices rotated
      * instead of moving values, so the new value lands in state[e] and state[b] is rotated left
      * by 30.
      */
     private final void initRound(int[] state,int a,int b,int c,int d,int e,int i) {
          int tmpE = state[e];
          int fval = (state[b] & (state[c] ^ state[d])) ^ state[d];
          // words are buffered little-endian; swap the byte order in place
          words[i] = (rotateLeft(words[i], 24) & ~0x00FF00FF) | (rotateLeft(words[i], 8) & 0x00FF00FF);
          // Adding into the old state[e] fuses the temporary sum with the register shift: that
          // slot now holds the new a, and the next call names it as a.
          state[e] = tmpE + (fval + words[i] + 0x5A827999 + rotateLeft(state[a], 5));
          state[b] = rotateLeft(state[b], 30);
     }

     /**
      * Rounds 16 to 19 use the same choose function and constant as initRound, but take their word
      * from expandWord rather than from the buffer.
      */
     private final void roundIf(int[] state,int a,int b,int c,int d,int e,int i) {
          int k    = 0x5A827999;
          int fval = ((state[b] & (state[c] ^ state[d])) ^ state[d]);
          fval    += expandWord(i)+k+rotateLeft(state[a], 5);
          state[e] += fval;
          state[b] = rotateLeft(state[b], 30);
     }

     /**
      * Rounds 20 to 39: the function is the XOR of b, c and d, with its own constant.
      */
     private final void roundXorOne(int[] state,int a,int b,int c,int d,int e,int i) {
          int k    = 0x6ED9EBA1;
          int fval = state[b] ^ state[c] ^ state[d];
          fval    += expandWord(i)+k+rotateLeft(state[a], 5);
          state[e] += fval;
          state[b] = rotateLeft(state[b], 30);
     }

     /**
      * Rounds 40 to 59: each bit of the function is the majority of the b, c and d bits, since
      * (b|c)&d covers d together with b or c, and b&c covers b and c both.
      */
     private final void roundMajority(int[] state,int a,int b,int c,int d,int e,int i) {
          int fval = ((state[b] | state[c]) & state[d]) | (state[b] &  state[c]);
          // int arithmetic wraps modulo 2^32, so subtracting this value works like adding its
          // unsigned 32-bit counterpart, the way the other helpers add a hex constant.
          fval -= 1894007588;
          fval += expandWord(i);
          fval += rotateLeft(state[a], 5);
          state[e] += fval;
          state[b] = rotateLeft(state[b], 30);
     }

     /**
      * Rounds 60 to 79: the XOR function again, with the last round constant.
      */
     private final void roundXorTwo(int[] state,int a,int b,int c,int d,int e,int i) {
          int k    = 0xCA62C1D6;
          int fval = state[b] ^ state[c] ^ state[d];
          fval    += expandWord(i)+k+rotateLeft(state[a], 5);
          state[e] += fval;
          state[b] = rotateLeft(state[b], 30);
     }

     /**
      * Initializes or resets the state and buffers from which the final
      * hash value is calculated.
      */
     private final void resetState() {
          state[0] = 0x67452301;
          state[1] = 0xEFCDAB89;
          state[2] = 0x98BADCFE;
          state[3] = 0x10325476;
          state[4] = 0xC3D2E1F0;
          // Zeroing bitCount makes the next length field count only input given after this reset.
          bitCount = 0;
          digestBuffer = new byte[20];
          // Any partially filled block is discarded. The words array keeps stale ints, but update
          // clears each byte before writing it.
          bufferOffset = 0;
     }

     public final void update(byte b) {
          int wordIndex;
          // Turns the byte's position within its word into a shift: offsets 0 to 3 give 0, 8, 16
          // and 24. The first byte of a word therefore sits in its low bits, and initRound later
          // reverses the order.
          int bitShift = (bufferOffset & 0x00000003) << 3;
          // bitCount counts bits, not bytes, because the final length field is in bits. Padding
          // bytes added by digest also pass through here.
          bitCount += 0x00000008L;
          wordIndex  = bufferOffset >> 2;
          // The target byte is cleared first because words still holds the previous block or its
          // expanded schedule.
          words[wordIndex] &= ~(0x000000FF << bitShift);
          // Masking with 0xFF stops sign extension: (byte)0x80 is -128, and the mask turns it into
          // 128 instead of setting every upper bit.
          words[bufferOffset >> 2] |= (b & 0x000000FF) << bitShift;
          bufferOffset++;
          // 64 bytes fill 16 words, one full block.
          if (bufferOffset == 0x00000040) {
               workingState[0] = state[0]; workingState[1] = state[1];
               workingState[2] = state[2]; workingState[3] = state[3];
               workingState[4] = state[4];
               // The 80 rounds are unrolled. Each index tuple is the previous one shifted one
               // place, (a,b,c,d,e) to (e,a,b,c,d), so the roles cycle through the five slots
               // every 5 rounds; the last argument is the round number.
               initRound(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000);
               initRound(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000001);
               initRound(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000002);
               initRound(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000003);
               initRound(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000004);
               initRound(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000005);
               initRound(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000006);
               initRound(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000007);
               initRound(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000008);
               initRound(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000009);
               initRound(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x0000000A);
               initRound(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x0000000B);
               initRound(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x0000000C);
               initRound(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x0000000D);
               initRound(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x0000000E);
               initRound(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x0000000F);
               // From round 16 on, words come from expandWord, which relies on rounds 0 to 15
               // having already byte-swapped all sixteen slots.
               roundIf(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000010);
               roundIf(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000011);
               roundIf(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000012);
               roundIf(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000013);
               roundXorOne(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000014);
               roundXorOne(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000015);
               roundXorOne(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000016);
               roundXorOne(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000017);
               roundXorOne(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000018);
               roundXorOne(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000019);
               roundXorOne(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x0000001A);
               roundXorOne(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x0000001B);
               roundXorOne(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x0000001C);
               roundXorOne(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x0000001D);
               roundXorOne(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x0000001E);
               roundXorOne(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x0000001F);
               roundXorOne(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000020);
               roundXorOne(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000021);
               roundXorOne(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000022);
               roundXorOne(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000023);
               roundXorOne(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000024);
               roundXorOne(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000025);
               roundXorOne(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000026);
               roundXorOne(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000027);
               roundMajority(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000028);
               roundMajority(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000029);
               roundMajority(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x0000002A);
               roundMajority(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x0000002B);
               roundMajority(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x0000002C);
               roundMajority(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x0000002D);
               roundMajority(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x0000002E);
               roundMajority(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x0000002F);
               roundMajority(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000030);
               roundMajority(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000031);
               roundMajority(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000032);
               roundMajority(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000033);
               roundMajority(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000034);
               roundMajority(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000035);
               roundMajority(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000036);
               roundMajority(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000037);
               roundMajority(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000038);
               roundMajority(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000039);
               roundMajority(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x0000003A);
               roundMajority(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x0000003B);
               roundXorTwo(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x0000003C);
               roundXorTwo(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x0000003D);
               roundXorTwo(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x0000003E);
               roundXorTwo(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x0000003F);
               roundXorTwo(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000040);
               roundXorTwo(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000041);
               roundXorTwo(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000042);
               roundXorTwo(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000043);
               roundXorTwo(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000044);
               roundXorTwo(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000045);
               roundXorTwo(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000046);
               roundXorTwo(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000047);
               roundXorTwo(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000048);
               roundXorTwo(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000049);
               roundXorTwo(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x0000004A);
               roundXorTwo(workingState, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x0000004B);
               roundXorTwo(workingState, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x00000003, 0x0000004C);
               roundXorTwo(workingState, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x00000002, 0x0000004D);
               roundXorTwo(workingState, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x00000001, 0x0000004E);
               roundXorTwo(workingState, 0x00000001, 0x00000002, 0x00000003, 0x00000004, 0x00000000, 0x0000004F);
               // Feed-forward: the block's result is added to the chaining value, wrapping modulo
               // 2^32.
               state[0] += workingState[0];
               state[1] += workingState[1];
               state[2] += workingState[2];
               state[3] += workingState[3];
               state[4] += workingState[4];
               bufferOffset = 0;
          }
     }

     /**
      * Feeds len bytes from offset through update(byte), and does nothing when len is 0 or less.
      * There is no range check here, so an index past the end throws
      * ArrayIndexOutOfBoundsException after the earlier bytes are already absorbed.
      */
     public final void update(byte [] input, int offset, int len) {
          for (int i = 0; i < len; i++)
               update(input[offset+i]);
     }

     public final void update(byte [] input) {
          update(input, 0, input.length);
     }

     /**
      * With reset false, the padding and length stay absorbed in state and bitCount.
      */
     public final void digest(boolean reset, byte[] output, int outOff) {
          // The length is captured before padding, since each padding byte goes through update and
          // raises bitCount. It is written big-endian: 3 input bytes give 24 bits, so the last
          // byte is 0x18 and the others are zero.
          byte[] lengthOfMessage = new byte[8];
          for (int i = 0; i < 8; i++)
               lengthOfMessage[i] = (byte)((bitCount >>>(((7-i)*8))) & 0x00000000000000FFL);
          // Padding begins with a single 1 bit at the top of a byte.
          update((byte)128);
          while (bufferOffset != 56) update((byte)0);
          // The eighth length byte brings the offset to 64, so the final block is compressed
          // inside this loop and bufferOffset returns to 0.
          for (int i = 0; i < 8; i++) update(lengthOfMessage[i]);
          // Serializes state big-endian: (~i & 3) * 8 gives shifts of 24, 16, 8 and 0 across each
          // word's four bytes, so i=5 takes bits 16 to 23 of state[1]. The byte cast keeps only
          // the low 8 bits.
          for (int i = 0; i < 20; i++)
               digestBuffer[i] = (byte)(state[i >> 2] >>> (((~i & 3)) * 8));
          // output needs 20 free bytes from outOff, or System.arraycopy throws; by then state has
          // already absorbed the padding.
          System.arraycopy(digestBuffer, 0, output, outOff, digestBuffer.length);
          if (reset) resetState();
     }

     public final byte[] digest(boolean reset) {
          byte [] out = new byte[20];
          digest(reset, out, 0);
          return out;
     }

     /**
      * Finishes and resets, so the object is ready for a new message.
      */
     public final byte[] digest()          { return digest(true); }
     /**
      * Hashes b as the tail of whatever is already buffered, not on its own, unless the engine was
      * just reset.
      */
     public final byte[] digest(byte [] b) { update(b); return digest(true); }
     public final void   reset()           { resetState(); }

     /**
      * Runs the self-test and benchmark only after CipherState reports general mode. With no
      * argument, ret stays 0 and is compared against CIPHER_START as it is.
      */
     public static void main(String [] args) {
          int ret = 0;
          if (args.length > 0) ret = CipherState.initialize(args[0]);
          if (ret != CipherState.CIPHER_START) {
               System.out.println("Cipher module initialize failure!");
               return;
          }
          // The return value is checked only for the error code; modeState then reads the mode
          // back to confirm it.
          int mode = CipherState.setModeState(CipherState.CIPHER_MODE_GENERAL);
          if (mode == CipherState.CIPHER_ERROR_1001) {
               System.out.println("General Operating mode setting failure!");
               return;
          }
          mode = CipherState.modeState();
          if (mode != CipherState.CIPHER_MODE_GENERAL) {
               System.out.println("Approval Mode!");
               return;
          }
          System.out.println("General Mode!");
          SHAselfTest();
          SHAbenchTest();
     }

     public static void SHAbenchTest() {
          MessageDigest sha = new SHA160Engine();
          genericBenchTest(sha);
     }

     /**
      * Times two batches of update calls with System.currentTimeMillis: first one random block
      * 100000 times, then 1000 different blocks once each. No digest or reset follows, so all this
      * data stays absorbed in sha.
      */
     public static void genericBenchTest(MessageDigest sha) {
          System.out.println("\nBegin benchmark");
          final long iter1 = 100000;
          int size1 = 4096;
          final long iter2 = 1000;
          int size2 = 4096;
          // The block is generated before the clock starts, so its creation is not timed.
          byte [] data = randomBlock(size1);
          long startTime = System.currentTimeMillis();
          for (int i = 0; i < iter1; i++)  sha.update(data);
          long stopTime = System.currentTimeMillis();
          long duration = stopTime - startTime;
          long updatesPerSecond      = 0;
          long millisecondsPerUpdate = 0;
          // At millisecond resolution duration can be 0, which leaves both rates at 0 instead of
          // dividing by zero. Because iter1 is long, the product is computed in long: 100000 *
          // 4096 * 1000 over 2000 ms gives 204800000 bytes per second, and millisecondsPerUpdate
          // gets 100000 / 2000 = 50.
          if (duration > 0) {
               updatesPerSecond      = (iter1 * size1 * 1000)/duration;
               millisecondsPerUpdate = iter1 / duration;
          }
          System.out.println("      SHA update "+iter1+" times for the same data block of size "+
                             size1+" bytes:");
          System.out.println("      "+duration+"ms ["+updatesPerSecond+"bytes/second, "+
                             millisecondsPerUpdate+"updates/ms]\n");
          // All 1000 blocks, about 4 MB, are created before timing, so generating them is
          // excluded.
          byte[][] ddata = new byte[(int)iter2][];
          for (int i = 0; i < ddata.length; i++) ddata[i] = randomBlock(size2);
          startTime = System.currentTimeMillis();
          for (int i = 0; i < iter2; i++)  sha.update(ddata[i]);
          stopTime = System.currentTimeMillis();
          duration        = stopTime - startTime;
          updatesPerSecond      = 0;
          millisecondsPerUpdate = 0;
          if (duration > 0) {
               // Same formula for the second batch. millisecondsPerUpdate is iter2 / duration in
               // integer division, so it becomes 0 once duration exceeds 1000 ms.
               updatesPerSecond      = (iter2 * size2 * 1000)/duration;
               millisecondsPerUpdate = iter2 / duration;
          }
          System.out.println("      SHA update "+iter2+" times for different data blocks of size "+
                             size2+" bytes:");
          System.out.println("      "+duration+"ms ["+updatesPerSecond+"bytes/second, "+
                             millisecondsPerUpdate+"ms/update]");
          System.out.println("\nEnd benchmark");
     }

     /**
      * Returns a newly allocated 4096-byte array filled by a new java.util.Random; both callers
      * pass 4096.
      */
     private static byte[] randomBlock(int n) {
          Random rng = new Random();
          byte[] block = new byte[4096];
          rng.nextBytes(block);
          return block;
     }

     public static void SHAselfTest() {
          MessageDigest sha = new SHA160Engine();
          SHAselfTest(sha);
     }

     /**
      * Prints each computed digest above its expected hex so they can be compared by eye; the code
      * itself compares nothing. One engine serves all three tests, and digest() resets it after
      * each one, so every test starts clean.
      */
     public static void SHAselfTest(MessageDigest sha) {
          System.out.println("      SHA160 Test PROGRAM.");
          System.out.println("      This code runs the test vectors through the code.");
          System.out.println("      First test is 'abc'");
          // 'abc' is 3 bytes, or 24 bits: 0x80 goes at offset 3, 52 zeros reach offset 56, and the
          // length bytes finish a single block.
          sha.update((byte)0x61);
          sha.update((byte)0x62);
          sha.update((byte)0x63);
          System.out.println("      "+HexUtil.bytesToHex(sha.digest()).toLowerCase());
          System.out.println("      a9993e364706816aba3e25717850c26c9cd0d89d");
          System.out.println("      Next Test is 'abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq'");
          String test = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";
          // The cast keeps each char's low byte, which is its ASCII code for this string. The 56
          // bytes put 0x80 at offset 56, so the padding spills into a second block.
          for (int i = 0; i < test.length(); i++) sha.update((byte)test.charAt(i));
          System.out.println("      "+HexUtil.bytesToHex(sha.digest()).toLowerCase());
          System.out.println("      84983e441c3bd26ebaae4aa1f95129e5e54670f1");
          // t starts at minus the start time, so adding the end time gives the elapsed
          // milliseconds; it covers only the million-'a' test.
          long t = 0 - System.currentTimeMillis();
          System.out.println("      Last test is 1 million 'a' characters.");
          // 1000000 bytes is exactly 15625 blocks, so the buffer is empty before padding, and
          // digest adds one whole padding block carrying a bit count of 8000000.
          for (int i = 0; i < 1000000; i++) sha.update((byte)0x61);
          System.out.println("      "+HexUtil.bytesToHex(sha.digest()).toLowerCase());
          System.out.println("      34aa973cd4c4daa4f61eeb2bdbad27316534016f");
          t += System.currentTimeMillis();
          double seconds = t/1000.0;
          System.out.println("      done, elapsed time = "+seconds);
     }

}
