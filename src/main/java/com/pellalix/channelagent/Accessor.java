/*
 * Static bridge between the Android activity, the Cocos JS game and a pluggable channel
 * implementation of AccessorIF. Singleton() picks that channel once, and initGame (reached through
 * onCreate) must run before any forwarding method, because those methods use s_Singleton directly.
 * Calls from the game such as Login, Mai, Advert and OnMessage parse their JSON with the shared
 * Gson and hand it to the channel. Results go back through CocosHelper.runOnGameThread, which
 * evaluates NativeAgent.* JS strings. Activity lifecycle callbacks are forwarded to the channel
 * one for one.
 */
package com.pellalix.channelagent;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.google.gson.Gson;
import com.pellalix.Bean.BehaveiousInfo;
import com.pellalix.Bean.MessageInfo;
import com.pellalix.Bean.PackAgeInfo;
import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class Accessor {

    /**
     * Null until initGame parses the asset; it also stays null if reading the asset throws
     * IOException.
     */
    private static PackAgeInfo pkgData;

    private static AccessorIF s_Singleton = null;

    public static PackAgeInfo GetPkgData() {
        return pkgData;
    }

    public static String GetPkgDataJson() {
        return gson.toJson(pkgData);
    }

    /**
     * Stays true unless a named channel class was instantiated without throwing; Init() reports
     * its negation.
     */
    private static Boolean isDefau = true;

    /**
     * Copied into pkgData only during initGame, so it must be set before onCreate for the value to
     * appear there.
     */
    public static int inseid;
    public static Gson gson = new Gson();

    /**
     * Looks up the class name first in the manifest meta-data "agent_class", then in the string
     * resource "agent_class". If neither gives a name, DefaultChannel is used. For example, with
     * no meta-data and a resource id of 0, className stays null and DefaultChannel is created.
     */
    public static AccessorIF Singleton() {
        if (null == s_Singleton) {
            try {
                String className = null;
                ApplicationInfo appInfo = getApplicationInfo(MainActivity.Get());
                if (appInfo != null && appInfo.metaData != null) {
                    className = appInfo.metaData.getString("agent_class");
                }
                Log.e("YL", "Singleton: "+className );
                if (className == null || className.isEmpty()) {
                    if (MainActivity.Get() != null && MainActivity.Get().getResources() != null) {
                        // 获取包名
                        String packageName = MainActivity.Get().getPackageName();
                        // 通过包名获取字符串资源 agent_class 的 id
                        int id = MainActivity.Get().getResources().getIdentifier("agent_class", "string", packageName);
                        Log.e("YL", "Singleton: "+id );
                        if (id!=0) {
                            className = MainActivity.Get().getResources().getString(id);
                        }
                    }

                }
                if (className != null && !className.isEmpty()) {
                    // The named class needs a no-argument constructor and must implement
                    // AccessorIF; a missing class, a failed construction or a failed cast throws,
                    // the exception is logged, and the DefaultChannel fallback below applies.
                    Class<?> clazz = Class.forName(className);
                    if (clazz != null) {
                        s_Singleton = (AccessorIF) clazz.newInstance();
                    }
                    isDefau = false;
                }
            } catch (Exception exception) {
                Debugger.LogE(exception.toString());
            }
            if (null == s_Singleton) {
                s_Singleton = new DefaultChannel();
            }
        }

        return s_Singleton;
    }

    public static void release() {
        s_Singleton = null;
    }

    /**
     * Returns null instead of throwing when the package manager or name is missing, a
     * RuntimeException occurs, or the package is not found. GET_META_DATA is needed for metaData
     * to be filled.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager pm;
        String packageName;
        try {
            pm = context.getPackageManager();
            packageName = context.getPackageName();
            if (pm == null || packageName == null) {
                return null;
            }
        } catch (RuntimeException ex) {
            return null;
        }
        try {
            return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public static void onCreate(Bundle savedInstanceState) {

        // The flags let content lay out behind the navigation and status bars; the cutout mode
        // below extends it into the display cutout as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            MainActivity.Get().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // 使内容绘制在刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = MainActivity.Get().getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            MainActivity.Get().getWindow().setAttributes(lp);
        }
        MainActivity.Get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initGame(savedInstanceState);
    }

    private static boolean isInit = false;

    /**
     * Runs at most once per process because of isInit, so a second onCreate does not re-read the
     * asset, add another layout or create the channel again.
     */
    private static void initGame(Bundle savedInstanceState) {
        if (isInit) {
            return;
        } else {
            isInit = true;
        }
        AssetManager am = MainActivity.Get().getResources().getAssets();
        Log.i("Yl", "initGame");
        try {
            InputStreamReader inputReader = new InputStreamReader(am.open("PackageInfo.txt"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
            inputReader.close();
            bufReader.close();
            pkgData = gson.fromJson(result, PackAgeInfo.class);
            // These three values are set after parsing, so any values for them in the asset are
            // replaced; language comes from Locale.toString, such as "en_US".
            pkgData.inseid = inseid;
            pkgData.language = Locale.getDefault().toString();
            pkgData.applicationId = MainActivity.Get().getApplication().getPackageName();
            Log.i("Yl", "PackageInfo: " + gson.toJson(pkgData));
        } catch (IOException e) {
            e.printStackTrace();
        }
        FrameLayout layout = new FrameLayout(MainActivity.Get());
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The full-screen FrameLayout is added on top of the existing content before the SDK and
        // the channel are initialized.
        MainActivity.Get().addContentView(layout, param);
        SDKWrapper.shared().init(MainActivity.Get());
        Singleton().onCreate(savedInstanceState);
    }

    public static void LoadComplete() {
        MainActivity.Get().loadComplete();
    }

    /**
     * Returns true only when a configured channel class was loaded, letting the caller tell it
     * apart from DefaultChannel.
     */
    public static Boolean Init() {
        s_Singleton.Init();
        return !isDefau;
    }

    private static UserInfo gameUser = null;

    public static UserInfo GetUserInfo() {
        return gameUser;
    }

    public static void SetUserInfo(String json) {
        gameUser = gson.fromJson(json, UserInfo.class);
    }


    public static void Login() {
        s_Singleton.Login();
    }

    public static void LogOut() {
        s_Singleton.logOut();
    }

    private static boolean isMai = false;

    /**
     * isMai makes the next onStart report mai_check with "1" to the game.
     */
    public static void Mai(String json) {
        Log.i("Yl", "Mai: " + json);
        isMai = true;
        MaiRequest request = gson.fromJson(json, MaiRequest.class);
        s_Singleton.Mai(request);
    }

    /**
     * The int is written as a bare numeric literal into the JS call, which runs on the game thread
     * where the JS engine lives.
     */
    public static void OnLogOut(int i) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("NativeAgent.OnLogOut(" + i + ")");
            }
        });
    }

    public static void OnLogOut() {
        OnLogOut(0);
    }

    public static void CopyText(String text) {
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) MainActivity.Get().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }
        });
    }

    public static void Behaveious(String json) {
        Log.i("Yl", "Behaveious: " + json.toString());
        BehaveiousInfo info = gson.fromJson(json, BehaveiousInfo.class);
        s_Singleton.Behaveious(info);
    }

    public static void SetAudio(final Boolean open) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("NativeAgent.SetAudio(" + open + ")");
            }
        });
    }

    private static String adv = null;

    /**
     * The raw JSON is kept so AdvertSuccess can send it back; it stays set afterwards, so a later
     * AdvertSuccess call repeats the same payload.
     */
    public static void Advert(String json) {
        adv = json;
        AdRequest adInfo = gson.fromJson(json, AdRequest.class);
        s_Singleton.Advert(adInfo);
    }

    public static void AdvertSuccess() {
        if (adv != null) {
            Message(ChannelToGame.wx_advertE, adv);
        }
    }

    public static void MaiCheck(int i) {
        Message(ChannelToGame.mai_check, i + "");
    }

    /**
     * reStartGame, reStartGameNoTip, exitGame, exitGameNoTip and OpenUrl are handled here. The
     * exit and URL branches return, while the reStartGame branch only shows a dialog and falls
     * through, so that message also reaches the channel's OnMessage. Any other type goes only to
     * the channel, and info.type must be non-null.
     */
    public static void OnMessage(String json) {
        Log.i("Yl", "OnMessage: " + json);
        MessageInfo info = gson.fromJson(json, MessageInfo.class);
        if (info.type.equals(GameToChannel.reStartGame)) {
            MainActivity.Get().showDialog(info.msg, "确定", "取消", new MainActivity.onDialog() {
                @Override
                public void clickOk() {
                    reStartGame();
                }

                @Override
                public void clickNo(DialogInterface dialog) {
                    dialog.cancel();
                }
            });
        } else if (info.type.equals(GameToChannel.reStartGameNoTip)) {
            reStartGame();
        } else if (info.type.equals(GameToChannel.exitGameNoTip)) {
            exitGame();
            return;
        } else if (info.type.equals(GameToChannel.exitGame)) {
            exitGame();
            return;
        } else if (info.type.equals(GameToChannel.OpenUrl)) {
            openWeblink(info.msg);
            return;
        }
        s_Singleton.OnMessage(info.type, info.msg);
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // String.valueOf turns null into "null". Backslashes are replaced first so the backslashes
        // added for quotes and newlines are not doubled; for example it's becomes it\'s.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Both arguments are escaped so quotes or newlines cannot end the JS string literal. For
     * example, Message("mai_check", "1") evaluates NativeAgent.Message('mai_check','1').
     */
    public static void Message(String type, String msg) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Log.e("YL", "Message: " + type);
                CocosJavascriptJavaBridge.evalString("NativeAgent.Message('" + escapeJs(type) + "','" + escapeJs(msg) + "')");
            }
        });
    }

    public static void LoginCallBack(final LoginData logdata) {
        Log.i("Yl", "LoginCallBack: " + logdata.toString());
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // isInit is checked when the task runs on the game thread, not when LoginCallBack
                // was called.
                if (isInit) {
                    CocosJavascriptJavaBridge.evalString("NativeAgent.OnLogin('" + escapeJs(logdata.toString()) + "')");
                }
            }
        });
    }

    /**
     * 点击返回键退出游戏
     */
    public static void onDefauBackPressed() {
        // A back press with no pending stamp only records the time. The next press clears the
        // stamp and sends exitGameTip to the game only if it came within 2000 ms. Presses at 1000
        // and 2500 ms send it; presses at 1000 and 4000 ms do not, and the following press starts
        // a new pair.
        long onExitTime = System.currentTimeMillis();
        long lastExitTime = _onExitTime;
        if (lastExitTime == 0) {
            _onExitTime = onExitTime;
            return;
        }
        _onExitTime = 0;
        if (onExitTime - lastExitTime < 2000) {
            Message(ChannelToGame.exitGameTip, "");
        }
    }

    /**
     * Zero means no first press is pending.
     */
    private static long _onExitTime = 0;

    public static void exitGame() {
        MainActivity.Get().finish();
        // System.exit follows finish so the process ends instead of staying cached.
        System.exit(0);
    }

    /**
     * Finishes the activity and starts a new task of the same activity class, then kills this
     * process. Killing the process discards this class's static state, such as isInit, s_Singleton
     * and pkgData.
     */
    public static void reStartGame() {
        MainActivity.Get().finish();
        Intent restartIntent = new Intent(MainActivity.Get(), MainActivity.Get().getClass());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.Get().startActivity(restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void onResume() {
        s_Singleton.onResume();
    }

    public static void onPause() {
        s_Singleton.onPause();
    }

    public static void onDestroy() {
        s_Singleton.onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        s_Singleton.onActivityResult(requestCode, resultCode, data);
        Log.d("TL", "=============================================onActivityResult: ");
    }

    public static void onNewIntent(Intent intent) {
        s_Singleton.onNewIntent(intent);
    }

    public static void onRestart() {
        s_Singleton.onRestart();
        Log.d("TL", "=============================================onRestart: ");
    }

    public static void onStop() {
        s_Singleton.onStop();

    }

    public static void onBackPressed() {
        // The channel decides first; only when it returns true does the default double-press
        // handling run.
        Boolean canExit = s_Singleton.onBackPressed();
        if (canExit) {
            onDefauBackPressed();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        s_Singleton.onConfigurationChanged(newConfig);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        s_Singleton.onRestoreInstanceState(savedInstanceState);
    }

    public static void onSaveInstanceState(Bundle outState) {
        s_Singleton.onSaveInstanceState(outState);
    }

    public static void onStart() {
        // Runs when the activity comes back after a Mai request, telling the game with mai_check
        // "1" before the channel's onStart.
        if (isMai) {
            isMai = false;
            MaiCheck(1);
        }
        s_Singleton.onStart();
    }

    public static void onLowMemory() {
        s_Singleton.onLowMemory();
    }

    public static void openWeblink(String url) {
        // The intent is started on the UI thread with ACTION_VIEW, so the system picks the app
        // that handles the URL.
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                MainActivity.Get().startActivity(intent); //启动浏览器
            }
        });
    }
}
