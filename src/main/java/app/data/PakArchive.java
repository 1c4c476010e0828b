/*
 * Reads a packed resource bundle from the classpath and returns its entries by name. The
 * constructor reads a 12-byte header of three big-endian ints (total size, index size, entry
 * count), then the index, which parseIndex splits into name, size and offset tables, and then the
 * data block. extract looks up a name in those tables and copies that entry's bytes. If the bytes
 * start with the four bytes of headerA, it decompresses the remainder with decompress.
 */
package app.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PakArchive {

    /**
     * Compared with the first four bytes of an entry; only an exact match makes extract
     * decompress.
     */
    private static byte[] headerA = {10,11,12,33 };

    private static byte[] headerB = {10,11,12,46 };

    /**
     * Names, sizes and offsets are parallel arrays indexed by entry number; offsets count from the
     * start of data.
     */
    private byte[][] names;

    private short[] sizes;

    private int[] offsets;

    /**
     * All entries' bytes, back to back, in index order.
     */
    private byte[] data;

    private int indexSize;

    private int count;

    private int totalSize;

    public final byte[] extract(String name) {
        int i;
        // Uses the platform default charset. The first byte of the requested name is skipped in
        // the comparison, so '/equ.arm' matches a stored name 'equ.arm'.
        byte[] nameBytes = name.trim().getBytes();
        int matchIndex = -1;
        for (i = 0; i < this.offsets.length; i++) {
            boolean match = false;
            if (nameBytes.length - 1 == this.names[i].length) {
                boolean matches = true;
                for (int j = 1; j < nameBytes.length; j++) {
                    if (nameBytes[j] != this.names[i][j - 1]) {
                        matches = false;
                        break;
                    }
                }
                match = matches;
            }
            if (match) {
                matchIndex = i;
                break;
            }
        }
        // When no name matches, matchIndex stays -1 and the sizes lookup throws
        // ArrayIndexOutOfBoundsException.
        byte[] part = new byte[this.sizes[matchIndex]];
        System.arraycopy(this.data, this.offsets[matchIndex], part, 0, part.length);
        boolean unpack = false;
        byte[] output = part;
        ByteArrayInputStream input = new ByteArrayInputStream(part);
        ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
        try {
            byte[] header = new byte[4];
            input.read(header);
            // The four tag bytes have already been consumed from input, so decompress starts just
            // after them.
            for (i = 2; i >= 0; i--) {
                if (header[i] != headerA[i]) {
                    unpack = true;
                }
            }
            if (!unpack && header[3] != headerA[3]) {
                if (header[3] == headerB[3]) {
                    unpack = true;
                } else {
                    unpack = true;
                }
            }
            // Otherwise the raw bytes are returned with the tag included; an exception also leaves
            // output as that raw copy.
            if (!unpack) {
                decompress(input, decompressed, 0);
                output = decompressed.toByteArray();
            }
        } catch (Exception e) {
        }
        return output;
    }

    // Decodes an LZSS-style stream through a 4 KB ring buffer; returns the number of bytes written, or -1 if none.
    private static int decompress(ByteArrayInputStream input, ByteArrayOutputStream output, int reserved) {
        int state = 0;
        int copied = 0;
        int matchLength = 0;
        int matchOffset = 0;
        // A 4096-byte ring plus 17 bytes of slack; it starts zeroed, so early back-references may
        // copy zeros, and writing begins at 4078.
        byte[] dictionary = new byte[4113];
        int sum = 0;
        int writeIndex = 4078;
        int flags = 0;
        while (true) {
            // State 2 copies a back-reference one byte per pass; because the test is copied <=
            // matchLength, it emits matchLength + 1 bytes.
            if (state == 2 && copied <= matchLength) {
                byte n = dictionary[matchOffset + copied & 0xfff];
                dictionary[writeIndex++] = n;
                output.write(n);
                writeIndex &= 0xfff;
                copied++;
                sum++;
                continue;
            }
            // ORing the flag byte with 0xFF00 keeps bit 8 set until all eight flags have been
            // shifted out, at which point a new flag byte is read.
            if (((flags >>>= 1) & 256) == 0) {
                int curInput = input.read();
                if (curInput == -1) {
                    break;
                }
                flags = curInput | 65280;
            }
            // A set flag bit means one literal byte, and a clear bit means a two-byte
            // back-reference; if the input runs out mid-token, decoding ends.
            if ((flags & 1) == 1) {
                int accu = input.read();
                if (accu != -1) {
                    dictionary[writeIndex++] = (byte) accu;
                    writeIndex &= 0xfff;
                    output.write((byte) accu);
                    sum++;
                    state = 1;
                    continue;
                }
            } else {
                int low = input.read();
                int high;
                if (low != -1 && (high = input.read()) != -1) {
                    // Holds a 12-bit offset and a 4-bit length: low 0x10 and high 0x25 give offset
                    // 0x210 and matchLength 7, so 8 bytes are copied.
                    matchOffset = low | (high & 240) << 4;
                    matchLength = (high & 15) + 2;
                    copied = 0;
                    state = 2;
                    continue;
                }
            }
            break;
        }
        if (sum == 0) {
            return -1;
        }
        return sum;
    }

    private static int readInt(byte[] temp) {
        // Combines four bytes big-endian, so 00 00 01 00 gives 256.
        return (((((temp[0] & 255) << 24) | ((temp[1] & 255) << 16)) | ((temp[2] & 255) << 8)) | (temp[3] & 255));
    }

    /**
     * A missing resource or a read failure is swallowed and leaves the tables null, so a later
     * extract throws NullPointerException.
     */
    public PakArchive(String fileName) {
        try {
            // Loads through the classpath of this class, so fileName should be an absolute
            // resource path.
            InputStream is = getClass().getResourceAsStream(fileName);
            try {
                if (is != null) {
                    // readFully, as a single read may return fewer bytes than asked for.
                    DataInputStream in = new DataInputStream(is);
                    byte[] temp = new byte[4];
                    in.readFully(temp);
                    this.totalSize = PakArchive.readInt(temp);
                    in.readFully(temp);
                    this.indexSize = PakArchive.readInt(temp);
                    in.readFully(temp);
                    this.count = PakArchive.readInt(temp);
                    byte[] index = new byte[this.indexSize];
                    in.readFully(index);
                    this.parseIndex(index);
                    // totalSize counts the 12 header bytes and the index as well as the data.
                    this.data = new byte[(this.totalSize - this.indexSize) - 12];
                    in.readFully(this.data);
                }
            } catch (IOException ex) {}
            is.close();
        } catch (Exception e) {}
    }

    public PakArchive() {
    }

    /**
     * Each entry ends at byte 13 or at the index's last byte and holds a 4-byte size followed by
     * its name. Offsets are the running sum of earlier sizes, so sizes 500 and 300 give offsets 0
     * and 500.
     */
    private void parseIndex(byte[] index) {
        this.names = new byte[this.count][];
        this.offsets = new int[this.count];
        this.sizes = new short[this.count];
        new String(index);
        int count = 0;
        int last = 0;
        int nextOffset = 0;
        for (int i = 0; i < index.length; i++) {
            // At the final index byte, the name stops before that byte, since it spans last + 4 up
            // to i - 1.
            if ((index[i] == (byte) 13) || (i == index.length - 1)) {
                if ((i - last) - 4 > 0) {
                    // Only the low 16 bits survive the cast to short, so bytes 00 00 01 F4 give
                    // 500, and sizes above 32767 become negative.
                    this.sizes[count] = (short) ((((index[last] << 24) | (index[last + 1] << 16)) | (index[last + 2] << 8)) | (index[last + 3] & 255));
                    this.offsets[count] = nextOffset;
                    nextOffset += this.sizes[count];
                    this.names[count] = new byte[(i - last) - 4];
                    for (int j = 0; j < this.names[count].length; j++) {
                        this.names[count][j] = index[(last + 4) + j];
                    }
                    count++;
                    last = i + 1;
                }
            }
        }
    }
}
