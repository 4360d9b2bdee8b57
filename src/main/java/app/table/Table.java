/*
 * Base reader for one FlatBuffers table. init finds the vtable, and offset turns a field's vtable
 * slot into its distance from the table start, with 0 meaning absent. The other helpers follow
 * stored offsets to vectors and nested values.
 */
package app.table;

import com.google.flatbuffers.Utf8;

import java.nio.ByteBuffer;

public class Table {
    public ByteBuffer buffer;
    public int position;
    public int vtable;
    public int vtableLength;

    public Utf8 utf8 = Utf8.getDefault();

    // Follows the relative offset stored at the given absolute position.
    public int indirect(int i) {
        return i + this.buffer.getInt(i);
    }

    public int offset(int vectorOffset) {
        return vectorOffset < this.vtableLength ? this.buffer.getShort(this.vtable + vectorOffset) : 0;
    }

    public void init(int i, ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
        if (byteBuffer != null) {
            this.position = i;
            // The int at the table start is a signed distance back to the vtable. The vtable's
            // first short is its byte length, and slots at or past that length read as absent.
            this.vtable = this.position - this.buffer.getInt(this.position);
            this.vtableLength = this.buffer.getShort(this.vtable);
            return;
        }
        this.position = 0;
        this.vtable = 0;
        this.vtableLength = 0;
    }

    // Start of the vector data, just past its length prefix.
    public int vector(int vectorOffset) {
        vectorOffset += this.position;
        return (this.buffer.getInt(vectorOffset) + vectorOffset) + 4;
    }

    public int indirectInt(int i) {
        i += this.position;
        return this.buffer.getInt(i + this.buffer.getInt(i));
    }
}
