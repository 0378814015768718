/*
 * Builds 256-byte seeds by XOR-ing text gathered from the clock, memory and thread state,
 * Math.random-based values, names in the working directory and system properties over fresh
 * SecureRandom bytes. getInstance hands out one shared instance, and getSeeder gathers its text
 * through collectEntropy, which passes each piece through shuffleChars before appending it.
 */
package com.daltero.crypto2.cipher;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;

/**
 * SecureRandom 값에 시간, 메모리, 수학함수, 파일목록, 시스템 속성에서 모은 값을 섞어
 * 256바이트 시드를 만든다.
 */
class Seeder {

    /**
     * Created lazily on the first getInstance call; that method is synchronized, so concurrent
     * first calls still produce a single instance.
     */
    private static Seeder instance = null;

    /**
     * Supplies the base bytes of every seed; the gathered text only alters them by XOR.
     */
    private final SecureRandom random = new SecureRandom();

    private Seeder() {}

    public static synchronized Seeder getInstance() {
        if (instance == null) {
            instance = new Seeder();
        }
        return instance;
    }

    /**
     * Example: if the first collection is 180 characters long, a second one is appended, giving
     * about 360 bytes, and only the first 256 of those are XORed into the random buffer while the
     * rest are dropped.
     */
    public synchronized byte[] getSeeder() {
        StringBuffer seedString = collectEntropy();
        // Only one extra round is taken, and the check counts chars while the loop below counts
        // bytes in the platform default charset; if the text is still short, the tail of rtn stays
        // plain SecureRandom output.
        if (seedString.length() < 256) {
            StringBuffer ts = collectEntropy();
            seedString.append(ts.toString());
        }
        byte[] result = seedString.toString().getBytes();
        byte[] rtn = new byte[256];
        random.nextBytes(rtn);
        // Stops at the shorter of the two arrays, so text of any length is accepted.
        for (int i = 0; i < rtn.length && i < result.length; i++) {
            rtn[i] ^= result[i];
        }
        return rtn;
    }

    private StringBuffer collectEntropy() {
        StringBuffer sb = new StringBuffer();
        // collect entropy on time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        sb.append(shuffleChars(sdf.format(new java.util.Date())));
        // collect entropy on current memory
        sb.append(shuffleChars(java.lang.String.valueOf(Runtime.getRuntime().totalMemory())));
        sb.append(shuffleChars(java.lang.Thread.currentThread().toString()));
        // collect entropy on math
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.random())));
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.acos(java.lang.Math.random()))));
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.asin(java.lang.Math.random()))));
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.atan(java.lang.Math.random()))));
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.atan2(java.lang.Math.random(),java.lang.Math.random()))));
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.cos(java.lang.Math.random()))));
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.sin(java.lang.Math.random()))));
        sb.append(shuffleChars(java.lang.String.valueOf(java.lang.Math.tan(java.lang.Math.random()))));
        // collect entropy on file list
        java.io.File[] fileList = new java.io.File(".").listFiles();
        StringBuffer fileSet = new StringBuffer();
        // Names are joined with no separator before being shuffled as one string.
        for (int i = 0; i < fileList.length; i++) {
                fileSet.append(fileList[i].getName());
        }
        sb.append(shuffleChars(fileSet.toString()));
        // collect entropy on system properties
        StringBuffer add1 = new StringBuffer(); 
        // Properties that are not set are appended by StringBuffer as the text null.
        add1.append(System.getProperty("java.vm.version")); 
        add1.append(System.getProperty("sun.os.patch.level")); 
        add1.append(System.getProperty("os.version")); 
        add1.append(System.getProperty("user.name")); 
        add1.append(System.getProperty("sun.cpu.isalist")); 
        add1.append(System.getProperty("os.name")); 
        add1.append(System.getProperty("sun.cpu.endian")); 
        add1.append(System.getProperty("sun.io.unicode.encoding")); 
        add1.append(System.getProperty("awt.toolkit")); 
        add1.append(System.getProperty("java.awt.printerjob")); 
        add1.append(System.getProperty("java.specification.vendor")); 
        add1.append(System.getProperty("file.encoding")); 
        sb.append(shuffleChars(add1.toString()));
		return sb;
}

    /**
     * Returns the same characters in an order chosen by Collections.shuffle; an empty string gives
     * an empty result.
     */
    private static String shuffleChars(String src) {
        StringBuffer rtv = new StringBuffer();
        Character seq[] = new Character[src.length()];
        for (int i = 0; i < src.length(); i++) {
            seq[i] = new Character(src.charAt(i));
        }
        // Arrays.asList is backed by seq, so the shuffle reorders the list that the loop below
        // reads.
        java.util.List li = java.util.Arrays.asList(seq);
        java.util.Collections.shuffle(li);
        for (int i = 0; i < li.size(); i++) {
            rtv.append((Character) li.get(i));
        }
        return rtv.toString();
    }
}
