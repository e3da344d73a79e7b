package com.cmcc.datiba.utils.ots;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The use cases that the helpers copy from assets aim at the manifest's server address (loopback,
 * port 8090); the tests aim their copies at their own stand-ins.
 */
public class CaseZips {
    /** Replaces a text in every entry of a copied case zip. */
    public static void replace(File zip, String from, String to) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                entries.put(e.getName(), out.toString("UTF-8").replace(from, to).getBytes(StandardCharsets.UTF_8));
            }
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
    }

    /** Aims a copied case at a stand-in on this port. */
    public static void aimAt(File zip, int port) throws IOException {
        replace(zip, "127.0.0.1:8090", "127.0.0.1:" + port);
    }
}
