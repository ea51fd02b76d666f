// Stand-in for the maker's permission library: checks, or asks for, the permission to read pictures.
package com.brabevel.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class YYPerUtils {

    public static void sdMIThree(Activity activity, String tip, OnPerListener listener) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.result(true, "");
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        listener.result(false, tip);
    }
}
