// Stand-in for the channel's sign-in and payment SDK (not rebuilt): it signs in a local guest, answers every
// payment unpaid, and logs each activity callback it is handed.
package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SuperHelper {
    private static final String TAG = "SuperHelper";
    private static final SuperHelper instance = new SuperHelper();
    private final String guestId = "guest_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    private Activity activity;
    private LogoutListen logoutListen;

    public static SuperHelper geApi() {
        return instance;
    }

    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        Log.i(TAG, "activity_creat");
    }

    public void register_logoutListen(LogoutListen listen) {
        logoutListen = listen;
    }

    public void login(LoginListen listen) {
        JSONObject user = new JSONObject();
        try {
            user.put("super_user_id", guestId);
            user.put("token", UUID.randomUUID().toString());
            // A guest has no birthday or real-name auth, so those keys are left out.
        } catch (JSONException e) {
            listen.defeat(e.getMessage());
            return;
        }
        listen.login_success(user.toString());
    }

    public void logout(LogoutListen listen) {
        listen.logout_success(guestId);
        if (logoutListen != null) {
            logoutListen.logout_success(guestId);
        }
    }

    public void setData(GameInfor gameInfor, GameInforListen listen) {
        listen.game_info_success(gameInfor.getRole_type());
    }

    public void pay(SupersdkPay pay, PayListen listen) {
        listen.pay_defeat("unpaid: " + pay.getGame_order_sn());
    }

    public void EndGame(final LogoutGameListen listen) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.confirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.cancel();
                    }
                })
                .show();
    }

    public void activity_start() {
        Log.i(TAG, "activity_start");
    }

    public void activity_pause() {
        Log.i(TAG, "activity_pause");
    }

    public void activity_restart() {
        Log.i(TAG, "activity_restart");
    }

    public void activity_resume() {
        Log.i(TAG, "activity_resume");
    }

    public void activity_stop() {
        Log.i(TAG, "activity_stop");
    }

    public void activity_destroy() {
        Log.i(TAG, "activity_destroy");
    }

    public void activity_Result(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "activity_Result");
    }

    public void activity_RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "activity_RequestPermissionsResult");
    }

    public void activity_newIntent(Intent intent) {
        Log.i(TAG, "activity_newIntent");
    }

    public void activity_configurationChanged(Configuration newConfig) {
        Log.i(TAG, "activity_configurationChanged");
    }

    public void activity_save_instance_state(Bundle outState) {
        Log.i(TAG, "activity_save_instance_state");
    }

    public void activity_restore_instance_state(Bundle savedInstanceState) {
        Log.i(TAG, "activity_restore_instance_state");
    }
}
