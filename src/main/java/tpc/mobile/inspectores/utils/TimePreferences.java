/*
 * Keeps the gap between a server-supplied clock and the phone clock, plus an hour-and-minute
 * window, in the default shared preferences. setServerTime stores server millis minus phone
 * millis, and getTime adds that stored offset to the current phone time; getCalendarTime wraps the
 * result in a Calendar. Until setServerTime has run, the offset reads as 0, so getTime returns
 * plain phone time. Unset window values fall back to 10:00 for the start and 18:00 for the end.
 */
package tpc.mobile.inspectores.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class TimePreferences
{
    /**
     * Preference key for the offset shared by setServerTime and getDiffTime.
     */
    private static final String DIFF_TIME = "diffTime";
    /**
     * Keys for the four window values, each read and written by its own getter and setter.
     */
    private static String INIT_HOUR_SEND_LOCATION = "INIT_HOUR_SEND_LOCATION";
    private static String INIT_MINS_SEND_LOCATION = "INIT_MINS_SEND_LOCATION";
    private static String END_HOUR_SEND_LOCATION = "END_HOUR_SEND_LOCATION";
    private static String END_MINS_SEND_LOCATION = "END_MINS_SEND_LOCATION";
    public  static void setServerTime(Context ctx,long dateMillis){
        Calendar calendarPhone = Calendar.getInstance();
        long timePhone = calendarPhone.getTimeInMillis();
        // Example: server 1000500 against phone 1000000 gives 500; a later getTime at phone
        // 2000000 then returns 2000500.
        long diff =  dateMillis - timePhone;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit writes synchronously, so a getTime call right after this sees the new offset.
        preferences.edit().putLong(DIFF_TIME, diff).commit();
        Log.i("diffTime", "diffTime " + diff);
    }
    private static long getDiffTime(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getLong(DIFF_TIME, 0);
    }
    public static long getTime(Context ctx) {
        Calendar calendarPhone = Calendar.getInstance();
        long timePhone = calendarPhone.getTime().getTime();
        long diff = getDiffTime(ctx);
        // The offset may be negative when the phone clock runs ahead of the server.
        long timeServer = timePhone + diff;

        return timeServer;
    }
    public static Calendar getCalendarTime(Context ctx) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTime(ctx));
        return calendar;
    }
    public  static Calendar getPhoneTime(){
        return Calendar.getInstance();
    }
    /**
     * Returns 10 until setHourInit has stored a value.
     */
    public static int getHourInit(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getInt(INIT_HOUR_SEND_LOCATION, 10);
    }
    public static int getMinInit(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getInt(INIT_MINS_SEND_LOCATION, 0);
    }
    /**
     * Returns 18 until setHourEnd has stored a value.
     */
    public static int getHourEnd(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getInt(END_HOUR_SEND_LOCATION, 18);
    }

    public static int getMinEnd(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getInt(END_MINS_SEND_LOCATION, 0);
   }
    public static void setHourInit(Context ctx,int data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().putInt(INIT_HOUR_SEND_LOCATION, data).commit();
    }
    public static void setMinInit(Context ctx,int data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().putInt(INIT_MINS_SEND_LOCATION, data).commit();
    }
    public static void setHourEnd(Context ctx,int data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().putInt(END_HOUR_SEND_LOCATION, data).commit();
    }

    public static void setMinEnd(Context ctx,int data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().putInt(END_MINS_SEND_LOCATION, data).commit();
    }
}
