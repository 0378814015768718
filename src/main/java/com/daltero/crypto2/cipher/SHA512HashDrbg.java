/*
 * Exposes a SHA-512 hash-based deterministic random bit generator through the DRBG interface by
 * forwarding every call to one HashDrbg built on a SHA512Engine. Instantiate, from the generator's
 * own seeder or from caller entropy, sets up the state that reSeed refreshes and the nextBytes
 * overloads draw from. Each generating call caps requests at 1024 bytes and reports any failure
 * from the generator as an IllegalArgumentException.
 */
package com.daltero.crypto2.cipher;

/* SHA-512 HASH DRBG */
final class SHA512HashDrbg implements DRBG {

    /**
     * Static, so every instance of this class shares one generator and its state: instantiating or
     * reseeding through any object changes the output seen through the others.
     */
    private static HashDrbg hashDrbg = null;

    public SHA512HashDrbg() {
        super();
        // Only the first constructor call builds the generator; later instances reuse it rather
        // than starting from fresh state.
        if (hashDrbg == null) hashDrbg = new HashDrbg(new SHA512Engine());
    }

    public final String getAlgorithm() {
        return "SHA-512_HASH_DRBG";
    }

    public final int getSecureKeySize() {
        return -1;
    }

    public final void Instantiate() {
        // Seeds the shared generator from its own seeder, with no caller input.
        hashDrbg.instantiateFromSeeder();
    }

    public final void Instantiate(byte[] entropyInput, byte[] nonce, byte[] personalizationString) throws IllegalArgumentException {
        // Entropy is required, while nonce and personalization string are passed on as given, null
        // included.
        if (entropyInput == null) throw new IllegalArgumentException("EntropyInput null");
        hashDrbg.instantiate(entropyInput, nonce, personalizationString);
    }

    public final byte[] nextBytes(int numBytes) throws IllegalArgumentException {
        // Only the upper bound is checked here: 1024 passes and 1025 throws, while zero or
        // negative counts go straight to the generator.
        if (1024 < numBytes) throw new IllegalArgumentException("Request Size Invalid");
        try {
            return hashDrbg.nextBytes(numBytes);
        } catch (Exception e) {
            // Any exception from the generator, checked or not, is reported with this one message
            // and without the original exception attached.
            throw new IllegalArgumentException("DRBG Conditional Error!");
        }
    }

    public final void nextBytes(byte[] output) throws IllegalArgumentException {
        // Unlike the int overload, this one also rejects null and empty arrays before the
        // 1024-byte cap.
        if (output == null) throw new IllegalArgumentException("Request Size Invalid");
        if (output.length == 0) throw new IllegalArgumentException("Request Size Invalid");
        if (1024 < output.length) throw new IllegalArgumentException("Request Size Invalid");
        try {
            // Generates exactly output.length bytes and copies them into the caller's array in
            // place.
            System.arraycopy(hashDrbg.nextBytes(output.length), 0, output, 0, output.length);
        } catch (Exception e) {
            throw new IllegalArgumentException("DRBG Conditional Error!");
        }
    }

    public final byte[] nextBytes(byte[] additionalInput, int numBytes) throws IllegalArgumentException {
        if (1024 < numBytes) throw new IllegalArgumentException("Request Size Invalid");
        try {
            // The additional input is passed on unchecked.
            return hashDrbg.generateBytesWith(additionalInput, numBytes);
        } catch (Exception e) {
            throw new IllegalArgumentException("DRBG Conditional Error!");
        }
    }

    public final byte[] nextBytes(byte[] input, byte[] additionalInput, int numBytes) throws IllegalArgumentException {
        if (1024 < numBytes) throw new IllegalArgumentException("Request Size Invalid");
        try {
            return hashDrbg.generateBytes(input, additionalInput, numBytes);
        } catch (Exception e) {
            throw new IllegalArgumentException("DRBG Conditional Error!");
        }
    }

    public final void reSeed() {
        // Reseeds from the generator's own seeder; the overload below requires caller entropy
        // instead.
        hashDrbg.reseed();
    }

    public final void reSeed(byte[] entropyInput, byte[] additionalInput) throws IllegalArgumentException {
        if (entropyInput == null) throw new IllegalArgumentException("EntropyInput null");
        hashDrbg.reseedWith(entropyInput, additionalInput);
    }
}
