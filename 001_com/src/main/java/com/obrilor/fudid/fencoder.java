/*
 * Wraps a device id in a 4-byte header and XOR-masks it, and reverses this. encode puts a
 * time-seeded random short and a checksum of the raw id in front of it. It then XORs every byte
 * from index 2 onward with a key taken from the random short and a KEYS_ENCRYPT entry. Because
 * bytes 0-1 stay plain, check and decode can derive the same key with decryptkey, unmask a copy,
 * and compare the stored checksum with one recomputed over the payload.
 */
package com.obrilor.fudid;

import java.util.Random;

public class fencoder
{

    /**
     * Layout: bytes 0-1 hold the random short and bytes 2-3 the checksum, each little-endian.
     */
    public static class header
    {
        public static final int HEADER_LENGTH = 4;
        private short random = 0;
        private short checksum = 0;

        public header()
        {
            // Seeded from the current time, nextInt is cut down to its low 16 bits.
            random = (short) new Random(System.currentTimeMillis()).nextInt();
            checksum = 0;
        }

        /**
         * Reads the first four bytes, so the caller must pass at least HEADER_LENGTH bytes. On
         * masked input, only random is usable before decrypt.
         */
        public header(byte[] udid)
        {
            random = fstring.byte2short(udid[1], udid[0]);
            checksum = fstring.byte2short(udid[3], udid[2]);
        }

        public int getKeyIndex()
        {
            // Takes bits 4-7 of random, giving 0..15. For example, random 0x1234 gives 0x34 & 0xf0
            // = 0x30, shifted to 3.
            return (random & 0xf0) >> 4;
        }

        public short getRandom()
        {
            return random;
        }

        public void setChecksum(short checksum)
        {
            this.checksum = checksum;
        }

        public short getChecksum()
        {
            return checksum;
        }

        /**
         * The mirror of header(byte[]): short2byte puts the low byte first.
         */
        public byte[] toBytes()
        {
            byte[] udid = new byte[HEADER_LENGTH];
            byte[] temp = fstring.short2byte(random);
            udid[0] = temp[0];
            udid[1] = temp[1];
            temp = fstring.short2byte(checksum);
            udid[2] = temp[0];
            udid[3] = temp[1];
            return udid;
        }
    }

    /**
     * Needs 16 entries, because getKeyIndex can return any value from 0 to 15.
     */
    public static final short[] KEYS_ENCRYPT = { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };

    public static final short KEY_CHECKSUM = 28461;

    /**
     * Returns false for null or short input instead of throwing. The argument itself is not
     * modified, because decrypt works on a copy.
     */
    public static boolean check(byte[] udid)
    {
        if (null == udid || udid.length < header.HEADER_LENGTH)
        {
            return false;
        }

        udid = decrypt(udid, decryptkey(udid));
        header h = new header(udid);

        return h.getChecksum() == checksum(udid, header.HEADER_LENGTH,
                udid.length - header.HEADER_LENGTH);
    }

    /**
     * encrypt supplied device id, add header data to it.
     * 
     * @param udid
     * @return
     */
    public static byte[] encode(byte[] udid)
    {

        if (null == udid || udid.length == 0)
        {
            return null;
        }

        header h = new header();
        // The checksum covers the raw id without the header, matching the checksum(idata) that
        // decode recomputes.
        h.setChecksum(checksum(udid));

        byte[] uhead = h.toBytes();

        // Derived the same way as decryptkey, so decode can rebuild the key from the unmasked
        // random bytes.
        short key = (short) (h.getRandom() ^ KEYS_ENCRYPT[h.getKeyIndex()]);

        byte[] buf = new byte[udid.length + header.HEADER_LENGTH];
        for (int i = 0; i < uhead.length; i++)
        {
            buf[i] = uhead[i];
        }

        for (int i = 0; i < udid.length; i++)
        {
            buf[i + uhead.length] = udid[i];
        }

        return encrypt(buf, key);
    }

    /**
     * decode the encrypted device id, remove encrypted header.
     * 
     * @param udid
     * @return
     * @throws fudidexp
     */
    public static byte[] decode(byte[] udid) throws fudidexp
    {
        if (null == udid || udid.length < header.HEADER_LENGTH)
        {
            return null;
        }

        // A 4-byte input yields an empty payload, whose checksum is 0.
        udid = decrypt(udid, decryptkey(udid));

        byte[] idata = new byte[udid.length - header.HEADER_LENGTH];
        for (int i = 0; i < idata.length; i++)
        {
            idata[i] = udid[i + header.HEADER_LENGTH];
        }

        // The stored checksum is read from bytes 2-3 after unmasking. A mismatch throws fudidexp,
        // while input under four bytes returned null above.
        if (fstring.byte2short(udid[3], udid[2]) != checksum(idata))
        {
            throw new fudidexp(
                    "error: checksum of the input udid is not valid.");
        }

        return idata;
    }

