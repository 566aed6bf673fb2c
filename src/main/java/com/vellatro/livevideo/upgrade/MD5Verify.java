/*
 * Computes an MD5 digest incrementally. Callers feed bytes through MD5Update any number of times,
 * then call MD5Final, which pads the message, appends its bit length, stores the lowercase hex
 * digest for getMd5Val and resets the state so the object can hash another message. MD5Update
 * collects bytes in a 64-byte block and hands each full block to MD5Transfrom, which runs the 64
 * steps of the four rounds over the four chaining words. The 32-bit words are kept in longs, and
 * only their low 32 bits reach the output.
 */
package com.vellatro.livevideo.upgrade;

public class MD5Verify {

    /**
     * count[0] holds the low 32 bits of the message length in bits and count[1] the high bits;
     * (count[0] >> 3) & 63 is the number of bytes waiting in buf.
     */
    private long count[]; // 64 bit;
    /**
     * Holds the bytes of the current 64-byte block that is not yet full.
     */
    private byte buf[]; // 64 byte
    /**
     * Upper bits of these longs are never cleared. Addition and the bitwise operations let low
     * bits depend only on low bits, rotations cast to int first, and encode takes only the low
     * four bytes, so only the low 32 bits matter.
     */
    private long state[]; // 128 bit => 4 * 4BYTE = 4 * 32BIT
    /**
     * Null until MD5Final has run once.
     */
    private String md5Val;

    public MD5Verify() {
        MD5Init();
    }

