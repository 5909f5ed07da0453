/*
 * A pressable image tile that shows resource images or file-based images in a normal and a pressed
 * form, and reports taps and long presses to a BSC_ScrollLayer through onImageSelected.
 * onTouchEvent drives the press state. A down swaps in the pressed image and schedules a
 * long-press message. Moving outside the view or cancelling restores the normal image, and a
 * release counts as a click only if no long press fired. Remote images come through Picasso:
 * loadCachedImage prefers a local copy and falls back to loadImage, which downloads the image,
 * shows it and writes it back to local storage on a background thread.
 */
package com.tellavex.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import app.content.DecodedAssetReader;
import app.content.ResourceUtils;

import com.squareup.picasso.Callback;

import app.model.ChannelItem;

import com.tellavex.kidsworldforgoogleplay.R;

public class BSC_ImageView extends AppCompatImageView {

    /**
     * Receives selection callbacks; while it is null, touches are consumed without effect.
     */
    public BSC_ScrollLayer scrollLayer;

    /**
     * Resource paths used when useResIds is false; initState sets both to empty strings. A pressed
     * path that is empty, equal to the normal path, or "default" means a gray tint is used instead
     * of a second image.
     */
    public String normalImagePath;
    public String pressedImagePath;
    /**
     * Drawable ids for resource mode, where -1 means none; equal ids turn off all pressed
     * feedback.
     */
    public int normalResId;
    public int pressedResId;
    public boolean useResIds;
    /**
     * Press flags shared between onTouchEvent and longPressHandler: longPressed blocks the click
     * on release, clicked stops a pending long press, and pressing is cleared when the finger
     * leaves the view.
     */
    public boolean longPressed;
    public boolean clicked;
    public boolean pressing;
    public boolean touchDisabled;
    public boolean hasPendingLoad;
    /**
     * Kept in a field because Picasso holds targets only weakly, so without it the download
     * callback could be garbage collected.
     */
    public Target picassoTarget;
    public boolean applyColorFilter;
    /**
     * Self reference set in initState; the handler and the Picasso callbacks read it and return
     * early once it is null.
     */
    BSC_ImageView imageView;

