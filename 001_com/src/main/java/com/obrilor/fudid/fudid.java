/*
 * Builds and reads textual ids on top of the ftype body layouts. Each create overload picks a
 * layout from its arguments, builds a 28-byte body, passes it through fencoder.encode, and returns
 * fstring.byte2hex of the result. If building the requested layout throws, it falls back to a
 * layout-0 id with a fresh random udid. parse reverses these steps and chooses the layout from the
 * body's version and type fields. check passes the text through fencoder.check, and test prints
 * round-trip results for each layout.
 */
package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class fudid {

    public static String create(short type, int cid)
    {
        return fstring.byte2hex(fencoder.encode(new ftype.fudidt_v0(type, cid).encode()));
    }

    /**
     * Any failure, such as a udid that is null or not 16 bytes, produces a layout-0 id instead,
     * and the caller cannot tell which layout it received.
     */
    public static String create(short type, int cid, byte[] udid)
    {
        try {
            return fstring.byte2hex(fencoder.encode(new ftype.fudidt_v1(type, cid, udid).encode()));
        }catch (Exception ex) { }
        return create(type, cid);
    }

    /**
     * If hex2byte throws, this falls back to layout 0 directly; a decoded array of the wrong
     * length falls back inside the byte[] overload instead.
     */
    public static String create(short type, int cid, String udid) {
        try {
            return create(type, cid, fstring.hex2byte(udid));
        } catch ( Exception ex ) { }
        return create(type, cid);
    }

    /**
     * Feeding en and then region gives the digest of their concatenation, so en {1,2} with region
     * {3} hashes the same as en {1} with region {2,3}. Only the first 8 of the 16 MD5 bytes are
     * kept, and a mac that is not 6 bytes falls back to layout 0.
     */
    public static String create(short type, int cid, byte[] mac, byte[] en, byte[] region)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.update(en); md.update(region);
            byte[] digest = md.digest();
            byte[] tmp = new byte[ftype.MD5_FIRST8B_LENGTH];
            for ( int i = 0; i < tmp.length; ++i ) {
                tmp[i] = digest[i];
            }
            return fstring.byte2hex(fencoder.
                    encode(new ftype.fudidt_v2(type, cid, tmp, mac).encode()));
        } catch (Exception ex) { }
        return create(type, cid);
    }

    public static String create(short type, int cid, String mac, String en, String region)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so non-ASCII en or region text can give
            // different md5 bytes on different platforms.
            md.update(en.getBytes()); md.update(region.getBytes());
            byte[] digest = md.digest();
            byte[] tmp = new byte[ftype.MD5_FIRST8B_LENGTH];
            for ( int i = 0; i < tmp.length; ++i ) {
                tmp[i] = digest[i];
            }
            return fstring.byte2hex(fencoder.
                    encode(new ftype.fudidt_v2(type, cid, tmp, fstring.hex2byte(mac)).encode()));
        } catch (Exception ex) { }
        return create(type, cid);
    }

    /**
     * The text goes through hex2byte and fencoder.decode, and the result must be 28 bytes. The
     * version, and sometimes the type, select which ftype constructor re-reads the whole body.
     */
    public static ftype.fudidt parse(String ftext) throws fudidexp
    {
        ftype.fudidt info = null;
        try {
            byte[] body = fencoder.decode(fstring.hex2byte(ftext));
            if ( ftype.FUDID_BODY_LENGTH != body.length ) {
                throw new fudidexp("error: invalid input fudid.");
            }

            ByteBuffer tmp = ByteBuffer.allocate(ftype.FUDID_BODY_LENGTH);
            // flip rewinds to position 0 so the version is read from the first two bytes.
            tmp.put(body).flip();

            short version = ffliper.flipShort(tmp.getShort());

            // a type of 3 is read as a version 2 body, unless the id says version 0 or 1
            if ( fconstant.FUDID_VERSION1 < version && ffliper.flipShort(tmp.getShort()) == fconstant.FUDID_APP_TYPE_APHONE )
                version = fconstant.FUDID_VERSION2;

            switch (version) {
                case fconstant.FUDID_VERSION0:
                    info = new ftype.fudidt_v0(body);
                    break;
                case fconstant.FUDID_VERSION1:
                    info = new ftype.fudidt_v1(body);
                    break;
                case fconstant.FUDID_VERSION2:
                    info = new ftype.fudidt_v2(body);
                    break;
                // Any version value other than the three constants is rejected here.
                default:
                    throw new fudidexp("error: invalid fudid version.");
            }
        } catch ( Exception ex ) {
            // Every exception, including the fudidexp thrown above, is replaced by a new fudidexp
            // that carries only the message.
            throw new fudidexp(ex.getMessage());
        }
        return info;
    }

    /**
     * Any exception, for example from hex2byte on malformed text, is reported as false rather than
     * thrown.
     */
    public static boolean check(String ftext)
    {
        try {
            return fencoder.check(fstring.hex2byte(ftext));
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Creates and parses one id per layout, compares type, cid and udid or mac, and prints passed
     * or failed for each section; btm is not compared because it comes from the clock. One try
     * block covers every section, so the first exception skips the remaining sections and prints
     * its message.
     */
    public static void test()
    {
        try{
            int errorcount;
            System.out.println("------------test version 0-------------");
            int atype = 1, cid = 2134;
            String fudid = create((short)atype, cid);
            System.out.println("input with apptype:" + atype + ", channel id:" + cid);
            System.out.println("output fudid: " + fudid);
            System.out.println("check fudid: " + check(fudid));
            ftype.fudidt info = parse(fudid);
            System.out.println("parse fudid: " + info.info());
            errorcount = 0;
            if (atype != info.getType()) {
                System.out.println("error: app type is not equal.");
                errorcount += 1;
            }
            if (cid != info.getCid()) {
                System.out.println("error: channel id is not equal.");
                errorcount += 1;
            }
            if (0 == errorcount) System.out.println("test passed.");
            else System.out.println("test failed.");

            System.out.println("------------test version 1-------------");
            atype = 3; cid = 3244;
            // These 32 hex characters give 16 bytes, so the layout-1 path is taken rather than the
            // fallback.
            String audid = "00112233445566778899AABBCCDDEEFF";
            fudid = create((short)atype, cid, audid);
            System.out.println("input with apptype:" + atype + ", channel id:" + cid +
                    ", udid:" + audid);
            System.out.println("output fudid: " + fudid);
            System.out.println("check fudid: " + check(fudid));
            info = parse(fudid);
            System.out.println("parse fudid: " + info.info());
            errorcount = 0;
            if (atype != info.getType()) {
                System.out.println("error: app type is not equal.");
                errorcount += 1;
            }
            if (cid != info.getCid()) {
                System.out.println("error: channel id is not equal.");
                errorcount += 1;
            }
            if (!audid.equalsIgnoreCase(info.getUDID())) {
                System.out.println("error: udid is not equal.");
                errorcount += 1;
            }
            if (0 == errorcount) System.out.println("test passed.");
            else System.out.println("test failed.");

            System.out.println("------------test version 2-------------");
            // The 12 hex characters give 6 bytes, which passes the mac length check in fudidt_v2.
            atype = 4; cid = 3244; String amac = "001122334455";
            fudid = create((short)atype, cid, amac, "123", "456");
            System.out.println("input with apptype:" + atype + ", channel id:" + cid +
                    ", mac:" + amac);
            System.out.println("output fudid: " + fudid);
            System.out.println("check fudid: " + check(fudid));
            info = parse(fudid);
            System.out.println("parse fudid: " + info.info());
            errorcount = 0;
            if (atype != info.getType()) {
                System.out.println("error: app type is not equal.");
                errorcount += 1;
            }
            if (cid != info.getCid()) {
                System.out.println("error: channel id is not equal.");
                errorcount += 1;
            }
            if (!amac.equalsIgnoreCase(info.getMac())) {
                System.out.println("error: mac is not equal.");
                errorcount += 1;
            }
            if (0 == errorcount) System.out.println("test passed.");
            else System.out.println("test failed.");

            System.out.println("------------test with c++-------------");
            System.out.println("Before Encoding:--test type=1--test cid=1--test btm=1400570688--test udid=000102030405060708090A0B0C0D0E0F");
            // This fixed string is only checked, parsed and printed; the decoded fields are not
            // compared with the printed expectations.
            String cpp_udid_fudid = "CF34A7065285508556815385D99529D6D591D684509D14855E655385538537C3";
            System.out.println("check fudid: " + check(cpp_udid_fudid));
            info = parse(cpp_udid_fudid);
            System.out.println("After Decoding: " + info.info());
            System.out.println("Before Encoding:--test type=3--test cid=1--test btm=1400570688--test device id=0001020304050607--test mac=08090A0B0C0D");
            String cpp_mac_fudid = "523CC24D140416041404150455076E571505170711011303D97D1D0D1F0F1909";
            System.out.println("check fudid: " + check(cpp_mac_fudid));
            info = parse(cpp_mac_fudid);
            System.out.println("After Decoding: " + info.info());

            System.out.println("------------test check-------------");
            // This string is only passed to check and printed, not parsed.
            String cpp_error_udid_fudid = "523C023B140414041404150455076E5715051707110113031D0D1F0F19091C0A";
            System.out.println("input fudid: " + cpp_error_udid_fudid);
            System.out.println("check fudid: " + check(cpp_error_udid_fudid));
        } catch ( Exception ex ) {
            System.out.println(ex.getMessage());
        }
    }
}
