/*
 * Stand-in for LuaFileUtils of androlua, the Lua-on-Android library that no registry serves.
 */
package androlua.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LuaFileUtils {

    /**
     * Unzips every entry of zipFile, folders included, into dir.
     */
    public static void unzip(String zipFile, String dir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            }
        } finally {
            zip.close();
        }
    }
}
