/*
 * Connects the game's Accessor layer to two SDKs: SuperHelper handles activity lifecycle, login,
 * logout, role reporting, payment and the exit prompt, while GMHelper opens store pages. Requests
 * from the game arrive through the AccessorIF overrides. Each is turned into an SDK bean, filled
 * from the request and from Accessor.GetUserInfo(), and sent along with a listener. Results come
 * back asynchronously: a successful login becomes LoginData for Accessor.LoginCallBack, and a
 * logout reported to the listener registered in onCreate reaches Accessor.OnLogOut. Most other
 * outcomes, including role reports and payments, are only logged. Init prepares GMHelper with the
 * current activity, and OnMessage then uses it for store pages.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.pellalix.Bean.BehaveiousInfo;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.AccessorIF;
import com.pellalix.channelagent.AdRequest;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.MaiRequest;
import com.pellalix.channelagent.UserInfo;
import com.caldavel.gmsupersdk.base.GMHelper;
import com.caldavel.gmsupersdk.base.IGmTopupListen;
import com.caldavel.gmsupersdk.constant.FunctionType;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends AccessorIF {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MainAgent", "--------------onCreate-----------------");
        // Forwards creation, with the saved bundle, to the SDK before the logout listener below is
        // registered.
        SuperHelper.geApi().activity_creat(MainActivity.Get(), savedInstanceState);
        // On success this listener tells the game through Accessor.OnLogOut. Both failure
        // callbacks only log, so the game is not told about them.
        SuperHelper
                .geApi()
                .register_logoutListen(new LogoutListen() {
                    @Override
                    public void logout_success(String s) {
                        Log.e("logout_success", s);
                        Accessor.OnLogOut();
                        //注销成功
                    }

                    @Override
                    public void logout_defeat(String s) {
                        //注销失败
                        Log.e("logout_defeat", s);
                    }

                    @Override
                    public void defeat(String s) {
                        //监听返回失败
                        Log.e("defeat", s);
                    }
                });
        Log.e("MainAgent", "--------------onCreate-----------------end");
    }

    @Override
    public void Init() { //Gm在Init初始化
        Log.e("MainAgent", "--------------Init-----------------");
        // GMHelper is initialised here with the current activity rather than in onCreate; the
        // store calls in OnMessage go through GMHelper.geApi().
        GMHelper.init(MainActivity.Get());
        Log.e("MainAgent", "--------------Init End-----------------");
    }

    @Override
    public void Login() {
        Log.e("MainAgent", "--------------Login-----------------");
        // login() takes a listener and returns, so the END log below can print before any callback
        // runs.
        SuperHelper
                .geApi()
                .login(new LoginListen() {
                    @Override
                    public void login_success(String s) {
                        Log.e("dev_one", "login_success");
                        try {
                            Log.e("MainAgent", "--------------Login login_success-----------------");
                            // getString throws JSONException if super_user_id or token is
                            // missing; LoginCallBack then never runs and the failure is only
                            // logged. birthday and auth are only logged, so they may be absent.
                            JSONObject jsonObject = new JSONObject(s);
                            String super_user_id = jsonObject.getString("super_user_id");
                            String token = jsonObject.getString("token");
                            String birthday = jsonObject.optString("birthday");
                            int auth = jsonObject.optInt("auth");

                            // The game receives only the account id and the token; the birthday
                            // and auth values read above go to the log.
                            LoginData loginData = new LoginData();
                            loginData.SetAccountId(super_user_id);
                            loginData.SetToken(token);
                            Accessor.LoginCallBack(loginData);

                            Log.e("dev_two", super_user_id + "===" + "birthday:" + birthday + "===auth:" + auth);
                        } catch (JSONException e) {
                            Log.e("MainAgent", "--------------Login FAILED------------------" + e.getMessage());
                            e.printStackTrace();
                        }
                        //登陆成功
                    }
                    // On either failure path LoginCallBack is not called, so the game gets no
                    // login result from this listener.
                    @Override
                    public void login_defeat(String s) {
                        //登陆失败
                        Log.e("dev_one", s);
                    }

                    @Override
                    public void defeat(String s) {
                        //监听返回失败
                        Log.e("dev_one", s);
                    }
                });
        Log.e("MainAgent", "--------------Login END-----------------");
    }

    /**
     * Cleared when the logout request sent from logOut succeeds.
     */
    private boolean iscanenter;

    @Override
    public void Behaveious(BehaveiousInfo obj){
        // Server, role and level data come from the game's current user info, not from the
        // behaviour object.
        UserInfo userInfo = Accessor.GetUserInfo();
        GameInfor gameInfor = new GameInfor();
        // Maps the game's event names to the SDK's role types. For example, "LevelUp" becomes
        // "levelup". Any other type, or a null one, leaves the value empty, and the report is
        // still sent.
        String role_type = "";
        if(Objects.equals(obj.type, "LevelUp")){
            role_type = "levelup";
        }
        else if(Objects.equals(obj.type, "CreatRole")){
            role_type = "createrole";
        }
        else if(Objects.equals(obj.type, "EnterServer")){
            role_type = "enterserver";
        }
        gameInfor.setRole_type(role_type);
        gameInfor.setService_name(String.valueOf(userInfo.serverName));
        gameInfor.setService_id(String.valueOf(userInfo.serverId));

        gameInfor.setRole_id(String.valueOf(userInfo.roleId));

        gameInfor.setRole_name(userInfo.roleName);
        gameInfor.setRole_level(String.valueOf(userInfo.level));
        gameInfor.setDescribe("");
        // Money, experience, VIP and party name are fixed values here, not taken from UserInfo.
        gameInfor.setMoney(String.valueOf(0));
        gameInfor.setExperience("1");
        gameInfor.setVip(String.valueOf(1));
        gameInfor.setPartyName("");
        // The role time is the current epoch time in milliseconds, sent as decimal text.
        gameInfor.setRole_time(System.currentTimeMillis() + "");

        // The report's outcome is only logged; nothing is passed back to the game.
        SuperHelper.geApi().setData(gameInfor, new GameInforListen() {

            @Override
            public void game_info_success(String s) {
                Log.e("dev_one", "角色上报成功" + s);
            }

            @Override
            public void game_info_defeat(String s) {
                Log.e("dev_one", "角色上报失败" + s);
            }

            @Override
            public void defeat(String s) {
                Log.e("dev_one", "角色上报失败" + s);
            }
        });

    }

    @Override
    public void OnMessage(String key, String msg)
    {
        Log.e("MainAgent", "---------------FacebookActive ["+key+"]----------------------");

        // Matching is exact and case-sensitive. A null key throws NullPointerException, and a key
        // other than the three below only produces the two log lines.
        if(key.equals("GMStore"))
        {
            // The three branches differ only in the FunctionType they pass; each onTopupClick
            // callback just logs.
            GMHelper.geApi().openGMStore(FunctionType.GMStore, MainActivity.Get(), new IGmTopupListen() {
                @Override
                public void onTopupClick() {
                    Log.e("MainAgent", "---------------FacebookActive GMStore-----------");
                }
            });
        }
        else if(key.equals("ResourcesStore"))
        {
            GMHelper.geApi().openGMStore(FunctionType.ResourcesStore, MainActivity.Get(), new IGmTopupListen() {
                @Override
                public void onTopupClick() {
                    Log.e("MainAgent", "---------------FacebookActive ResourcesStore-----------");
                }
            });
        }
        else if(key.equals("SuperDiscount"))
        {
            GMHelper.geApi().openGMStore(FunctionType.SuperDiscount, MainActivity.Get(), new IGmTopupListen() {
                @Override
                public void onTopupClick() {
                    Log.e("MainAgent", "---------------FacebookActive SuperDiscount-----------");
                }
            });
        }
        Log.e("MainAgent", "---------------FacebookActive END----------------------");
    }

    @Override
    public void logOut() {
        // Logs out through the SDK. Success only clears iscanenter here; Accessor.OnLogOut is
        // called from the listener registered in onCreate.
        SuperHelper
                .geApi()
                .logout(new LogoutListen() {
                    @Override
                    public void logout_success(String s) {
                        Log.e("dev_one", s);
                        iscanenter = false;
                        //注销成功
                    }
                    @Override
                    public void logout_defeat(String s) {
                        //注销失败
                        Log.e("dev_one", s);
                    }
                    @Override
                    public void defeat(String s) {
                        //监听返回失败
                        Log.e("dev_one", s);
                    }
                });
    }

    @Override
    public void Advert(AdRequest ad) {

    }

    @Override
    public void Mai(MaiRequest maiRequest) {
        UserInfo userInfo = Accessor.GetUserInfo();
        SupersdkPay supersdkPay = new SupersdkPay();
        // Every field is copied from the request or from the current user info, so both must be
        // filled before Mai is called.
        supersdkPay.setCount(maiRequest.count);
//       订单号
        supersdkPay.setGame_order_sn(maiRequest.orderId);
//        商品id
        supersdkPay.setGood_id(maiRequest.productId + "." + maiRequest.moneyAmount);
//        商品名称
        supersdkPay.setGood_name(maiRequest.currencyName);
//        充值金额
        supersdkPay.setMoney(maiRequest.moneyAmount.floatValue());
//        支付时间
        supersdkPay.setPay_time(System.currentTimeMillis()+"");
//       透传字段
        supersdkPay.setRemark(maiRequest.orderId);
//       角色id
        supersdkPay.setRole_id(String.valueOf(userInfo.roleId));
//       角色名称
        supersdkPay.setRole_name(userInfo.roleName);
//        角色等级
        supersdkPay.setRole_level(String.valueOf(userInfo.level));
//		 角色服务器id
        supersdkPay.setService_id(String.valueOf(userInfo.serverId));
//         角色服务器名称
        supersdkPay.setService_name(userInfo.serverName);
        // Payment results are only logged; nothing here reports success or failure back to the
        // game.
        SuperHelper.geApi().pay(supersdkPay, new PayListen() {

            @Override
            public void pay_success(String s) {
                Log.e("dev_one", "支付上报成功" + s);
            }

            @Override
            public void pay_defeat(String s) {
                Log.e("dev_one", "支付上报失败" + s);
            }

            @Override
            public void defeat(String s) {
                Log.e("dev_one", "支付上报失败" + s);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start, pause, restart, resume, stop and destroy each call the superclass first and then
        // the matching SuperHelper hook.
        SuperHelper.geApi().activity_start();
    }

    @Override
    public void onPause() {
        super.onPause();
        SuperHelper.geApi().activity_pause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SuperHelper.geApi().activity_restart();
    }

    @Override
    public void onResume() {
        super.onResume();
        SuperHelper.geApi().activity_resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        SuperHelper.geApi().activity_stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SuperHelper.geApi().activity_destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results, new intents and configuration changes reach the SDK before the
        // superclass. Permission results below go to the superclass first.
        SuperHelper.geApi().activity_Result(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SuperHelper.geApi().activity_RequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SuperHelper.geApi().activity_newIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SuperHelper.geApi().activity_configurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the SDK receives the bundle, for both saving and restoring state.
        SuperHelper.geApi().activity_save_instance_state(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SuperHelper.geApi().activity_restore_instance_state(savedInstanceState);
    }


    @Override
    public boolean onBackPressed() {
        // The SDK shows its end-game prompt. Leaving the game happens only in confirm; cancel just
        // prints a line.
        SuperHelper.geApi().EndGame(new LogoutGameListen() {
            @Override
            public void confirm() {
                MainActivity.Get().finish();
                // After finishing the activity, the whole process exits with status 0.
                System.exit(0);
            }

            @Override
            public void cancel() {
                System.out.println("我是游戏取消方法");
            }
        });
        // Returns true at once, before the user answers the prompt.
        return true;
    }
}
