/*
 * Runs one image pick at a time: photo from the camera or the gallery, a square system crop, then
 * two JPEG copies whose paths go to a listener. pickFromCamera and pickFromPhoto store the
 * listener and sizes in static fields, check runtime permissions and launch an activity with a
 * request code. The host must forward results to onActivityResult, which routes through
 * onPickFromCamera or onPickFromPhoto to cropImage and finally onCropImage. cameraUri and
 * cropImagePath carry file locations between these steps. InvokeListener clears pickListener,
 * which is what allows the next pick; after a permission request the pick stays pending with the
 * listener still set.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;
import com.pellalix.utility.Scheduler;

import java.io.File;
import java.io.FileOutputStream;

public final class ImagePicker
{
    /**
     * On activity result request code
     */
    public static final int ACTIVITY_REQ_PHOTO = 181;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these three values
     * and ignores others.
     */
    public static final int ACTIVITY_REQ_CAMERA = 182;
    public static final int ACTIVITY_REQ_CROP_PHOTO = 183;
    /**
     * Request codes passed to requestPermissions when camera or storage permissions are missing.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 191;
    public static final int PHOTO_PICK_PERMISSION_REQUEST = 192;

    /**
     * Listener of the pick in progress; null when no pick is running.
     */
    public static ImagePickListener pickListener = null;
    /**
     * Crop output edge length and width of the big saved image.
     */
    public static int imagePickSize;
    /**
     * Width of the small saved image.
     */
    public static int imageScaleSize;
    /**
     * File Uri the camera app writes to; set when the capture intent launches and read back in
     * onPickFromCamera.
     */
    private static Uri cameraUri;
    /**
     * Fixed crop output file, set in cropImage and decoded in onCropImage.
     */
    private static String cropImagePath;

    /**
     * While another pick is pending, the new listener gets (null, null) on the main thread and the
     * pending pick is untouched. On API 23+ all three permissions must be granted; otherwise they
     * are requested and the method returns with the pick pending. An exception during the check
     * goes straight to launching the camera.
     */
    public static void pickFromCamera(int pickSize, int scaleSize, ImagePickListener listener)
    {
        if (pickListener != null)
        {
            Scheduler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPick(null,null);
                }
            });
            return;
        }
        pickListener = listener;
        imagePickSize = pickSize;
        imageScaleSize = scaleSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MainActivity activity = MainActivity.Get();
            boolean permissionsGranted = true;
            try
            {
                Debugger.LogI("ContextCompat has checkSelfPermission");
                int camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                int write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionsGranted = camera==PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
                if (permissionsGranted) {
                    pickFromCameraInternal(imagePickSize,imageScaleSize,pickListener);
                }else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST);
                }
            }
            catch (Exception e)
            {
                pickFromCameraInternal(imagePickSize,imageScaleSize,pickListener);
            }
        }else {
            Debugger.LogI("Build version sdk_INI = "+Build.VERSION.SDK_INT);
            pickFromCameraInternal(imagePickSize,imageScaleSize,pickListener);
        }
    }

    /**
     * On API 24+ the permissions are checked again, and a missing one triggers the request and an
     * early return. The capture goes to camera/<current millis>.jpg under the external cache dir;
     * any exception ends the pick with (null, null).
     */
    public static void pickFromCameraInternal(int pickSize, int scaleSize, ImagePickListener listener)
    {
        Activity activity = MainActivity.Get();
        try
        {
            boolean permissionsGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                int write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionsGranted = camera==PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
                if (!permissionsGranted) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST);
                    return;
                }
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            // The directory must exist before the camera app is asked to write into it.
            mkDir();
            String path = FileUtil.externalCacheDir() + "camera/";
            String fileName = path + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(fileName);
            cameraUri = Uri.fromFile(imageFile);

            Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(photoCaptureIntent, ACTIVITY_REQ_CAMERA);
        }
        catch (Exception e)
        {
            Log.e("ImagePicker", e.getMessage());
            InvokeListener(null, null);
        }

    }


    /**
     * Unlike pickFromCamera, the busy case calls the new listener directly on the calling thread.
     * Only storage permissions are checked, because no camera is used.
     */
    public static void pickFromPhoto(int pickSize, int scaleSize, final ImagePickListener listener)
    {
        if (pickListener != null)
        {
            listener.onPick(null,null);
            return;
        }
        pickListener = listener;
        imagePickSize = pickSize;
        imageScaleSize = scaleSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionsGranted = true;
            Activity activity = MainActivity.Get();
            try
            {
                Debugger.LogI("ContextCompat has checkSelfPermission");
                // The reflective lookup throws if ContextCompat or its checkSelfPermission is
                // absent, and the catch then opens the gallery without checking.
                Class<?> contextCompat = Class.forName("androidx.core.content.ContextCompat");
                contextCompat.getDeclaredMethod("checkSelfPermission",Context.class,String.class);
                int write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionsGranted = write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
                if (permissionsGranted) {
                    pickFromPhotoInternal();
                }else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, PHOTO_PICK_PERMISSION_REQUEST);
                }
            }
            catch (Exception e)
            {
                Debugger.LogI("ContextCompat Does not have checkSelfPermission");
                pickFromPhotoInternal();
            }
        }else {
            pickFromPhotoInternal();
        }

    }

    /**
     * Opens the external image gallery; the chosen image returns as ACTIVITY_REQ_PHOTO and a
     * launch failure ends the pick with (null, null).
     */
    public static void pickFromPhotoInternal()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }
            Activity activity = MainActivity.Get();
            Intent photoPickIntent = new Intent(Intent.ACTION_PICK, null);
            photoPickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(photoPickIntent, ACTIVITY_REQ_PHOTO);

        }catch (Exception e) {
            Log.e("ImagePicker ERROR", e.getMessage());
            InvokeListener(null, null);
        }
    }
    /**
     * Unknown request codes are ignored. Exceptions from the handlers are printed here and do not
     * reach the caller; the pick then ends with (null, null).
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("ImagePicker", "onActivityResult, requestCode= "+requestCode+",resultCode="+resultCode);
        try
        {
            switch (requestCode)
            {
                case ACTIVITY_REQ_PHOTO:
                    onPickFromPhoto(resultCode,data);
                    break;
                case ACTIVITY_REQ_CAMERA:
                    onPickFromCamera(resultCode,data);
                    break;
                case ACTIVITY_REQ_CROP_PHOTO:
                    onCropImage(resultCode,data);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            InvokeListener(null, null);
        }
    }

    private static void onPickFromPhoto(int resultCode, Intent data)
    {
        // Cancel or any other non-OK code ends the pick with (null, null).
        if (Activity.RESULT_OK != resultCode)
        {

            Log.e("ImagePicker", "ACTIVITY_REQ_PHOTO not completion: "+resultCode);
            InvokeListener(null, null);
            return;
        }
        // A RESULT_OK without an Intent throws here, and onActivityResult ends the pick.
        Uri uri = data.getData();
        cropImage(uri);
    }

    private static void onPickFromCamera(int resultCode, Intent data)
    {
        if (Activity.RESULT_OK != resultCode)
        {
            Log.e("ImagePicker", "ACTIVITY_REQ_CAMERA not completion: "+resultCode);
            InvokeListener(null, null);
            return;
        }
        // The intent data is not used; the image is read from the Uri given to the camera as
        // EXTRA_OUTPUT.
        cropImage(cameraUri);
    }
    private static void mkDir(){
        // Same path as in pickFromCameraInternal and cropImage, so the capture file, the crop file
        // and this check share one directory.
        String path = FileUtil.externalCacheDir() + "camera/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    private static void cropImage(final Uri imageURI)
    {
        try
        {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            // indicate image type and Uri
            cropIntent.setType("image/*");
            Activity activity = MainActivity.Get();

            mkDir();
            // The crop output name is fixed, so each pick overwrites the previous crop file.
            cropImagePath = FileUtil.externalCacheDir() + "camera/imagepicker.jpg";
            File file = new File(cropImagePath);
            Uri outputUri = Uri.fromFile(file);
            cropIntent.setDataAndType(imageURI, "image/*");
            cropIntent.putExtra("crop", "true");
            // aspect ratio of the cropping area for the output image.
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // output image size
            cropIntent.putExtra("outputX", imagePickSize);
            cropIntent.putExtra("outputY", imagePickSize);
            cropIntent.putExtra("scale", true);
            // the result is written to outputUri instead of being returned as data
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.putExtra("noFaceDetection", true);
            activity.startActivityForResult(cropIntent, ACTIVITY_REQ_CROP_PHOTO);
        }
        catch (Exception e)
        {
            Log.e("ImagePicker","cropImage:" +  e.getMessage());
            InvokeListener(null, null);
        }
    }

    /**
     * Saves the cropped image in a big and a small size and reports both paths.
     */
    private static void onCropImage(int resultCode, final Intent data) throws Exception
    {
        if (Activity.RESULT_OK != resultCode)
        {
            Log.e("ImagePicker", "ACTIVITY_REQ_CROP_PHOTO failed with code: "+resultCode);
            InvokeListener(null, null);
            return;
        }
        // If the crop file cannot be decoded, bitmap is null. scaleAndSaveImage then throws, and
        // onActivityResult catches it and ends the pick.
        Bitmap bitmap = BitmapFactory.decodeFile(cropImagePath);
        // Both outputs are written to the cache root, outside camera/, so the directory deletion
        // below keeps them.
        String path = FileUtil.externalCacheDir();
        String srcImagePath = path + "avatar_big.jpg";
        String dstImagePath = path + "avatar_small.jpg";
        // The same decoded bitmap is scaled twice; for a 300-wide crop with sizes 300 and 100, the
        // scales are 1.0 and about 0.333.
        scaleAndSaveImage(bitmap, imagePickSize, srcImagePath);
        scaleAndSaveImage(bitmap, imageScaleSize, dstImagePath);
        InvokeListener(srcImagePath, dstImagePath);
        // Removes the capture and crop files. The listener only runs later on the main thread,
        // after both output files have been written.
        FileUtil.delDirectory(path + "camera/");
    }

    /**
     * Scales the image to the given width and saves it as JPEG.
     */
    private static void scaleAndSaveImage(Bitmap srcImage, int imageSize, String target) throws Exception
    {
        // The factor comes from the width alone and is applied to both axes, keeping the aspect
        // ratio; 600x400 with imageSize 200 gives 0.333 and a 200x133 result.
        float scale = ((float)imageSize)/srcImage.getWidth();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(srcImage,0,0,
                srcImage.getWidth(), srcImage.getHeight(),
                scaleMatrix, true);
        File destFile = new File(target);
        // Creates missing parent directories so the stream can open; an existing file is
        // overwritten.
        destFile.getParentFile().mkdirs();
        destFile.createNewFile();
        FileOutputStream fout = new FileOutputStream(destFile);
        try {
            // JPEG quality 80; the stream is closed in finally even if compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            fout.flush();
        } finally {
            fout.close();
        }
    }

    /**
     * Hands the result to the pending listener on the main thread and clears it.
     */
    public static void InvokeListener(final String pickedPath, final String scaledPath)
    {
        // Clearing before posting lets a new pick start at once and ensures each listener is
        // called at most once; with no pending listener nothing happens.
        final ImagePickListener listener = pickListener;
        pickListener = null;
        if (listener != null)
        {
            Scheduler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPick(pickedPath,scaledPath);
                }
            });
        }
    }
}
