/*
 * Copies with replace, overwriting any existing dst.
 */
package cn.finalteam.a.b;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for GalleryFinal's file helper as the editors call it: copies a file over another. */
public class FileUtils {

    public static void copy(File src, File dst) throws IOException {
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
