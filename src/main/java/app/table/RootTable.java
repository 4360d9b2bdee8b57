/*
 * Entry point for reading a FlatBuffers buffer: it finds the root table, then reads its int field
 * and its vector of tables, each loaded into a TableView.
 */
package app.table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RootTable extends Table {
    public static RootTable getRootAs(ByteBuffer byteBuffer) {
        return initRoot(byteBuffer, new RootTable());
    }

    public static RootTable initRoot(ByteBuffer byteBuffer, RootTable root) {
        // Switches the caller's buffer to little-endian. The root offset at the current position
        // is relative to that position.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return root.initTable(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public RootTable initTable(int i, ByteBuffer byteBuffer) {
        setTable(i, byteBuffer);
        return this;
    }

    public void setTable(int i, ByteBuffer byteBuffer) {
        super.init(i, byteBuffer);
    }

    // Helper method to retrieve an element inside the table vector.
    public TableView getTableElement(TableView obj, int j) {
        int o = this.offset(6);
        // Element j is an offset stored at the vector start + 4j. The passed obj is filled and
        // returned, or null comes back when the field is absent.
        return o != 0 ? obj.initTable(this.indirect(this.vector(o) + j * 4), this.buffer) : null;
    }

    public int getLength() {
        int off = offset(6);
        return off != 0 ? indirectInt(off) : 0;
    }

    public int getIntValue() {
        int off = offset(4);
        return off != 0 ? this.buffer.getInt(off + position) : 0;
    }
}
