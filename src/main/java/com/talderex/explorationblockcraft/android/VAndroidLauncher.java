/*
 * Implements the game's GameHost interface on top of the libGDX AndroidApplication. It renders
 * text to Pixmaps with Android typefaces, looks up translated strings in app resources, reports
 * the screen size and exits the process. Many host callbacks are empty here, so a subclass such as
 * AndroidLauncher overrides the ones it needs, for example showMessage and closeDialog. It also
 * defines a poolable single-line EditText for native text input. On creation it hides the
 * navigation bar in immersive mode.
 */
package com.talderex.explorationblockcraft.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.talderex.craft.core.NativeTextField;
import com.talderex.craft.core.VGame;
import com.talderex.craft.core.font.FontSpec;
import com.talderex.craft.core.GameHost;
import com.talderex.craft.core.GameScreen;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public abstract class VAndroidLauncher extends AndroidApplication implements GameHost {

    private VGame game = null;
    private HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    private AbsoluteLayout absoluteLayout;
    private Rectangle screenRect = new Rectangle();
    /**
     * Outer activity reference used by the pool's factory as the context for new views.
     */
    private Activity activity = this;

    /**
     * Scales each 0..1 channel to 0..255 and packs them as ARGB; for r=1, g=0.5, b=0, a=1 the
     * channels are 255, 127, 0 and 255, giving 0xFF7F0000.
     */
    private int colorToArgb(Color color) {
        return ((int)(color.a * 255.0f)) << 24 | ((int)(color.r * 255.0f)) << 16 | ((int)(color.g * 255.0f)) << 8 | ((int)(color.b * 255.0f));
    }

    @Override
    public Pixmap createFontPixmap(String text, FontSpec fontSpec) {
        Paint paint = new Paint();
        // An empty font name keeps the default typeface; otherwise the font is loaded from assets,
        // with ".ttf" appended unless the name already ends in it, so "ui" loads "ui.ttf".
        if (!fontSpec.getFontName().equals("")) {
            AssetManager manager = getAssets();
            Typeface providerFont = Typeface.createFromAsset(manager,
                    fontSpec.getFontName() + (fontSpec.getFontName().endsWith(".ttf") ? "" : ".ttf"));
            typefaceCache.put(fontSpec.getFontName(), providerFont);
            paint.setTypeface(providerFont);
        }
        paint.setAntiAlias(true);
        paint.setTextSize(fontSpec.getSize());

        Paint.FontMetrics metrics = paint.getFontMetrics();

        int width = (int) paint.measureText(text);
        // Ascent is negative, so descent minus ascent is the full line height; the int cast drops
        // any fractional pixel.
        int height = (int) (metrics.descent - metrics.ascent);

        // Empty text measures 0 wide, and createBitmap rejects a zero width, so a square of the
        // font size is used instead: size 24 gives a 24x24 bitmap.
        if (width == 0) {
            height = fontSpec.getSize();
            width = height;
        }

        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);

        // With a stroke colour, the text is first drawn filled, stroked and faux-bold in that
        // colour, and the fill pass below paints over it. Underline, strikethrough and bold from
        // the spec apply only when there is no stroke.
        if (fontSpec.getStrokeColor() != null) {
            paint.setColor(colorToArgb(fontSpec.getStrokeColor()));
            paint.setStrokeWidth(fontSpec.getStrokeWidth());
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setFakeBoldText(true);

            // Placing the baseline at -ascent puts the tops of the tallest glyphs at y = 0.
            canvas.drawText(text, 0.0f, -metrics.ascent, paint);

            paint.setFakeBoldText(false);
        } else {
            paint.setUnderlineText(fontSpec.isUnderline());
            paint.setStrikeThruText(fontSpec.isStrikethrough());
            paint.setFakeBoldText(fontSpec.isBold());
        }

        // Stroke width is reset to 0 so the final pass draws the glyphs in the fill colour without
        // the outline's width.
        paint.setStrokeWidth(0);
        paint.setColor(colorToArgb(fontSpec.getColor()));

        canvas.drawText(text, 0.0f, -metrics.ascent, paint);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // The bitmap reaches libGDX as PNG bytes decoded by the Pixmap constructor; PNG is
        // lossless, so the quality value 100 has no effect.
        textBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] png = stream.toByteArray();
        return new Pixmap(png, 0, png.length);
    }

    @Override
    public Pixmap loadPixmap(String file) {
        return null;
    }

    /**
     * Stops libGDX, finishes the activity, and then System.exit(0) ends the whole process, so
     * nothing after this call runs.
     */
    @Override
    public void exit() {
        super.exit();
        VAndroidLauncher.this.finish();
        System.exit(0);
    }

    @Override
    public void setOrientation(int index) {
    }

    @Override
    public void addActor(Actor actor) {
    }

    @Override
    public void bindTextField(final NativeTextField textField, final NativeTextField.Method method) {
    }

    @Override
    public void setGame(VGame game) {
        this.game = game;
    }

    @Override
    public void setScreen(GameScreen screen) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void closeDialog() {
    }

    @Override
    public void setVolume(int volume) {
    }

    /**
     * Resolves the key as a string resource name in this package. An unknown key yields id 0, for
     * which getString throws Resources.NotFoundException.
     */
    @Override
    public String translate(String key) {
        Resources res = getResources();
        int res_id = res.getIdentifier(key, "string", getPackageName());
        return res.getString(res_id);
    }

    @Override
    public void pushScreen(GameScreen newScreen) {
    }

    @Override
    public void hideKeyboard() {
    }
    @Override
    public void clearScreen() {
    }
    @Override
    public Vector2 getScreenSize() {
        // Sizes come from libGDX graphics, so this only works once the backend has been set up in
        // onCreate.
        return new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
    @Override
    public Rectangle getSafeArea() {
        // Returns the same Rectangle instance on every call; nothing in this class changes it
        // after construction.
        return screenRect;
    }

    /**
     * Single-line EditText with zero minimum size and no vertical padding, so its height follows
     * the text. It is linked to a game-side NativeTextField and implements Pool.Poolable so that
     * editTextPool can reuse instances.
     */
    public class NativeEditText extends EditText implements Pool.Poolable {
        private NativeTextField textField;
        private boolean focusFlag = false;
        public int alignment = 0;
        boolean ignoreKeys = false;
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
        private boolean ready = false;

        private AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

        public NativeEditText(Context context) {
            super(context);
            this.setLayoutParams(layoutParams);
            this.setSingleLine(true);
            this.setMaxLines(1);
            this.setMinHeight(0);
            this.setMinWidth(0);
            this.setMinimumHeight(0);
            this.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);

            // Without the extract UI, the keyboard in landscape does not replace the game with a
            // full-screen editor.
            this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        public boolean hasFocusFlag() {
            return focusFlag;
        }

        public void setHasFocus(boolean focusFlag) {
            this.focusFlag = focusFlag;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // When the back key is released while the focus flag is set, onEscape is reported to
            // the game's listener; textField must already be set by setLibgdxTextField. Returning
            // false lets the key go on to normal handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                NativeTextField.TextFieldListener listener = textField.getListener();
                if (listener != null && hasFocusFlag()) {
                    listener.onEscape(textField);
                }
            }
            return false;
        }

        public void setAlignment(int alignment) {
            this.alignment = alignment;
            invalidate();
            absoluteLayout.requestLayout();
        }

        public void setLibgdxTextField(NativeTextField textField) {
            this.textField = textField;
        }

        @Override
        public void reset() {
        }

        public void setBorderStyle(NativeTextField.BorderStyle style) {
        }

        public void setTintColor(Color tint) {
        }
    }

    /**
     * A pool for {@link NativeEditText} instances.
     */
    private Pool<NativeEditText> editTextPool = new Pool<NativeEditText>() {
        @Override
        protected NativeEditText newObject() {
            return createEditText();
        }

        // The pool calls newObject only when it has no free instance, and each new view takes the
        // outer activity as its context.
        private NativeEditText createEditText() {
            final NativeEditText editText = new NativeEditText(activity);
            return editText;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SYSTEM_UI_FLAG_IMMERSIVE exists only from API 19 (KITKAT), so older devices keep their
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    protected void onResume() {
        // After the superclass resumes, focus returns to the libGDX render view so key input
        // reaches the game rather than another view.
        super.onResume();

        ((AndroidGraphics) getGraphics()).getView().requestFocus();
    }

}
