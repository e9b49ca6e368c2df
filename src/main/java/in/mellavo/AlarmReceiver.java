/*
 * Decides, each time an alarm broadcast arrives, whether to post a local reminder notification,
 * and picks its text, channel and tracking labels. onReceive opens local storage and the game's
 * singletons, reads the alarm type from the "info" JSON extra, and works out whether the player is
 * on a login streak or has lapsed. It then remaps or drops the type through caps, quiet hours and
 * challenge state, and passes the types that survive to handleDailyNotif. That method and the
 * event handlers all end in sendNotif, which applies the shared gates (app in foreground, daily
 * limit, running-event rules, blocked channels), builds the launch intent and notification, posts
 * it and records counters. Static fields carry state between receiver instances and the app, and
 * SharedPreferences files hold per-day counts keyed by a dd/MM/yyyy date string.
 */
package in.mellavo;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import f.a.a.a;

import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Friends;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.pspn.Quests;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * onReceive fills in the instance fields before any handler runs, and handleDailyNotif and
 * sendNotif read game, flags, user, notifsLog and lastLogin directly, so they depend on that setup
 * having run first.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final int NOTIF_ORDINARY= 0;
    private static final int NOTIF_PUZZLE_PREVIEW= 1;
    private static final int NOTIF_DAILY_BONUS= 2;

    private static final int NOTIF_SPINNER= 4;
    private static final int NOTIF_WORD_HINT = 5;
    private static final int NOTIF_LETTER_HINT= 6;
    private static final int NOTIF_COUNTRY= 7;
    private static final int NOTIF_BOOSTER= 8;

    private static final int NOTIF_DAILY_QUEST= 9;
    private static final int NOTIF_STARTER= 10;
    private static final int NOTIF_DAILY_BONUS_CALENDAR= 11;
    private static final int NOTIF_GENERAL_DAILY_BONUS_CALENDAR= 12;

    private static final int NOTIF_EVENT_PODIUM= 13;
    private static final int NOTIF_EVENT_CLOSE_PODIUM= 14;
    private static final int NOTIF_EVENT_OVERTAKE= 15;
    private static final int NOTIF_EVENT_CONTINUE= 16;
    private static final int NOTIF_EVENT_CAN_OVERTAKE= 17;
    private static final int NOTIF_EVENT_ENDING= 18;
    private static final int NOTIF_EVENT_OVER= 19;
    private static final int NOTIF_EVENT_EXPIRE= 20;
    private static final int NOTIF_SPELLING_BEE= 21;
    private static final int NOTIF_VIP= 22;
    /**
     * Delay in milliseconds, 60 seconds, that exitApp waits before ending the process.
     */
    private static final int APP_STOP_INTERVAL = 60 * 1000;

    /**
     * The extras bundle given to the launch intent of the most recent notification; every
     * successful send replaces it.
     */
    public static Bundle lastNotifBundle;

    private Game game = null;
    private in.mellavo.common.User user = null;
    private Quests quests = null;
    private Flags flags = null;
    private NotifsLog notifsLog = null;
    private Track track = null;
    private Context context = null;

    /**
     * onReceive sets this to true at its start, and logCrashlyticsException forwards exceptions to
     * Analytics only while it is true.
     */
    private boolean isCrashlyticsInitSuccessful = false;
    /**
     * Day-of-year of the last login, loaded from Game in onReceive before handleDailyNotif runs; a
     * value of 0 is treated as no login and keeps the player on a streak.
     */
    private int lastLogin = 0;

    private Experiment experiment = null;

    public enum ERRORS {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE
    }

    /**
     * Foreground state pushed in through setAppLive and setAppPaused. When appLive is true and
     * appPaused is false, onReceive and sendNotif skip sending, and exitApp does not schedule an
     * exit while appLive is true.
     */
    private static boolean appLive = false;
    private static boolean appPaused = false;
    /**
     * Test overrides: any testDays value other than -1 switches onReceive into test mode, where
     * testDays replaces both the login count and the lapse gap, and testCurPlayer replaces the
     * streak decision.
     */
    public static int testDays = -1;
    public static boolean testCurPlayer = false;
    public static boolean inTestMode = false;
    /**
     * The event handlers store the chosen event type here before passing it to sendNotif.
     */
    public static int notifType = 0;
    public static boolean isLapserNotif = false;
    /**
     * Written as a side effect of building notifications ("text" from commonNotif, "image" from
     * imageNotif) and by sendNotif, then copied into tracking calls and intent extras, so it holds
     * whatever the last path to run set.
     */
    public static String textOrImage = "image";
    /**
     * Streak label such as "C5" or "L3"; handleDailyNotif refreshes it on every daily alarm.
     */
    public static String trackDayValue = "";

    /**
     * Set by createNotificationChannel on each onReceive; sendNotif skips its enabled and channel
     * checks when this is null.
     */
    public static NotificationManager notificationManager;

    public static void setAppLive(boolean value) {
        appLive = value;
    }
    public static void setAppPaused(boolean value) {
        appPaused = value;
    }
    public static void setTrackDayValue(String value) {
        trackDayValue = value;
    }
    public static String getTrackDayValue() {
        return trackDayValue;
    }

    /**
     * Writes Util's "eventNotif" flag as true when the notification just sent is one of the eight
     * event types and false for any other type, so the flag always reflects the latest send.
     */
    public static void setNotifTriggered(int notifType, Context context) {
        boolean eventNotif = false;
        int eventTypes[] = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE, NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING, NOTIF_EVENT_EXPIRE, NOTIF_EVENT_OVER};
        for (int n : eventTypes) {
            if (notifType == n) {
                eventNotif = true;
                break;
            }
        }

        if (eventNotif) {
            Util.setNotifTriggeredOrClicked("notification", true, "eventNotif", context);
        }
        else {
            Util.setNotifTriggeredOrClicked("notification", false, "eventNotif", context);
        }
    }

    /**
     * Analytics.logException is called only after onReceive has set the init flag, so exceptions
     * raised before that point are not forwarded.
     */
    private void logCrashlyticsException (Exception e) {
        if (isCrashlyticsInitSuccessful) {
            Analytics.logException(e);
        }
    }

    /**
     * Below API 21 overlays are reported as allowed, and on API 21 and 22 as not allowed. From API
     * 23 the Settings call is used, with a fallback to reflection if that method is missing at
     * runtime.
     */
    public static boolean canDrawOverlayViews(Context context) {
        if(Build.VERSION.SDK_INT < 21) return true;

        if(Build.VERSION.SDK_INT >= 23) {
            try {
                return Settings.canDrawOverlays(context);
            }
            catch(NoSuchMethodError e) {
                return canDrawOverlaysUsingReflection(context);
            }
        }
        else {
            return false;
        }
    }

    /**
     * Calls AppOpsManager.checkOp through reflection with the calling uid and this package. Only
     * MODE_ALLOWED gives true, and any exception, such as a missing method or a failed cast, gives
     * false.
     */
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", new Class[] { int.class, int.class, String.class });
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (Integer) dispatchMethod.invoke(manager, new Object[] { 24,  Binder.getCallingUid(), context.getApplicationContext().getPackageName() });
            return (AppOpsManager.MODE_ALLOWED == mode);

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Registers six channels, all at high importance, and stores the manager in the static field.
     * On API 26+, creating a channel whose ID already exists keeps the importance the user chose,
     * so this can run on every alarm.
     */
    private void createNotificationChannel() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = new ArrayList<>();

            NotificationChannel mainChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_1, Constants.NOTIFICATION_CHANNEL_1_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(mainChannel);

            NotificationChannel dcChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_2, Constants.NOTIFICATION_CHANNEL_2_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(dcChannel);

            NotificationChannel powerupChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_3, Constants.NOTIFICATION_CHANNEL_3_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(powerupChannel);

            NotificationChannel mysteryChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_4, Constants.NOTIFICATION_CHANNEL_4_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(mysteryChannel);

            NotificationChannel persoChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_5, Constants.NOTIFICATION_CHANNEL_5_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(persoChannel);

            NotificationChannel questsChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_6, Constants.NOTIFICATION_CHANNEL_6_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(questsChannel);

            notificationManager.createNotificationChannels(channels);
        }
    }

    /**
     * Builds an expandable text notification: BigTextStyle repeats the body so long text shows in
     * full when expanded, and auto-cancel removes the notification once it is tapped.
     */
    private Notification commonNotif(PendingIntent intent, String title, String text, int notifType) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_256x256);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_1);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(intent);
        builder.setLargeIcon(largeIcon);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        builder.setStyle(bigTextStyle);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        // On API 26+ the channel is chosen by type: starter and booster go to channel 5, the eight
        // event types go to channel 4, and every other type stays on channel 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifType == NOTIF_STARTER || notifType == NOTIF_BOOSTER) builder.setChannelId(Constants.NOTIFICATION_CHANNEL_5); // perso notif
            else if (notifType == NOTIF_EVENT_PODIUM || notifType == NOTIF_EVENT_CLOSE_PODIUM || notifType == NOTIF_EVENT_OVERTAKE || notifType == NOTIF_EVENT_CONTINUE || notifType == NOTIF_EVENT_CAN_OVERTAKE || notifType == NOTIF_EVENT_ENDING || notifType == NOTIF_EVENT_OVER || notifType == NOTIF_EVENT_EXPIRE) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_4); //update id for event
            } else {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
            }
        }
        Notification notif = builder.build();
        // Leaves the shared textOrImage flag at "text" for the tracking calls that follow in
        // sendNotif.
        textOrImage = "text";
        return notif;
    }

    /**
     * Delegates to commonNotif with the title and text. sendNotif passes its small content string
     * as the text argument, so that string becomes the body.
     */
    private Notification getNotif(PendingIntent intent, String title, String imageTitle, String text, int notifType, int dayType) {
        textOrImage = "text";
        return commonNotif(intent, title, text, notifType);
    }

    /**
     * Returns true, and logs a "sent_recently" counter, when the last daily notification is less
     * than 12*60*60 = 43200 seconds old. For example, a gap of 40000 blocks and a gap of 50000
     * passes.
     */
    private boolean wasSentRecently(int alarmNo) {
        int cL = game.getConsecutiveLogins();
        long lastNotifTS = flags.getLastDailyNotif();
        long lastSenderTrackTS = flags.getLastSenderNotif();
        long curTS = Util.getCurrentTimestamp();
        long timeDiff= curTS - lastNotifTS;
        if (timeDiff < 12 * 60 * 60) {
            Track.trackCounterNative("local", "not_sent", "" + cL, "sent_recently", "" + alarmNo, "" + lastNotifTS, "" + lastSenderTrackTS, "0", "");
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Maintains the per-day "calander_sent" flag in calanderPrefs. A new date clears it. It is set
     * when the calendar notif should show, the next claim time is still in the future and the next
     * reward day is beyond day 1. sendNotif reads this flag to decide whether event notifs may go
     * out.
     */
    private void checkDailyBonusClaimedOrSent() {
        SharedPreferences calanderPrefs = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
        boolean calanderNotifSent = calanderPrefs.getBoolean("calander_sent", false);
        String dateStored = calanderPrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String todaysDate = simpleDateFormat.format(calendar.getTime());

        // Any stored date other than today, including the default on first use, clears the flag.
        if (dateStored != null && !dateStored .equals(todaysDate)){
            calanderNotifSent = false;
        }

        long currentTime = Util.getCurrentTimestamp();
        long nextTimeForDBC = game.getNextdailyClaimTime();
        if (game.shouldShowDailyBonusCalendarNotif() && currentTime - nextTimeForDBC < 0 && game.getNextDailyRewardDay() > 1) {
            calanderNotifSent = true;
        }

        // Writes today's date back even when nothing changed, so a later call on the same day
        // keeps the flag.
        calanderPrefs.edit().putString("date_sent", todaysDate).putBoolean("calander_sent", calanderNotifSent).apply();
    }
    private void handleAlarmAfter(int alarmNo) {
        Log.i("Solitaire", "Handling alarm after");
    }

    /**
     * True only when at least three sends are counted and the stored date is today. A count from
     * an earlier day never blocks, because incDailyNotifSent resets it on the first send of a new
     * day.
     */
    private boolean isDailyNotifLimitReached() {
        int TIMES_PER_DAY = 3;

        SharedPreferences notifsLimitPrefs = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int timesSent = notifsLimitPrefs.getInt("times_sent", -1);

        String dateStored = notifsLimitPrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String todaysDate = simpleDateFormat.format(calendar.getTime());

        if (timesSent >= TIMES_PER_DAY && dateStored != null && dateStored .equals(todaysDate))  return true;
        else return false;
    }

    /**
     * Adds one send to today's count and starts again from 0 on a new date. A stored 3 from
     * yesterday becomes 1; on first use the default date differs from today, so the count also
     * becomes 1.
     */
    private void incDailyNotifSent() {
        SharedPreferences notifsLimitPrefs = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int timesSent = notifsLimitPrefs.getInt("times_sent", -1);
        String dateStored = notifsLimitPrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String todaysDate = simpleDateFormat.format(calendar.getTime());
        if (dateStored != null && !dateStored .equals(todaysDate)) {
            timesSent = 0;
        }

        timesSent++;
        notifsLimitPrefs.edit().putString("date_sent", todaysDate).putInt("times_sent", timesSent).apply();
    }

    /**
     * Common gate and sender for every notification. It returns false without posting when any of
     * these holds: the app is in the foreground outside test mode; the daily limit is reached
     * (event expire and event over are exempt); a spelling bee notif already went out today; a
     * running event filters the type; a live event notif is still waiting for the daily bonus
     * slot; or the app or target channel is blocked. Otherwise it posts, updates counters, logs
     * and flags, and returns true.
     */
    private boolean sendNotif(
            String trackDay,
            String notifId,
            int alarmNo,
            String titleActual,
            String bigContentTextActual,
            String smallContentTextActual,
            int notifType,
            boolean isEventNotif,
            int dbcDay,
            int dayType) {

        Log.d("Solitaire", "this is notif trigger 3 " + trackDay + " " + notifId + " " + bigContentTextActual);

        // dbcNotifSent is the per-day flag, shared with checkDailyBonusClaimedOrSent, that marks
        // the daily bonus slot as used. It is reset on a new date and saved here before any early
        // return.
        SharedPreferences calanderPrefs = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
        boolean dbcNotifSent = calanderPrefs.getBoolean("calander_sent", false);
        String dateStored = calanderPrefs.getString("date_sent", "01/01/2000");

        // Spelling bee state: notif_sent cycles through 0..3, and date_sent blocks a second
        // spelling bee notif on the same day.
        SharedPreferences spellingbeePrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        int spellingNotifSent = spellingbeePrefs.getInt("notif_sent", 0);
        String beeDateStored = spellingbeePrefs.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String todaysDate = simpleDateFormat.format(calendar.getTime());

        if (dateStored != null && !dateStored .equals(todaysDate)){
            dbcNotifSent = false;
        }

        calanderPrefs.edit().putString("date_sent", todaysDate).putBoolean("calander_sent", dbcNotifSent).apply();
        // Outside test mode, sending stops while the app is live and not paused; the calendar flag
        // has already been saved above.
        if(!inTestMode && appLive && !appPaused) {
            Track.trackCounterNative("local", "not_sent", trackDay, notifId, "app_open", textOrImage, "", "1", "");
            return false;
        }

        // Daily bonus and spinner types count as "daily" for the event-period rule below.
        int dailyBonusTypes[] = {NOTIF_DAILY_BONUS, NOTIF_SPINNER};

        boolean isDailyCondition = false;
        for (int n : dailyBonusTypes) {
            if (notifType == n) {
                isDailyCondition = true;
                break;
            }
        }
        boolean isDbcNotif = (notifType == NOTIF_DAILY_BONUS_CALENDAR);
        // Event expire and event over are the only types that pass both the daily limit and the
        // running-event filter.
        boolean exceptionEventNotifs = (notifType == NOTIF_EVENT_EXPIRE || notifType == NOTIF_EVENT_OVER);

        if (isDailyNotifLimitReached() && !exceptionEventNotifs) {
            Track.trackCounterNative("local", "not_sent", trackDay, notifId, "limit_reached", textOrImage , "", "1", "");
            return false;
        }

        // count stored for the spelling bee notif, cycling through 0..3
        int spellingNotifToSave = spellingNotifSent;
        // If a spelling bee notif was already sent today, this returns false with no tracking.
        // Otherwise the next cycle value is computed (a stored 3 becomes 0), but it is saved only
        // after a successful post.
        if (notifType == NOTIF_SPELLING_BEE) {
            if (beeDateStored != null && beeDateStored.equals(todaysDate)) return false;
            spellingNotifToSave = (spellingNotifSent + 1) % 4;
        }

        boolean limitCondition = false;
        // This rule applies only when a.g() and a.f() both return true and a.b(), multiplied by
        // 1000 to compare with the millisecond clock, gives a nonzero time still in the future.
        if (a.g() && a.f()) {
            long eventEndTime = a.b() * 1000L;
            if (eventEndTime != 0 && Util.getCurrentTimestampMs() < eventEndTime) {
                int liveEventTypes[] = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE, NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING};
                for (int n : liveEventTypes) {
                    if (notifType == n) {
                        limitCondition = true;
                        break;
                    }
                }

                // While that window is open, a notif passes only if it is one of these: expire or
                // over; one of the six live event types; a daily bonus or spinner when the
                // calendar variant is 0 or the next reward day is 1 and today's slot is unused; or
                // the calendar notif itself. Everything else is tracked as "event_on" and dropped.
                boolean dbcCondition = game.getDBCVariant() == 0 || game.getNextDailyRewardDay() == 1;
                if (exceptionEventNotifs || limitCondition || (isDailyCondition && dbcCondition && !dbcNotifSent) || isDbcNotif) {
                    Log.d("Solitaire", "Event Notification:  proceeding as the condition is met " + exceptionEventNotifs + " " + limitCondition + " " + isDailyCondition + " " + isDbcNotif + " " + dbcNotifSent + " " + dbcCondition);
                } else {
                    Track.trackCounterNative("local", "not_sent", trackDay, notifId, "event_on", textOrImage, "", "1", "");
                    Log.d("Solitaire", "Event Notification:  notif limit: event running, not sending any other notifs");
                    return false;
                }
            }
        }

        // A live event notif waits until the daily bonus slot has been used today; if the slot is
        // still unused, the notif is dropped as "event_others".
        if (limitCondition && !dbcNotifSent) {
            Log.d("Solitaire", "Event Notification: cancelling event notif on waiting for dbc notif");
            Track.trackCounterNative("local", "not_sent", trackDay, notifId, "event_others", textOrImage, "", "1", "");
            return false;
        }

        // Sending a daily bonus, spinner or calendar notif uses up today's slot, which then lets
        // later event notifs through.
        if (isDailyCondition || isDbcNotif) {
            dbcNotifSent = true;
        }

        calanderPrefs.edit().putString("date_sent", todaysDate).putBoolean("calander_sent", dbcNotifSent).apply();

        // SINGLE_TOP reuses an AppActivity already at the top of the stack instead of starting a
        // new one.
        Intent notifIntent = new Intent(context, AppActivity.class);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle toGame = new Bundle();
        toGame.putString("from", "local");
        // Reset to "image" for this send, with ordinary, booster and starter types relabelled
        // "text". getNotif then sets "text" when it builds the notification, before the tracking
        // calls read the value.
        textOrImage = "image";
        if (notifType == NOTIF_ORDINARY) textOrImage = "text";
        if (notifType == NOTIF_BOOSTER) textOrImage = "text";
        if (notifType == NOTIF_STARTER) textOrImage = "text";
        // The calendar type reports the calendar day, dbcDay, as its day type instead of the value
        // passed in.
        if (notifType == NOTIF_DAILY_BONUS_CALENDAR) dayType = dbcDay;
        // The tracking id gets the 1-based position in the cycle; for example, a stored count of 2
        // makes notifId end in "3".
        if (notifType == NOTIF_SPELLING_BEE) {
            spellingNotifSent++;
            notifId = notifId.concat(String.valueOf(spellingNotifSent));
        }

        String channel = "";
        String intentNotifId = "missed";

        // alarmNo picks both the channel checked below and the notifName label in the intent: 2 is
        // evening, 11 dc, 12 powerup, 15 mystery_reward, 13 personalization and 14 quests. Any
        // other value uses channel 1 with the label "missed".
        if (alarmNo == 2) {
            channel= Constants.NOTIFICATION_CHANNEL_1;
            intentNotifId= "evening";
        } else if (alarmNo == 11) {
            channel= Constants.NOTIFICATION_CHANNEL_2;
            intentNotifId= "dc";
        } else if (alarmNo == 12) {
            channel= Constants.NOTIFICATION_CHANNEL_3;
            intentNotifId= "powerup";
        } else if (alarmNo == 15) {
            channel= Constants.NOTIFICATION_CHANNEL_4;
            intentNotifId= "mystery_reward";
        } else if (alarmNo == 13) {
            channel= Constants.NOTIFICATION_CHANNEL_5;
            intentNotifId= "personalization";
        } else if (alarmNo == 14) {
            channel= Constants.NOTIFICATION_CHANNEL_6;
            intentNotifId= "quests";
        } else {
            channel = Constants.NOTIFICATION_CHANNEL_1;
        }

        // On API 26+, if the app's notifications are blocked or this channel is set to
        // IMPORTANCE_NONE, the send ends with a blocked counter that carries the channel's name;
        // an active channel is also counted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            if (!notificationManager.areNotificationsEnabled()) {
                Track.trackCounterNative("local", Constants.GAME_BLOCKED, trackDay, notificationManager.getNotificationChannel(channel).getName() + "", "", "text", "", "", "");
                return false;
            } else if (notificationManager.getNotificationChannel(channel).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, trackDay, notificationManager.getNotificationChannel(channel).getName() + "", "", "text", "", "", "");
                return false;
            } else {
                Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, trackDay, notificationManager.getNotificationChannel(channel).getName() + "", "", "", "", "", "");
            }
        }

        String dayTypeTrack = "";
        // Only a positive day type is tracked. The -1 and 0 values from handleDailyNotif, and the
        // 0 from the event handlers, all give an empty string.
        if (dayType > 0) dayTypeTrack = "" + dayType;
        toGame.putString("day", trackDay);
        toGame.putString("notifName", intentNotifId);
        toGame.putString("alarmNo", "" + alarmNo);
        toGame.putString("textOrImage", textOrImage);
        toGame.putString("dayType", dayTypeTrack);

        notifIntent.putExtras(toGame);
        lastNotifBundle = toGame;

        Log.i("Solitaire", "Click tracking - on send:" + trackDay + ":" + intentNotifId + ":" + alarmNo + ":" + textOrImage + ":" + notifType + ":" + dayTypeTrack);
        // The request code is the current time in seconds cast to int. Sends in different seconds
        // therefore get separate PendingIntents, instead of FLAG_UPDATE_CURRENT rewriting the
        // extras of an earlier intent that has the same code.
        int requestID = (int) Util.getCurrentTimestamp();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        setNotifTriggered(notifType, context);

        Notification notification = getNotif(pendingIntent, titleActual, bigContentTextActual, smallContentTextActual, notifType, dbcDay);

        // The fixed notification id makes each post replace any earlier one from this receiver
        // that is still showing; the daily count is raised only after the post.
        notificationManager.notify(10009, notification);
        incDailyNotifSent();

        // The spelling bee cycle and date are stored only now, after posting, so a send that was
        // stopped earlier leaves the cycle unchanged.
        if (notifType == NOTIF_SPELLING_BEE) {
            spellingbeePrefs.edit().putString("date_sent", todaysDate).putInt("notif_sent", spellingNotifToSave).apply();
        }

        // Each entry has the form trackDay-notifName-timestamp, for example "C5-evening-" followed
        // by the seconds timestamp. When the existing log is not empty, the entry gets a leading
        // ":" separator.
        String log = NotifsLog.getNotifsLogStr();
        if (log.length() == 0) {
            log = trackDay + "-" + intentNotifId + "-" + Util.getCurrentTimestamp();
        } else {
            log = ":" + trackDay + "-" + intentNotifId + "-" + Util.getCurrentTimestamp();
        }
        try {
            this.notifsLog.save(log);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Event notifs leave lastDailyNotif unchanged, so they do not reset the twelve-hour check
        // in wasSentRecently. Live event notifs stamp lastEventNotif instead, which
        // handleEventNotif uses for its three-hour gap.
        long currentTime = Util.getCurrentTimestamp();
        if (!isEventNotif) {
            try {
                this.flags.setLastDailyNotif(currentTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (limitCondition) {
            try {
                this.flags.setLastEventNotif(currentTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saves both timestamps in one save tagged "alarm", even if either setter above threw.
        this.flags.save("alarm");

        // The "sent" counter records alarmNo in the time-of-notification slot, and the same send
        // is also reported to Mixpanel and Analytics with the install time and sync id.
        String timeOfNotif = alarmNo + "";
        Track.trackCounterNative("local", "sent", trackDay, intentNotifId, timeOfNotif, textOrImage, dayTypeTrack, "1", "");
        Track.trackCounterNative("local", "trigger_notif", trackDay, intentNotifId, "", textOrImage, dayTypeTrack, "1", "");
        Util.incrementOverallNotif("notification");
        MixpanelEvents.trackForNotifs("sent", trackDay, intentNotifId, this.game.getInstallTimeStamp(), this.user.getSyncId());
        MixpanelEvents.trackForNotifs("trigger_notif", trackDay, intentNotifId, this.game.getInstallTimeStamp(), this.user.getSyncId());
        Analytics.notifSentEventFor(trackDay, alarmNo + "", intentNotifId, textOrImage);
        return true;
    }

    public void handleDailyQuestNotif(int alarmNo, String trackDay, boolean isStreak) {
    }

    /**
     * Builds the text for a daily alarm from the streak state and alarm number, then hands it to
     * sendNotif as an ordinary notif. It relies on onReceive having already loaded lastLogin and
     * the singletons.
     */
    public void handleDailyNotif(int alarmNo, String dayType) {
        Log.i("Solitaire", "Handling Daily Notification: " + alarmNo);
        int consecutiveLogins = game.getConsecutiveLogins();
        int variant = game.getPersistentNotifsVariant();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        String date0 = simpleDateFormat.format(calendar.getTime());
        int dayValue = Util.getDayOfYear();
        long lastNotifTS = flags.getLastDailyNotif();
        long lastSenderTrackTS = flags.getLastSenderNotif();

        long curr = Util.getCurrentTimestamp();
        boolean canDraw = canDrawOverlayViews(context);

        // Days missed between the last login and today. For example, a last login on day 100 with
        // today as day 105 gives 4, which becomes the label "L4" below.
        int gapInNotifications = dayValue - this.lastLogin - 1;
        // wrap around the end of the year, by the length of last year
        if (gapInNotifications < 0) gapInNotifications = gapInNotifications + Util.getDaysInLastYear();
        boolean isStreak = true;

        // A gap of 0 covers a login on last year's final day when today is day 1: 1 - 365 - 1 =
        // -365, wrapped to 0.
        if (!(this.lastLogin == 0 || this.lastLogin == dayValue || this.lastLogin == dayValue - 1 || gapInNotifications == 0)) {
            // User at risk of losing streak or already lost it
            isStreak = false;
        }

        // A login yesterday means today continues the run, so the stored count is raised by one;
        // for example, 4 gives the label "C5".
        if (this.lastLogin == dayValue - 1) {
            consecutiveLogins++;
        }

        // Test mode replaces the computed values with the static test settings.
        if (inTestMode) {
            consecutiveLogins = testDays;
            gapInNotifications = testDays;
            isStreak = testCurPlayer;
        }

        String streakSpecifier;
        if (isStreak) streakSpecifier = "C" + consecutiveLogins;
        else streakSpecifier = "L" + gapInNotifications;
        trackDayValue = streakSpecifier;
        Analytics.alarmEventFor(streakSpecifier, alarmNo+"");
        // Outside test mode nothing is sent from 23:00 to 06:59 local time; the skip is tracked
        // and reported as "early_or_late".
        if (!inTestMode) {
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            if (hours >= 23 || hours < 7) {
                Track.trackCounterNative("local", "not_sent", streakSpecifier, "early_or_late", "" + alarmNo, "" + lastNotifTS, "" + lastSenderTrackTS, "0", "");
                Analytics.notifNotSentEventFor(streakSpecifier, alarmNo+"", "early_or_late");
                return;
            }
        }

        String titleActual = context.getResources().getString(R.string.notification_message_generic);
        String bigContentTextActual = context.getResources().getString(R.string.notification_message_coins);
        context.getResources().getString(R.string.notification_message_spinner);
        int dbcDay = game.getNextDailyRewardDay();

        Log.i("Solitaire", "this is power up notif trigger q");
        // The default text is for streak players. Alarm 12 picks a power-up text from the dayType
        // string, falling back to the generic power-up text, and the checks that follow override
        // the text for alarms 15, 16, 2 and 11.
        int smallContentTextId = R.string.notification_copy_229;
        if (alarmNo == 12) {
            if (dayType.compareTo("both_powerups") == 0) smallContentTextId = R.string.notification_message_powerup;
            else if (dayType.compareTo("magic_powerup") == 0) smallContentTextId = R.string.fre_text_181;
            else if (dayType.compareTo("super_powerup") == 0) smallContentTextId = R.string.fre_text_182;
            else smallContentTextId = R.string.notification_message_powerup;
        }

        // for mystery reward
        if (alarmNo == 15) {
            smallContentTextId = R.string.notification_copy_204;
        } else if (alarmNo == 16) {
            smallContentTextId = R.string.notification_copy_229;
        } else if (alarmNo == 2) { //evening
            smallContentTextId = R.string.notification_message_evening;
        } else if (alarmNo == 11) { //DBC
            smallContentTextId = R.string.notification_message_generic_bonus2;
        }

        int notifDayType;
        // Streak players get the text chosen above, and a day type of -1 leaves the tracked day
        // type empty.
        if (isStreak) {
            bigContentTextActual = context.getResources().getString(smallContentTextId);
            isLapserNotif = false;
            notifDayType = -1;
        }
        else {
            // The gap can still be negative here only when test settings gave a negative value;
            // 365 is then added and the label rebuilt.
            if (gapInNotifications < 0) {
                gapInNotifications = gapInNotifications + 365;
                streakSpecifier = "L" + gapInNotifications;
                trackDayValue = streakSpecifier;
            }
            // Lapsed players get different texts depending on the gap. An even gap such as 4
            // changes the texts for alarms 11 and 16. Gap 5 (5 % 4 == 1) and gap 7 (7 % 4 == 3)
            // each give their own texts for alarms 11 and 15, and any odd gap moves alarm 2 to the
            // generic evening text.
            if (gapInNotifications % 2 == 0) {
                if (alarmNo == 11) smallContentTextId = R.string.notification_message_generic_bonus3;
                if (alarmNo == 16) {
                    smallContentTextId = R.string.notification_copy_205;
                }
            } else {
                if (gapInNotifications % 4 == 1) {
                    if (alarmNo == 11) smallContentTextId = R.string.notification_message_generic_bonus;
                    if (alarmNo == 15) {
                        smallContentTextId = R.string.notification_copy_204;
                    }
                } else if (gapInNotifications % 4 == 3) {
                    if (alarmNo == 11) smallContentTextId = R.string.notification_message_generic_bonus4;
                    if (alarmNo == 15) {
                        smallContentTextId = 2131689714;
                    }
                }

                if (alarmNo == 2) smallContentTextId = R.string.notification_message_generic_evening;
            }

            Log.i("Solitaire", "Lapsed Days:" + gapInNotifications);
            bigContentTextActual = context.getResources().getString(smallContentTextId);
            isLapserNotif = true;
            notifDayType = 0;
        }

        // The same string is passed as both big and small content, and isEventNotif false makes a
        // successful send update lastDailyNotif.
        sendNotif(streakSpecifier, "daily_notif", alarmNo, titleActual, bigContentTextActual, bigContentTextActual, NOTIF_ORDINARY, false, dbcDay, notifDayType);
    }

    public void handleEarlyEveningNotification(int alarmNo, String dayType, boolean isDBC, int variant) {
    }

    public void handleLateEveningNotification(int alarmNo, String dayType, boolean isDBC, int variant) {
    }

    /**
     * Sends the event-over notif only when a.g() and a.f() both return true; otherwise it tracks
     * "event_others" and returns. In sendNotif this type skips both the daily limit and the event
     * filter.
     */
    public void handleEventEndNotif(int alarmNo, String trackDay) {

        Log.i("Solitaire", "Handling Event End Notification");

        if (!a.g()) {
            Track.trackCounterNative("local", "not_sent", "","event_end", "event_others", textOrImage , "", "1", "");
            return;
        }

        if (!a.f()) {
            Track.trackCounterNative("local", "not_sent", "","event_end", "event_others", textOrImage , "", "1", "");
            return;
        }

        String titleActual = context.getResources().getString(R.string.notification_message_generic);
        String smallContentTextActual = context.getResources().getString(R.string.event_end_copy_7);
        // Stored in the static notifType, which is then passed to sendNotif as its notifType
        // argument.
        notifType = NOTIF_EVENT_OVER;
        isLapserNotif = false;
        sendNotif(trackDay, "event_end", alarmNo, titleActual, smallContentTextActual, smallContentTextActual, notifType, true, 0, 0);
    }

    /**
     * Sends the event-expire notif only when a.g() returns true and a.e() returns false. Like
     * event-over, it is exempt from the daily limit in sendNotif.
     */
    public void handleEventExpireNotif(int alarmNo, String trackDay) {

        Log.i("Solitaire", "Handling Event Expire Notification");

        if (!a.g()) {
            Track.trackCounterNative("local", "not_sent", "","event_expire", "event_others", textOrImage , "", "1", "");
            return;
        }

        if (a.e()) {
            Track.trackCounterNative("local", "not_sent", "","event_expire", "event_others", textOrImage , "", "1", "");
            return;
        }

        String titleActual = context.getResources().getString(R.string.notification_message_generic);
        String smallContentTextActual = context.getResources().getString(R.string.event_end_copy_10);
        notifType = NOTIF_EVENT_EXPIRE;
        isLapserNotif = false;
        sendNotif(trackDay, "event_expire", alarmNo, titleActual, smallContentTextActual, smallContentTextActual, notifType, true, 0, 0);
    }

    /**
     * Picks an event notif from the player's and rival's ranks and sends it from a timer 50
     * seconds later. It allows at most two per day, at least three hours apart unless alarmNo is
     * 7.
     */
    public void handleEventNotif(int alarmNo, String trackDay) {

        Log.d("Solitaire", "Event Notification: event alarm received");

        // Refreshes the calendar flag first, because sendNotif holds live event notifs back until
        // today's daily bonus slot is marked as used.
        checkDailyBonusClaimedOrSent();

        SharedPreferences preferences = context.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE);
        int timesSent = preferences.getInt("times_sent", -1);
        String dateStored = preferences.getString("date_sent", "01/01/2000");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String todaysDate = simpleDateFormat.format(calendar.getTime());

        long lastEventNotifWas = flags.getLastEventNotif();
        long curr = Util.getCurrentTimestamp();

        // eventPrefs counts event notifs per date; with two already sent today, a third is blocked
        // as "event_notif_cap".
        if (timesSent >= 2 && dateStored != null && dateStored .equals(todaysDate))  {
            Track.trackCounterNative("local", "not_sent", "","", "event_notif_cap", textOrImage , "", "1", "");
            return;
        }

        // Less than 10800 seconds since the last live event notif blocks the send, except for
        // alarm 7.
        if (curr - lastEventNotifWas < 3 * 60 * 60 && alarmNo != 7) {
            Track.trackCounterNative("local", "not_sent", "","", "event_time_cap", textOrImage , "", "1", "");
            return;
        }

        a.h();

        // wait for the event data refresh before picking the notif
        Timer timer = new Timer();
        // The task runs on the Timer's own thread 50 seconds later. It uses the timesSent,
        // dateStored, todaysDate and preferences values captured here, even if eventPrefs changed
        // in the meantime.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int playerRank = a.c();
                int rivalRank = a.d();

                // A player rank of 0 ends the task without a notif.
                if (playerRank == 0) {
                    Track.trackCounterNative("local", "not_sent", "","", "event_others", textOrImage , "", "1", "");
                    return;
                }

                Log.d("Solitaire", "Event Notification: the new data on refresh in background is: " + playerRank + " " + rivalRank);

                String titleActual = context.getResources().getString(R.string.notification_message_generic);
                String smallContentTextActual = "";
                String notifName = "";

                // Alarm 7 always gets "ending soon". Otherwise the first match wins: player in the
                // top 5, rival in the top 5, player ranked behind the rival, player below 10th,
                // and "can overtake" in all other cases. For example, player 8 with rival 6 gives
                // overtake, player 12 with rival 15 gives event_default_2, and player 7 with rival
                // 9 gives event_default_1.
                if (alarmNo == 7) {
                    notifType = NOTIF_EVENT_ENDING;
                    smallContentTextActual = context.getResources().getString(R.string.notify_1);
                    notifName = "event_ending_soon";
                } else if (playerRank <= 5) {
                    notifType = NOTIF_EVENT_PODIUM;
                    smallContentTextActual = context.getResources().getString(R.string.notify_4);
                    notifName = "event_podium";
                } else if (rivalRank <= 5) {
                    notifType = NOTIF_EVENT_CLOSE_PODIUM;
                    smallContentTextActual = context.getResources().getString(R.string.notify_2);
                    notifName = "event_near_podium";
                } else if (playerRank > rivalRank) {
                    notifType = NOTIF_EVENT_OVERTAKE;
                    smallContentTextActual = context.getResources().getString(R.string.notify_3);
                    notifName = "event_overtake";
                } else if (playerRank > 10){
                    notifType = NOTIF_EVENT_CONTINUE;
                    smallContentTextActual = context.getResources().getString(R.string.event_end_copy_27);
                    notifName = "event_default_2";
                } else {
                    notifType = NOTIF_EVENT_CAN_OVERTAKE;
                    smallContentTextActual = context.getResources().getString(R.string.notify_5);
                    notifName = "event_default_1";
                }

                isLapserNotif = false;
                boolean triggered = sendNotif(trackDay, notifName, alarmNo, titleActual, smallContentTextActual, smallContentTextActual, notifType, true, 0, 0);
                // The daily event count rises only when sendNotif actually posted. A stale stored
                // date resets it first, so the first send of a day stores 1.
                if (triggered) {
                    int newTimesSent = timesSent;
                    if (dateStored != null && !dateStored .equals(todaysDate)) {
                        newTimesSent = 0;
                    }

                    newTimesSent++;
                    preferences.edit().putString("date_sent", todaysDate).putInt("times_sent", newTimesSent).apply();
                    Log.e("Solitaire", "Event Notification: sending " + notifType + " notif " + todaysDate + ", times: " + newTimesSent);
                }
            }
        }, 50 * 1000);
    }

    /**
     * Entry point for each alarm broadcast. The steps run in order, and each failed check returns
     * early; the setup failures and the normal end schedule exitApp, while the foreground, cap and
     * type checks return without it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("Solitaire", "Alarm receiver triggered");
        try {
            isCrashlyticsInitSuccessful = true;
        } catch (Exception e) {
            Log.i("Solitaire", "Alarm log: Exception while trying to init Crashlytics Fabric: " + e.getMessage());
        }

        // Local storage is opened on "jsb.sqlite" before the singletons are set up. If that
        // throws, the exception is logged and the alarm is abandoned without calling exitApp.
        try {
            Cocos2dxLocalStorage.setContext(context);
            boolean storageInit = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            Log.i("Solitaire", "Cocos local storage init:" + storageInit);
        } catch (Exception e){
            logCrashlyticsException(e);
            Log.i("Solitaire", "Alarm log: Cocos local storage init failed due to exception: " + e.getMessage());
            return;
        }

        // The helpers read the context from this field rather than taking it as a parameter.
        this.context = context;

        // Each helper gets the context before its singleton is fetched. If any step throws, the
        // fields not yet assigned stay null and onReceive carries on.
        try {
            in.mellavo.common.User.setContext(context);
            Game.setContext(context);
            Quests.setContext(context);
            Flags.setContext(context);
            Track.setContext(context);
            Util.setContext(context);
            Friends.setContext(context);
            NotifsLog.setContext(context);
            Experiment.setContext(context);
            MixpanelEvents.setContext(context);
            PSUtil.setContext(context);
            this.game = Game.get();
            this.flags = Flags.get();
            this.track = Track.get();
            this.notifsLog = NotifsLog.get();
            this.quests = Quests.get();
            this.user = in.mellavo.common.User.get();
            Friends.get();
            Analytics.init(context);
            this.experiment = Experiment.get();
        } catch(Exception e) {
            logCrashlyticsException(e);
            Log.i("Solitaire", "Exception when attempting to init in alarm");
            Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
        }

        // Channels are created before any send so that the channel lookups in sendNotif find them.
        createNotificationChannel();

        Bundle intentBundle = intent.getExtras();

        if (intentBundle == null) {
            Log.i("Solitaire", "Alarm triggered without bundle.");
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }

        Log.i("Solitaire", "notifs: power notifs app live -> " + appLive + " app paused -> " + appPaused);
        // No reminder is sent while the app is in the foreground; this return skips both tracking
        // and exitApp.
        if (appLive && !appPaused) {
            return;
        }

        // The "info" extra is JSON with a required int "type" and an optional "powerUpNotifType",
        // which becomes the dayType argument of handleDailyNotif. Missing or invalid JSON is
        // tracked as "missing_type", tracking is flushed and the exit is scheduled.
        String alarmInfo = intentBundle.getString("info");
        JSONObject info = null;

        int type = 0;
        String notifType = "";

        try {
            info = new JSONObject(alarmInfo);
            type = info.getInt("type");
            if (info.has("powerUpNotifType")) notifType = info.getString("powerUpNotifType");
        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i("Solitaire", "Type param missing from bundled info in AlarmReceiver");
            Track.trackCounterNative("local", "not_sent", "","missing_type", "", "", "", "1", "");
            if (this.track != null) {
                this.track.save();
                this.track.syncTracking();
            }

            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Loaded into the field here because handleDailyNotif reads this.lastLogin for its own
        // streak calculation.
        this.lastLogin = game.getLastLogin();
        int consecutiveLogins = game.getConsecutiveLogins();

        int todaysDay = Util.getDayOfYear();
        int puzzlesCompleted = game.getPuzCompleted();
        int totalPuzzles = game.getTotalPuzzles();
        int isDailyChallengePopupShown = game.getIsDailyChallengePopupShown();

        long lastNotifTS = this.flags.getLastDailyNotif();
        long lastSenderTrackTS = this.flags.getLastSenderNotif();
        String lastShown = this.game.getMysteryLastShownTime();

        // Both variants are parsed as integers outside any try, so a non-numeric variant string
        // throws NumberFormatException out of onReceive.
        int rewardLessVariant = Integer.parseInt(Experiment.getChosenVariant(Constants.EXP_ECONOMY));
        int mysteryVariant = Integer.parseInt(Experiment.getChosenVariant(Constants.EXP_MYSTERY_REWARD));

        // Uses the same gap rule as handleDailyNotif. For example, last login on day 360, today
        // day 3 and 365 days last year give 3 - 360 - 1 = -358, plus 365 = 7.
        int gapInNotifications = todaysDay - this.lastLogin - 1;
        // wrap around the end of the year, by the length of last year
        if (gapInNotifications < 0) gapInNotifications = gapInNotifications + Util.getDaysInLastYear();

        boolean isStreak = true;
        // The streak holds when there is no last login, or it was today or yesterday, across the
        // end of the year too.
        if (!(this.lastLogin == 0 || this.lastLogin == todaysDay || this.lastLogin == todaysDay - 1 || gapInNotifications == 0)) {
            // User at risk of losing streak or already lost it
            isStreak = false;
        }

        // Yesterday is taken as exactly 24 hours before now (86400 seconds, in milliseconds).
        Timestamp yesterdayTs = new Timestamp(System.currentTimeMillis() - 86400 * 1000);
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.setTimeInMillis(yesterdayTs.getTime());

        // Keys join day of month, zero-based month and year with no separator. yesterdayKey uses
        // the moment 24 hours earlier.
        String todayKey = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + Integer.toString(calendar.get(Calendar.MONTH)) + Integer.toString(calendar.get(Calendar.YEAR));
        String yesterdayKey = Integer.toString(yesterdayCal.get(Calendar.DAY_OF_MONTH)) + Integer.toString(yesterdayCal.get(Calendar.MONTH)) + Integer.toString(yesterdayCal.get(Calendar.YEAR));

        if (this.lastLogin == todaysDay - 1) {
            consecutiveLogins++;
        }

        // A testDays value of -1 means no test; any other value forces test mode and overrides the
        // counts and the streak.
        inTestMode = false;
        if (testDays != -1) {
            inTestMode = true;
            consecutiveLogins = testDays;
            gapInNotifications = testDays;
            isStreak = testCurPlayer;
        }

        // Types 15 and 11 each have their own once-per-period check in Util, and the trigger is
        // recorded before the later checks that may still drop the alarm.
        if (type == 15) {
            if (!Util.canSetMorningNotifTriggered("notification")) return;
            Util.setMorningNotifTriggered("notification");
        }
        if (type == 11) {
            if (!Util.canSetEveningNotifTriggered("notification")) return;
            Util.setEveningNotifTriggered("notification");
        }
        // An overall cap from Util stops every type once it is reached.
        if (!Util.canShowOverallNotifCapReached()) {
            return;
        }

        // The mystery reward counts as pending when it was not shown today and both the economy
        // and mystery experiments have a nonzero variant. The daily challenge counts as pending
        // when its popup was shown and today's progress is not 2.
        boolean isDailyMysteryRewardNotOpened = false;
        if(!lastShown.equals(Util.getTodaysDate()) && rewardLessVariant != 0 && mysteryVariant != 0) isDailyMysteryRewardNotOpened = true;
        boolean isDBCnotCompleted = false;
        if (isDailyChallengePopupShown != 0 && game.getDcProgress(Util.getTodaysDate()) != 2) isDBCnotCompleted = true;
        String streakSpecifier = "";
        // For streak players, type 15 becomes 16 when no mystery reward is pending, and type 11
        // becomes NOTIF_DAILY_BONUS (2, which sendNotif treats as the evening alarm) when no
        // challenge is pending.
        if (isStreak) {
            streakSpecifier = "C" + consecutiveLogins;
            Log.i("Solitaire", "Notifs: mystery reward popup " + type  + " " + lastShown);
            if (!isDailyMysteryRewardNotOpened && type == 15) {
                type = 16;
            }
            Log.i("Solitaire", "Notifs: notif type dc " + type + " " + isDailyChallengePopupShown + " " + game.getDcProgress(Util.getTodaysDate()));
            if (!isDBCnotCompleted && type == 11) type = NOTIF_DAILY_BONUS;
        }
        else {
            streakSpecifier = "L" + gapInNotifications;
            // For lapsed players with an even gap, type 15 becomes 16, and type 11 is dropped
            // unless a challenge is pending.
            if (gapInNotifications % 2 == 0) {
                if (type == 15) {
                    type = 16;
                }
                if (type == 11 && !isDBCnotCompleted) {
                    return;
                }
            } else {
                // For lapsed players with an odd gap, type 11 always becomes 2. Type 15 with no
                // mystery reward pending is dropped unless a challenge is pending, in which case
                // it becomes 11.
                Log.i("Solitaire", "notifs: triggering " + type + " " + isDailyMysteryRewardNotOpened + " " + isDBCnotCompleted);
                if (type == 11) type = NOTIF_DAILY_BONUS;
                if (type == 15 && !isDailyMysteryRewardNotOpened) {
                    if (!isDBCnotCompleted) {
                        return;
                    }
                    type = 11;
                }
            }
        }

        Log.i("Solitaire", "Notifs: trackDay " + streakSpecifier);

        Log.d("Solitaire", "this is notif trigger 1 " + ((hour >= 23 || hour < 7) && !inTestMode) + " " + (puzzlesCompleted >= totalPuzzles && !inTestMode) + " " + inTestMode);
        // Quiet hours are checked after the type remap, so the tracked type is the remapped one;
        // test mode bypasses the check.
        if((hour >= 23 || hour < 7) && !inTestMode) {
            Track.trackCounterNative("local", "not_sent", streakSpecifier, "early_or_late", "" + type, "" + lastNotifTS, "" + lastSenderTrackTS, "0", "");
            Analytics.notifNotSentEventFor(streakSpecifier, type + "", "early_or_late");
            return;
        }

        // The puzzle preview is skipped if the notification flag is set under yesterday's or
        // today's key. Because the daily bonus type sets today's key, it blocks previews both
        // today and tomorrow.
        if (type == NOTIF_PUZZLE_PREVIEW && (Util.getNotifTriggeredOrClicked("notification", yesterdayKey, context) || Util.getNotifTriggeredOrClicked("notification", todayKey, context))) return;
        if (type == NOTIF_DAILY_BONUS && !Util.getNotifTriggeredOrClicked("notification", todayKey, context)) Util.setNotifTriggeredOrClicked("notification", true, todayKey, context);
        Log.i("Solitaire", "Notifs: notif type " + type + " " + notifType);

        // Type 12 needs Util's power-up allowance, and each alarm that passes uses up one unit of
        // it.
        if (type == 12) {
            Log.i("Solitaire", "Notifs: notif type conditions " + type + " " + Util.canPowerUpNotifTrigger("notification")  + " " + game.getCountMagicRemaining() + " " + game.getCountShuffleRemaining());
            if (!Util.canPowerUpNotifTrigger("notification")) {
                Log.i("Solitaire", "this is power up notif trigger r");
                return;
            }
            Log.i("Solitaire", "this is power up notif trigger t");
            Util.incrementPowerUpNotif("notification");
        }

        Analytics.alarmEvent(type + "");
        Log.d("Solitaire", "this is notif trigger 2 " + type);
        // The "info" extra is replaced with only the final type, so powerUpNotifType is no longer
        // in the intent after this point.
        JSONObject additionalInfo = new JSONObject();
        try {
            additionalInfo.put("type", type);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        intentBundle.putString("info", additionalInfo.toString());
        intent.putExtras(intentBundle);

        // Only these five types produce a notification; any other type, such as the puzzle
        // preview, is tracked and ends without one.
        if (type == NOTIF_DAILY_BONUS || type == 11 || type == 12 || type == 15 || type == 16) this.handleDailyNotif(type, notifType);

        // Tracking is saved and synced once per alarm, before the process exit is scheduled.
        if (this.track != null) {
            this.track.save();
            this.track.syncTracking();
        }
        exitApp();
    }

    /**
     * When the app is not live, schedules System.exit(0) after APP_STOP_INTERVAL. appLive is
     * checked again when the timer fires, so if it has become true by then the process keeps
     * running.
     */
    private void exitApp() {
        Log.i("Solitaire", "exit application :: appLive: " + appLive);
        if (!appLive) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @SuppressWarnings("deprecation")
                public void run() {
                    try {
                        if (!appLive) {
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        logCrashlyticsException(e);
                    }
                }
            }, APP_STOP_INTERVAL);
        }
    }

    /**
     * Below API 26 there are no channels and this returns true. On API 26+, a channel at
     * IMPORTANCE_NONE is tracked as blocked, with its name, and the method returns false.
     */
    private boolean checkIfNotificationChannelIsEnabled(String notificationChannel, String streakSpecifier, String date) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationManager.getNotificationChannel(notificationChannel).getImportance() != NotificationManager.IMPORTANCE_NONE) return true;
            else {
                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, streakSpecifier, date, notificationManager.getNotificationChannel(notificationChannel).getName() + "", "", "", "1", "");
                return false;
            }
        }

        else return true;
    }

    /**
     * Lapsed notifs use channel 2 whatever the type. contentView is the collapsed view, and
     * bigContentView, set after build, is the expanded one.
     */
    private Notification imageNotif(PendingIntent pendingIntent, String title, RemoteViews bigContentView, RemoteViews contentView, int notifType) {
        Notification notification = null;

        // Marks the send as an image notification for the tracking that follows.
        textOrImage = "image";
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_128x128);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.notification_icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isLapserNotif) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            }
            else if (notifType == NOTIF_DAILY_BONUS || notifType == NOTIF_DAILY_BONUS_CALENDAR || notifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || notifType == NOTIF_SPINNER) { // DBC, spinner
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_1); // main channel
            } else if (notifType == NOTIF_DAILY_QUEST) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_2); // DC channel
            } else if (notifType == NOTIF_SPELLING_BEE) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_3); // powerup channel
            } else if (notifType == NOTIF_VIP) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_6); // quests channel
            } else {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
            }
        }

        // The collapsed custom view is applied only when one is given; otherwise the builder's
        // standard title layout is used.
        if (contentView != null) {
            builder.setContent(contentView);
        }

        notification = builder.build();

        // bigContentView is a public field on the built Notification, so it is assigned after
        // build and only when a view was passed.
        if (bigContentView != null) {
            notification.bigContentView = bigContentView;
        }
        return notification;
    }
}
