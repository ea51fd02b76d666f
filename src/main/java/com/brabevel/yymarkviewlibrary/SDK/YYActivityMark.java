/*
 * Runs a full-screen annotation editor: a drawing view sits inside a zoom layout, and a toolbar
 * drives undo, redo, remove, clear, copy, drawing mode, pen color, stroke width and background.
 * State is shared with the caller through static fields on YYMarkViewSDK: mBitmap, when set,
 * becomes the starting background, and mOnMarkListener receives the result when the user closes or
 * saves. onCreate binds the views, sets the first drawing mode, applies immersive padding, links
 * the zoom layout and reads the pen color, then loads either the supplied bitmap or a blank white
 * page. Helpers also save a bitmap as a PNG in app storage and announce a file to the media store.
 */
package com.brabevel.yymarkviewlibrary.SDK;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brabevel.yychosesdk.SDK.YYChoseSDK;
import com.brabevel.yychosesdk.models.album.entity.Photo;
import com.brabevel.yycolorpickerlibrary.Core.YYColorPickerSDK;
import com.brabevel.yymarkviewlibrary.Core.DrawUtils;
import com.brabevel.yymarkviewlibrary.Core.Enum.DrawEnum;
import com.brabevel.yymarkviewlibrary.Core.MarkStateBarUtil;
import com.brabevel.yymarkviewlibrary.Core.MyDrawViewPlus;
import com.brabevel.yymarkviewlibrary.Core.MyZoomLayout;
import com.brabevel.yymarkviewlibrary.R;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnInputConfirmListener;
import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every toolbar view registers this activity as its click listener, and onClick picks the action
 * by view id.
 */
