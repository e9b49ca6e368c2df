/*
 * Shared names and limits for the notification code: six channel id and display name pairs, the
 * tracking phyla, the experiment names, the daily caps that Util checks, and the Mixpanel token.
 */
package in.mellavo;

public class Constants {
    /**
     * Each NOTIFICATION_CHANNEL_n id goes with the NOTIFICATION_CHANNEL_n_NAME that follows it,
     * its user-visible name.
     */
    public static final String NOTIFICATION_CHANNEL_1 = "main_channel";
    public static final String NOTIFICATION_CHANNEL_1_NAME = "Game updates";
    public static final String NOTIFICATION_CHANNEL_2 = "daily_challenge_channel";
    public static final String NOTIFICATION_CHANNEL_2_NAME = "Daily challenge";
    public static final String NOTIFICATION_CHANNEL_3 = "powerups_channel";
    public static final String NOTIFICATION_CHANNEL_3_NAME = "Power-ups";
    // AlarmReceiver posts event notifications on this channel too.
    public static final String NOTIFICATION_CHANNEL_4 = "mystery_channel";
    public static final String NOTIFICATION_CHANNEL_4_NAME = "Mystery rewards and events";
    public static final String NOTIFICATION_CHANNEL_5 = "personalization_channel";
    public static final String NOTIFICATION_CHANNEL_5_NAME = "For you";
    public static final String NOTIFICATION_CHANNEL_6 = "quests_channel";
    public static final String NOTIFICATION_CHANNEL_6_NAME = "Quests";

    // Tracking phyla for the channel checks in AlarmReceiver.
    public static final String GAME_BLOCKED = "game_blocked";
    public static final String CHANNEL_BLOCKED = "channel_blocked";
    public static final String CHANNEL_ACTIVE = "channel_active";

    // Experiment names, see Experiment.getChosenVariant.
    public static final String EXP_ECONOMY = "economy";
    public static final String EXP_MYSTERY_REWARD = "mystery_reward";

    // Notifications posted per calendar day, over all kinds, and power-up notifications per day.
    public static final int OVERALL_NOTIF_CAP = 5;
    /**
     * With a cap of 1, canPowerUpNotifTrigger is true only while today's power-up count is 0.
     */
    public static final int POWER_UP_NOTIF_CAP = 1;

    /**
     * MixpanelEvents.setContext passes this to MixpanelAPI.getInstance.
     */
    public static final String MIXPANEL_TOKEN = "mellavo-notifications";
}
