/*
 * Tests the bridge between the script and the channel agent. Each test resets Accessor's statics,
 * starts MainActivity under Robolectric and calls Accessor as the script would. What reached the
 * script is read back from the log lines under CocosJavascriptJavaBridge.TAG. Other effects are
 * read from the logs of other tags (GMHelper, dev_one, MainAgent, SuperHelper), from
 * ShadowAlertDialog and from the intents the activity started. The package metadata configures
 * MainAgent, and one test clears that metadata to get DefaultChannel.
 */
package com.pellalix.channelagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.MainAgent;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.pellalix.MainActivity;
import com.pellalix.nativeaccess.DeviceTool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelBridgeTest {
    /**
     * Set by start(). Any test that never calls start leaves these fields null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Accessor's statics outlive a test: each test starts the app afresh. */
    static void resetAccessor() throws Exception {
        // Accessor.release runs first. Then the private statics isInit, isDefau, isMai and
        // _onExitTime are forced back by reflection, so no state carries over into the next test.
        Accessor.release();
        setStatic("isInit", false);
        setStatic("isDefau", true);
        setStatic("isMai", false);
        setStatic("_onExitTime", 0L);
    }

    static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField reaches a private field, and set(null, ...) works because the field is
        // static. If a field is renamed in Accessor, this throws NoSuchFieldException.
        Field field = Accessor.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void start() {
        // setup() runs create, start, postCreate and resume and makes the activity visible. The
        // idle call then runs the tasks posted during startup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Before
    public void setUp() throws Exception {
        resetAccessor();
        // Logs and dialogs from earlier tests are cleared, because the assertions search them.
        ShadowLog.clear();
        ShadowAlertDialog.reset();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those posted through Scheduler or
        // from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The script lines that reached the game. */
    private static List<String> script() {
        // Idles first, so that script calls posted to the main thread have run and logged before
        // the log is read.
        idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject loginSent() throws Exception {
        List<String> lines = script();
        // Exactly one script call is expected. The prefix NativeAgent.OnLogin(' is 21 characters
        // long, so substring(21, length - 2) keeps the JSON between it and the closing ').
        assertEquals(1, lines.size());
        String line = lines.get(0);
        assertTrue(line, line.startsWith("NativeAgent.OnLogin('") && line.endsWith("')"));
        return new JSONObject(line.substring("NativeAgent.OnLogin('".length(), line.length() - 2));
    }

    @Test
    public void startReadsPackageInfoAndCreatesMainAgent() {
        start();
        assertEquals("1.0.9", Accessor.GetPkgData().version);
        assertEquals("com.renmezo", Accessor.GetPkgData().pkg);
        assertEquals("com.renmezo", Accessor.GetPkgData().applicationId);
        assertEquals("login_bg", Accessor.GetPkgData().deploy.loginBg);
        assertTrue(Accessor.GetPkgDataJson().contains("\"applicationId\":\"com.renmezo\""));
        // With the metadata present, Accessor creates MainAgent. Init then reports true, and
        // GMHelper logs the activity it was given.
        assertTrue(Accessor.Singleton() instanceof MainAgent);
        assertTrue(Accessor.Init());
        assertTrue(logged("GMHelper", "init com.pellalix.MainActivity"));
    }

    @Test
    public void loginSendsTheSdkUser() throws Exception {
        start();
        Accessor.Login();
        JSONObject user = loginSent();
        // The agent's account id starts with guest_. The token is checked only for its
        // 36-character length.
        assertTrue(user.getString("accountId").startsWith("guest_"));
        assertEquals(36, user.getString("token").length());
    }

    @Test
    public void defaultChannelWithoutAgentClassSignsInWithTheDeviceId() throws Exception {
        // Clearing the metadata leaves no agent_class, so Accessor falls back to DefaultChannel,
        // and Accessor.Init then reports false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.renmezo").applicationInfo.metaData = null;
        // A fixed ANDROID_ID gives DeviceTool a known device value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        start();
        assertTrue(Accessor.Singleton() instanceof DefaultChannel);
        assertFalse(Accessor.Init());
        Accessor.Login();
        JSONObject user = loginSent();
        // DefaultChannel answers inside Login, so the OnLogin line is already logged. accountId
        // equals getUUID, and the token is empty.
        assertEquals(DeviceTool.getUUID(), user.getString("accountId"));
        assertEquals("", user.getString("token"));
        // Clearing the log separates the logout call from the login line already checked.
        ShadowLog.clear();
        Accessor.LogOut();
        assertEquals(List.of("NativeAgent.OnLogOut(0)"), script());
    }

    @Test
    public void logOutReachesTheScriptOnce() {
        start();
        Accessor.LogOut();
        // A list with exactly one element means MainAgent's logout reaches the script once, not
        // twice.
        assertEquals(List.of("NativeAgent.OnLogOut(0)"), script());
    }

    @Test
    public void behaveiousReportsTheRoleTypeOfEachKind() {
        start();
        // roleId 9000000001 is above the int maximum of 2147483647, which is why UserInfo keeps it
        // as a long.
        Accessor.SetUserInfo("{\"serverName\":\"S1\",\"serverId\":3,\"roleName\":\"Ann\",\"roleId\":9000000001,\"level\":12}");
        assertEquals("Ann", Accessor.GetUserInfo().roleName);
        assertEquals(9000000001L, Accessor.GetUserInfo().roleId);
        // Each pair holds a Behaveious type and the suffix expected after the fixed success text
        // in the dev_one log. The unknown type Other gives an empty suffix.
        String[][] kinds = {{"LevelUp", "levelup"}, {"CreatRole", "createrole"}, {"EnterServer", "enterserver"}, {"Other", ""}};
        for (String[] kind : kinds) {
            ShadowLog.clear();
            Accessor.Behaveious("{\"type\":\"" + kind[0] + "\"}");
            assertTrue(kind[0], logged("dev_one", "角色上报成功" + kind[1]));
        }
    }

    @Test
    public void maiIsAnsweredUnpaidAndCheckedOnceAtTheNextStart() {
        start();
        Accessor.SetUserInfo("{\"serverName\":\"S1\",\"serverId\":3,\"roleName\":\"Ann\",\"roleId\":7,\"level\":12}");
        // moneyAmount 6 is read into the Integer field. dev_one then logs the fixed failure text
        // followed by unpaid: o-1.
        Accessor.Mai("{\"count\":1,\"orderId\":\"o-1\",\"productId\":\"gem\",\"currencyName\":\"Gems\",\"moneyAmount\":6}");
        assertTrue(logged("dev_one", "支付上报失败unpaid: o-1"));
        // A full pause, stop, restart, start and resume cycle leads to one mai_check message with
        // the value '1' for the script.
        controller.pause().stop().restart().start().resume();
        assertEquals(List.of("NativeAgent.Message('mai_check','1')"), script());
        controller.pause().stop().restart().start().resume();
        // The log was not cleared, so a size of 1 means the second cycle sent nothing more: the
        // check is sent only once.
        assertEquals(1, script().size());
    }

    @Test
    public void advertSuccessEchoesTheRequest() {
        start();
        // Before any Advert request, a success sends nothing to the script.
        Accessor.AdvertSuccess();
        assertTrue(script().isEmpty());
        Accessor.Advert("{\"id\":\"ad7\"}");
        Accessor.AdvertSuccess();
        // The text of the earlier request is echoed back as the message body under wx_advert-e.
        assertEquals(List.of("NativeAgent.Message('wx_advert-e','{\"id\":\"ad7\"}')"), script());
    }

    @Test
    public void restartGameAsksThenRelaunches() {
        start();
        // The message is MessageInfo's JSON: type chooses the action, and msg becomes the dialog
        // text.
        Accessor.OnMessage("{\"type\":\"reStartGame\",\"msg\":\"Restart now?\"}");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart now?", shadowOf(dialog).getMessage().toString());
        // Nothing is started before the user answers the dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After OK the activity finishes, starts a fresh MainActivity and kills its own process,
        // which Robolectric records instead of actually killing the process.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restartWithoutTipAndOpenUrl() {
        start();
        // OpenUrl starts an ACTION_VIEW intent with msg as its data.
        Accessor.OnMessage("{\"type\":\"OpenUrl\",\"msg\":\"https://example.com/a\"}");
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        // reStartGameNoTip relaunches without a dialog, and the checks below run without idling,
        // so the relaunch happens synchronously inside OnMessage.
        Accessor.OnMessage("{\"type\":\"reStartGameNoTip\",\"msg\":\"\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeMessagesOpenTheGmStoreOfThatType() {
        start();
        // Each store type shows a dialog titled with that type. Pressing OK makes MainAgent log
        // the FacebookActive line for the type.
        for (String type : new String[]{"GMStore", "ResourcesStore", "SuperDiscount"}) {
            ShadowLog.clear();
            Accessor.OnMessage("{\"type\":\"" + type + "\",\"msg\":\"\"}");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(type, shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(type, logged("MainAgent", "---------------FacebookActive " + type + "-----------"));
        }
    }

    @Test
    public void messageEscapesBothArguments() {
        start();
        // Given a'b and c\d followed by a newline, the output escapes the quote as \', the
        // backslash as \\ and the newline as \n, so the quoted arguments stay one valid script
        // line.
        Accessor.Message("a'b", "c\\d\ne");
        assertEquals(List.of("NativeAgent.Message('a\\'b','c\\\\d\\ne')"), script());
    }

    @Test
    public void copyTextAudioAndLoadComplete() {
        start();
        Accessor.CopyText("code-42");
        Accessor.SetAudio(true);
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getText().toString());
        // SetAudio is echoed to the script as NativeAgent.SetAudio(true).
        assertEquals(List.of("NativeAgent.SetAudio(true)"), script());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The two children are the game's FrameLayout and MainActivity's launch overlay.
        // LoadComplete removes the overlay and leaves the FrameLayout as the only child.
        assertEquals(2, content.getChildCount());
        Accessor.LoadComplete();
        idle();
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void backShowsTheEndGamePromptAndTwoQuickPressesAskToExit() throws Exception {
        start();
        // The first press shows an end-game prompt. Its negative button keeps the game running and
        // sends nothing to the script.
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(script().isEmpty());
        // This press comes within 2000 ms of the press above, so exitGameTip goes to the script.
        activity.onBackPressed();
        assertEquals(List.of("NativeAgent.Message('exitGameTip','')"), script());
        // A second press more than 2000 ms after the first sends nothing.
        ShadowLog.clear();
        activity.onBackPressed();
        // Moves the stored first-press time 2500 ms into the past, beyond the 2000 ms window, so
        // the next press does not count as a quick second press.
        setStatic("_onExitTime", System.currentTimeMillis() - 2500);
        activity.onBackPressed();
        assertTrue(script().isEmpty());
    }

    @Test
    public void activityCallbacksReachTheSdk() {
        start();
        // Each controller step calls a MainActivity callback, which forwards through Accessor to
        // the agent. Each call then shows up as one of the SuperHelper log lines listed below.
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent("x"));
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        controller.saveInstanceState(new Bundle());
        controller.restoreInstanceState(new Bundle());
        activity.startActivityForResult(new Intent("y"), 7);
        // Delivers a result for request 7, which reaches onActivityResult and from there Accessor.
        shadowOf(activity).receiveResult(new Intent("y"), 0, null);
        // An empty permission result still reaches the agent, because the agent receives every
        // request code first.
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        controller.pause().stop().destroy();
        String[] calls = {"activity_pause", "activity_stop", "activity_restart", "activity_start", "activity_resume",
                "activity_newIntent", "activity_configurationChanged", "activity_save_instance_state", "activity_restore_instance_state",
                "activity_Result", "activity_RequestPermissionsResult", "activity_destroy"};
        for (String call : calls) {
            // Only the presence of each line is checked, not the order or the count.
            assertTrue(call, logged("SuperHelper", call));
        }
    }
}
