/*
 * Computes an MD5 digest in steps and gives it as a lowercase hex string. Callers pass bytes to
 * MD5Update any number of times, then call MD5Final, which pads the message, runs the last one or
 * two blocks through MD5Transfrom and stores the hex digest that getMd5Val returns. The chaining
 * state, the bit count and the 64-byte block buffer are instance fields shared by these calls, so
 * one instance hashes one stream at a time. MD5Final resets the fields, so the instance can start
 * a new digest while the last result stays readable.
 */
package com.vellatro.livevideo.upgrade;

public class UpgradeMD5Verify
{
    /**
     * Four chaining words held in longs; only their low 32 bits matter, because each rotation
     * casts to int and encode keeps only the low bytes.
     */
    private long[] state;
    
    /**
     * Message length in bits, split into a low 32-bit word in count[0] and a high word in
     * count[1]; MD5Update keeps count[0] masked to 32 bits.
     */
    private long[] count;
    
    /**
     * Holds the current partial 64-byte block; bytes past the buffered count are stale until
     * overwritten.
     */
    private byte[] buf;
    
    /**
     * Hex digest from the latest MD5Final; null until MD5Final has run once.
     */
    private String md5Val;
    
    public UpgradeMD5Verify()
    {
        MD5Init();
    }
    
    /**
     * Loads the standard MD5 initial chaining values and a zero bit count; new arrays are
     * allocated, so any buffered bytes are dropped.
     */
    private void MD5Init()
    {
        state = new long[4];
        count = new long[2];
        buf = new byte[64];
        
        count[0] = 0L;
        count[1] = 0L;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }
    
    /**
     * Bitwise choice: each result bit is y's bit where x has a 1, and z's bit where x has a 0.
     */
    private static long F(long x, long y, long z)
    {
        return ((x & y) | ((~x) & z));
    }
    
    /**
     * Takes x's bit where z has a 1, and y's bit elsewhere.
     */
    private static long G(long x, long y, long z)
    {
        return ((x & z) | (y & (~z)));
    }
    
    private static long H(long x, long y, long z)
    {
        return (x ^ y ^ z);
    }
    
    /**
     * Each result bit is y's bit xor (x's bit or the inverse of z's bit).
     */
    private static long I(long x, long y, long z)
    {
        return (y ^ (x | (~z)));
    }
    
    /**
     * One first-round step: adds F and the message word (the caller has already added the round
     * constant), rotates the low 32 bits left by s, then adds b. Example: with s = 7, a low word
     * of 0x80000001 rotates to 0x000000C0.
     */
    @SuppressWarnings("cast")
    private static long FF(long a, long b, long c, long d, long x, int s)
    {
        a += F(b, c, d) + x;
        // The int casts keep the rotation inside 32 bits: bits shifted out of the top come back at
        // the bottom, and the unsigned shift stops sign bits filling in.
        a = ((int)a << s) | ((int)a >>> (32 - s));
        a += b;
        
        return a;
    }
    
    /**
     * Same step as FF, with G as the round function.
     */
    @SuppressWarnings("cast")
    private static long GG(long a, long b, long c, long d, long x, int s)
    {
        a += G(b, c, d) + x;
        a = ((int)a << s) | ((int)a >>> (32 - s));
        a += b;
        
        return a;
    }
    
    @SuppressWarnings("cast")
    private static long HH(long a, long b, long c, long d, long x, int s)
    {
        a += H(b, c, d) + x;
        a = ((int)a << s) | ((int)a >>> (32 - s));
        a += b;
        
        return a;
    }
    
    @SuppressWarnings("cast")
    private static long II(long a, long b, long c, long d, long x, int s)
    {
        a += I(b, c, d) + x;
        a = ((int)a << s) | ((int)a >>> (32 - s));
        a += b;
        
        return a;
    }
    
