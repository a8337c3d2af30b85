/*
 * Robolectric tests drive ImagePicker's camera and gallery picks through a real MainActivity. Each
 * test starts a pick, answers the permission prompt itself, and takes each intent the picker
 * starts for result with started(). It writes a JPEG where that intent points and hands the result
 * back with answer(), which also drains the main looper. The shared listener appends every onPick
 * pair to picks, so the tests count how many picks ended and check the two files. A pick ends with
 * two files, or with a pair of nulls on refusal, cancel or an empty result.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pellalix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The test plays the camera, gallery and crop apps: it reads each started intent, writes a real
 * JPEG where the app asks, and returns the result to the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * The order matters: assertArrayEquals compares position by position with what the picker
     * requested, and the grant arrays at the prompt answers follow this same order.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private MainActivity activity;
    /**
     * One {pickedPath, scaledPath} pair per onPick call; a pick that ends without an image shows
     * up here as {null, null}.
     */
    private final List<String[]> picks = new ArrayList<>();
    private final ImagePickListener listener = new ImagePickListener() {
        @Override
        public void onPick(String pickedPath, String scaledPath) {
            picks.add(new String[]{pickedPath, scaledPath});
        }
    };

    @Before
    public void setUp() {
        // pickListener is static, so it would otherwise carry a listener from an earlier test in
        // the same JVM into this one.
        ImagePicker.pickListener = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent started(int requestCode) {
        // getNextStartedActivityForResult takes the oldest start not read yet, so calls to
        // started() must follow the order the picker starts activities; if nothing was started,
        // next is null and the field read throws NullPointerException.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static void writeJpeg(Uri uri, int width, int height) throws Exception {
        // The picker's output uri is used as a plain file path, so this only works for file uris
        // such as those it hands out here.
        File file = new File(uri.getPath());
        // The picker may name a folder that does not exist yet; the result of mkdirs is ignored
        // and a failure shows up when the stream opens.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The bitmap is blank, so only its width and height matter to the picker; quality 90 just
        // gives a valid JPEG.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private void answer(Intent intent, int resultCode, Intent data) {
        // receiveResult delivers onActivityResult to the activity for the given started intent.
        shadowOf(activity).receiveResult(intent, resultCode, data);
        // Draining the main looper runs anything the picker posted there, so its effects have
        // happened before the test checks picks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int width(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read, so outWidth is known without decoding
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth;
    }

    /** Plays the crop app: a square JPEG where it is asked to write. */
    private void crop(Uri expectedSource) throws Exception {
        // The crop must act on the very uri the camera wrote or the gallery returned.
        Intent crop = started(ImagePicker.ACTIVITY_REQ_CROP_PHOTO);
        assertEquals(expectedSource, crop.getData());
        // The first size given to pickFrom* (600) comes back here as the crop width.
        assertEquals(600, crop.getIntExtra("outputX", 0));
        // The crop app writes to the uri in EXTRA_OUTPUT, so the picker must read its big file
        // from the place it chose itself.
        writeJpeg((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 600, 600);
        // No data intent comes back, as from a crop app that wrote to EXTRA_OUTPUT.
        answer(crop, Activity.RESULT_OK, null);
    }

    private void assertPicked() {
        // Exactly one pick ended, so onPick was called once and not again for the crop or camera
        // steps.
        assertEquals(1, picks.size());
        // The big file keeps the 600 width of the crop output.
        assertEquals(600, width(picks.get(0)[0]));
        // The small file is scaled to the second size given to pickFrom*: 600 wide in, 150 wide
        // out.
        assertEquals(150, width(picks.get(0)[1]));
        assertTrue(picks.get(0)[0].endsWith("avatar_big.jpg"));
        assertTrue(picks.get(0)[1].endsWith("avatar_small.jpg"));
        // The camera folder under the external cache must be gone once a pick ends; this is
        // checked after gallery picks too.
        assertFalse(new File(FileUtil.externalCacheDir() + "camera/").exists());
    }

    @Test
    public void cameraPickAfterPermissionsAreGrantedAtThePrompt() throws Exception {
        ImagePicker.pickFromCamera(600, 150, listener);
        // A camera pick asks for the camera and both storage permissions in one prompt.
        assertArrayEquals(CAMERA_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting in the shadow makes later permission checks pass, while the prompt's answer
        // must still be delivered by hand, as no prompt is shown under Robolectric.
        shadowOf(activity).grantPermissions(CAMERA_PERMISSIONS);
        activity.onRequestPermissionsResult(ImagePicker.CAMERA_PERMISSION_REQUEST, CAMERA_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent capture = started(ImagePicker.ACTIVITY_REQ_CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera intent carries the uri the picker wants the photo written to.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 800 by 600 is not square, so the crop step is the one that makes the 600 by 600 result.
        writeJpeg(photo, 800, 600);
        // No data intent comes back, so the picker must take the photo from its own output uri.
        answer(capture, Activity.RESULT_OK, null);
        crop(photo);
        assertPicked();
    }

    @Test
    public void galleryPickAfterPermissionsWhileABusyPickIsRefused() throws Exception {
        // The first size (600) is the crop width and the second (150) the small file's width, as
        // in the camera test.
        ImagePicker.pickFromPhoto(600, 150, listener);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // A gallery pick asks only for the two storage permissions.
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).grantPermissions(storage);
        activity.onRequestPermissionsResult(ImagePicker.PHOTO_PICK_PERMISSION_REQUEST, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = started(ImagePicker.ACTIVITY_REQ_PHOTO);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        List<String> busy = new ArrayList<>();
        // A second pick while the gallery is still open is refused; 300 and 100 never reach a
        // crop.
        ImagePicker.pickFromCamera(300, 100, new ImagePickListener() {
            @Override
            public void onPick(String pickedPath, String scaledPath) {
                busy.add(pickedPath + "," + scaledPath);
            }
        });
        // The looper is drained so the refusal is seen whether the picker gives it at once or
        // posts it.
        shadowOf(Looper.getMainLooper()).idle();
        // String concatenation turns both null paths into "null", so this proves the refused pick
        // got {null, null}.
        assertEquals(List.of("null,null"), busy);
        // The chosen image lives in the activity's cache folder and comes back as a file uri in
        // the result's data.
        Uri chosen = Uri.fromFile(new File(activity.getCacheDir(), "gallery.jpg"));
        writeJpeg(chosen, 1000, 700);
        answer(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        // The refused second pick did not disturb the first, which still crops and ends with one
        // entry in picks.
        crop(chosen);
        assertPicked();
    }

    @Test
    public void refusedPermissionCancelledCropAndEmptyResultEndThePickAndFreeTheNext() throws Exception {
        ImagePicker.pickFromCamera(600, 150, listener);
        // One denied permission out of three is enough to end the pick; the shadow granted nothing
        // in this test.
        activity.onRequestPermissionsResult(ImagePicker.CAMERA_PERMISSION_REQUEST, CAMERA_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // picks.get(0) is {null, null}: the refused pick reported once.
        assertArrayEquals(new String[]{null, null}, picks.get(0));

        // With all three permissions now granted, the next picks start their activities at once
        // with no prompt to answer, which also shows the refused pick freed the picker.
        shadowOf(activity).grantPermissions(CAMERA_PERMISSIONS);
        ImagePicker.pickFromCamera(600, 150, listener);
        Intent capture = started(ImagePicker.ACTIVITY_REQ_CAMERA);
        writeJpeg((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
        answer(capture, Activity.RESULT_OK, null);
        // Cancelling the crop ends the pick with {null, null} even though the photo was taken.
        answer(started(ImagePicker.ACTIVITY_REQ_CROP_PHOTO), Activity.RESULT_CANCELED, null);
        // A size of 2 means the cancel was reported once and the camera step reported nothing.
        assertEquals(2, picks.size());
        assertArrayEquals(new String[]{null, null}, picks.get(1));

        ImagePicker.pickFromPhoto(600, 150, listener);
        // Cancelling the gallery ends the pick before any crop is started.
        answer(started(ImagePicker.ACTIVITY_REQ_PHOTO), Activity.RESULT_CANCELED, null);
        assertEquals(3, picks.size());
        assertArrayEquals(new String[]{null, null}, picks.get(2));

        ImagePicker.pickFromPhoto(600, 150, listener);
        // RESULT_OK with no data intent gives no image uri, and the pick still ends with {null,
        // null}.
        answer(started(ImagePicker.ACTIVITY_REQ_PHOTO), Activity.RESULT_OK, null);
        assertEquals(4, picks.size());
        assertArrayEquals(new String[]{null, null}, picks.get(3));
    }
}
