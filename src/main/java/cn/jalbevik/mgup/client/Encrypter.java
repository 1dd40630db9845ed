/*
 * Computes the MD5 digest of a string and returns it as 32 uppercase hex characters. encrypt
 * resets the chaining words and bit counter, feeds the string's bytes through update, then appends
 * padding and the original bit length. update gathers bytes in a 64-byte buffer and passes each
 * full block to transform. transform runs the four 16-step rounds built from roundF, roundG,
 * roundH and roundI and adds the result into state. encode turns words back into little-endian
 * bytes; every encrypt call overwrites the instance's state.
 */
package cn.jalbevik.mgup.client;

public final class Encrypter {
    /**
     * Padding source: the leading -128 (0x80) byte sets the single one bit that follows the
     * message, and the zeros fill up to the length field; at most 64 bytes are ever taken from it.
     */
    private byte[] padding = {
        -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Four chaining words. Only the low 32 bits of each matter, because every rotation casts to
     * int and encode keeps only the low four bytes.
     */
    private long[] state = new long[4];
    /**
     * Message length in bits: count[0] holds the running total and count[1] collects carries and
     * high bits. Bits 3 to 8 of count[0] give the byte offset within the current 64-byte block.
     */
    private long[] count = new long[2];
    /**
     * Holds the bytes of a partly filled block between update calls.
     */
    private byte[] buffer = new byte[64];
    private byte[] digest = new byte[16];
    private String hexResult;

    public final String encrypt(String s) {
        reset();
        // getBytes uses the platform default charset, so non-ASCII input is hashed as that charset
        // encodes it. An empty string still processes one padded block.
        update(s.getBytes(), s.getBytes().length);
        byte[] bits = new byte[8];
        // The bit count is captured before padding because the padding updates below also add to
        // count.
        encode(bits, count, 8);
        int index = (int) (count[0] >>> 3 & 0x3f);
        // Padding brings the byte length to 56 mod 64, leaving room for 8 length bytes. Example:
        // index 3 gives padLen 53, so 3+53+8 = 64. Index 60 gives padLen 60, so 60+60+8 = 128,
        // which is two blocks.
        int padLen = index < 56 ? 56 - index : 120 - index;
        update(padding, padLen);
        // Appending the length completes the final block, which update then transforms.
        update(bits, 8);
        encode(digest, state, 16);
        hexResult = "";
        for (int i = 0; i < 16; i++) {
            StringBuffer stringbuffer;
            (stringbuffer = new StringBuffer()).append(hexResult);
            byte value = digest[i];
            char hexChars[];
            (hexChars = new char[16])[0] = '0';
            hexChars[1] = '1';
            hexChars[2] = '2';
            hexChars[3] = '3';
            hexChars[4] = '4';
            hexChars[5] = '5';
            hexChars[6] = '6';
            hexChars[7] = '7';
            hexChars[8] = '8';
            hexChars[9] = '9';
            hexChars[10] = 'A';
            hexChars[11] = 'B';
            hexChars[12] = 'C';
            hexChars[13] = 'D';
            hexChars[14] = 'E';
            hexChars[15] = 'F';
            // value is a sign-extended byte, so the mask keeps only the high nibble. For example
            // -85 (0xAB) gives indexes 10 and 11, producing "AB".
            char pair[];
            (pair = new char[2])[0] = hexChars[value >>> 4 & 0xf];
            pair[1] = hexChars[value & 0xf];
            String hexPair = new String(pair);
            stringbuffer.append(hexPair);
            hexResult = stringbuffer.toString();
        }

        return hexResult;
    }

    public Encrypter() {
        reset();
    }

    /**
     * Loads the MD5 initial chaining values and clears the bit count; encrypt calls it first, so
     * each digest is independent of earlier calls.
     */
    private void reset() {
        count[0] = 0L;
        count[1] = 0L;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    /**
     * Round 1 step: adds the selection function (where b is set take c, else d), the message word
     * and the constant to a, rotates left by s within 32 bits, then adds b.
     */
    private long roundF(long a, long b, long c, long d, 
            long x, long s, long t) {
        a = a + ((b & c) | (~ b & d)) + x + t;
        // Casting to int makes the rotation act on 32 bits. The result is sign-extended back to
        // long, which does no harm because only the low bits are used.
        a = (int) a << (int) s | (int) a >>> (int) (32L - s);
        a += b;
        return a;
    }

    /**
     * Round 2 step: same pattern, with d choosing between b and c.
     */
    private long roundG(long a, long b, long c, long d, 
            long x, long s, long t) {
        a = a + ((b & d) | (c & (~ d))) + x + t;
        a = (int) a << (int) s | (int) a >>> (int) (32L - s);
        a += b;
        return a;
    }

    /**
     * Round 3 step using b^c^d. The assignment inside the cast runs first, so the later (int) a
     * already holds the summed value.
     */
    private long roundH(long a, long b, long c, long d, 
            long x, long s, long t) {
        a = (int) (a = a + ((b ^ c) ^ d) + x + t) << (int) s | (int) a >>> (int) (32L - s);
        a += b;
        return a;
    }

    /**
     * Round 4 step using c ^ (b | ~d).
     */
    private long roundI(long a, long b, long c, long d, 
            long x, long s, long t) {
        a = a + (c ^ (b | (~ d))) + x + t;
        a = (int) a << (int) s | (int) a >>> (int) (32L - s);
        a += b;
        return a;
    }

    /**
     * Appends inputLen bytes to the message. It fills the pending block, transforms every complete
     * 64-byte block, and keeps the remainder in buffer for the next call or for the padding.
     */
    private void update(byte input[], int inputLen) {
        byte block[] = new byte[64];
        int index = (int) (count[0] >>> 3 & 0x3f);
        // Adds the byte count as bits. If the sum wraps below the amount added, a carry goes to
        // count[1].
        if ((count[0] += inputLen << 3) < inputLen << 3) {
            count[1]++;
        }
        // The high bits of the byte count lost by the three-bit shift are added to count[1].
        count[1] += inputLen >>> 29;
        int partLen = 64 - index;
        int i = 0;
        // Example: 10 bytes buffered and 100 new. partLen 54 completes the buffer, which is
        // transformed. The loop finds no further full block (54+63 is not below 100), so the last
        // 46 bytes go to buffer at offset 0.
        if (inputLen >= partLen) {
            copyBytes(buffer, input, index, 0, partLen);
            transform(buffer);
            for (i = partLen; i + 63 < inputLen; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transform(block);
            }

            index = 0;
        }
        copyBytes(buffer, input, index, i, inputLen - i);
    }

    private static void copyBytes(byte dest[], byte src[], int destPos, int srcPos, int len) {
        for (int n = 0; n < len; n++) {
            dest[destPos + n] = src[srcPos + n];
        }

    }

    /**
     * Processes one 64-byte block. It decodes sixteen words, runs 64 steps in four rounds of 16
     * with fixed shifts and constants, each round taking the words in its own order, then adds the
     * results into state.
     */
    private void transform(byte block[]) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long x[] = new long[16];
        byte bytes[] = block;
        long words[] = x;
        int i = 0;
        // little-endian 32-bit words
        for (int k = 0; k < 64; k += 4) {
            // toUnsigned keeps each byte in 0..255 so that sign bits do not spread into the higher
            // bytes of the word.
            words[i] = (toUnsigned(bytes[k]) | toUnsigned(bytes[k + 1]) << 8 | toUnsigned(bytes[k + 2]) << 16 | toUnsigned(bytes[k + 3]) << 24);
            i++;
        }

        a = roundF(a, b, c, d, x[0], 7L, 0xd76aa478L);
        d = roundF(d, a, b, c, x[1], 12L, 0xe8c7b756L);
        c = roundF(c, d, a, b, x[2], 17L, 0x242070dbL);
        b = roundF(b, c, d, a, x[3], 22L, 0xc1bdceeeL);
        a = roundF(a, b, c, d, x[4], 7L, 0xf57c0fafL);
        d = roundF(d, a, b, c, x[5], 12L, 0x4787c62aL);
        c = roundF(c, d, a, b, x[6], 17L, 0xa8304613L);
        b = roundF(b, c, d, a, x[7], 22L, 0xfd469501L);
        a = roundF(a, b, c, d, x[8], 7L, 0x698098d8L);
        d = roundF(d, a, b, c, x[9], 12L, 0x8b44f7afL);
        c = roundF(c, d, a, b, x[10], 17L, 0xffff5bb1L);
        b = roundF(b, c, d, a, x[11], 22L, 0x895cd7beL);
        a = roundF(a, b, c, d, x[12], 7L, 0x6b901122L);
        d = roundF(d, a, b, c, x[13], 12L, 0xfd987193L);
        c = roundF(c, d, a, b, x[14], 17L, 0xa679438eL);
        b = roundF(b, c, d, a, x[15], 22L, 0x49b40821L);
        a = roundG(a, b, c, d, x[1], 5L, 0xf61e2562L);
        d = roundG(d, a, b, c, x[6], 9L, 0xc040b340L);
        c = roundG(c, d, a, b, x[11], 14L, 0x265e5a51L);
        b = roundG(b, c, d, a, x[0], 20L, 0xe9b6c7aaL);
        a = roundG(a, b, c, d, x[5], 5L, 0xd62f105dL);
        d = roundG(d, a, b, c, x[10], 9L, 0x2441453L);
        c = roundG(c, d, a, b, x[15], 14L, 0xd8a1e681L);
        b = roundG(b, c, d, a, x[4], 20L, 0xe7d3fbc8L);
        a = roundG(a, b, c, d, x[9], 5L, 0x21e1cde6L);
        d = roundG(d, a, b, c, x[14], 9L, 0xc33707d6L);
        c = roundG(c, d, a, b, x[3], 14L, 0xf4d50d87L);
        b = roundG(b, c, d, a, x[8], 20L, 0x455a14edL);
        a = roundG(a, b, c, d, x[13], 5L, 0xa9e3e905L);
        d = roundG(d, a, b, c, x[2], 9L, 0xfcefa3f8L);
        c = roundG(c, d, a, b, x[7], 14L, 0x676f02d9L);
        b = roundG(b, c, d, a, x[12], 20L, 0x8d2a4c8aL);
        a = roundH(a, b, c, d, x[5], 4L, 0xfffa3942L);
        d = roundH(d, a, b, c, x[8], 11L, 0x8771f681L);
        c = roundH(c, d, a, b, x[11], 16L, 0x6d9d6122L);
        b = roundH(b, c, d, a, x[14], 23L, 0xfde5380cL);
        a = roundH(a, b, c, d, x[1], 4L, 0xa4beea44L);
        d = roundH(d, a, b, c, x[4], 11L, 0x4bdecfa9L);
        c = roundH(c, d, a, b, x[7], 16L, 0xf6bb4b60L);
        b = roundH(b, c, d, a, x[10], 23L, 0xbebfbc70L);
        a = roundH(a, b, c, d, x[13], 4L, 0x289b7ec6L);
        d = roundH(d, a, b, c, x[0], 11L, 0xeaa127faL);
        c = roundH(c, d, a, b, x[3], 16L, 0xd4ef3085L);
        b = roundH(b, c, d, a, x[6], 23L, 0x4881d05L);
        a = roundH(a, b, c, d, x[9], 4L, 0xd9d4d039L);
        d = roundH(d, a, b, c, x[12], 11L, 0xe6db99e5L);
        c = roundH(c, d, a, b, x[15], 16L, 0x1fa27cf8L);
        b = roundH(b, c, d, a, x[2], 23L, 0xc4ac5665L);
        a = roundI(a, b, c, d, x[0], 6L, 0xf4292244L);
        d = roundI(d, a, b, c, x[7], 10L, 0x432aff97L);
        c = roundI(c, d, a, b, x[14], 15L, 0xab9423a7L);
        b = roundI(b, c, d, a, x[5], 21L, 0xfc93a039L);
        a = roundI(a, b, c, d, x[12], 6L, 0x655b59c3L);
        d = roundI(d, a, b, c, x[3], 10L, 0x8f0ccc92L);
        c = roundI(c, d, a, b, x[10], 15L, 0xffeff47dL);
        b = roundI(b, c, d, a, x[1], 21L, 0x85845dd1L);
        a = roundI(a, b, c, d, x[8], 6L, 0x6fa87e4fL);
        d = roundI(d, a, b, c, x[15], 10L, 0xfe2ce6e0L);
        c = roundI(c, d, a, b, x[6], 15L, 0xa3014314L);
        b = roundI(b, c, d, a, x[13], 21L, 0x4e0811a1L);
        a = roundI(a, b, c, d, x[4], 6L, 0xf7537e82L);
        d = roundI(d, a, b, c, x[11], 10L, 0xbd3af235L);
        c = roundI(c, d, a, b, x[2], 15L, 0x2ad7d2bbL);
        b = roundI(b, c, d, a, x[9], 21L, 0xeb86d391L);
        // Adding the block result to the previous state chains each block into the next.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes len bytes from len/4 words, low byte first. It produces 8 bytes from the two count
     * words for the length field, or 16 bytes from state for the digest.
     */
    private static void encode(byte output[], long input[], int len) {
        int j = 0;
        for (int k = 0; k < len; k += 4) {
            output[k] = (byte) (int) (input[j] & 0xffL);
            output[k + 1] = (byte) (int) (input[j] >>> 8 & 0xffL);
            output[k + 2] = (byte) (int) (input[j] >>> 16 & 0xffL);
            output[k + 3] = (byte) (int) (input[j] >>> 24 & 0xffL);
            j++;
        }

    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 to 255.
     */
    private static long toUnsigned(byte b) {
        return b >= 0 ? b : b & 0xffL;
    }
}
