package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class PackReader {
    /**
     * Id of the last loaded pack, or -1 if none.
     * Record ids keep the record index in their lower 10 bits,
     * so one pack holds up to 1024 records.
     */
    protected static int currentPack = -1;

    private static StringBuffer pathBuffer = new StringBuffer(8);

    /**
     * Whether the pack data is read into memory along with the index.
     */
    protected boolean fullyLoaded;

    /**
     * Whether records are taken from the in-memory pack data
     * instead of separate resources.
     */
    protected boolean inMemory;

    /**
     * Length of each record in the pack.
     */
    protected int[] recordLengths;

    /**
     * If pack is fully loaded it is saved here.
     */
    protected byte[] memoryData;

    protected byte[] sizes;

    /**
     * Decodes a record, with the given bytes temporarily swapped into its data.
     *
     * @param recordId An id of record to load; bits above the lowest 10 select the pack.
     * @param buffer Bytes swapped in while decoding, or null.
     * @return The decoded record, or null if decoding failed.
     */
    public final Label loadRecord(int recordId, byte[] buffer) {
        // Make sure the pack holding the record is loaded.
        ensurePack(recordId);

        // Record index within the pack - only lower 10 bits matter now.
        recordId = recordId & 0x3ff;

        byte[] recordData = recordData(recordId);
        int recordOffset = recordOffset(recordId);
        DataArchive.patchChunk(recordData, recordOffset, buffer);
        Label label = DataArchive.decodeSprite(recordData, recordOffset, recordLengths[recordId]);
        DataArchive.patchChunk(recordData, recordOffset, buffer);

        return label;
    }

    private byte[] readRecordBytes(int id) {
        ensurePack(id);
        int record = id & 1023;
        DataArchive.warmUp();
        byte[] data = new byte[this.recordLengths[record]];
        if (this.inMemory) {
            System.arraycopy(this.memoryData, recordOffset(record), data, 0, data.length);
        } else {
            DataInputStream in = openResource(buildPath(currentPack, record));
            try {
                try {
                    in.readFully(data, 0, data.length);
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                } catch (Exception e2) {
                    throw new RuntimeException(e2.toString());
                }
            } catch (Throwable th) {
                try {
                    in.close();
                } catch (Exception e3) {
                }
                throw th;
            }
        }
        return data;
    }

    public final DataInputStream openStream(int id) {
        ensurePack(id);
        int record = id & 1023;
        return DataArchive.wrapStream(recordData(record), recordOffset(record), this.recordLengths[record]);
    }

    private int recordOffset(int id) {
        ensurePack(id);
        int record = id & 1023;
        int offset = 0;
        if (this.inMemory) {
            while (true) {
                record--;
                if (record < 0) {
                    break;
                }
                offset += this.recordLengths[record];
            }
        }
        return offset;
    }

    private byte[] recordData(int id) {
        ensurePack(id);
        return this.inMemory ? this.memoryData : readRecordBytes(id);
    }

    private void ensurePack(int id) {
        int pack = id >> 10;
        if (pack == 0 || pack == currentPack) {
            return;
        }
        clear();
        if (pack > 0) {
            try {
                DataArchive.warmUp();
                this.inMemory = true;
                this.fullyLoaded = true;
                DataInputStream in = openResource(buildPath(pack, -1));
                if (in != null) {
                    readIndex(in);
                    in.close();
                }
                DataArchive.warmUp();
                DataArchive.warmUp();
            } catch (Exception e) {
            }
            currentPack = pack;
        }
    }

    private boolean readIndex(DataInputStream in) {
        boolean loaded = false;
        clear();
        currentPack = 0;
        try {
            int entryBytes = ((in.read() & 1) + 1) << 1;
            char count = in.readChar();
            byte[] table = new byte[entryBytes * count];
            in.readFully(table);
            this.recordLengths = new int[count];
            int pos = 0;
            for (int record = 0; record < count; record++) {
                for (int shift = entryBytes - 1; shift >= 0; shift--) {
                    int[] lengths = this.recordLengths;
                    lengths[record] = lengths[record] | ((table[pos] & 255) << (shift << 3));
                    pos++;
                }
            }
            this.sizes = new byte[count];
            in.readFully(this.sizes);
            if (this.fullyLoaded) {
                this.memoryData = new byte[in.readInt()];
                in.readFully(this.memoryData);
            }
            loaded = true;
        } catch (Exception e) {
            clear();
        }
        return loaded;
    }

    public final void clear() {
        this.recordLengths = null;
        this.sizes = null;
        this.memoryData = null;
        currentPack = -1;
        DataArchive.warmUp();
    }

    private DataInputStream openResource(String path) {
        InputStream stream;
        DataInputStream in = null;
        stream = getClass().getResourceAsStream(path);
        if (stream != null) {
            in = new DataInputStream(stream);
        }
        return in;
    }

    private String buildPath(int pack, int record) {
        pathBuffer.setLength(0);
        pathBuffer.append('/');
        pathBuffer.append("");
        GameLoop.appendInt(pathBuffer, pack);
        if (record != -1) {
            pathBuffer.append("part");
            GameLoop.appendInt(pathBuffer, record);
        }
        pathBuffer.append('.');
        pathBuffer.append("");
        return pathBuffer.toString();
    }
}
