/*
 * Wraps a byte array of ISO 7816 card data and parses BER-TLV encodings from it. BerTLV.read
 * splits input into a tag (BerT), a length (BerL) and a value (BerV), each holding a copy of its
 * own bytes. It keeps the whole encoded item as its data, so size() equals the encoded length, and
 * readList and the child lookups step through input by that size. Response keeps a raw reply whose
 * last two bytes form the status word, checked against the SW_ constants. The match overloads
 * compare an object's bytes with an array at an offset, a single byte or a big-endian short.
 */
package com.dalsanex.ecash.pboc;

import com.torsazo.icoverairload.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *  Iso7816 Data -> TLV Structure
 */
public class Iso7816 {

    public static final short SW_NO_ERROR = (short) 0x9000;
    public static final short SW_UNKNOWN = (short) 0x6F00;
    public static final short SW_CLA_NOT_SUPPORTED = (short) 0x6E00;
    public static final short SW_INS_NOT_SUPPORTED = (short) 0x6D00;
    public static final short SW_WRONG_LENGTH = (short) 0x6700;
    public static final short SW_WRONG_DATA = (short) 0x6A80;
    public static final short SW_FILE_INVALID = (short) 0x6983;
    public static final short SW_DATA_INVALID = (short) 0x6984;
    public static final short SW_CONDITIONS_NOT_SATISFIED = (short) 0x6985;
    public static final short SW_COMMAND_NOT_ALLOWED = (short) 0x6986;
    public static final short SW_SECURITY_STATUS_NOT_SATISFIED = (short) 0x6982;
    public static final short SW_APPLET_SELECT_FAILED = (short) 0x6999;
    public static final short SW_CORRECT_LENGTH_00 = (short) 0x6C00;
    public static final short SW_BYTES_REMAINING_00 = (short) 0x6100;
    public static final short SW_WRONG_P1P2 = (short) 0x6B00;
    public static final short SW_RECORD_NOT_FOUND = (short) 0x6A83;          
    public static final short SW_INCORRECT_P1P2 = (short) 0x6A86;          
    public static final short SW_FILE_FULL = (short) 0x6A84;            
    public static final short SW_FUNC_NOT_SUPPORTED = (short) 0x6A81;        
    public static final short SW_FILE_NOT_FOUND = (short) 0x6A82;  

    /**
     * A one-byte zero array used in place of null, so every instance has a non-null data array.
     */
    public static final byte[] EMPTY = new byte[1];
    
    public static int PBOCResponseDataLength = 0;
    public static byte[] PBOCResponseData = null;
    
    protected Iso7816() {
        this.data = EMPTY;
    }

    protected Iso7816(byte[] bytes) {
        // A null input is replaced by EMPTY, so the match, size and toString methods never see a
        // null array.
        this.data = bytes == null ? EMPTY : bytes;
    }

    protected byte[] data;

    public boolean match(byte[] bytes) {
        return this.match(bytes, 0);
    }

    /**
     * A prefix comparison: the object's bytes must equal bytes starting at off, and it returns
     * false when fewer bytes remain than the object holds.
     */
    public boolean match(byte[] bytes, int off) {
        if (this.data.length > bytes.length - off) {
            return false;
        }
        int pos = off;
        for (byte i : this.data) {
            if (i != bytes[pos++]) {
                return false;
            }
        }
        return true;
    }

    public boolean match(byte tag) {
        return this.data.length == 1 && this.data[0] == tag;
    }

    /**
     * Compares a two-byte object with the short's high then low byte, e.g. 0x9F79 matches {0x9F,
     * 0x79}; any other length returns false.
     */
    public boolean match(short tag) {
        if (this.data.length == 2) {
            byte t0 = (byte) ((tag >> 8) & 0xFF);
            byte t1 = (byte) (tag & 0xFF);
            return this.data[0] == t0 && this.data[1] == t1;
        } else {
            return false;
        }
    }

    public int size() {
        return this.data.length;
    }

    public byte[] getBytes() {
        return this.data;
    }

    @Override
    public String toString() {
        return Util.toHexString(this.data, 0, this.data.length);
    }

