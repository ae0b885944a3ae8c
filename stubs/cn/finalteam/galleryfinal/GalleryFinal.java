// Stand-in for the GalleryFinal photo picker library (own code): init keeps the configuration; the
// pick calls open PickerActivity on the image files under the public Pictures and DCIM folders.
package cn.finalteam.galleryfinal;

import android.content.Intent;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GalleryFinal {
    static CoreConfig coreConfig;
    static FunctionConfig functionConfig;
    static int requestCode;
    // How many photos multi mode takes; 0 is single mode.
    static int max;
    static OnHanlderResultCallback callback;
    static List<PhotoInfo> photos;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
        functionConfig = config.functionConfig;
    }

    /** Picks one photo. */
    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, 0, callback);
    }

    /** Picks one photo with these options. */
    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        functionConfig = config;
        open(requestCode, 0, callback);
    }

    /** Picks up to max photos, returned in the order tapped. */
    public static void openGalleryMuti(int requestCode, int max, OnHanlderResultCallback callback) {
        open(requestCode, max, callback);
    }

    private static void open(int code, int maxCount, OnHanlderResultCallback resultCallback) {
        List<PhotoInfo> found = new ArrayList<>();
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
        if (found.isEmpty()) {
            resultCallback.onHanlderFailure(code, "No photos found");
            return;
        }
        requestCode = code;
        max = maxCount;
        callback = resultCallback;
        photos = found;
        // Callers hand over the application context, so the picker starts in a task of its own.
        coreConfig.context.startActivity(new Intent(coreConfig.context, PickerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void find(File dir, List<PhotoInfo> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                find(file, found);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                found.add(new PhotoInfo(file.getAbsolutePath()));
            }
        }
    }
}