public class YYActivityMark extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIdUndo;
    private ImageView mIdRedo;
    private MyDrawViewPlus mIdMyView;
    private MyZoomLayout mIdZoomLayout;
    private ImageView mIdRemove;
    private ImageView mIdClear;
    private LinearLayout mMarkMain;
    private ImageView mImgModel;
    /**
     * Snapshot of DrawEnum.values() taken when the mode popup opens; the popup's position indexes
     * into it, so it must match the order of the names and images passed to the popup.
     */
    private DrawEnum[] mValues;
    private ImageView mIdClose;
    private ImageView mIdSave;
    private ImageView mIdBg;
    private ImageView mIdCopy;
    private ImageView mIdColor;
    /**
     * Current pen color, first read from the drawing view in init, then replaced by each picker
     * result and passed back to the picker as its starting color.
     */
    private int mColor;
    private LinearLayout mImgModelLayout;
    private LinearLayout mIdColorLayout;
    private ImageView mIdLine;
    private TextView mTvLine;
    private LinearLayout mIdLineLayout;
    /**
     * View that MarkStateBarUtil.setPadding offsets after immersive mode; it is assigned at the
     * end of initView, so initView must run before that call.
     */
    private LinearLayout mIdRemain00;
    private TextView mTvModel;
    private TextView mTvColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout._yy_activity_mark);
        // initView must come before init, because init uses mIdMyView, mIdZoomLayout and mIdColor,
        // which only initView assigns.
        initView();
        MarkStateBarUtil.immersive(this);
        MarkStateBarUtil.setPadding(this, mIdRemain00);
        init();
        //获取屏幕的宽度
        int windowsWidth = getResources().getDisplayMetrics().widthPixels;
        // The scaled copy replaces the static mBitmap, so the view and the SDK field hold the same
        // screen-width bitmap.
        if (YYMarkViewSDK.mBitmap != null) {
            //用大宽度去调整bitmap的像素宽高度
            YYMarkViewSDK.mBitmap=zoomImgWidth(YYMarkViewSDK.mBitmap,windowsWidth);
            mIdMyView.setBgBitmap(YYMarkViewSDK.mBitmap);
        } else {
            // Callers must put the width under the key "widht" exactly; any missing key gives 500,
            // so a bare intent yields a 500x500 page.
            int width = getIntent().getIntExtra("widht", 500);
            int height = getIntent().getIntExtra("height", 500);
            mIdMyView.setPageSize(width, height);
            mIdMyView.setBackgroundColor(Color.WHITE);
            // On a blank page the mode is forced to Path, overriding the mode initView derived
            // from the first enum constant.
            mIdMyView.setModel(DrawEnum.Path);
            mImgModel.setImageResource(DrawEnum.Path.getImg());
        }
    }

    /**
     * Applies one factor, newWidth / width, to both axes so the aspect ratio is kept. The float
     * cast avoids integer division: with a 720x400 bitmap and a 1080 screen the factor is 1.5,
     * giving 1080x600, where int division would give 1.
     */
    public static Bitmap zoomImgWidth(Bitmap bm, int newWidth ) {
        //获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        //计算缩放比例
        float scale=(float)newWidth/width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        //得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Ties the draw view to the zoom layout and tints the color icon with the view's current color
     * so the icon and the pen agree from the start.
     */
    private void init() {
        mIdMyView.setZoomLayout(mIdZoomLayout);
        mIdMyView.getStrokeWidth(YYActivityMark.this);
        mColor = mIdMyView.getColor(YYActivityMark.this);
        mIdColor.setColorFilter(mColor);
    }


    private void initView() {
        mIdUndo = findViewById(R.id.id_undo);
        mIdRedo = findViewById(R.id.id_redo);
        mIdMyView = findViewById(R.id.id_my_view);
        mIdZoomLayout = findViewById(R.id.id_zoom_layout);
        mIdRemove = findViewById(R.id.id_remove);
        mIdClear = findViewById(R.id.id_clear);
        mMarkMain = findViewById(R.id.mark_main);
        mImgModel = findViewById(R.id.img_model);
        mIdUndo.setOnClickListener(this);
        mIdRedo.setOnClickListener(this);
        mIdRemove.setOnClickListener(this);
        mIdClear.setOnClickListener(this);
        mIdClose = findViewById(R.id.id_close);
        mIdSave = findViewById(R.id.id_save);
        mIdCopy = findViewById(R.id.id_copy);
        mIdBg = findViewById(R.id.id_bg);
        mIdColor = findViewById(R.id.id_color);
        mTvModel = findViewById(R.id.tv_model);
        mTvColor = findViewById(R.id.tv_color);
        mIdClose.setOnClickListener(this);
        mIdSave.setOnClickListener(this);
        mIdBg.setOnClickListener(this);
        mIdCopy.setOnClickListener(this);
        mImgModelLayout = findViewById(R.id.img_model_layout);
        mIdColorLayout = findViewById(R.id.id_color_layout);
        mIdLine = findViewById(R.id.id_line);
        mTvLine = findViewById(R.id.tv_line);
        mIdLineLayout = findViewById(R.id.id_line_layout);
        mImgModelLayout.setOnClickListener(this);
        mIdColorLayout.setOnClickListener(this);
        mIdLineLayout.setOnClickListener(this);
        // A long press clears the background bitmap; returning true consumes the event so the
        // normal click, which opens the picker, is not also delivered.
        mIdBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIdMyView.setBgBitmap(null);
                return true;
            }
        });
        // The starting mode is the first enum constant; Text gets the placeholder "123", Bitmap
        // gets the bundled view_icon drawable, and any other mode needs no extra argument, the
        // same three-way split used by the mode popup.
        DrawEnum drawEnum = DrawEnum.values()[0];
        mImgModel.setImageResource(drawEnum.getImg());
        if (drawEnum.equals(DrawEnum.Text)) {
            mIdMyView.setModel(drawEnum, "123");
        } else if (drawEnum.equals(DrawEnum.Bitmap)) {
            mIdMyView.setModel(drawEnum, BitmapFactory.decodeResource(this.getResources(), R.drawable.view_icon));
        } else {
            mIdMyView.setModel(drawEnum);
        }
        mIdRemain00 = findViewById(R.id.id_remain00);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_undo) {
            mIdMyView.undo();
        } else if (id == R.id.id_redo) {
            mIdMyView.redo();
        } else if (id == R.id.id_remove) {
            mIdMyView.remove();
        } else if (id == R.id.id_clear) {
            mIdMyView.clear();
        } else if (id == R.id.img_model_layout) {
            setModel(v);
        } else if (id == R.id.id_copy) {
            mIdMyView.copy();
        } else if (id == R.id.id_bg) {
            // Storage permission is requested first and the picker opens only when it is granted;
            // only the first returned photo's path is decoded and set as the background.
            YYPerUtils.sdMIThree(YYActivityMark.this, "选择本地图片需要申请存储权限哦", new OnPerListener() {
                @Override
                public void result(boolean state, String error) {
                    if (state) {
                        YYChoseSDK.getInstance(YYActivityMark.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                            @Override
                            public void onResult(ArrayList<Photo> mPhotos, boolean selectOrigin) {
                                String path = mPhotos.get(0).path;
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                mIdMyView.setBgBitmap(bitmap);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        } else if (id == R.id.id_color_layout) {
            setColor();
        } else if (id == R.id.id_line_layout) {
            choseLineDialog();
        } else if (id == R.id.id_close) {
            // Close reports (false, null) and Save reports (true, the view's rendered bitmap) to
            // the static listener, if one is set, before the activity finishes.
            if (YYMarkViewSDK.mOnMarkListener != null) {
                YYMarkViewSDK.mOnMarkListener.result(false, null);
            }
            finish();
        } else if (id == R.id.id_save) {
            Bitmap bitmap = mIdMyView.getBitmap();
            if (YYMarkViewSDK.mOnMarkListener != null) {
                YYMarkViewSDK.mOnMarkListener.result(true, bitmap);
            }
            finish();
        }
    }

    private void choseLineDialog() {
        // The seek bar starts at the view's current stroke width, and every progress change is
        // applied to the view at once. Both buttons therefore only dismiss the dialog, and cancel
        // does not restore the earlier width.
        final Dialog dialog = DrawUtils.createDailog(YYActivityMark.this, R.layout._yy_dialog_seekbar);
        SeekBar seekBar = dialog.findViewById(R.id.id_seekbar);
        seekBar.setProgress(mIdMyView.getStrokeWidth(this));
        TextView cancelTextView = dialog.findViewById(R.id.bt_cancel);
        TextView sureTextView = dialog.findViewById(R.id.bt_sure);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mIdMyView.setStrokeWidth(YYActivityMark.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setColor() {
        // The picker opens on the current color; its result updates the view, the cached mColor
        // and the icon tint together, so the next pick starts from the chosen color.
        YYColorPickerSDK.getInstance().choseColor(YYActivityMark.this, mColor, true, new YYColorPickerSDK.OnColorListener() {
            @Override
            public void result(int color, String hex) {
                mIdMyView.setColor(YYActivityMark.this, color);
                mColor = color;
                mIdColor.setColorFilter(color);
            }
        });
    }

    private void setModel(View v) {
        // Names and image ids are gathered in enum declaration order, so popup position n maps
        // back to mValues[n]. The loop below unboxes Integer[] into the int[] that showPopup
        // expects.
        mValues = DrawEnum.values();
        final List<String> names = new ArrayList<String>();
        final List<Integer> images = new ArrayList<Integer>();
        for (final DrawEnum type : mValues) {
            names.add(type.getName());
            images.add(type.getImg());
        }
        String[] str = names.toArray(new String[names.size()]);
        Integer[] integers = images.toArray(new Integer[names.size()]);
        int[] resids = new int[integers.length];
        for (int i = 0; i < integers.length; i++) {
            resids[i] = integers[i];
        }
        YYSDK.getInstance().showPopup(this, str, resids, v, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                final DrawEnum drawEnum = mValues[position];
                if (drawEnum.equals(DrawEnum.Text)) {
                    // Text mode takes effect only after the user confirms the input; dismissing
                    // the dialog leaves the previous mode and icon in place.
                    YYSDK.getInstance().showEdit(YYActivityMark.this, "输入文字", "请输入", "", new OnInputConfirmListener() {
                        @Override
                        public void onConfirm(String text) {
                            mImgModel.setImageResource(drawEnum.getImg());
                            mIdMyView.setModel(drawEnum, text);
                        }
                    });
                } else if (drawEnum.equals(DrawEnum.Bitmap)) {
                    // Bitmap mode needs permission and a picked image first; the icon and mode
                    // change only when a photo is returned, so cancelling keeps the old mode.
                    YYPerUtils.sdMIThree(YYActivityMark.this, "选择本地图片需要申请存储权限哦", new OnPerListener() {
                        @Override
                        public void result(boolean state, String error) {
                            if (state) {
                                YYChoseSDK.getInstance(YYActivityMark.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                    @Override
                                    public void onResult(ArrayList<Photo> mPhotos, boolean selectOrigin) {
                                        String path = mPhotos.get(0).path;
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        mImgModel.setImageResource(drawEnum.getImg());
                                        mIdMyView.setModel(drawEnum, bitmap);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }
                    });
                } else {
                    mImgModel.setImageResource(drawEnum.getImg());
                    mIdMyView.setModel(drawEnum);
                }
            }
        });

    }

    /**
     * Inserts the file into the MediaStore image collection, logging and ignoring any error so the
     * scan broadcast still runs, and then requests a media scan of the path.
     */
    public void noticSystem(String path) {
        try {
            File file = new File(path);
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri uri = Uri.fromFile(new File(path));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
                // On API 24 and above the URI comes from FileProvider with authority packageName +
                // ".fileprovider", which needs a matching provider in the manifest; if the path is
                // outside its configured roots it throws, and the outer catch swallows that and
                // skips the broadcast.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //生成系统时间
    public String createID() {
        // Produces a 14-character local timestamp with one-second resolution, so two calls within
        // the same second return the same string.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }


    /**
     * Encodes the bitmap as PNG (lossless, so the quality of 100 has no effect) into memory, then
     * writes it to name + ".png" under the app's internal files directory. Returns the absolute
     * path, or "" if any step throws.
     */
    public String saveBitmpToAPPFile(Bitmap mBitmap, String name) {
        try {
            //将bitmap转成inputstream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            File file = new File(getFilesDir(), name + ".png");
            // If name contains path separators, missing subdirectories under the files directory
            // are created before the file itself; an existing file is overwritten by the stream
            // below.
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // The encoded bytes are copied through a 10-byte buffer into a second in-memory
            // stream, and that whole array is then written to the file in one call.
            byte[] buf = new byte[10];
            int len = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((len = bais.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            fos.write(out.toByteArray());
            out.close();
            bais.close();
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