    /**
     * BER-TLV structure -> Tag-Length-Value
     * Format        -> [T][L][V]
     */
    public static final class BerTLV extends Iso7816 {
        /**
         * Computes the full encoded size without copying, e.g. tag 0x57 with length byte 0x08
         * gives 1 + 1 + 8 = 10.
         */
        public static int test(byte[] input, int inputE) {
            int tSize = BerT.test(input, inputE);
            int lSize = BerL.test(input, inputE + tSize);
            int len = BerL.calc(input, inputE + tSize);
            return tSize + lSize + len;
        }

        public static BerTLV read(Iso7816 data) {
            return read(data.getBytes(), 0);
        }
        /**
         * Convert input data to BER-TLV structure
         */
        public static BerTLV read(byte[] input, int start) {
            // Each part starts where the previous one ends, and the final offset marks the end of
            // the item.
            int inputS = start;
            /** Input begin */
            BerT t = BerT.read(input, inputS);
            /** Tag end = Len begin */
            inputS += t.size();

            BerL l = BerL.read(input, inputS);
            /** Len end = Val begin */
            inputS += l.size();

            BerV v = BerV.read(input, inputS, l.toInt());
            /** Val end = Input end */
            inputS += v.size();

            BerTLV tlv = new BerTLV(t, l, v);
            // Storing the whole encoded item as data makes size() return its encoded length, which
            // readList uses to step to the next item.
            tlv.data = Arrays.copyOfRange(input, start, inputS);
            return tlv;
        }

        public static ArrayList<BerTLV> readList(Iso7816 data) {
            return readList(data.getBytes());
        }
        /**
         * Convert input data to BER-TLV structure list
         */
        public static ArrayList<BerTLV> readList(byte[] input) {
            ArrayList<BerTLV> tlvList = new ArrayList<BerTLV>();
            // An item is only started while at least four bytes remain, so the last three bytes of
            // the input are never parsed as a new item.
            int inputE = input.length - 3;
            int inputS = 0;
            while (inputS < inputE) {
                BerTLV tlv = BerTLV.read(input, inputS);
                tlvList.add(tlv);
                inputS += tlv.size();
            }
            return tlvList;
        }

        public final BerT t;
        public final BerL l;
        public final BerV v;

        public BerTLV(BerT t, BerL l, BerV v) {
            super();
            this.t = t;
            this.l = l;
            this.v = v;
        }

