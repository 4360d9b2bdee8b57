/*
 * Reads one table from the root's vector: an int in slot 4, a byte flag in slot 6, shorts in slots
 * 8, 12 and 14, and an int vector in slot 16. Absent fields read as 0 or false. initTable refills
 * the instance, so one object can be reused across elements.
 */
package app.table;

import java.nio.ByteBuffer;

public final class TableView extends Table {

    public TableView initTable(int position, ByteBuffer byteBuffer) {
        setTable(position, byteBuffer);
        return this;
    }

    public void setTable(int position, ByteBuffer byteBuffer) {
        super.init(position, byteBuffer);
    }

    public int getVectorInt(int i) {
        int off = offset(16);
        if (off != 0) {
            // i must be below getNestedInt(), which reads the length prefix of this same vector.
            return this.buffer.getInt(vector(off) + (i * 4));
        }
        return 0;
    }

    public int getNestedInt() {
        int off = offset(16);
        if (off != 0) {
            return indirectInt(off);
        }
        return 0;
    }

    public boolean getFlag() {
        int off = offset(6);
        return off != 0 && this.buffer.get(off + this.position) != 0;
    }

    public short getThirdShort() {
        int off = offset(14);
        return off != 0 ? this.buffer.getShort(off + this.position) : 0;
    }

    public int getIntValue() {
        int off = offset(4);
        return off != 0 ? this.buffer.getInt(off + this.position) : 0;
    }

    public short getFirstShort() {
        int off = offset(8);
        if (off != 0) {
            return this.buffer.getShort(off + this.position);
        }
        return 0;
    }

    public short getSecondShort() {
        int off = offset(12);
        return off != 0 ? this.buffer.getShort(off + this.position) : 0;
    }
}
