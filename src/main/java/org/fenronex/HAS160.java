/*
 * Computes a 20-byte digest by copying input bytes into a 64-byte buffer and compressing each full
 * block into a five-word state. Callers run init, then any number of update calls, then doFinal;
 * MD chains the three for a single buffer. The state, the byte count and the buffer persist across
 * calls and doFinal does not reset them, so init must run before each new message.
 */
package org.fenronex;

public class HAS160
{

    /* HAS160 Parameters */
    public static final int HAS160_BLOCK_SIZE = 64;
    public static final int HAS160_DIGEST_LENGTH = 20;


    /* HAS160 INFO Structure */
    private int[] state;          /* MD digest state */
    /**
     * Byte count split into a low word at index 0 and a high word at index 1; the low word's
     * bottom six bits give the next write position in data.
     */
    private int[] length;         /* Message Length */
    private byte[] data;          /* input data */

    public HAS160() {
	    state = new int[5];
	    length = new int[2];
	    data = new byte[64];
    }

    /**
     * data is left as is because every byte of it is rewritten before transform next reads it.
     */
    public void init() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
        length[0] = 0;
        length[1] = 0;
    }

    public int update(byte[] input, int offset, /* input */
                 int len){      /* input length */
        // A null input or negative length returns 0 and absorbs nothing, while a zero length
        // returns 1.
        if(input == null) return 0;
        if(len<0) return 0;

        return has160Update(state, length, data, input, offset, len);
    }
  
    public int doFinal(byte[] digest)           /* message digest */
    {
        if(digest == null)
            return 0;

        return has160Final(state, length, data, digest);
    }

    public int MD(byte[] input, int offset, int len, byte[] digest) {
        init();
        // Returns 0 if either step rejects its arguments, otherwise the digest length 20.
        if(update(input, offset, len)==0) return 0;
        if(doFinal(digest)==0) return 0;
        return HAS160_DIGEST_LENGTH;
    }

    /**
     * These update state, length and data in place, carrying progress between calls.
     */
    private int has160Final(int[] state, int[] length, byte[] data, byte[] digest) {
        // Total message length in bits, so 3 bytes gives 24.
        long bits = ((((long) length[1]) << 32) | (length[0] & 0xffffffffL)) << 3;
        // With fill position p, the pad reaches 56 or, if p is already 56 or more, 120, then adds
        // 8 length bytes: p=3 gives 61 bytes and a total of 64, and p=60 gives 68 bytes and a
        // total of 128.
        byte[] pad = new byte[((length[0] & 63) < 56 ? 56 : 120) - (length[0] & 63) + 8];
        pad[0] = (byte) 0x80;
        for (int i = 0; i < 8; i++)
            pad[pad.length - 8 + i] = (byte) (bits >>> (8 * i));
        // The pad goes through the normal update path, which also advances length; bits was
        // captured beforehand, so the pad is not counted in it.
        has160Update(state, length, data, pad, 0, pad.length);
        // Output byte i is byte i&3, least significant first, of state word i>>2.
        for (int i = 0; i < HAS160_DIGEST_LENGTH; i++)
            digest[i] = (byte) (state[i >> 2] >>> (8 * (i & 3)));
        return HAS160_DIGEST_LENGTH;
    }

    private int has160Update(int[] state, int[] length, byte[] data, byte[] input, int offset, int len) {
        for (int i = 0; i < len; i++) {
            int index = length[0] & 63;
            data[index] = input[offset + i];
            // Carries into the high word when the low word wraps to zero.
            if (++length[0] == 0) length[1]++;
            // Compresses once the 64th byte of a block is stored.
            if (index == 63) transform(state, data);
        }
        return 1;
    }

    /* per-step left rotation of A, the rotation of B in each round, the message word order of each round */
    private static final int[] ROT_A = {5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13};
    private static final int[] ROT_B = {10, 17, 25, 30};
    private static final int[] K = {0, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc};
    private static final int[][] ORDER = {
        {18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15},
        {18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0},
        {18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3},
        {18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12}};
    /* the four words XORed into X[16..19] in each round */
    private static final int[][] EXTRA = {
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
        {3, 6, 9, 12, 15, 2, 5, 8, 11, 14, 1, 4, 7, 10, 13, 0},
        {12, 5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3},
        {7, 2, 13, 8, 3, 14, 9, 4, 15, 10, 5, 0, 11, 6, 1, 12}};

    private static void transform(int[] state, byte[] block) {
        // Slots 0..15 hold the block's words and slots 16..19 hold words derived anew in each
        // round.
        int[] x = new int[20];
        for (int i = 0; i < 16; i++)
            x[i] = (block[4 * i] & 0xff) | (block[4 * i + 1] & 0xff) << 8
                    | (block[4 * i + 2] & 0xff) << 16 | (block[4 * i + 3] & 0xff) << 24;
        int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4];
        for (int round = 0; round < 4; round++) {
            for (int i = 0; i < 4; i++) {
                int[] w = EXTRA[round];
                // Each derived word is the XOR of the four message words listed in that round's
                // EXTRA row.
                x[16 + i] = x[w[4 * i]] ^ x[w[4 * i + 1]] ^ x[w[4 * i + 2]] ^ x[w[4 * i + 3]];
            }
            for (int j = 0; j < 20; j++) {
                int f;
                // Round 0 uses bitwise selection, round 2 uses c^(b|~d), and rounds 1 and 3 use
                // plain XOR.
                if (round == 0) f = (b & c) | (~b & d);
                else if (round == 2) f = c ^ (b | ~d);
                else f = b ^ c ^ d;
                // ORDER rows index up to 19, so steps 0, 5, 10 and 15 read derived words 18, 19,
                // 16 and 17.
                int t = Integer.rotateLeft(a, ROT_A[j]) + f + e + x[ORDER[round][j]] + K[round];
                e = d;
                d = c;
                c = Integer.rotateLeft(b, ROT_B[round]);
                b = a;
                a = t;
            }
        }
        // Adds the compressed words into the chaining state, wrapping modulo 2^32.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
    }

    public int getDigestSize(){ return HAS160_DIGEST_LENGTH; }
}