        /**
         * Only a constructed tag has children; this scans them in order, skipping each by its
         * encoded size, and returns the first one whose bytes begin with t1, or null.
         */
        public BerTLV getChildByTag(BerT t1) {
            if (this.t.hasChild()) {
                byte[] vData = this.v.getBytes();
                int vEn = vData.length;
                int vDataS = 0;
                /** vDataS is TLV end, and also is Next TLV Begin */
                while (vDataS < vEn) {
                    if (t1.match(vData, vDataS)) {
                        return BerTLV.read(vData, vDataS);
                    } else {
                        int size = BerTLV.test(vData, vDataS);
                        vDataS += size;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the child at the zero-based index, or null when the tag is primitive or the
         * index is past the last child.
         */
        public BerTLV getChild(int index) {
            /** Tag is constructed */
            if (this.t.hasChild()) {
                byte[] vData = this.v.getBytes();
                int vEn = vData.length;
                int vDataS = 0;
                int atIndex = 0;
                while (vDataS < vEn) {
                    if (atIndex++ == index) {
                        return BerTLV.read(vData, vDataS);
                    } else {
                        vDataS += BerTLV.test(vData, vDataS);
                    }
                }
            }
            return null;
        }
    }

    /**
     * BER-TLV - Tag Structure
     */
    public static final class BerT extends Iso7816 {
        /**
         * Low five bits all set means the tag goes on; each further byte with bit 8 set adds
         * another, e.g. 0x9F 0x79 gives 2, while 0x57 gives 1.
         */
        public static int test(byte[] input, int inputS) {
            int moreSize = (input[inputS] & 0x1F) == 0x1F ? 1 : 0;
            if (moreSize > 0) {
                while ((input[inputS + moreSize] & 0x80) == 0x80) {
                    ++moreSize;
                }
            }
            return 1 + moreSize;
        }

        public static BerT read(byte[] input, int inputS) {
            return new BerT(Arrays.copyOfRange(input, inputS, inputS + test(input, inputS)));
        }

        public static final byte TMPL_FCP = 0x62;
        public static final byte TMPL_FMD = 0x64;
        public static final byte TMPL_FCI = 0x6F;

        public static final BerT CLASS_PRI = new BerT((byte) 0xA5);
        public static final BerT CLASS_SFI = new BerT((byte) 0x88);
        public static final BerT CLASS_DFN = new BerT((byte) 0x84);

        public BerT(byte tag) {
            this(new byte[] { tag });
        }

        public BerT(short tag) {
            this(new byte[] { (byte) ((tag >> 8) & 0xFF), (byte) (tag & 0xFF) });
        }

        public BerT(byte[] bytes) {
            super(bytes);
        }

        /**
         * Bit 0x20 marks a constructed tag: it is set in 0x6F and 0xA5 but not in 0x57.
         */
        public boolean hasChild() {
            return (this.data[0] & 0x20) == 0x20;
        }
    }

    /**
     * BER-TLV - Length Structure
     */
    public static final class BerL extends Iso7816 {
        public static int test(byte[] input, int inputS) {
            // In long form the low three bits count the extra length bytes, e.g. 0x81 gives 2
            // bytes and 0x82 gives 3; short form is one byte.
            int moreSize = (input[inputS] & 0x80) == 0x80 ? (input[inputS] & 0x7) : 0;
            return 1 + moreSize;
        }

        /**
         * Long form joins the following bytes big-endian, e.g. 0x82 0x01 0x10 gives 0x0110 = 272;
         * short form returns the byte itself, 0 to 127, since bit 8 is clear.
         */
        public static int calc(byte[] input, int inputS) {
            int c = 0;
            if ((input[inputS] & 0x80) == 0x80) {
                // long form: the low bits give the number of following length bytes
                for (int max = inputS + (input[inputS] & 0x7); inputS < max; ) {
                    c = c << 8 | (input[++inputS] & 0xFF);
                }
            } else {
                c = input[inputS];
            }
            return c;
        }

        public static BerL read(byte[] input, int inputS) {
            return new BerL(Arrays.copyOfRange(input, inputS, inputS + test(input, inputS)));
        }

        /**
         * Computed once in the constructor from this object's own bytes, which start with the
         * length byte.
         */
        private final int val;

        public BerL(byte[] bytes) {
            super(bytes);
            this.val = calc(bytes, 0);
        }

        public int toInt() {
            return this.val;
        }
    }

    /**
     * BER-TLV - Vaule Structure
     */
    public static final class BerV extends Iso7816 {
        public static BerV read(byte[] input, int inputS, int len) {
            // Arrays.copyOfRange pads with zeros if the declared length runs past the input end.
            return new BerV(Arrays.copyOfRange(input, inputS, inputS + len));
        }

        public BerV(byte[] bytes) {
            super(bytes);
        }
    }

    public static final class ID extends Iso7816 {
        public ID(byte[] bytes) {
            super(bytes);
        }
    }

    public static final class Response extends Iso7816 {
        public static final byte[] EMPTY = new byte[0];
        public static final byte[] ERROR = new byte[] { 0x6F };

        public Response(byte[] raw) {
            // A null or one-byte reply becomes ERROR, so getSw12 returns 0 and isOkey is false for
            // it.
            super(raw == null || raw.length < 2 ? ERROR : raw);
        }

        public byte getSw1() {
            return this.data.length < 2 ? (byte) 0 : this.data[this.data.length - 2];
        }

        public byte getSw2() {
            return this.data[this.data.length - 1];
        }

        public short getSw12() {
            int e = this.data.length;
            // The low byte is masked so it is not sign-extended, e.g. 0x90 0x00 gives (short)
            // 0x9000.
            return e < 2 ? (short) 0 : (short) (this.data[e - 2] << 8 | this.data[e - 1] & 0xFF);
        }

        public boolean isOkey() {
            return this.equalsSw12(SW_NO_ERROR);
        }

        public boolean equalsSw12(short val) {
            return this.getSw12() == val;
        }

        @Override
        public int size() {
            return this.data.length - 2;
        }

        @Override
        public byte[] getBytes() {
            // The body without its two status bytes is returned only for status 9000, e.g. {0x01,
            // 0x02, 0x90, 0x00} gives {0x01, 0x02}; any other status gives an empty array.
            return this.isOkey() ? Arrays.copyOfRange(this.data, 0, this.size()) : EMPTY;
        }
    }
}
