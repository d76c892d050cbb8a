package app.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.state.GameCanvas;

/**
 * An archive of named PNG files. Layout: a short count, then per entry its name (UTF), an int
 * length and that many bytes.
 */
public final class PakFile {
    private Hashtable entries = new Hashtable();

    private PakFile() {
    }

    public static PakFile open(String path) {
        PakFile pak = new PakFile();
        InputStream is = GameCanvas.openResource(GameCanvas.class, path);
        DataInputStream dis = null;
        try {
            if (is != null) {
                dis = new DataInputStream(is);
                int count = dis.readShort();
                for (int i = 0; i < count; i++) {
                    String name = dis.readUTF();
                    byte[] bytes = new byte[dis.readInt()];
                    dis.readFully(bytes);
                    pak.entries.put(name, bytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.close(dis);
            Util.close(is);
        }
        return pak;
    }

    /** The named entry as an image, or null when the archive has no such entry. */
    public Image getImage(String entryName) {
        byte[] bytes = (byte[]) entries.get(entryName);
        return bytes == null ? null : Image.createImage(bytes, 0, bytes.length);
    }
}