    /**
     * calculate the checksum value of the input data, checksum value only 2 byte
     * size
     * 
     * @param udid
     * @return
     */
    public static short checksum(byte[] udid)
    {
        // Ids shorter than four bytes get checksum 0. encode and decode both use this rule, so
        // such ids still round-trip.
        if (udid.length < header.HEADER_LENGTH)
        {
            return 0;
        }

        byte[] sum = { 0x00, 0x00 };
        int flip = 0;
        // XORs even positions into sum[0] and odd ones into sum[1]. For the test id f1 01 34 1e da
        // 28, sum[0] = f1^34^da = 0x1f and sum[1] = 01^1e^28 = 0x37, giving 0x371f before the XOR
        // with KEY_CHECKSUM.
        for (int i = 0; i < udid.length; i++)
        {
            sum[flip] ^= udid[i];
            flip++;
            flip = flip == 2 ? 0 : flip;
        }

        return (short) (fstring.byte2short(sum[1], sum[0]) ^ KEY_CHECKSUM);
    }

    /**
     * calculate the checksum value of the input data, checksum value only 2 byte
     * size
     * 
     * @param udid
     * @return
     */
    public static short checksum(byte[] udid, int start, int length)
    {
        // The length check applies to the range, as checksum(udid) applies it to the whole id, so
        // check() agrees with encode() on short ids. A range running past the end is cut off
        // silently.
        if (length < header.HEADER_LENGTH)
        {
            return 0;
        }

        byte[] sum = { 0x00, 0x00 };
        int flip = 0;
        // Pairing starts with sum[0] at start. With start 4, payload index 0 lands on sum[0]
        // exactly as in checksum(idata), so both overloads agree.
        for (int i = start; i < (start + length) && i < udid.length; i++)
        {
            sum[flip] ^= udid[i];
            flip++;
            flip = flip == 2 ? 0 : flip;
        }

        return (short) (fstring.byte2short(sum[1], sum[0]) ^ KEY_CHECKSUM);
    }

    /**
     * derive the decryption key from the header of the encrypted udid.
     * 
     * @param udid
     * @return
     */
    private static short decryptkey(byte[] udid)
    {
        // Only random is used, and it lies in bytes 0-1, which encrypt leaves plain. The key is
        // therefore recoverable from still-masked input.
        header head = new header(udid);
        return (short) (head.getRandom() ^ KEYS_ENCRYPT[head.getKeyIndex()]);
    }

    /**
     * encrypt the device id.
     * 
     * @param udid
     * @param key
     * @return
     */
    private static byte[] encrypt(byte[] udid, short key)
    {
        byte[] cpudid = new byte[udid.length];
        for (int i = 0; i < udid.length; i++)
        {
            cpudid[i] = udid[i];
        }

        int flip = 0;
        byte[] bkey = fstring.short2byte(key);
        // Starts at index 2, skipping random but masking the checksum and payload. The low key
        // byte goes to index 2, the high byte to 3, and so on alternately.
        for (int i = header.HEADER_LENGTH / 2; i < cpudid.length; i++)
        {
            cpudid[i] = (byte) (cpudid[i] ^ bkey[flip]);
            flip++;
            flip = flip == 2 ? 0 : flip;
        }

        return cpudid;
    }

    /**
     * decrypt the encrypted device id.
     * 
     * @param udid
     * @param key
     * @return
     */
    private static byte[] decrypt(byte[] udid, short key)
    {
        // Identical to encrypt: XOR with the same key twice restores the bytes.
        byte[] cpudid = new byte[udid.length];
        for (int i = 0; i < udid.length; i++)
        {
            cpudid[i] = udid[i];
        }

        int flip = 0;
        byte[] bkey = fstring.short2byte(key);
        for (int i = header.HEADER_LENGTH / 2; i < cpudid.length; i++)
        {
            cpudid[i] = (byte) (cpudid[i] ^ bkey[flip]);
            flip++;
            flip = flip == 2 ? 0 : flip;
        }

        return cpudid;
    }

    /**
     * A round trip on a fixed 6-byte id. It prints the input, the masked bytes, the check result
     * and the decoded bytes, which should match the input.
     */
    public static void test()
    {
        byte[] udid = { (byte) 0xf1, (byte) 0x01, (byte) 0x34, (byte) 0x1e, (byte) 0xda,
                (byte) 0x28 };
        System.out.println("info: input data:" + fstring.byte2hex(udid));

        byte[] encoded = encode(udid);
        System.out.println("info: encrypted data:" + fstring.byte2hex(encoded));

        boolean valid = check(encoded);
        System.out.println("info: check result: " + valid);

        try
        {
            byte[] decoded = decode(encoded);
            System.out.println("info: decrypted data:" + fstring.byte2hex(decoded));
        } catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }
}
