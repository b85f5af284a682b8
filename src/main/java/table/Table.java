package table;

import com.google.flatbuffers.Utf8;

import java.nio.ByteBuffer;

public class Table {
  public int offset;

  public ByteBuffer bb;

  public Table() {
    // Makes sure the shared default Utf8 instance exists.
    Utf8.getDefault();
  }

  public int vtable; // Offset of the vtable for this table.

  public int vtableLength;

  public final void init(int offset, ByteBuffer bb) {
    this.bb = bb;

    // A null buffer zeroes every position, so every later getFieldOffset call returns 0.
    if (bb != null) {
      this.offset = offset;

      // Subtracting the stored offset gives the start of the vtable.
      this.vtable = this.offset - bb.getInt(this.offset);

      // The vtable's first short holds its own length in bytes.
      this.vtableLength = this.bb.getShort(this.vtable);
    } else {
      this.offset = 0;
      this.vtable = 0;
      this.vtableLength = 0;
    }
  }

  /**
   * Offset relative to the start of the Table.
   *
   * @param index Index of the field.
   * @return Offset of the given field.
   */
  public final int getFieldOffset(int index) {
    // index is a byte position within the vtable. Positions past its length mean the field is
    // absent, which is reported as 0.
    if (index < this.vtableLength) {
      return this.bb.getShort(this.vtable + index);
    }

    return 0;
  }
}
