// Stand-in for the GM store SDK (not rebuilt): a store is a dialog named after its kind, with one top-up button.
package com.caldavel.gmsupersdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.caldavel.gmsupersdk.constant.FunctionType;

public class GMHelper {
    private static final GMHelper instance = new GMHelper();

    public static void init(Activity activity) {
        Log.i("GMHelper", "init " + activity.getClass().getName());
    }

    public static GMHelper geApi() {
        return instance;
    }

    public void openGMStore(FunctionType type, Activity activity, final IGmTopupListen listen) {
        new AlertDialog.Builder(activity)
                .setTitle(type.name())
                .setPositiveButton("Top up", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.onTopupClick();
                    }
                })
                .show();
    }
}
