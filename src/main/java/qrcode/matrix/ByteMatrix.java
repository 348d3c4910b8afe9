/*
 * Stores a grid of byte cells as an array of rows indexed [y][x], while every accessor takes (x,
 * y) in that order; toString prints cells holding 0 or 1 as digits and any other value as blank.
 */
package qrcode.matrix;

/**
 * A two-dimensional matrix of bytes, stored row by row.
 */
public final class ByteMatrix {
    /**
     * getArray returns this same array, so writes made through that reference show up in get and
     * toString.
     */
    public final byte[][] bytes;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public void fill(byte value) {
        for (int i = 0; i < this.height; i++) {
            for (int j = 0; j < width; j++) {
                bytes[i][j] = value;
            }
        }
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public byte[][] getArray() {
        return bytes;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only the low eight bits of the int are kept, so 257 stores 1 and 256 stores 0.
     */
    public void set(int x, int y, int value) {
        bytes[y][x] = (byte) value;
    }

    public void setBoolean(int x, int y, boolean value) {
        bytes[y][x] = (byte) (value ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(2 * width * height + 2);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                switch (bytes[i][j]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    // Any value other than 0 or 1, such as -1, prints as two spaces so the column
                    // width stays the same.
                    default:
                        result.append("  ");
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
