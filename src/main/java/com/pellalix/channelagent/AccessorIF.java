/*
 * Script requests (login, logout, role reports, messages, adverts, purchases) share one base class
 * with MainActivity's lifecycle callbacks, so Accessor can forward both kinds to whichever agent
 * it created. DefaultChannel overrides only Login and logOut.
 */
package com.pellalix.channelagent;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pellalix.Bean.BehaveiousInfo;

/**
 * The channel agent that Accessor forwards to. Every hook does nothing unless an agent overrides it.
 */
public abstract class AccessorIF {

    public void onCreate(Bundle savedInstanceState) {
    }

    public void Init() {
    }

    public void Login() {
    }

    public void logOut() {
    }

    public void Behaveious(BehaveiousInfo info) {
    }

    public void OnMessage(String key, String msg) {
    }

    public void Advert(AdRequest ad) {
    }

    public void Mai(MaiRequest maiRequest) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Called for every activity result. MainActivity also hands the same result to ImagePicker.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Receives every request code, ImagePicker's included, before MainActivity handles its own
     * codes.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onLowMemory() {
    }

    /**
     * The agent returns true to allow the default double-press handling.
     */
    public boolean onBackPressed() {
        // An agent that does not override this keeps the prompt and exit behaviour shown in
        // ChannelBridgeTest.
        return true;
    }
}
