package org.fenronex;

public class HAS160
{

    /* HAS160 Parameters */
    public static final int HAS160_BLOCK_SIZE = 64;
    public static final int HAS160_DIGEST_LENGTH = 20;


    /* HAS160 INFO Structure */
    private int[] state;          /* MD digest state */
    private int[] length;         /* Message Length */
    private byte[] data;          /* input data */

    public HAS160() {
	    state = new int[5];
	    length = new int[2];
	    data = new byte[64];
    }

    /**
     * Must run before the first update, since the constructor only allocates the arrays and never
     * sets the starting state.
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
        // A return of 0 signals failure; MD checks for it.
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

    /**
     * Calls init first, so any earlier unfinished update is discarded. Returns 20 on success and 0
     * on failure.
     */
    public int MD(byte[] input, int offset, int len, byte[] digest) {
        init();
        if(update(input, offset, len)==0) return 0;
        if(doFinal(digest)==0) return 0;
        return HAS160_DIGEST_LENGTH;
    }

    /**
     * The native code updates state, length and data in place, carrying progress between calls.
     */
    private native int has160Final(int[] state, int[] length, byte[] data, byte[] digest);
    private native int has160Update(int[] state, int[] length, byte[] data, byte[] input, int offset, int len);

    public int getDigestSize(){ return HAS160_DIGEST_LENGTH; }
}