    /**
     * Sets the starting chaining words defined by the MD5 standard and a zero length; MD5Final
     * also calls it to reset for the next message.
     */
    private void MD5Init() {
        state = new long[4];
        count = new long[2];
        buf = new byte[64];

        count[0] = 0;
        count[1] = 0;

        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    private static long F(long x, long y, long z) {
        return (((x) & (y)) | ((~x) & (z)));
    }

    private static long G(long x, long y, long z) {
        return F((z), (x), (y));
    }

    private static long H(long x, long y, long z) {
        return ((x) ^ (y) ^ (z));
    }

    private static long I(long x, long y, long z) {
        return ((y) ^ ((x) | (~z)));
    }

    /**
     * One step: adds the round function and x (message word plus step constant) to a, rotates left
     * by s within 32 bits, then adds b. The int casts give a 32-bit rotation; the sign extension
     * of the int result touches only the unused upper bits.
     */
    private static long FF(long a, long b, long c, long d, long x, int s) {
        a += F(b, c, d) + x;
        a = (((int) a << s) | ((int) a >>> (32 - s)));
        a += b;
        return a;
    }

    private static long GG(long a, long b, long c, long d, long x, int s) {
        a += G(b, c, d) + x;
        a = (((int) a << s) | ((int) a >>> (32 - s)));
        a += b; // directly add to a

        return a;
    }

    private static long HH(long a, long b, long c, long d, long x, int s) {
        a += H(b, c, d) + x;
        a = (((int) a << s) | ((int) a >>> (32 - s)));
        a += b;

        return a;
    }

    private static long II(long a, long b, long c, long d, long x, int s) {
        a += I(b, c, d) + x;
        a = (((int) a << s) | ((int) a >>> (32 - s)));
        a += b;

        return a;
    }

    /**
     * Mixes one 64-byte block into state. The block is decoded into 16 little-endian words, each
     * round applies its own function, its four shift amounts and a word order fixed by the
     * standard, and the final a, b, c and d are added to the previous state.
     */
    private void MD5Transfrom(long state[], byte block[]) {
        long a = state[0], b = state[1], c = state[2], d = state[3];
        final int S11 = 7;
        final int S12 = 12;
        final int S13 = 17;
        final int S14 = 22;
        final int S21 = 5;
        final int S22 = 9;
        final int S23 = 14;
        final int S24 = 20;
        final int S31 = 4;
        final int S32 = 11;
        final int S33 = 16;
        final int S34 = 23;
        final int S41 = 6;
        final int S42 = 10;
        final int S43 = 15;
        final int S44 = 21;
        long[] x = new long[16];
        decode(x, block, 16);

        a = FF(a, b, c, d, x[0] + 0xd76aa478L, S11); /* 1 */
        d = FF(d, a, b, c, x[1] + 0xe8c7b756L, S12); /* 2 */
        c = FF(c, d, a, b, x[2] + 0x242070dbL, S13); /* 3 */ //606105819L
        b = FF(b, c, d, a, x[3] + 0xc1bdceeeL, S14); /* 4 */ //3250441966
        a = FF(a, b, c, d, x[4] + 0xf57c0fafL, S11); /* 5 */ //4118548399
        d = FF(d, a, b, c, x[5] + 0x4787c62aL, S12); /* 6 */ //1200080426L
        c = FF(c, d, a, b, x[6] + 0xa8304613L, S13); /* 7 */ //2821735955L
        b = FF(b, c, d, a, x[7] + 0xfd469501L, S14); /* 8 */ //4249261313L

        a = FF(a, b, c, d, x[8] + 0x698098d8L, S11); /* 9 */ //1770035416L
        d = FF(d, a, b, c, x[9] + 0x8b44f7afL, S12); /* 10 */ //2336552879L
        c = FF(c, d, a, b, x[10] + 0xffff5bb1L, S13); /* 11 */ //4294925233L
        b = FF(b, c, d, a, x[11] + 0x895cd7beL, S14); /* 12 */ //2304563134L
        a = FF(a, b, c, d, x[12] + 0x6b901122L, S11); /* 13 */ //1804603682L
        d = FF(d, a, b, c, x[13] + 0xfd987193L, S12); /* 14 */ // 4254626195L
        c = FF(c, d, a, b, x[14] + 0xa679438eL, S13); /* 15 */ // 2792965006L
        b = FF(b, c, d, a, x[15] + 0x49b40821L, S14); /* 16 */ // 1236535329L

        a = GG(a, b, c, d, x[1] + 0xf61e2562L, S21); /* 17 */ //4129170786L
        d = GG(d, a, b, c, x[6] + 0xc040b340L, S22); /* 18 */ //3225465664L
        c = GG(c, d, a, b, x[11] + 0x265e5a51L, S23); /* 19 */ //643717713L
        b = GG(b, c, d, a, x[0] + 0xe9b6c7aaL, S24); /* 20 */ //3921069994L
        a = GG(a, b, c, d, x[5] + 0xd62f105dL, S21); /* 21 */ //3593408605L
        d = GG(d, a, b, c, x[10] + 0x2441453L, S22); /* 22 */ //38016083L
        c = GG(c, d, a, b, x[15] + 0xd8a1e681L, S23); /* 23 */ //3634488961L
        b = GG(b, c, d, a, x[4] + 0xe7d3fbc8L, S24); /* 24 */ //3889429448L

        a = GG(a, b, c, d, x[9] + 0x21e1cde6L, S21); /* 25 */ //568446438L
        d = GG(d, a, b, c, x[14] + 0xc33707d6L, S22); /* 26 */ //3275163606L
        c = GG(c, d, a, b, x[3] + 0xf4d50d87L, S23); /* 27 */ //4107603335L
        b = GG(b, c, d, a, x[8] + 0x455a14edL, S24); /* 28 */ //1163531501L
        a = GG(a, b, c, d, x[13] + 0xa9e3e905L, S21); /* 29 */ //2850285829L
        d = GG(d, a, b, c, x[2] + 0xfcefa3f8L, S22); /* 30 */ //4243563512L
        c = GG(c, d, a, b, x[7] + 0x676f02d9L, S23); /* 31 */ //1735328473L
        b = GG(b, c, d, a, x[12] + 0x8d2a4c8aL, S24); /* 32 */ //2368359562L

        a = HH(a, b, c, d, x[5] + 0xfffa3942L, S31); /* 33 */ //4294588738L
        d = HH(d, a, b, c, x[8] + 0x8771f681L, S32); /* 34 */ //2272392833L
        c = HH(c, d, a, b, x[11] + 0x6d9d6122L, S33); /* 35 */ //1839030562L
        b = HH(b, c, d, a, x[14] + 0xfde5380cL, S34); /* 36 */ //4259657740L
        a = HH(a, b, c, d, x[1] + 0xa4beea44L, S31); /* 37 */ //2763975236L
        d = HH(d, a, b, c, x[4] + 0x4bdecfa9L, S32); /* 38 */ //1272893353L
        c = HH(c, d, a, b, x[7] + 0xf6bb4b60L, S33); /* 39 */ //4139469664L
        b = HH(b, c, d, a, x[10] + 0xbebfbc70L, S34); /* 40 */ //3200236656L

        a = HH(a, b, c, d, x[13] + 0x289b7ec6L, S31); /* 41 */ //681279174L
        d = HH(d, a, b, c, x[0] + 0xeaa127faL, S32); /* 42 */ //3936430074L
        c = HH(c, d, a, b, x[3] + 0xd4ef3085L, S33); /* 43 */ //3572445317L
        b = HH(b, c, d, a, x[6] + 0x4881d05L, S34); /* 44 */ //76029189L
        a = HH(a, b, c, d, x[9] + 0xd9d4d039L, S31); /* 45 */ //3654602809L
        d = HH(d, a, b, c, x[12] + 0xe6db99e5L, S32); /* 46 */ //3873151461L
        c = HH(c, d, a, b, x[15] + 0x1fa27cf8L, S33); /* 47 */ //530742520L
        b = HH(b, c, d, a, x[2] + 0xc4ac5665L, S34); /* 48 */ //3299628645L

        a = II(a, b, c, d, x[0] + 0xf4292244L, S41); /* 49 */ //4096336452L
        d = II(d, a, b, c, x[7] + 0x432aff97L, S42); /* 50 */ //1126891415L
        c = II(c, d, a, b, x[14] + 0xab9423a7L, S43); /* 51 */ //2878612391L
        b = II(b, c, d, a, x[5] + 0xfc93a039L, S44); /* 52 */ //4237533241L
        a = II(a, b, c, d, x[12] + 0x655b59c3L, S41); /* 53 */ //1700485571L
        d = II(d, a, b, c, x[3] + 0x8f0ccc92L, S42); /* 54 */ //2399980690L
        c = II(c, d, a, b, x[10] + 0xffeff47dL, S43); /* 55 */ //4293915773L
        b = II(b, c, d, a, x[1] + 0x85845dd1L, S44); /* 56 */ //2240044497L

        a = II(a, b, c, d, x[8] + 0x6fa87e4fL, S41); /* 57 */ //1873313359L
        d = II(d, a, b, c, x[15] + 0xfe2ce6e0L, S42); /* 58 */ //4264355552L
        c = II(c, d, a, b, x[6] + 0xa3014314L, S43); /* 59 */ //2734768916L
        b = II(b, c, d, a, x[13] + 0x4e0811a1L, S44); /* 60 */ //1309151649L
        a = II(a, b, c, d, x[4] + 0xf7537e82L, S41); /* 61 */ //4149444226L
        d = II(d, a, b, c, x[11] + 0xbd3af235L, S42); /* 62 */ //3174756917L
        c = II(c, d, a, b, x[2] + 0x2ad7d2bbL, S43); /* 63 */ //718787259L
        b = II(b, c, d, a, x[9] + 0xeb86d391L, S44); /* 64 */ //3951481745L

        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes len bytes as len/4 words in little-endian order; the third argument is the byte
     * offset in output and the fourth is the word index in the source. E.g. the word 0x04030201
     * becomes the bytes 01 02 03 04.
     */
    private void encode(byte output[], long output32[], /* 长度是32位 */
                        int output32index, int input32index, int len) {
        int i, j;

        for (i = 0, j = 0; i < len; i += 4, j++) {
            output[output32index + i] = (byte) (output32[input32index + j] & 0xff);
            output[output32index + i + 1] = (byte) ((output32[input32index + j] >> 8) & 0xff);
            output[output32index + i + 2] = (byte) ((output32[input32index + j] >> 16) & 0xff);
            output[output32index + i + 3] = (byte) ((output32[input32index + j] >> 24) & 0xff);
        }
    }

    /**
     * Builds len words, each from four bytes taken lowest first, so the block bytes 01 02 03 04
     * give 0x04030201; b2u keeps negative bytes from spreading ones into higher bits.
     */
    private void decode(long output[], /* 长度是32位 */
                        byte input[], int len) {
        for (int i = 0; i < len; i++)
            output[i] = (b2u(input[i * 4]) |
                    (b2u(input[i * 4 + 1]) << 8) |
                    (b2u(input[i * 4 + 2]) << 16) |
                    (b2u(input[i * 4 + 3]) << 24));
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 gives 255.
     */
    private static long b2u(byte b) {
        return (b < 0) ? (b & 0xff) : b;
    }

    /**
     * Copies len bytes from src at srcindex to dst at dstindex, in ascending order.
     */
    private void MD5Memcpy(byte dst[], byte src[], int dstindex,
                           int srcindex, int len) {
        for (int i = 0; i < len; i++) {
            dst[i + dstindex] = src[i + srcindex];
        }
    }

    private void MD5Memset(byte dst[], int dstindex, byte val, int len) {
        for (int i = 0; i < len; i++) {
            dst[dstindex + i] = val;
        }
    }

    /**
     * Writes two lowercase hex digits per byte, with a leading zero for values under 16 (10 gives
     * "0a"); null or empty input gives null.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * The digest is the four state words written little-endian: 16 bytes, or 32 hex characters.
     */
    private void calMd5Val(){
        byte buf[] = new byte[16];
        encode(buf, state, 0, 0, 16);
        md5Val = bytesToHexString(buf);
    }

    /**
     * inputLen must not exceed input.length. Bytes fill buf up to 64; a full block is transformed,
     * then whole 64-byte blocks are taken straight from input and the tail is kept in buf. E.g.
     * with 10 bytes buffered and 150 new: 54 complete the block, bytes 54..117 form a second
     * block, and the last 32 are buffered, matching (10 + 150) mod 64 = 32.
     */
    public void MD5Update(byte input[], long inputLen) {

        long i;

        int index = (int) ((count[0] >> 3) & 0x3f);
        int partlen = 64 - index;

        // Adds the bit count to the low word with 32-bit wrap; a result smaller than the amount
        // added means it wrapped, so the high word gets the carry, plus inputLen >> 29, the part
        // of inputLen * 8 above 32 bits.
        count[0] = (count[0] + (inputLen << 3)) & 0xffffffffL;
        if (count[0] < ((inputLen << 3) & 0xffffffffL))
            count[1]++;
        count[1] += (inputLen >> 29); /* Update number of bits */

        if (partlen > inputLen) {
            MD5Memcpy(buf, input, 64 - partlen, 0, (int)inputLen);
        } else {
            MD5Memcpy(buf, input, 64 - partlen, 0, partlen);
            MD5Transfrom(state, buf);

            for (i = partlen; i + 63 < inputLen; i += 64) {
                MD5Memcpy(buf, input, 0, (int)i, 64);
                MD5Transfrom(state, buf);
            }

            index = 0;
            MD5Memcpy(buf, input, index, (int)i, (int)(inputLen - i));
        }
    }

    /**
     * Pads with one 0x80 byte and zeros up to offset 56 of a block, then puts the 64-bit bit
     * length little-endian in bytes 56..63 and transforms. With 20 bytes buffered, 0x80 goes at 20
     * and 35 zeros fill 21..55. With 60 buffered, padlen is -5: 0x80 goes at 60, zeros fill up to
     * 63, that block is transformed, and a second block of 56 zeros carries the length.
     */
    public void MD5Final() {

        int index = (int) ((count[0] >> 3) & 0x3f);
        int padlen = 56 - (index + 1);

        /* Pad out to 56 mod 64. */
        buf[index++] = -128;
        if (padlen < 0) {
            MD5Memset(buf, index, (byte) 0, padlen + 8);
            MD5Transfrom(state, buf);
            padlen = 56;
            index = 0;
        }
        MD5Memset(buf, index, (byte) 0, padlen);

        /* Append length (before padding) */
        encode(buf, count, 56, 0, 8);
        MD5Transfrom(state, buf);

        // The digest is taken before MD5Init clears the state; afterwards the object is ready for
        // a new message.
        calMd5Val();

        MD5Init();
    }

    public String getMd5Val(){
        return md5Val;
    }
}
