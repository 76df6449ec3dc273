package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import torratra.petwars.PetWarsActivity;

/**
 * The MIDlet's record store, kept as files in the app's private storage (directory "rms"). The
 * game names each store after the id of the one record it holds, so a store and its record are
 * one file, named by that id.
 */
public final class MidletUtil {
    /** The MIDlet class is named plainly, without a package: the activity prefixes "pw.". */
    public static void checkMidletName(String name) {
        // A null or empty name means jad.properties named no MIDlet.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("no midlet named in jad.properties");
        }
        // "PetWars" passes; "pw.PetWars" fails because '.' is not an identifier character, since
        // the prefix is added later.
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            throw new IllegalArgumentException("bad midlet class name: " + name);
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                throw new IllegalArgumentException("bad midlet class name: " + name);
            }
        }
    }

    static File file(String name) {
        // getDir creates the rms directory when it does not exist yet.
        return new File(PetWarsActivity.instance.getDir("rms", Context.MODE_PRIVATE), name);
    }

    /** Opens the store; a missing store is made when create is set, else null is returned. */
    public static MidletUtil open(String name, boolean create) throws IOException {
        File f = file(name);
        if (!f.exists()) {
            if (!create) {
                return null;
            }
            // A new store is an empty file, so reading it as a record gives a zero-length array.
            f.createNewFile();
        }
        // The returned object holds nothing; every record call finds its file by id.
        return new MidletUtil();
    }

    public byte[] readRecord(int id) throws IOException {
        File f = file(String.valueOf(id));
        // The whole file is the record, so its size sets the array length.
        byte[] data = new byte[(int) f.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    public static void writeRecord(int id, byte[] data, int offset, int length) throws IOException {
        // Opening truncates the file, so a write replaces the whole record.
        FileOutputStream out = new FileOutputStream(file(String.valueOf(id)));
        try {
            out.write(data, offset, length);
        } finally {
            out.close();
        }
    }

    public static boolean exists(int id) {
        return file(String.valueOf(id)).exists();
    }

    public static void delete(String name) {
        // A missing file is not an error here; the result of delete is not checked.
        file(name).delete();
    }

    public static void deleteRecord(int id) {
        file(String.valueOf(id)).delete();
    }

    /** Nothing stays open between calls. */
    public void close() {
    }
}
