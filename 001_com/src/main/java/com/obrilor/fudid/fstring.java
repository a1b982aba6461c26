/*
 * Byte and hex helpers for the device-id code: hex conversion both ways, the little-endian short
 * packing that fencoder's header and checksum depend on, array copy and an MD5 digest. Conversion
 * errors surface as the nested fstringexp.
 */
package com.obrilor.fudid;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class fstring
{
    public static class fstringexp extends Exception
    {

        private static final long serialVersionUID = 3135527958539515213L;

        public fstringexp(String message)
        {
            super(message);
        }
    }

    public static String byte2hex(byte[] buff)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buff.length; i++)
        {
            // Masking after the shift keeps negative bytes from adding sign digits. Each byte
            // gives two lowercase characters, for example 0xB3 gives "b3".
            int hb = (buff[i] >> 4) & 0x0f;
            int lb = buff[i] & 0x0f;
            sb.append(Integer.toHexString(hb));
            sb.append(Integer.toHexString(lb));
        }

        return sb.toString();
    }

    public static byte[] hex2byte(String hex) throws fstringexp
    {
        int length = hex.length();
        // Odd lengths are rejected. Any non-hex character makes Integer.valueOf throw, which is
        // rethrown as fstringexp. An empty string yields an empty array.
        if ((length % 2) != 0)
        {
            throw new fstringexp(
                    "error: length of the input hex string must be pow of 2");
        }

        try
        {
            byte[] b = new byte[length / 2];
            int pos = 0;
            for (int i = 0; i < length; i += 2)
            {
                b[pos++] = (byte) ((Integer.valueOf(hex.substring(i, i + 1), 16)
                        .intValue() << 4) | Integer
                        .valueOf(hex.substring(i + 1, i + 2), 16).intValue());
            }

            return b;
        } catch (Exception e)
        {
            throw new fstringexp("error: invalid hex string.");
        }
    }

    public static byte[] short2byte(short s)
    {
        byte[] data = new byte[2];
        // The low byte comes first, for example 0x1234 gives {0x34, 0x12}. byte2short reverses
        // this.
        data[0] = (byte) (s & 0x00ff);
        data[1] = (byte) ((s >> 8) & 0x00ff);

        return data;
    }

    public static short byte2short(byte[] data) throws fstringexp
    {
        if (data.length != 2)
        {
            throw new fstringexp("error: length of input bytes must 2.");
        }

        return (short) (((data[1] << 8) & 0xff00) | (data[0] & 0xff));
    }

    public static short byte2short(byte hb, byte lb)
    {
        // Masking lb with 0xff stops a negative byte from sign-extending over the high byte. For
        // example, hb 0x12 and lb 0xF0 give 0x12F0.
        return (short) (((hb << 8) & 0xff00) | (lb & 0xff));
    }

    public static byte[] copy(byte[] source)
    {

        byte[] s = new byte[source.length];
        for (int i = 0; i < source.length; i++)
        {
            s[i] = source[i];
        }

        return s;
    }

    public static byte[] md5(byte[] buff) throws NoSuchAlgorithmException
    {
        // The lookup can throw NoSuchAlgorithmException. An MD5 digest is always 16 bytes.
        MessageDigest digest = MessageDigest.getInstance("md5");
        digest.update(buff);

        return digest.digest();
    }
}
