// Copies the classes of each AAR (classes.jar and libs/*.jar) into one folder, and its res/ and
// manifest package into another, for the app's class path and for aapt2.
// Run: java Unpack.java <folder of .aar files> <classes folder> <resources folder>
import java.io.*;
import java.nio.file.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Each .aar is handled in turn, so when two archives hold the same path, the later one processed
 * overwrites the earlier (write uses REPLACE_EXISTING).
 */
public class Unpack {
    public static void main(String[] args) throws IOException {
        Path aars = Paths.get(args[0]), classes = Paths.get(args[1]), res = Paths.get(args[2]);
        // listFiles returns null when the first argument is not a readable folder, and the run
        // then ends with nothing copied.
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (files == null) return;
        for (File aar : files) {
            // Only a trailing ".aar" is cut, so "core.aar" becomes "core", the subfolder that
            // keeps each archive's res/ and package.txt apart.
            String name = aar.getName().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        copyJar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        write(zip.getInputStream(e), res.resolve(name).resolve(n));
                    } else if (n.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        // The manifest is searched as text and only the first package attribute is
                        // taken; with no match, no package.txt is written.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        if (m.find()) write(new ByteArrayInputStream(m.group(1).getBytes("UTF-8")), res.resolve(name).resolve("package.txt"));
                    }
                }
            }
        }
    }

    static void copyJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // The signature pattern matches files directly under META-INF only, so
            // "META-INF/CERT.RSA" is skipped but "META-INF/x/CERT.RSA" is copied.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
            // On a ZipInputStream, readAllBytes stops at the end of the current entry.
            byte[] data = jar.readAllBytes();
            if (n.endsWith(".kotlin_module") && newerKotlin(data)) continue;
            write(new ByteArrayInputStream(data), classes.resolve(n));
        }
    }

    /** A .kotlin_module of Kotlin 2 or later, which the 1.7 compiler can't read. */
    static boolean newerKotlin(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // The first int is the length of the version array and the second its first part, e.g.
        // bytes 00 00 00 03 00 00 00 02 give size 3 and major 2, so true; fewer than 8 bytes with
        // a positive size throw EOFException and end the run.
        int size = in.readInt();
        return size > 0 && in.readInt() >= 2;
    }

    static void write(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
