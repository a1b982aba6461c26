/*
 * Defines the fixed 28-byte binary body of an id in three layouts and converts each between field
 * values and bytes. The abstract base holds the 12-byte header shared by every layout: version,
 * type, cid and btm. Each subclass adds its own 16-byte payload and has two constructors: one
 * builds a new value from arguments and stamps btm from the clock, the other decodes a received
 * body. encode() writes the fields back in the same order the byte[] constructor reads them,
 * passing each through ffliper in both directions.
 */
package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.UUID;

public class ftype {
    /**
     * Every layout is exactly 28 bytes: a 12-byte header (2+2+4+4) plus a 16-byte payload, and
     * each byte[] constructor rejects any other length.
     */
    public  final static int FUDID_BODY_LENGTH = 28;
    public final static int UDID_LENGTH = 16;
    public final static int MD5_FIRST8B_LENGTH = 8;
    public final static int MAC_LENGTH = 6;

    /**
     * Header fields are protected so each subclass's byte[] constructor can overwrite them
     * straight from the body after the no-argument constructor has zeroed them.
     */
    public abstract static class fudidt {
        protected short version = 0; //2-byte
        protected short type = 0; //2-byte
        protected int cid = 0; //4-byte
        protected int btm = 0; //4-byte

        public fudidt(short version, short type, int cid)
        {
            this.version = version;
            this.type = type;
            this.cid = cid;
            // The cast keeps only the low 32 bits of the millisecond clock, so btm wraps around
            // and can be negative.
            this.btm = (int) System.currentTimeMillis();
        }

        /**
         * Chosen implicitly by the subclasses' byte[] constructors, which call no super
         * constructor and then fill every header field themselves.
         */
        public fudidt() {
            this.version = 0;
            this.type = 0;
            this.cid = 0;
            this.btm = 0;
        }

        public abstract byte[] encode();
        public abstract String info();
        public abstract String getUDID();
        public abstract String getMac();

        public short getVersion() {
            return this.version;
        }

        public short getType() {
            return  this.type;
        }

        public int getCid() {
            return this.cid;
        }

        public int getBtm() {
            return this.btm;
        }
    }

    public static class fudidt_v0 extends fudidt {
        private byte[] udid = null; //16-byte

        public fudidt_v0(short type, int cid) {
            // The version is fixed to FUDID_VERSION0 here, whereas the byte[] constructor keeps
            // whatever version the body carries.
            super(fconstant.FUDID_VERSION0, type, cid);
            udid = defaultudid();
        }

        /**
         * Layout read: bytes 0-1 version, 2-3 type, 4-7 cid, 8-11 btm, 12-27 udid; a 27- or
         * 29-byte input fails the length test, and any other exception is rethrown as fudidexp
         * with the same message.
         */
        public fudidt_v0(byte[] body) throws fudidexp {
            if ( FUDID_BODY_LENGTH != body.length ) {
                throw new fudidexp("error: invalid body data length: "+body.length);
            }
            try {
                ByteBuffer tmp = ByteBuffer.allocate(FUDID_BODY_LENGTH);
                tmp.put(body);
                // flip sets position 0 and limit 28 so the reads below start at the first byte
                // just written.
                tmp.flip();
                // Each value goes through ffliper after reading; encode applies the same calls
                // before writing, which keeps the two in step.
                version = ffliper.flipShort(tmp.getShort());
                type = ffliper.flipShort(tmp.getShort());
                cid = ffliper.flipInt(tmp.getInt());
                btm = ffliper.flipInt(tmp.getInt());
                udid = new byte[UDID_LENGTH];
                tmp.get(udid);
            } catch (Exception ex) {
                throw new fudidexp(ex.getMessage());
            }
        }

        public byte[] encode()
        {
            // The header's 12 bytes plus the 16 udid bytes fill the 28-byte buffer exactly; flip
            // then rewinds it so get copies all 28 bytes into result.
            byte[] result = new byte[FUDID_BODY_LENGTH];
            ByteBuffer tmp = ByteBuffer.allocate(FUDID_BODY_LENGTH);
            tmp.putShort(ffliper.flipShort(version)).putShort(ffliper.flipShort(type)).
                    putInt(ffliper.flipInt(cid)).putInt(ffliper.flipInt(btm)).put(udid);
            tmp.flip();
            tmp.get(result);
            return result;
        }

        public String info()
        {
            try {
                return "version:"+version+", app type:"+type+", channel id:"+cid+", bootstrap time:"+btm+
                        ", udid:"+ fstring.byte2hex(udid);
            } catch (Exception ex) { }
            // Reached only if building the text throws, so callers get a fixed string instead of
            // an exception.
            return "error.";
        }

        /**
         * The two 64-bit halves of a random UUID are each formatted as 16 zero-padded hex digits,
         * giving 32 characters for hex2byte; for example a high half of 1 becomes
         * 0000000000000001. On any exception, FUDID_UDID_DEFAULT is returned.
         */
        public byte[] defaultudid() {
            try {
                UUID id = UUID.randomUUID();
                return fstring.hex2byte(String.format("%016x%016x",
                        id.getMostSignificantBits(), id.getLeastSignificantBits()));
            } catch ( Exception ex ) {}
            return fconstant.FUDID_UDID_DEFAULT;
        }

        public String getUDID() {
            return fstring.byte2hex(udid);
        }

