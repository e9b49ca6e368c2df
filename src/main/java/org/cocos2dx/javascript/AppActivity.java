/*
 * Reports the activity's lifecycle to AlarmReceiver's static flags: create and destroy switch the
 * live flag, resume and pause switch the paused flag. EventNotifTest shows the effect: a type 16
 * alarm posts nothing while the activity is resumed and posts once it has been paused.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import in.mellavo.AlarmReceiver;

/**
 * The game's activity. The engine that it runs is not part of this project: here it only keeps
 * AlarmReceiver's app state current.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmReceiver.setAppLive(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlarmReceiver.setAppPaused(false);
    }

    @Override
    protected void onPause() {
        AlarmReceiver.setAppPaused(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AlarmReceiver.setAppLive(false);
        super.onDestroy();
    }
}
