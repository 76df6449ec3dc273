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
    protected int[] offsets;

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
        Label label = DataArchive.decodeSprite(recordData, recordOffset, offsets[recordId]);
        DataArchive.patchChunk(recordData, recordOffset, buffer);

        return label;
    }

    private byte[] readRecordBytes(int i) {
        ensurePack(i);
        int i2 = i & 1023;
        DataArchive.warmUp();
        byte[] bArr = new byte[this.offsets[i2]];
        if (this.inMemory) {
            System.arraycopy(this.memoryData, recordOffset(i2), bArr, 0, bArr.length);
        } else {
            DataInputStream openResource = openResource(buildPath(currentPack, i2));
            try {
                try {
                    openResource.readFully(bArr, 0, bArr.length);
                    try {
                        openResource.close();
                    } catch (Exception e) {
                    }
                } catch (Exception e2) {
                    throw new RuntimeException(e2.toString());
                }
            } catch (Throwable th) {
                try {
                    openResource.close();
                } catch (Exception e3) {
                }
                throw th;
            }
        }
        return bArr;
    }

    public final DataInputStream openStream(int i) {
        ensurePack(i);
        int i2 = i & 1023;
        return DataArchive.wrapStream(recordData(i2), recordOffset(i2), this.offsets[i2]);
    }

    private int recordOffset(int i) {
        ensurePack(i);
        int i2 = i & 1023;
        int i3 = 0;
        if (this.inMemory) {
            while (true) {
                i2--;
                if (i2 < 0) {
                    break;
                }
                i3 += this.offsets[i2];
            }
        }
        return i3;
    }

    private byte[] recordData(int i) {
        ensurePack(i);
        return this.inMemory ? this.memoryData : readRecordBytes(i);
    }

    private void ensurePack(int i) {
        int i2 = i >> 10;
        if (i2 == 0 || i2 == currentPack) {
            return;
        }
        clear();
        if (i2 > 0) {
            try {
                DataArchive.warmUp();
                this.inMemory = true;
                this.fullyLoaded = true;
                DataInputStream openResource = openResource(buildPath(i2, -1));
                if (openResource != null) {
                    readIndex(openResource);
                    openResource.close();
                }
                DataArchive.warmUp();
                DataArchive.warmUp();
            } catch (Exception e) {
            }
            currentPack = i2;
        }
    }

    private boolean readIndex(DataInputStream dataInputStream) {
        boolean z = false;
        clear();
        currentPack = 0;
        try {
            int read = ((dataInputStream.read() & 1) + 1) << 1;
            char readChar = dataInputStream.readChar();
            byte[] bArr = new byte[read * readChar];
            dataInputStream.readFully(bArr);
            this.offsets = new int[readChar];
            int i = 0;
            for (int i2 = 0; i2 < readChar; i2++) {
                for (int i3 = read - 1; i3 >= 0; i3--) {
                    int[] iArr = this.offsets;
                    iArr[i2] = iArr[i2] | ((bArr[i] & 255) << (i3 << 3));
                    i++;
                }
            }
            this.sizes = new byte[readChar];
            dataInputStream.readFully(this.sizes);
            if (this.fullyLoaded) {
                this.memoryData = new byte[dataInputStream.readInt()];
                dataInputStream.readFully(this.memoryData);
            }
            z = true;
        } catch (Exception e) {
            clear();
        }
        return z;
    }

    public final void clear() {
        this.offsets = null;
        this.sizes = null;
        this.memoryData = null;
        currentPack = -1;
        DataArchive.warmUp();
    }

    private DataInputStream openResource(String str) {
        InputStream resourceAsStream;
        DataInputStream dataInputStream = null;
        resourceAsStream = getClass().getResourceAsStream(str);
        if (resourceAsStream != null) {
            dataInputStream = new DataInputStream(resourceAsStream);
        }
        return dataInputStream;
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
