/*
 * Shows a live camera preview on a surface, captures a still image, and turns it into a page photo
 * with an overlay image stamped on it. The surface callbacks own the camera: it is opened when the
 * surface is created, sized when the surface changes, and released when it is destroyed. A capture
 * is scaled, mirrored or flipped, written as photo.png in the current page folder, and then passed
 * through composeAndSave and CryptoUtil.encryptFile before native code is told on the GL thread to
 * reload the photo background. The canTakePicture flag is shared between the surface callbacks and
 * takePicture so that only one capture runs at a time.
 */
package camera_view;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import app.core.BitmapUtil;
import app.core.CryptoUtil;
import app.core.StorageUtil;
import app.util.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class cameraView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int CAMERA_TYPE = 14;
    public int cameraId;
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public String separator="&&";
    public Context context;

	public Camera.ShutterCallback shutterCallback;
	/**
	 * Cleared when a capture starts and set again when its callback finishes or fails;
	 * surfaceCreated also sets it, so a new camera can take pictures.
	 */
	public boolean busy;
	public boolean canTakePicture;
	
	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates the view.
	 * Any message it gets just re-registers this view as a surface callback, whatever the message
	 * holds.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			reattachCallback();
		}
	};
	
    public cameraView(Context context, int cameraId) {
        super(context);
        this.context = context;
        this.canTakePicture = false;
        // With false, the preview surface is not asked to sit above other media surfaces in the
        // window.
        this.setZOrderMediaOverlay(false);
        // Unmutes the system stream and plays a click when the shutter fires. Any failure, such as
        // a missing audio service, is ignored so the capture still goes on.
        shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
				try
				{
					AudioManager audioManager = (AudioManager) cameraView.this.context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
					audioManager.playSoundEffect(4);
				}
				catch(Exception e){}
            }
        };
        busy = false;
        this.cameraId = cameraId;
        surfaceHolder = getHolder();
        // Registering here makes the surface lifecycle drive the camera: surfaceCreated opens it
        // and surfaceDestroyed releases it.
        surfaceHolder.addCallback(this);
    }

    // Picks a supported preview size whose reduced aspect ratio matches the picture size.
    private Camera.Parameters choosePreviewSize(Camera.Parameters parameters) {
        int width = parameters.getPictureSize().width;
        int height = parameters.getPictureSize().height;

        int ratio_width = 0;
        int ratio_height = 0;

        // Reduces width and height by every common divisor, keeping the same divisor while it
        // still divides both. This ends as width/gcd by height/gcd. Example: 1600x1200 is halved
        // four times to 100x75, then divided by 5 twice to 4x3, and the loop stops once the
        // divisor exceeds 3.
        int devide = 2;

        // If the two sides share no factor, nothing is divided and the ratio stays 0x0.
        while( width >= devide && height >= devide){

            int mod_x = width % devide;
            int mod_y = height % devide;

            if( mod_x==0 && mod_y==0){
                ratio_width = width / devide;
                ratio_height = height / devide;
                width = ratio_width;
                height = ratio_height;
            }
            else {
                devide++;
            }

        }


        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        boolean found = false;

        // Each supported preview size is reduced the same way, and the first one with the same
        // reduced ratio wins. A size whose sides share no factor also reduces to 0x0.
        iter_resolution: for (Camera.Size size : sizes) {

            width = size.width;
            height = size.height;
            int new_width = 0;
            int new_height = 0;

            devide = 2;

            while( width >= devide && height >= devide){

                int mod_x = width % devide;
                int mod_y = height % devide;

                if( mod_x==0 && mod_y==0){
                    new_width = width / devide;
                    new_height = height / devide;
                    width = new_width;
                    height = new_height;
                }
                else {
                    devide++;
                }

            }

            if (ratio_width==new_width && ratio_height==new_height ) {
                parameters.setPreviewSize(size.width, size.height);
                found = true;
                break iter_resolution;
            }
        }

        // With no size of matching ratio, the first supported size is used. With an empty list,
        // the preview size set by the caller stays as it is.
        if (!found && sizes.size()>0) {
            parameters.setPreviewSize((sizes.get(0)).width, (sizes.get(0)).height);

        }


        return parameters;
    }

    public void takePicture(final String picturepath, final int x, final int y) {
        // With no open camera, the page is still told to refresh its photo background so the
        // native side is not left waiting.
        if(camera==null)
        {
            NDKActivity.ShowDialog("notsupportcamera", 4, -1);
            NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeMethod.setphotobg();
                }
            });
            return;
        }

        // A capture is already in progress, or the camera could not be opened, so the request is
        // dropped.
        if(!canTakePicture)
            return;

        canTakePicture = false;

        try {
            camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] arg0, Camera arg1) {
                    // -1 acts as a marker that the display rotation could not be read. In that
                    // case the callback returns without writing anything.
                    int rotation = -1;
                    try {
                        rotation = NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getRotation();
                    } catch (Exception e) {
                    }

                    if(rotation==-1)
                        return;

                    int rotate = 0;
                    // Display rotations 2 and 3 count as upside-down and map to 180. Rotations 0
                    // and 1 need no turn.
                    switch (rotation) {
                        case 0:
                            rotate = 0;
                            break;
                        case 1:
                            rotate = 0;
                            break;
                        case 2:
                            rotate = 180;
                            break;
                        case 3:
                            rotate = 180;
                            break;
                    }

                    try {
                        Bitmap picturedata = BitmapFactory.decodeByteArray(arg0, 0, arg0.length);
                        int stand = 0;
                        int vertical = 0;
                        // The capture is forced to the page's fixed canvas size, either 1280x752
                        // or 1024x768, without keeping the camera's aspect ratio.
                        if (NDKActivity.isWideViewer) {
                            stand = 1280;
                            vertical = 752;
                        } else {
                            stand = 1024;
                            vertical = 768;
                        }

                        Bitmap bm = Bitmap.createScaledBitmap(picturedata, stand, vertical, true);

                        // Scaling by -1 on both axes turns camera 0's image by 180 degrees when
                        // the display is upside-down.
                        if (rotate == 180 && cameraId == 0) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(-1, -1);
                            Bitmap tempbm = Bitmap.createBitmap(bm, 0, 0, stand, vertical, matrix, false);
                            bm.recycle();
                            bm = tempbm;
                        }
                        // For camera 1, an upright display gets a left-right mirror, while an
                        // upside-down one gets only a vertical flip, since the mirror and the 180
                        // turn together cancel the horizontal flip.
                        if (cameraId == 1)
                        {
                            Bitmap tempbm;
                            if (rotate == 0)
                            {
                                Matrix matrix = new Matrix();
                                matrix.postScale(-1, 1);
                                tempbm = Bitmap.createBitmap(bm, 0, 0, stand, vertical, matrix, false);
                                bm.recycle();
                                bm = tempbm;
                            } else {
                                Matrix matrix = new Matrix();
                                matrix.postScale(1, -1);
                                tempbm = Bitmap.createBitmap(bm, 0, 0, stand, vertical, matrix, false);
                                bm.recycle();
                                bm = tempbm;
                            }
                        }

                        // Any old photo.png is replaced; composeAndSave with submark 0 reads this
                        // file back in.
                        File dstfile = new File(NativeMethod.getCurrentPagePath() + "/photo.png");
                        if (dstfile.exists())
                            dstfile.delete();
                        try {
                            dstfile.createNewFile();
                            OutputStream outStream = new FileOutputStream(dstfile);
                            bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.close();
                        } catch (Exception z) {
                        }

                        // The file just written is overwritten in place with the overlay merged in
                        // and the image cut to canvas size.
                        composeAndSave(picturepath, x, y, dstfile.getPath(), 0);
                        CryptoUtil.encryptFile(dstfile, "photo", "photode", true);

                        // The old render layer is deleted so a later saveComposedPhoto does not
                        // merge a render made for an earlier photo.
                        File img_bma = new File(NativeMethod.getCurrentPagePath() + "/render_img.bma");
                        if (img_bma.exists()) {
                            img_bma.delete();
                        }
                        NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeMethod.setphotobg();
                            }
                        });

                        bm.recycle();
                        canTakePicture = true;
                    } catch (OutOfMemoryError e) {
                        canTakePicture = true;
                        NDKActivity.ShowDialog("Low_memory", 4, -1);
                        NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeMethod.setphotobg();
                            }
                        });
                    } catch (Exception e) {
                        canTakePicture = true;
                        NDKActivity.ShowDialog("Low_memory", 4, -1);
                        NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeMethod.setphotobg();
                            }
                        });
                    }
                }
            });
        }
        catch(Exception e) { canTakePicture = true; }
    }

    /**
     * Re-composes the page photo without the camera, starting from photode.png (submark 1),
     * writing photo.png again and refreshing the background on the GL thread.
     */
    public void capturePhoto(final String picturepath, final int x, final int y) {
        composeAndSave(picturepath, x, y, NativeMethod.getCurrentPagePath() + "/photo.png", 1);
        CryptoUtil.encryptFile(new File(NativeMethod.getCurrentPagePath() + "/photo.png"), "photo", "photode", true);
        NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeMethod.setphotobg();
            }
        });
    }

    /**
     * crop holds x, y, width and height in that order. An empty list saves the whole image.
     */
    public void saveComposedPhoto(ArrayList<Integer> crop) {
        try {
            Bitmap photode = BitmapUtil.CreateBitmap_UseEncodeFile(NativeMethod.getCurrentPagePath() + "/photode.png");
            Bitmap render_img = null;
            File img_bma = new File(NativeMethod.getCurrentPagePath() + "/render_img.bma");
            if (img_bma.exists())
            {
                render_img = BitmapFactory.decodeFile(NativeMethod.getCurrentPagePath() + "/render_img.bma");
            }
            Bitmap photo;
            if (render_img != null)
            {
                // The render layer, when present, is drawn over the photo at the top-left corner.
                photo = BitmapUtil.MergeBitmap(photode, render_img, 0, 0);
            }
            else
            {
                photo = photode;
            }

            if(crop.size() > 0)
            {
                Logger.i("photoSave : " + crop.get(0) + ", " + crop.get(1) + ", " + crop.get(2) + ", " + crop.get(3));
                photo = Bitmap.createBitmap(photo,
                        crop.get(0),
                        crop.get(1),
                        crop.get(2),
                        crop.get(3));
            }

            String nPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + StorageUtil.photosavefolderpath;
            File dir = new File(nPhotoPath);
            if(!dir.exists())
                dir.mkdirs();
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_hhmmss", Locale.getDefault());
            String strDate = formatter.format(date);
            nPhotoPath += "/" + strDate + ".png";
            // A file name that is already taken gets a counter suffix: after yyyyMMdd_hhmmss.png
            // it tries yyyyMMdd_hhmmss_0.png, then _1, and so on until a free name is found.
            int i = 0;
            while ((new File(nPhotoPath).exists()))
            {
                nPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + StorageUtil.photosavefolderpath + "/" + strDate + "_" + i + ".png";
                i++;
            }
            BitmapUtil.SaveBitmapBit_OnFile(nPhotoPath, photo);
            if(photo != null)
            {
                photo.recycle();
                photo = null;
            }
            if(photode != null)
            {
                photode.recycle();
                photode = null;
            }
            // Refreshing the media store makes the new file visible to gallery apps.
            BitmapUtil.refreshSd(nPhotoPath);
            NDKActivity.ShowDialog("Photo_saved", 4, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * submark 0 starts from the plain photo.png and any other value starts from photode.png. path
     * names the overlay image, which is read with the same encoded-file reader.
     */
    public void composeAndSave(String path, int x, int y, String dstfilepath, int submark) {
        Bitmap bmpmarked;
        if (submark == 0)
            bmpmarked = BitmapFactory.decodeFile(NativeMethod.getCurrentPagePath() + "/photo.png");
        else
            bmpmarked = BitmapUtil.CreateBitmap_UseEncodeFile(NativeMethod.getCurrentPagePath() + "/photode.png");

        Bitmap bmpsub = BitmapUtil.CreateBitmap_UseEncodeFile(path);
        Bitmap bitmap = bmpmarked;
        if (bmpsub != null) {
            // The overlay is centred on (x, y), with y measured up from the bottom edge. Example:
            // on a 768-high base, an overlay of 200x200 at x=300, y=100 has its top-left corner at
            // left 200, top 768-100-100=568.
            bitmap = BitmapUtil.MergeBitmap(bmpmarked, bmpsub, x - (bmpsub.getWidth() / 2), bmpmarked.getHeight() - y - (bmpsub.getHeight() / 2));
        }
        Bitmap bm = null;
        if (NDKActivity.isWideViewer) {
            // Keeps the top-left canvas-sized region; the source must be at least 1280x752 or
            // 1024x768 for this call to succeed.
            bm = Bitmap.createBitmap(bitmap, 0, 0, 1280, 752);
        } else {
            bm = Bitmap.createBitmap(bitmap, 0, 0, 1024, 768);
        }
        File dstfile = new File(dstfilepath);
        if (dstfile.exists())
            dstfile.delete();
        BitmapUtil.SaveBitmapBit_OnFile(dstfilepath, bm);
        if (bm != null) {
            bm.recycle();
            bm = null;
        }
        if (bmpmarked != null) {
            bmpmarked.recycle();
            bmpmarked = null;
        }
        if (bmpsub != null) {
            bmpsub.recycle();
            bmpsub = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // This size is only a first request: choosePreviewSize replaces it whenever the
                // camera reports any supported size.
                parameters.setPreviewSize(w, h);
                camera.setParameters(choosePreviewSize(parameters));
                // The static flag is cleared first, so the preview is started only once per
                // request even when the surface changes again.
                if (NDKActivity.IsNeedStartPreview) {
                    NDKActivity.IsNeedStartPreview = false;
                    camera.startPreview();
                }
            }
        } catch (Exception z) {
            // Failures while setting parameters or starting the preview are shown to the user and
            // not thrown.
            NDKActivity.ShowDialog("cannotconnectcamera", 4, -1);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Set before opening so a camera that opens without error can capture at once. The
            // catch below clears it again.
            canTakePicture = true;
            camera = Camera.open(cameraId);


        } catch (Exception exception) {
            canTakePicture = false;
            NDKActivity.ShowDialog("cannotconnectcamera", 4, -1);
            return;
        }


        try {
            int rotate;
            // Uses the same rotation-to-degrees mapping as the capture callback, with unknown
            // values treated as upright.
            int rotation = NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case 0:
                    rotate = 0;
                    break;
                case 1:
                    rotate = 0;
                    break;
                case 2:
                    rotate = 180;
                    break;
                case 3:
                    rotate = 180;
                    break;
                default:
                    rotate = 0;
            }
            if (camera != null) {
                camera.setDisplayOrientation(rotate);
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            // Once the callback is detached, releasing the camera cannot set off surface callbacks
            // on this view. The delayed message re-registers it after 100 ms through handler and
            // reattachCallback.
            if(camera != null)
            {
                // detach and re-attach the callback shortly after releasing the camera
                this.getHolder().removeCallback(this);
                camera.release();
                camera = null;
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping the preview before release and clearing the field makes a later takePicture
        // take the no-camera path instead of using a released camera.
        if(camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Called from handler after a failed preview setup, so that the next surface creation opens
     * the camera again.
     */
    public void reattachCallback()
    {
        surfaceHolder.addCallback(this);
    }
}
