import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step, run by the pom after aapt: Debian's aapt cannot emit the bundle's package id 0x56, so
 * this sets the package id in the bundle apk's resources.arsc to 0x56, writes the bundle apk, and
 * writes the app apk with the bundle apk inside as an asset (where EduApplication finds it).
 * Usage: java PackBundle.java bundle-in.ap_ bundle-out.apk app-in.ap_ app-out.ap_
 */
public class PackBundle {
    public static void main(String[] args) throws IOException {
        ByteArrayOutputStream bundle = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(bundle)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().equals("resources.arsc")) {
                    // The package chunk follows the 12-byte table header and the global string pool.
                    int pkg = 12 + u32(data, 16);
                    data[pkg + 8] = 0x56;
                    data[pkg + 9] = data[pkg + 10] = data[pkg + 11] = 0;
                }
                put(out, e.getName(), data);
            }
        }
        try (FileOutputStream f = new FileOutputStream(args[1])) {
            bundle.writeTo(f);
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[2]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[3]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                put(out, e.getName(), in.readAllBytes());
            }
            put(out, "assets/bundle_list.apk", bundle.toByteArray());
        }
    }

    static int u32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    /** Stores each entry uncompressed, as Android reads resources.arsc and nested apks. */
    static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setCrc(crc.getValue());
        out.putNextEntry(e);
        out.write(data);
        out.closeEntry();
    }
}
