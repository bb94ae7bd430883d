/*
 * Encodes and decodes personalisation data by hand in the protobuf wire format. DpData holds an
 * ordered, read-only list of DGIData name/value pairs, and each pair travels as a length-delimited
 * field 1 inside it. Writing runs toByteArray, then writeBytes, then writeVarint. Reading buffers
 * the whole stream and walks it with one Reader, passing each nested field's bytes to
 * DGIData.parseFrom, which uses its own Reader. Unknown fields are skipped, and truncated or
 * malformed input ends in IOException.
 */
package com.prineno.tsm.dp.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人化数据(DP)文件的消息，按 protobuf 编码格式读写：
 * <pre>
 * message DGIData { string dginame = 1; string dgivalue = 2; }
 * message DpData  { repeated DGIData dgi = 1; }
 * </pre>
 */
public final class PersonalData {

    private PersonalData() {
    }

    public static final class DGIData {
        private final String dginame;
        private final String dgivalue;

        private DGIData(String dginame, String dgivalue) {
            this.dginame = dginame;
            this.dgivalue = dgivalue;
        }

        public String getDginame() {
            return dginame;
        }

        public String getDgivalue() {
            return dgivalue;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * A pair with both strings empty encodes to no bytes, yet DpData still writes it as an
         * empty entry, so the entry count survives a round trip.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 空字符串为默认值，不写出
            if (!dginame.isEmpty()) {
                // Name "AB" produces 0A 02 41 42: the tag (1<<3)|2 = 10, length 2, then the UTF-8
                // bytes.
                writeBytes(out, 1, dginame.getBytes(UTF8));
            }
            if (!dgivalue.isEmpty()) {
                writeBytes(out, 2, dgivalue.getBytes(UTF8));
            }
            return out.toByteArray();
        }

        static DGIData parseFrom(byte[] data) throws IOException {
            Builder b = newBuilder();
            Reader r = new Reader(data);
            while (r.hasMore()) {
                // The tag is compared after narrowing to int; 10 is field 1 and 18 is field 2,
                // both length-delimited.
                int tag = (int) r.readVarint();
                if (tag == ((1 << 3) | 2)) {
                    // A field that appears twice overwrites the earlier value, so the last
                    // occurrence wins.
                    b.setDginame(new String(r.readBytes(), UTF8));
                } else if (tag == ((2 << 3) | 2)) {
                    b.setDgivalue(new String(r.readBytes(), UTF8));
                } else {
                    // Anything else is skipped, not rejected, including field 1 or 2 sent with
                    // another wire type.
                    r.skip(tag);
                }
            }
            return b.build();
        }

        public static final class Builder {
            private String dginame = "";
            private String dgivalue = "";

            private Builder() {
            }

            public Builder setDginame(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                dginame = value;
                return this;
            }

            public Builder setDgivalue(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                dgivalue = value;
                return this;
            }

            public DGIData build() {
                return new DGIData(dginame, dgivalue);
            }
        }
    }

    public static final class DpData {
        private final List<DGIData> dgi;

        private DpData(List<DGIData> dgi) {
            // Copying before wrapping keeps the built message unchanged if the builder is extended
            // later, and the wrapper makes getDgiList read-only.
            this.dgi = Collections.unmodifiableList(new ArrayList<DGIData>(dgi));
        }

        public List<DGIData> getDgiList() {
            return dgi;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (DGIData d : dgi) {
                writeBytes(out, 1, d.toByteArray());
            }
            return out.toByteArray();
        }

        /**
         * 读完整个流并解析，格式错误时抛 IOException
         */
        public static DpData parseFrom(InputStream in) throws IOException {
            // Reader works on an array, so the stream is read to its end first; it is not closed
            // here.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] tmp = new byte[4096];
            int n;
            while ((n = in.read(tmp)) != -1) {
                buf.write(tmp, 0, n);
            }

            Builder b = newBuilder();
            Reader r = new Reader(buf.toByteArray());
            while (r.hasMore()) {
                int tag = (int) r.readVarint();
                if (tag == ((1 << 3) | 2)) {
                    // The builder's private list is filled directly, which is possible because
                    // both are nested in the same outer class.
                    b.list.add(DGIData.parseFrom(r.readBytes()));
                } else {
                    r.skip(tag);
                }
            }
            return b.build();
        }

        public static final class Builder {
            private final List<DGIData> list = new ArrayList<DGIData>();

            private Builder() {
            }

            public Builder addDgi(DGIData.Builder value) {
                list.add(value.build());
                return this;
            }

            public DpData build() {
                return new DpData(list);
            }
        }
    }

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    // 长度前缀字段：tag(字段号<<3|2)、长度、内容
    private static void writeBytes(ByteArrayOutputStream out, int field, byte[] value) {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    /**
     * Emits 7 bits at a time, low group first, with the high bit set on every byte but the last;
     * 300 becomes AC 02.
     */
    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * A forward-only cursor over one array; every read checks the bytes left, so bad input gives
     * IOException rather than an index error.
     */
    private static final class Reader {
        private final byte[] data;
        private int pos = 0;

        Reader(byte[] data) {
            this.data = data;
        }

        boolean hasMore() {
            return pos < data.length;
        }

        /**
         * Reverses writeVarint: AC 02 gives 0x2C | (2 << 7) = 300. At most ten bytes are read, and
         * further continuation bytes count as malformed.
         */
        long readVarint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= data.length) {
                    throw new IOException("truncated message");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        byte[] readBytes() throws IOException {
            long len = readVarint();
            // A ten-byte varint can decode as negative, hence the len < 0 test; comparing with the
            // bytes left avoids overflow in pos + len.
            if (len < 0 || len > data.length - pos) {
                throw new IOException("truncated message");
            }
            byte[] ret = new byte[(int) len];
            System.arraycopy(data, pos, ret, 0, (int) len);
            pos += (int) len;
            return ret;
        }

        // 跳过未知字段
        void skip(int tag) throws IOException {
            // The low three bits are the wire type: varint, fixed 64-bit, length-delimited or
            // fixed 32-bit are skipped; 3, 4, 6 and 7 are refused.
            switch (tag & 7) {
                case 0:
                    readVarint();
                    break;
                case 1:
                    advance(8);
                    break;
                case 2:
                    readBytes();
                    break;
                case 5:
                    advance(4);
                    break;
                default:
                    throw new IOException("invalid wire type");
            }
        }

        private void advance(int n) throws IOException {
            if (n > data.length - pos) {
                throw new IOException("truncated message");
            }
            pos += n;
        }
    }
}