    /**
     * Compresses one 64-byte block into state: decodes sixteen words, runs four rounds of sixteen
     * steps that rotate the roles of a, b, c and d and read the words in a different order each
     * round, then adds the results into state.
     */
    @SuppressWarnings("cast")
    private void MD5Transfrom(long[] state, byte[] in)
    {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        
        long[] x = new long[16];
        decode(x, in, 16);
        // Rotation amounts, four per round: s[0..3] for FF, s[4..7] for GG, s[8..11] for HH and
        // s[12..15] for II.
        int[] s =
        {
                7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21
        };
        
        a = FF(a, b, c, d, x[0] + 0xd76aa478L, s[0]);
        d = FF(d, a, b, c, x[1] + 0xe8c7b756L, s[1]);
        c = FF(c, d, a, b, x[2] + 0x242070dbL, s[2]);
        b = FF(b, c, d, a, x[3] + 0xc1bdceeeL, s[3]);
        a = FF(a, b, c, d, x[4] + 0xf57c0fafL, s[0]);
        d = FF(d, a, b, c, x[5] + 0x4787c62aL, s[1]);
        c = FF(c, d, a, b, x[6] + 0xa8304613L, s[2]);
        b = FF(b, c, d, a, x[7] + 0xfd469501L, s[3]);
        a = FF(a, b, c, d, x[8] + 0x698098d8L, s[0]);
        d = FF(d, a, b, c, x[9] + 0x8b44f7afL, s[1]);
        c = FF(c, d, a, b, x[10] + 0xffff5bb1L, s[2]);
        b = FF(b, c, d, a, x[11] + 0x895cd7beL, s[3]);
        a = FF(a, b, c, d, x[12] + 0x6b901122L, s[0]);
        d = FF(d, a, b, c, x[13] + 0xfd987193L, s[1]);
        c = FF(c, d, a, b, x[14] + 0xa679438eL, s[2]);
        b = FF(b, c, d, a, x[15] + 0x49b40821L, s[3]);
        
        a = GG(a, b, c, d, x[1] + 0xf61e2562L, s[4]);
        d = GG(d, a, b, c, x[6] + 0xc040b340L, s[5]);
        c = GG(c, d, a, b, x[11] + 0x265e5a51L, s[6]);
        b = GG(b, c, d, a, x[0] + 0xe9b6c7aaL, s[7]);
        a = GG(a, b, c, d, x[5] + 0xd62f105dL, s[4]);
        d = GG(d, a, b, c, x[10] + 0x02441453L, s[5]);
        c = GG(c, d, a, b, x[15] + 0xd8a1e681L, s[6]);
        b = GG(b, c, d, a, x[4] + 0xe7d3fbc8L, s[7]);
        a = GG(a, b, c, d, x[9] + 0x21e1cde6L, s[4]);
        d = GG(d, a, b, c, x[14] + 0xc33707d6L, s[5]);
        c = GG(c, d, a, b, x[3] + 0xf4d50d87L, s[6]);
        b = GG(b, c, d, a, x[8] + 0x455a14edL, s[7]);
        a = GG(a, b, c, d, x[13] + 0xa9e3e905L, s[4]);
        d = GG(d, a, b, c, x[2] + 0xfcefa3f8L, s[5]);
        c = GG(c, d, a, b, x[7] + 0x676f02d9L, s[6]);
        b = GG(b, c, d, a, x[12] + 0x8d2a4c8aL, s[7]);
        
        a = HH(a, b, c, d, x[5] + 0xfffa3942L, s[8]);
        d = HH(d, a, b, c, x[8] + 0x8771f681L, s[9]);
        c = HH(c, d, a, b, x[11] + 0x6d9d6122L, s[10]);
        b = HH(b, c, d, a, x[14] + 0xfde5380cL, s[11]);
        a = HH(a, b, c, d, x[1] + 0xa4beea44L, s[8]);
        d = HH(d, a, b, c, x[4] + 0x4bdecfa9L, s[9]);
        c = HH(c, d, a, b, x[7] + 0xf6bb4b60L, s[10]);
        b = HH(b, c, d, a, x[10] + 0xbebfbc70L, s[11]);
        a = HH(a, b, c, d, x[13] + 0x289b7ec6L, s[8]);
        d = HH(d, a, b, c, x[0] + 0xeaa127faL, s[9]);
        c = HH(c, d, a, b, x[3] + 0xd4ef3085L, s[10]);
        b = HH(b, c, d, a, x[6] + 0x04881d05L, s[11]);
        a = HH(a, b, c, d, x[9] + 0xd9d4d039L, s[8]);
        d = HH(d, a, b, c, x[12] + 0xe6db99e5L, s[9]);
        c = HH(c, d, a, b, x[15] + 0x1fa27cf8L, s[10]);
        b = HH(b, c, d, a, x[2] + 0xc4ac5665L, s[11]);
        
        a = II(a, b, c, d, x[0] + 0xf4292244L, s[12]);
        d = II(d, a, b, c, x[7] + 0x432aff97L, s[13]);
        c = II(c, d, a, b, x[14] + 0xab9423a7L, s[14]);
        b = II(b, c, d, a, x[5] + 0xfc93a039L, s[15]);
        a = II(a, b, c, d, x[12] + 0x655b59c3L, s[12]);
        d = II(d, a, b, c, x[3] + 0x8f0ccc92L, s[13]);
        c = II(c, d, a, b, x[10] + 0xffeff47dL, s[14]);
        b = II(b, c, d, a, x[1] + 0x85845dd1L, s[15]);
        a = II(a, b, c, d, x[8] + 0x6fa87e4fL, s[12]);
        d = II(d, a, b, c, x[15] + 0xfe2ce6e0L, s[13]);
        c = II(c, d, a, b, x[6] + 0xa3014314L, s[14]);
        b = II(b, c, d, a, x[13] + 0x4e0811a1L, s[15]);
        a = II(a, b, c, d, x[4] + 0xf7537e82L, s[12]);
        d = II(d, a, b, c, x[11] + 0xbd3af235L, s[13]);
        c = II(c, d, a, b, x[2] + 0x2ad7d2bbL, s[14]);
        b = II(b, c, d, a, x[9] + 0xeb86d391L, s[15]);
        
        // Adding to the incoming state, rather than replacing it, chains this block onto the
        // blocks before it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
    
    /**
     * Writes len bytes from dstIndex, four little-endian bytes from the low 32 bits of each long
     * starting at src[srcIndex]; len should be a multiple of 4. Example: 0x04030201 becomes bytes
     * 01 02 03 04.
     */
    private void encode(byte[] dst, long[] src, int dstIndex, int srcIndex,
        int len)
    {
        int i, j;
        
        for (i = 0, j = 0; i < len; i += 4, j++)
        {
            dst[dstIndex + i] = (byte)(src[srcIndex + j] & 0xff);
            dst[dstIndex + i + 1] = (byte)((src[srcIndex + j] >> 8) & 0xff);
            dst[dstIndex + i + 2] = (byte)((src[srcIndex + j] >> 16) & 0xff);
            dst[dstIndex + i + 3] = (byte)((src[srcIndex + j] >> 24) & 0xff);
        }
    }
    
    /**
     * Builds len words from 4*len bytes, least significant byte first, so bytes 01 02 03 04 give
     * 0x04030201. b2u is needed because Java bytes are signed: without it, 0x80 would sign-extend
     * and set every upper bit.
     */
    private void decode(long[] dst, byte[] src, int len)
    {
        int i;
        for (i = 0; i < len; i++)
        {
            dst[i] = b2u(src[i * 4])
                | (b2u(src[i * 4 + 1]) << 8)
                | (b2u(src[i * 4 + 2]) << 16)
                | (b2u(src[i * 4 + 3]) << 24);
        }
    }
    
    /**
     * Returns the byte as an unsigned value from 0 to 255, so (byte)0xFF gives 255 rather than -1.
     */
    private static long b2u(byte b)
    {
        return b < 0 ? b & 0xff : b;
    }
    
    /**
     * Copies len bytes from srcByte[srcIndex..] to dstByte[dstIndex..]; the destination index
     * comes before the source index. A range that runs past either array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void MD5Memcpy(byte[] dstByte, byte[] srcByte, int dstIndex,
        int srcIndex, int len)
    {
        int i;
        
        for (i = 0; i < len; i++)
        {
            dstByte[i + dstIndex] = srcByte[i + srcIndex];
        }
    }
    
    private void MD5Memset(byte[] dst, int offset, byte val, int len)
    {
        int i;
        
        for (i = 0; i < len; i++)
        {
            dst[offset + i] = val;
        }
    }
    
    /**
     * Returns null for a null or empty array; otherwise gives two lowercase hex digits per byte,
     * padding a single digit with a zero, so 0x0A becomes "0a" and 16 digest bytes give 32
     * characters.
     */
    private static String bytesToHexString(byte[] src)
    {
        StringBuilder sb = new StringBuilder("");
        if (src == null || src.length <= 0)
        {
            return null;
        }
        for (int i = 0; i < src.length; i++)
        {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
            {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }
    
    /**
     * Writes the four state words little-endian into the 16 digest bytes and stores their hex
     * form.
     */
    private void calMd5Val()
    {
        byte[] bytes = new byte[16];
        
        encode(bytes, this.state, 0, 0, 16);
        
        md5Val = bytesToHexString(bytes);
    }
    
    /**
     * Adds the first length bytes of data, so data must hold at least that many. Bytes that
     * complete the buffered block are processed at once, each further whole block is processed
     * straight from data, and the tail waits in buf for the next call or MD5Final.
     */
    public void MD5Update(byte[] data, long length)
    {
        int i;
        int index = 0;
        int partLen = 0;
        
        // Bytes already waiting in buf: the bit count turned into bytes, modulo 64.
        index = (int)((count[0] >> 3) & 0x3F);
        partLen = 64 - index;
        // Adds to the 64-bit count in two halves: if the masked low word ends up smaller than the
        // bits added, it wrapped, so one is carried into the high word. length >> 29 supplies the
        // high bits of length * 8.
        count[0] = (count[0] + (length << 3)) & 0xffffffffL;
        if (count[0] < ((length << 3) & 0xffffffffL))
            count[1]++;
        count[1] += length >> 29;
        
        // Example: with 10 bytes buffered (index 10, partLen 54) and 100 new bytes, 54 bytes fill
        // the block and are transformed. The loop skips because 54 + 63 is not below 100, and the
        // last 46 bytes go to buf at 0, matching 110 mod 64.
        if (partLen > length)
        {
            MD5Memcpy(buf, data, index, 0, (int)length);
        }
        else
        {
            MD5Memcpy(buf, data, index, 0, partLen);
            MD5Transfrom(state, buf);
            
            for (i = partLen; i + 63 < length; i += 64)
            {
                MD5Memcpy(buf, data, 0, i, 64);
                MD5Transfrom(state, this.buf);
            }
            index = 0;
            MD5Memcpy(buf, data, index, i, (int)(length - i));
        }
    }
    
    public void MD5Final()
    {
        // The number of bytes still buffered, which is also where the 0x80 marker goes.
        int index = (int)((count[0] >> 3) & 0x3f);
        int padLen = 56 - (index + 1);
        int padStart = index + 1;
        
        // append the 0x80 marker, zero-pad up to byte 56, then add the bit count
        buf[index] = (byte)0x80;
        // A marker past byte 55 leaves no room for the 8-byte length, so the rest of this block is
        // zeroed and transformed, and a fresh zeroed block carries the length. Example: index 60
        // gives padLen -5, so bytes 61 to 63 are zeroed, then padLen becomes 56 from position 0.
        if (padLen < 0)
        {
            MD5Memset(buf, padStart, (byte)0, padLen + 8);
            MD5Transfrom(state, buf);
            padLen = 56;
            padStart = 0;
        }
        MD5Memset(buf, padStart, (byte)0, padLen);
        // Stores the bit count little-endian in bytes 56 to 63, low word first.
        encode(buf, count, 56, 0, 8);
        MD5Transfrom(state, buf);
        calMd5Val();
        // Must follow calMd5Val, which reads state before it is reset here.
        MD5Init();
    }
    
    public String getMd5Val()
    {
        return md5Val;
    }
    
}
