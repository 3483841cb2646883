// Stand-in for the crash-report library's protobuf output (not served); it hands each size and
// write on to protobuf's CodedOutputStream.
package com.a.a.c;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class e {
    private final CodedOutputStream out;

    public e(CodedOutputStream out) {
        this.out = out;
    }

    /** Size of an int field written as uint32. */
    public static int d(int field, int value) {
        return CodedOutputStream.computeUInt32Size(field, value);
    }

    /** Size of an int field written as sint32. */
    public static int f(int field, int value) {
        return CodedOutputStream.computeSInt32Size(field, value);
    }

    /** Size of a long field written as uint64. */
    public static int b(int field, long value) {
        return CodedOutputStream.computeUInt64Size(field, value);
    }

    /** Size of a bytes field. */
    public static int b(int field, b value) {
        return CodedOutputStream.computeBytesSize(field, value.bytes);
    }

    /** Size of a float field. */
    public static int b(int field, float value) {
        return CodedOutputStream.computeFloatSize(field, value);
    }

    /** Size of a bool field. */
    public static int b(int field, boolean value) {
        return CodedOutputStream.computeBoolSize(field, value);
    }

    /** Size of a field's tag. */
    public static int j(int field) {
        return CodedOutputStream.computeTagSize(field);
    }

    /** Size of a length written as a varint. */
    public static int l(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }

    /** Writes an int field as uint32. */
    public void a(int field, int value) throws IOException {
        out.writeUInt32(field, value);
    }

    /** Writes an int field as sint32. */
    public void c(int field, int value) throws IOException {
        out.writeSInt32(field, value);
    }

    /** Writes a long field as uint64. */
    public void a(int field, long value) throws IOException {
        out.writeUInt64(field, value);
    }

    /** Writes a bytes field. */
    public void a(int field, b value) throws IOException {
        out.writeBytes(field, value.bytes);
    }

    /** Writes a float field. */
    public void a(int field, float value) throws IOException {
        out.writeFloat(field, value);
    }

    /** Writes a bool field. */
    public void a(int field, boolean value) throws IOException {
        out.writeBool(field, value);
    }

    /** Writes a tag with its wire type. */
    public void g(int field, int wireType) throws IOException {
        out.writeTag(field, wireType);
    }

    /** Writes a length as a varint. */
    public void k(int length) throws IOException {
        out.writeUInt32NoTag(length);
    }
}
