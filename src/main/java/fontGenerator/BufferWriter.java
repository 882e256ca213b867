package fontGenerator;

import java.nio.ByteBuffer;

/**
 * Wraps a fixed-capacity ByteBuffer; writing past the capacity throws BufferOverflowException.
 */
public final class BufferWriter {
    private final ByteBuffer buffer;

    /**
     * Creates a {@link BufferWriter} instance.
     *
     * @param capacity
     *            Capacity of the buffer to populate.
     */
    public BufferWriter(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
    }

    public final ByteBuffer getBuffer() {
        return this.buffer;
    }

    /**
     * Align the bytes flow to a specific size.
     * 
     * @param elementSize
     *            Alignment size
     */
    public final void align(int elementSize) {
        // Skips to the next multiple of elementSize without writing the skipped bytes. For
        // example, position 5 with size 4 moves to 8. Sizes of zero or less do nothing.
        if (elementSize > 0) {
            int position = this.buffer.position();
            if ((position % elementSize) != 0) {
                int alignTos = elementSize - (position % elementSize);
                position += alignTos;
                this.buffer.position(position);
            }
        }
    }

    /**
     * Put a byte field in the buffer.
     * 
     * @param value
     *            Value
     */
    public final void putByte(byte value) {
        this.buffer.put(value);
    }

    /**
     * Put a char field in the buffer.
     * 
     * @param value
     *            Value
     */
    public final void putChar(char value) {
        this.buffer.putChar(value);
    }

    /**
     * Put an int field in the buffer.
     * 
     * @param value
     *            Value
     */
    public final void putInt(int value) {
        this.buffer.putInt(value);
    }

    /**
     * Put a short field in the buffer. The check always reports id 3.
     * 
     * @param value
     *            Value
     * @param c
     *            Not used
     */
    public final void putUnsignedShort(int value, int c) {
        // The c argument is ignored and range errors always carry id 3.
        putCheckedShort(value, 0x0000FFFF, 3);
    }

    /**
     * Put a checked short field in the buffer.
     * 
     * Checks that the value respect <code>0 <= value && value <= 0xFFFF</code>.
     * 
     * @param value
     *            Value to add
     * @param maxValue
     *            Not used, the maximum is always 0xFFFF
     * @param id
     *            Id
     */
    private void putCheckedShort(int value, int maxValue, int id) {
        // The check runs before the write, so a rejected value leaves the buffer unchanged.
        checkUnsigned(value, 0x0000FFFF, id);
        putChar((char) value);
    }

    /**
     * Put a byte field in the buffer.
     * <p>
     * Checks that the value respect <code>0 <= value && value <= 255</code>.
     * 
     * @param value
     *            Value to add
     * @param c
     *            Id
     */
    public final void putUnsignedByte(int value, int c) {
        putCheckedByte(value, 0x000000FF, c);
    }

    /**
     * Put a checked byte field in the buffer.
     * 
     * Checks that the value respect <code>0 <= value && value <= 255</code>.
     * 
     * @param value
     *            Value to add
     * @param maxValue
     *            Not used, the maximum is always 255
     * @param id
     *            Id
     */
    private void putCheckedByte(int value, int maxValue, int id) {
        checkUnsigned(value, 0x000000FF, id);
        putByte((byte) value);
    }

    /**
     * Check if the value respects <code>0 <= value <=
     * maxValue</code>.
     * 
     * @param value
     *            Value
     * @param maxValue
     *            Maximum integer allowed
     * @param id
     *            Id
     * @throws FontGeneratorMessage
     *             Exception raised if <code>value</code> is bigger than
     *             <code>maxValue</code>.
     */
    private static void checkUnsigned(int value, int maxValue, int id) {
        // Both values are widened as unsigned 32-bit numbers, so a negative int such as -1 becomes
        // 4294967295 and fails the range check rather than passing.
        long lvalue = value;
        long maxlvalue = maxValue;
        lvalue &= 0x00000000FFFFFFFFL;
        maxlvalue &= 0x00000000FFFFFFFFL;
        if (lvalue > maxlvalue) {
            throw FontGeneratorMessage.create(false).withRange(id, lvalue, maxlvalue);
        }
    }
}