    /**
     * Runs 1500 ms after a down event unless the message is removed. If the tap already counted as
     * a click it does nothing; otherwise it marks a long press, restores the normal image and
     * reports the view as selected.
     */
    Handler longPressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (clicked) {
                return false;
            }
            if (scrollLayer != null && imageView != null) {
                longPressed = true;
                showNormalImage();
                scrollLayer.onImageSelected(imageView);
            }
            return false;
        }
    });
    private Rect touchBounds;

    public BSC_ImageView(Context context) {
        super(context);
        initState();
    }

    public BSC_ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initState();
        readStyledAttributes(attrs, defStyle);
    }

    public BSC_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
        readAttributes(attrs);
    }

    /**
     * Any exception raised while dispatching a touch is swallowed, and the event is reported as
     * not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Encoding and writing run on a new thread so the UI thread is not blocked by file work.
     */
    private void saveBitmapAsync(final Bitmap bitmap, final String path) {
        new Thread(() -> saveBitmap(path, bitmap)).start();
    }

    private void readAttributes(AttributeSet attrs) {
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.BSC_ImageView));
    }

    /**
     * The format follows the extension found anywhere in the path, so "/img/a.png.temp" is written
     * as PNG. A path containing ".temp" is then renamed without it, for example to "/img/a.png".
     * Picasso's cache entries for that final file and path are invalidated so the next load reads
     * the new image.
     */
    private static void saveBitmap(String _filepath, Bitmap bitmap) {
        if (!_filepath.contains(".jpg") && !_filepath.contains(".jpeg") && !_filepath.contains(".png")) {
            return;
        }
        File _file = new File(_filepath);
        FileOutputStream out = null;
        try {
            _file.createNewFile();
            out = new FileOutputStream(_file);
            if (_filepath.contains(".jpg") || _filepath.contains(".jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (_filepath.contains(".temp")) {
                String dstPath = _filepath.replace(".temp", "");
                File _destFile = new File(dstPath);
                _file.renameTo(_destFile);
                Picasso.get().invalidate(_destFile);
                Picasso.get().invalidate(dstPath);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void readStyledAttributes(AttributeSet attrs, int defStyle) {
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.BSC_ImageView, defStyle, 0));
    }

    /**
     * Styleable index 0 is the normal drawable and index 1 the pressed one, and missing values
     * become -1. The array is recycled here, so it must not be used afterwards.
     */
    private void setTypeArray(TypedArray typedArray) {
        normalResId = typedArray.getResourceId(0, -1);
        pressedResId = typedArray.getResourceId(1, -1);
        typedArray.recycle();
    }

    /**
     * Stores both ids and shows the normal drawable at once; useResIds is left unchanged.
     */
    public void setResourceIds(int normal, int pressed) {
        pressedResId = pressed;
        normalResId = normal;
        setImageBitmap(BitmapFactory.decodeResource(getResources(), normalResId));
    }

    public void loadImage(final String serverImagePath, final int placeholder) {
        // The path is captured at call time so a result that arrives after the view was given
        // another image is neither shown nor saved.
        final String imagePath = imageView.normalImagePath;

        picassoTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {

                if (imageView == null) return;

                // Removes any leftover temp file and the old copy, or creates the folder if it is
                // missing, before the new bitmap is written under the .temp name and renamed into
                // place.
                final String _filepath = ResourceUtils.getResourcePath(imagePath);
                final File _file = new File(_filepath);
                final File _tempFile = new File(_filepath + ".temp");
                if (_tempFile.exists()) {
                    _tempFile.delete();
                }

                String parentPath = _filepath.substring(0, _filepath.lastIndexOf("/"));
                File parent = new File(parentPath);
                if (_file.exists()) {
                    _file.delete();
                } else if (!parent.exists()) {
                    parent.mkdirs();
                }

                if(!TextUtils.isEmpty(imagePath) && Objects.equals(imagePath, imageView.normalImagePath)) {
                    imageView.setImageBitmap(loadedBitmap);
                    saveBitmapAsync(loadedBitmap, _filepath + ".temp");
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                final AppCompatImageView imageView = BSC_ImageView.this.imageView;
                if (imageView == null) return;
                if (placeholder != -1) {
                    imageView.setImageResource(placeholder);
                } else {
                    imageView.setImageBitmap(null);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

        };

        // Invalidating the entry and disabling the network and memory caches makes every call
        // fetch the image fresh from the server.
        Picasso.get().invalidate(Uri.parse(serverImagePath));

        RequestCreator request = Picasso.get().load(Uri.parse(serverImagePath)).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
        if (placeholder != -1) {
            request = request.placeholder(placeholder);
        }
        request.into(picassoTarget);
    }

    @Override
    protected void finalize() throws Throwable {
        imageView = null;
        super.finalize();
    }

    /**
     * In resource mode the pressed drawable is decoded if there is one; otherwise, when
     * applyColorFilter is set, a gray multiply tint darkens the image. In path mode the pressed
     * file is read through DecodedAssetReader first. If that yields no bitmap, paths under Dummy/
     * or Data/ are read as plain assets and other paths as plain files. Failures are ignored,
     * which leaves the current image in place.
     */
    public void showPressedImage() {

        if (useResIds) {

            if (normalResId == pressedResId)
                return;

            if (pressedResId == -1) {
                if (applyColorFilter)
                    setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
            } else {
                setImageBitmap(BitmapFactory.decodeResource(getResources(), pressedResId));
            }
        } else {
            if (normalImagePath.equals(pressedImagePath) || pressedImagePath.length() == 0 || pressedImagePath.equals("default")) {
                if (applyColorFilter)
                    setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
            } else {

                String filePath = ResourceUtils.getResourcePath(pressedImagePath);
                if (ResourceUtils.isExistFile(filePath)) {
                    try {
                        InputStream is = DecodedAssetReader.GetDecodeData(filePath, getContext());
                        Bitmap bitmap = BitmapFactory.decodeStream(is);

                        if (bitmap == null) {
                            is.close();
                            if (filePath.startsWith("Dummy/") || filePath.startsWith("Data/")) {
                                is = getContext().getAssets().open(filePath);
                                bitmap = BitmapFactory.decodeStream(is);
                            } else {
                                is = new FileInputStream(filePath);
                                bitmap = BitmapFactory.decodeStream(is);
                            }
                            setImageBitmap(bitmap);
                            is.close();
                        } else {
                            setImageBitmap(bitmap);
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Mirrors showPressedImage: it decodes the normal drawable or file by the same steps, or
     * clears the tint where a tint was used.
     */
    public void showNormalImage() {

        if (useResIds) {

            if (normalResId == pressedResId) {
                return;
            }
            if (pressedResId != -1) {
                setImageBitmap(BitmapFactory.decodeResource(getResources(), normalResId));
            } else {
                if (applyColorFilter)
                    clearColorFilter();
            }
        } else {
            if (normalImagePath.equals(pressedImagePath) || pressedImagePath.length() == 0 || pressedImagePath.equals("default")) {
                if (applyColorFilter)
                    clearColorFilter();
            } else {

                String filePath = ResourceUtils.getResourcePath(normalImagePath);
                if (ResourceUtils.isExistFile(filePath)) {
                    try {

                        InputStream is = DecodedAssetReader.GetDecodeData(filePath, getContext());
                        Bitmap bitmap = BitmapFactory.decodeStream(is);

                        if (bitmap == null) {
                            is.close();
                            if (filePath.startsWith("Dummy/") || filePath.startsWith("Data/")) {
                                is = getContext().getAssets().open(filePath);
                                bitmap = BitmapFactory.decodeStream(is);
                            } else {
                                is = new FileInputStream(filePath);
                                bitmap = BitmapFactory.decodeStream(is);
                            }
                            setImageBitmap(bitmap);
                            is.close();
                        } else {
                            setImageBitmap(bitmap);
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Defaults to resource mode with no ids or paths, with tint feedback on and all press flags
     * cleared. Every constructor calls this before reading attributes.
     */
    public void initState() {
        applyColorFilter = true;
        useResIds = true;
        pressing = false;
        imageView = this;
        clicked = false;
        longPressed = false;
        normalResId = pressedResId = -1;
        normalImagePath = pressedImagePath = "";
        picassoTarget = null;
        touchDisabled = false;
    }

    /**
     * A local file that fails to load is deleted and the image is downloaded again; when no local
     * file exists, the download starts directly.
     */
    public void loadCachedImage(String path, String serverPath, int placeholderResId) {
        String _filepath = ResourceUtils.getResourcePath(path);
        final File cachedImageFile = new File(_filepath);//cached local image
        if (cachedImageFile.exists()) {
            RequestCreator request = Picasso.get()
                    .load(cachedImageFile);
            if (placeholderResId != -1) {
                request = request.placeholder(placeholderResId);
            }
            request.into(BSC_ImageView.this, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            cachedImageFile.delete();
                            loadImage(serverPath, placeholderResId);//load image from server.
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
        } else {
            loadImage(serverPath, placeholderResId);//load image from server.
        }
    }

    /**
     * Returns false only when touchDisabled is set. Every other event is consumed, even when it is
     * ignored because there is no enabled scroll layer, no tag, or the tag is an image-type item
     * in path mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDisabled) {
            return false;
        }
        if (scrollLayer == null || !scrollLayer.isEnabled() || !isEnabled()) {
            return true;
        } else if (!useResIds && getTag() != null && ((ChannelItem) getTag()).type.equals("image")) {
            return true;
        }

        int action = event.getAction();

        if (getTag() == null) return true;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The bounds are in parent coordinates, so later moves add getLeft and getTop to
                // the view-relative touch point before testing it.
                touchBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                showPressedImage();
                pressing = true;
                longPressed = false;
                clicked = false;
                // Message 0 triggers longPressHandler after 1500 ms unless a cancel, a move
                // outside the view or a click removes it.
                longPressHandler.sendEmptyMessageDelayed(0, 1500);

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                showNormalImage();
                longPressHandler.removeMessages(0);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Double check if x, y is out of item bound.
                if (touchBounds != null && !touchBounds.contains(
                        getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                    pressing = false;
                    showNormalImage();
                    longPressHandler.removeMessages(0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release counts as a click only if the long press has not fired and the finger
                // stayed inside; the pending long press is then cancelled.
                if (!longPressed && pressing) {
                    clicked = true;
                    scrollLayer.onImageSelected(this);
                    longPressHandler.removeMessages(0);
                    showNormalImage();
                }

                break;
            }
        }

        return true;
    }

}
