/*
 * Robolectric tests that drive the marking screen end to end. Each test starts the screen through
 * `YYMarkViewSDK` and builds the activity from the intent recorded on the application. It then
 * sends synthetic touches to the zoom layout, clicks buttons, and reads the bitmap the listener
 * receives on save. Native graphics mode makes the pixel colours in that bitmap real. The colour,
 * text, picture and popup dialogs are answered through Robolectric shadows.
 */
package com.brabevel.yymarkviewlibrary.SDK;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.brabevel.yymarkviewlibrary.Core.Enum.DrawEnum;
import com.brabevel.yymarkviewlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.graphics.Color.*;
import static com.brabevel.yymarkviewlibrary.R.id.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YYActivityMarkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last result from the listener. It is a `Boolean` so it stays null until a result
     * arrives.
     */
    private Boolean state;
    private Bitmap saved;
    private YYActivityMark a;
    private final YYMarkViewSDK.OnMarkListener listener = (s, b) -> {
        state = s;
        saved = b;
    };

    /**
     * Builds and sets up the activity from the last intent started on the application, keeping it
     * in `a` for the other helpers.
     */
    private YYActivityMark started() {
        return a = Robolectric.buildActivity(YYActivityMark.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens a blank 300x200 page.
     */
    private YYActivityMark page() {
        YYMarkViewSDK.start(app, 300, 200, listener);
        return started();
    }

    private Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Opens a solid blue picture of the given size as the background.
     */
    private void picture(int width, int height) {
        YYMarkViewSDK.start(app, solid(width, height, BLUE), listener);
        started();
    }

    /**
     * Builds one `MotionEvent` with a pointer for each (x, y) pair, with ids 0, 1 and so on. It
     * dispatches the event to the zoom layout so it reaches the page as a real touch would.
     * Coordinates are in the zoom layout's space.
     */
    private void touch(int action, float... xy) {
        PointerProperties[] props = new PointerProperties[xy.length / 2];
        PointerCoords[] coords = new PointerCoords[props.length];
        for (int i = 0; i < props.length; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        a.findViewById(id_zoom_layout).dispatchTouchEvent(obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Sends down, one move at the midpoint, then up, which makes a straight stroke from start to
     * end.
     */
    private void drag(float x1, float y1, float x2, float y2) {
        touch(ACTION_DOWN, x1, y1);
        touch(ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(ACTION_UP, x2, y2);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Saves, which sends the exported page to the listener, then reads one pixel of it. Later
     * steps keep using the same activity in `a`.
     */
    private int px(int x, int y) {
        click(id_save);
        return saved.getPixel(x, y);
    }

    /**
     * Opens the mode popup and picks the item at `position`: 0 is pen, 1 is text, 2 is picture.
     */
    private void pickMode(int position) {
        click(img_model_layout);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(position));
    }

    /**
     * Types `text` into the latest alert dialog's field, presses `button`, and runs pending
     * main-thread work. It returns what the field showed first, such as the current colour's hex.
     */
    private String answer(String text, int button) {
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String shown = field.getText().toString();
        field.setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private void pickFirstPicture() {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /**
     * Returns the resource id the mode icon's drawable was created from, for comparison with
     * `DrawEnum.getImg`.
     */
    private int icon() {
        return shadowOf(((ImageView) a.findViewById(img_model)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes a 20x20 green PNG into the public Pictures folder, which the picture dialog lists.
     */
    private File pictureFile() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "green.png");
        solid(20, 20, GREEN).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        return file;
    }

    @Test
    public void opensAPictureAtScreenWidthOrABlankPage() {
        // A 540x800 picture is scaled to the screen width, so its height becomes width*800/540 and
        // the bottom-right pixel is still blue.
        picture(540, 800);
        assertTrue(a.findViewById(id_my_view).isShown() && a.findViewById(tv_line).isShown());
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(BLUE, px(width - 1, width * 800 / 540 - 1));
        assertEquals(width * 800 / 540, saved.getHeight());

        // A sized page is white and keeps its size, while a start with neither size nor picture
        // gives a 500x500 page.
        page();
        assertEquals(WHITE, px(299, 199));
        assertEquals(200, saved.getHeight());
        YYMarkViewSDK.start(app, listener);
        assertNull(YYMarkViewSDK.mBitmap);
        started();
        click(id_save);
        assertEquals(500, saved.getWidth());
        assertEquals(500, saved.getHeight());
    }

    @Test
    public void saveAndCloseAnswerTheListenerAndFinish() {
        page();
        click(id_save);
        assertTrue(state && saved.getWidth() == 300 && a.isFinishing());
        page();
        click(id_close);
        assertTrue(!state && saved == null && a.isFinishing());
        // With a null listener, save must still finish the screen.
        YYMarkViewSDK.start(app, 300, 200, null);
        started();
        click(id_save);
        assertTrue(a.isFinishing());
    }

    @Test
    public void topBarIsPaddedByTheStatusBar() {
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(app.getResources().getDimensionPixelSize(id), page().findViewById(id_remain00).getPaddingTop());
    }

    @Test
    public void keepsAPicture() {
        page();
        String path = a.saveBitmpToAPPFile(solid(10, 10, GREEN), "kept");
        assertEquals(10, BitmapFactory.decodeFile(path).getWidth());
        assertEquals("", a.saveBitmpToAPPFile(null, "none"));
        assertTrue(a.createID().matches(new SimpleDateFormat("yyyyMMddHH").format(new Date()) + "\\d{4}"));
        a.noticSystem(path);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("content://com.brabevel.yymarkviewlibrary.fileprovider/files/kept.png", scan.getDataString());
    }

    @Test
    public void dragDrawsAStrokeInThePenColour() {
        // The default red 10 px stroke along y=20 colours (60,20) but not (60,40), which is 20 px
        // away.
        page();
        drag(20, 20, 100, 20);
        assertEquals(RED, px(60, 20));
        assertEquals(WHITE, px(60, 40));
    }

    @Test
    public void undoAndRedoFollowTheChanges() {
        page();
        // Each button is first clicked on an empty page and must change nothing.
        for (int id : new int[]{id_undo, id_redo, id_copy, id_remove, id_clear}) {
            click(id);
        }
        // Trace: undo empties the page, and the second redo finds nothing. Remove followed by undo
        // restores the stroke. Undo and then a new stroke clears redo, so the final redo does
        // nothing and only the stroke at y=150 remains.
        drag(20, 20, 100, 20);
        click(id_undo);
        assertEquals(WHITE, px(60, 20));
        click(id_redo);
        click(id_redo);
        click(id_remove);
        click(id_undo);
        assertEquals(RED, px(60, 20));
        click(id_undo);
        drag(20, 150, 100, 150);
        click(id_redo);
        assertEquals(WHITE, px(60, 20));
        assertEquals(RED, px(60, 150));
    }

    @Test
    public void copyDuplicatesAndRemoveDeletesTheCurrentMark() {
        // A copy of the stroke at y=100 is drawn 40 px lower, turning (100,140) red. Remove then
        // deletes only the copy.
        page();
        drag(20, 100, 100, 100);
        click(id_copy);
        assertEquals(RED, px(100, 140));
        click(id_remove);
        assertEquals(WHITE, px(100, 140));
        assertEquals(RED, px(60, 100));
    }

    @Test
    public void clearKeepsTheBackground() {
        // Clear removes marks but keeps the background picture.
        picture(320, 200);
        drag(20, 20, 100, 20);
        click(id_clear);
        assertEquals(BLUE, px(60, 20));
    }

    @Test
    public void colourAndWidthSetThePenOfThisAndTheNextScreen() {
        // The colour dialog first shows the saved red as hex, and blue is then entered. The seek
        // bar starts at the default width 10, and 30 widens the stroke so that (60,62), 12 px off
        // y=50, is painted. A new screen reads the same saved pen.
        page();
        click(id_color_layout);
        assertEquals("#FFFF0000", answer("#FF0000FF", AlertDialog.BUTTON_POSITIVE));
        assertEquals(new PorterDuffColorFilter(BLUE, PorterDuff.Mode.SRC_ATOP), ((ImageView) a.findViewById(id_color)).getColorFilter());
        click(id_line_layout);
        SeekBar seekBar = ShadowDialog.getLatestDialog().findViewById(id_seekbar);
        assertEquals(10, seekBar.getProgress());
        seekBar.setProgress(30);
        drag(20, 50, 100, 50);
        assertEquals(BLUE, px(60, 62));

        page();
        drag(20, 50, 100, 50);
        assertEquals(BLUE, px(60, 62));
    }

    @Test
    public void pinchZoomsThePageAndOneFingerStillDrawsUnderIt() {
        // Fingers at 50 and 150 spread to 0 and 200, doubling the span and so the scale. The
        // repeated move changes nothing, and the first finger's path is dropped without a mark.
        page();
        touch(ACTION_DOWN, 50, 50);
        touch(ACTION_POINTER_2_DOWN, 50, 50, 150, 50);
        touch(ACTION_MOVE, 0, 50, 200, 50);
        touch(ACTION_MOVE, 0, 50, 200, 50);
        touch(ACTION_POINTER_2_UP, 0, 50, 200, 50);
        touch(ACTION_UP, 0, 50);
        assertEquals(2f, a.findViewById(id_my_view).getScaleX(), 0.01f);
        // On the scaled page this drag lands around (100..130, 75) in page pixels.
        drag(100, 100, 160, 100);
        assertEquals(RED, px(115, 75));
        assertEquals(WHITE, px(30, 50));
    }

    @Test
    public void textModeAsksForTheTextAndCancelKeepsTheMode() {
        // Cancelling the text dialog keeps pen mode. Confirming "WWW" switches to text mode, and a
        // tap at (50,150) draws the text from there, putting red pixels to its right at y=140.
        page();
        pickMode(1);
        assertEquals(DrawEnum.Bitmap.getName(), ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(2).getTitle());
        answer("W", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(DrawEnum.Path.getImg(), icon());
        drag(20, 20, 100, 20);
        assertEquals(RED, px(60, 20));

        pickMode(1);
        answer("WWW", AlertDialog.BUTTON_POSITIVE);
        assertEquals(DrawEnum.Text.getImg(), icon());
        drag(50, 150, 50, 150);
        click(id_save);
        boolean red = false;
        for (int x = 70; x < 300; x++) {
            red |= saved.getPixel(x, 140) == RED;
        }
        assertTrue(red);
    }

    @Test
    public void bitmapModeNeedsThePermissionThenPlacesThePickedPicture() throws Exception {
        // Without the permission, choosing picture mode leaves pen mode. Once it is granted, the
        // picked 20x20 green file is centred on the tap at (100,100).
        page();
        pictureFile();
        pickMode(2);
        assertEquals(DrawEnum.Path.getImg(), icon());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        pickMode(2);
        pickFirstPicture();
        assertEquals(DrawEnum.Bitmap.getImg(), icon());
        drag(100, 100, 100, 100);
        assertEquals(GREEN, px(95, 95));
        assertEquals(WHITE, px(80, 80));
    }

    @Test
    public void backgroundPictureIsPickedAndRemoved() throws Exception {
        // The bg button sets the background and a long click removes it. A file overwritten with a
        // single byte no longer decodes as a picture, and picking it leaves the page white.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        page();
        File file = pictureFile();
        click(id_bg);
        pickFirstPicture();
        assertEquals(GREEN, px(10, 10));
        a.findViewById(id_bg).performLongClick();
        assertEquals(WHITE, px(10, 10));
        click(id_bg);
        pickFirstPicture();
        assertEquals(GREEN, px(10, 10));
        new FileOutputStream(file).write(1);
        click(id_bg);
        pickFirstPicture();
        assertEquals(WHITE, px(10, 10));
    }
}
