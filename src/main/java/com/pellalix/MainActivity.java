/*
 * Hosts the game. onCreate records the activity in a static field, lays a full-screen
 * single-colour view over the content and then starts Accessor. Each lifecycle and system callback
 * calls the framework first and then forwards to the matching Accessor hook; activity and
 * permission results also go to ImagePicker. Other classes reach the activity through Get(),
 * FileUtil for its cache folder for example. loadComplete and showDialog may be called from any
 * thread, because both post their work to the UI thread.
 */
package com.pellalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pellalix.channelagent.Accessor;
import com.pellalix.nativeaccess.ImagePicker;

/**
 * The game's activity. It shows a launch view until the script reports that the game has loaded,
 * and hands each callback to Accessor.
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate and never cleared, so Get() returns the most recently created activity, or
     * null before the first onCreate.
     */
    private static MainActivity instance;

    /**
     * The overlay added in onCreate. It is null once loadComplete has removed it, and from then on
     * further loadComplete calls do nothing.
     */
    private View launchView;

    /**
     * Returns null until some MainActivity has run onCreate.
     */
    public static MainActivity Get() {
        return instance;
    }

    /**
     * Callbacks for showDialog's two buttons. Only clickNo receives the dialog itself.
     */
    public interface onDialog {
        void clickOk();

        void clickNo(DialogInterface dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before Accessor.onCreate runs, so Get() already returns this activity while
        // Accessor and its agent start up.
        instance = this;
        launchView = new View(this);
        launchView.setBackgroundColor(Color.rgb(16, 24, 48));
        // addContentView stacks the overlay over any content already set. ChannelBridgeTest counts
        // two children in the content view before LoadComplete and one after it.
        addContentView(launchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Accessor.onCreate(savedInstanceState);
    }

    /**
     * Removes the launch view once the game has loaded.
     */
    public void loadComplete() {
        // Posting to the UI thread lets callers on other threads use this, because views may only
        // be changed on the thread that owns them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a repeated call harmless. The parent is the content frame
                // that addContentView put the overlay in.
                if (launchView != null) {
                    ((ViewGroup) launchView.getParent()).removeView(launchView);
                    launchView = null;
                }
            }
        });
    }

    /**
     * Builds and shows a new dialog on the UI thread. listener must be non-null, because both
     * buttons call it without a check.
     */
    public void showDialog(final String msg, final String ok, final String no, final onDialog listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is the dialog's context. As with any AlertDialog button, pressing
                // either button also dismisses the dialog.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.clickOk();
                            }
                        })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.clickNo(dialog);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onStart() {
        // Every lifecycle override calls super before Accessor, so the framework's state is
        // already updated when the agent sees the call.
        super.onStart();
        Accessor.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Accessor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Accessor.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Accessor.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Accessor.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Accessor.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Accessor.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both Accessor and ImagePicker, whatever its request code.
        Accessor.onActivityResult(requestCode, resultCode, data);
        ImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Accessor's agent sees every permission result first. Only ImagePicker's two request
        // codes are handled further here.
        Accessor.Singleton().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ImagePicker.CAMERA_PERMISSION_REQUEST || requestCode == ImagePicker.PHOTO_PICK_PERMISSION_REQUEST) {
            // An empty result means the request was interrupted, which counts as refused.
            boolean granted = grantResults.length > 0;
            // All results must be granted. For example, the results GRANTED and DENIED give false,
            // and ImagePicker's listener then hears (null, null).
            for (int result : grantResults) {
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                ImagePicker.InvokeListener(null, null);
            } else if (requestCode == ImagePicker.CAMERA_PERMISSION_REQUEST) {
                // Resumes the camera pick with the sizes and listener held in ImagePicker's static
                // fields.
                ImagePicker.pickFromCameraInternal(ImagePicker.imagePickSize, ImagePicker.imageScaleSize, ImagePicker.pickListener);
            } else {
                ImagePicker.pickFromPhotoInternal();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Accessor.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // super saves the framework's view state first, and then Accessor receives the same
        // Bundle.
        Accessor.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Accessor.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Accessor.onLowMemory();
    }

    /**
     * Leaving the activity is never started here. In ChannelBridgeTest one press shows an end-game
     * prompt, and two quick presses send exitGameTip to the script.
     */
    @Override
    public void onBackPressed() {
        // No super: Accessor and the agent decide about leaving.
        Accessor.onBackPressed();
    }
}
