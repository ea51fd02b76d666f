// Stand-in for the maker's picture picker: a dialog listing the device's pictures folder.
package com.brabevel.yychosesdk.SDK;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.brabevel.yychosesdk.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class YYChoseSDK {
    private final Context mContext;

    public interface OnSelectListener {
        void onResult(ArrayList<Photo> mPhotos, boolean selectOrigin);

        void onCancel();
    }

    private YYChoseSDK(Context context) {
        mContext = context;
    }

    public static YYChoseSDK getInstance(Context context) {
        return new YYChoseSDK(context);
    }

    public void chosePic(final boolean selectOrigin, int count, final OnSelectListener listener) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final String[] pictures = dir.list((folder, name) -> name.matches("(?i).+\\.(png|jpe?g|webp|gif|bmp)"));
        new AlertDialog.Builder(mContext)
                .setItems(pictures, (dialog, which) -> {
                    ArrayList<Photo> photos = new ArrayList<>();
                    photos.add(new Photo(new File(dir, pictures[which]).getPath()));
                    listener.onResult(photos, selectOrigin);
                })
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