        /**
         * This layout carries no mac, so code holding the base type must handle null here.
         */
        public String getMac() {
            return null;
        }
    }

    public static class fudidt_v1 extends fudidt {
        private byte[] udid = null; //16-byte

        /**
         * The udid must be exactly 16 bytes; the clock stamp in super happens before this check,
         * and a null udid fails with NullPointerException on .length.
         */
        public fudidt_v1(short type, int cid, byte[] udid) throws fudidexp {
            super(fconstant.FUDID_VERSION1, type, cid);
            if ( udid.length != UDID_LENGTH ) {
                throw new fudidexp("error: udid length must be 16 byte.");
            }
            this.udid = fstring.copy(udid);
        }

        public fudidt_v1(byte[] body) throws fudidexp {
            if ( FUDID_BODY_LENGTH != body.length ) {
                throw new fudidexp("error: invalid body data length: "+body.length);
            }
            try {
                ByteBuffer tmp = ByteBuffer.allocate(FUDID_BODY_LENGTH);
                tmp.put(body);
                tmp.flip();
                version = ffliper.flipShort(tmp.getShort());
                type = ffliper.flipShort(tmp.getShort());
                cid = ffliper.flipInt(tmp.getInt());
                btm = ffliper.flipInt(tmp.getInt());
                udid = new byte[UDID_LENGTH];
                tmp.get(udid);
            } catch (Exception ex) {
                throw new fudidexp(ex.getMessage());
            }
        }

        public byte[] encode()
        {
            byte[] result = new byte[FUDID_BODY_LENGTH];
            ByteBuffer tmp = ByteBuffer.allocate(FUDID_BODY_LENGTH);
            tmp.putShort(ffliper.flipShort(version)).putShort(ffliper.flipShort(type)).
                    putInt(ffliper.flipInt(cid)).putInt(ffliper.flipInt(btm)).put(udid);
            tmp.flip();
            tmp.get(result);
            return result;
        }

        public String info()
        {
            try {
                return "version:"+version+", app type:"+type+", channel id:"+cid+", bootstrap time:"+btm+
                        ", udid:"+ fstring.byte2hex(udid);
            } catch (Exception ex) { }
            return "error.";
        }

        public String getUDID()
        {
            return fstring.byte2hex(udid);
        }

        public String getMac() {
            return null;
        }
    }

    /**
     * The payload is 8 md5 bytes, 2 random bytes and 6 mac bytes, which is 16, so the body stays
     * 28 bytes like the other layouts.
     */
    public static class fudidt_v2 extends fudidt {
        private byte[] md5 = null; //8-byte
        private short random = 0; //2-byte
        private byte[] mac = null; //6-byte

        public fudidt_v2(short type, int cid, byte[] md5, byte[] macs)
                throws fudidexp {
            super(fconstant.FUDID_VERSION2, type, cid);
            // Both lengths are tested together, and the message does not say which one failed.
            if ( md5.length != MD5_FIRST8B_LENGTH || macs.length != MAC_LENGTH ) {
                throw new fudidexp("error: length of md5(8byte) or mac(6byte) is wrong.");
            }
            this.md5 = fstring.copy(md5);
            // The cast keeps the low 16 bits.
            random = (short)new Random().nextInt();
            mac = fstring.copy(macs);
        }

        /**
         * The header is read as in the other layouts, then bytes 12-19 go to md5, 20-21 to random
         * and 22-27 to mac.
         */
        public fudidt_v2(byte[] body) throws fudidexp {
            if ( FUDID_BODY_LENGTH != body.length ) {
                throw new fudidexp("error: invalid body data length: "+body.length);
            }
            try {
                ByteBuffer tmp = ByteBuffer.allocate(FUDID_BODY_LENGTH);
                tmp.put(body);
                tmp.flip();
                version = ffliper.flipShort(tmp.getShort());
                type = ffliper.flipShort(tmp.getShort());
                cid = ffliper.flipInt(tmp.getInt());
                btm = ffliper.flipInt(tmp.getInt());
                md5 = new byte[MD5_FIRST8B_LENGTH];
                tmp.get(md5);
                random = ffliper.flipShort(tmp.getShort());
                mac = new byte[MAC_LENGTH];
                tmp.get(mac);
            } catch (Exception ex) {
                throw new fudidexp(ex.getMessage());
            }
        }

        public byte[] encode()
        {
            byte[] result = new byte[FUDID_BODY_LENGTH];
            ByteBuffer tmp = ByteBuffer.allocate(FUDID_BODY_LENGTH);
            tmp.putShort(ffliper.flipShort(version)).putShort(ffliper.flipShort(type)).
                    putInt(ffliper.flipInt(cid)).putInt(ffliper.flipInt(btm)).put(md5).
                    putShort(ffliper.flipShort(random)).put(mac);
            tmp.flip();
            tmp.get(result);
            return result;
        }

        public String info()
        {
            try {
                // The random field is left out of this text.
                return "version:"+version+", app type:"+type+", channel id:"+cid+", bootstrap time:"+btm+
                        ", mac:"+ fstring.byte2hex(mac)+", md5:"+fstring.byte2hex(md5);
            } catch (Exception ex) { }
            return "error.";
        }

        public String getUDID() {
            // This layout has no udid, so this returns null.
            return null;
        }

        public String getMac() {
            return fstring.byte2hex(mac);
        }
    }
}
