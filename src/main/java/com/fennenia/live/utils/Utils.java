/*
 * Static helpers for a driving-alert app. They check the network and permissions, do
 * spherical-earth geometry on LatLng points, reformat date strings, and map integer camera type
 * codes to alert radii, voice clips and icons. Radii are read from settings through
 * SettingsDBAdapter. Threshold tables turn speeds and distances into alert and vibration values,
 * and a maneuver name is mapped to a JSON object of fixed symbol values. A type code is meant to
 * pass through several lookups in turn, as is a speed passed through convertSpeedNotation and then
 * getSpeedSound. The only mutable shared state is the static measurement_index read by the speed
 * conversions; the network helpers block the calling thread.
 */
package com.fennenia.live.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.fennenia.live.R;
import com.fennenia.live.navigation.utils.PolyIndexBeanOrder;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * Static index into Constants.UNIT_MULTIPLIERS, shared by convertSpeed and convertSpeedMiles;
     * no method here assigns it.
     */
    private static int measurement_index;
    public static boolean isEmailValid(String email)
    {
        String regExpn = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if(matcher.matches())
            return true;
        else
            return false;
    }
  
    /**
     * @param context
     * @return true if network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when the system reports no active network, and also when one exists but is
        // not yet connected.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        return isConnected;
    }
      
        /**
         * The bearing is in radians because it goes straight into Math.sin and Math.cos, and
         * distance is in metres against an earth radius of 6371000. The sine gives the north
         * offset and the cosine the east offset; each is turned into degrees by dividing by the
         * radius. The east offset is also divided by the cosine of the new latitude, because a
         * degree of longitude shrinks away from the equator. With distance 111195 and bearing
         * PI/2, the latitude rises by about 1.0 degree and the longitude is unchanged.
         */
        public static LatLng translateCoordinates(double distance, LatLng startLatLng, double bearing) {
            double distanceNorts = Math.sin(bearing) * distance;
            double distanceEast = Math.cos(bearing) * distance;
            double earthRadius = 6371000.0;
            double latitude = startLatLng.latitude + (distanceNorts / earthRadius) * 180 / Math.PI;
            double longitude = startLatLng.longitude + (distanceEast / earthRadius / Math.cos(latitude * Math.PI / 180)) * 180 / Math.PI;
            LatLng latLng = new LatLng(latitude, longitude);
            return latLng;
        }
      
        /*
         * returns latlng based on bearing and distance
         */
        public static LatLng calculateDistanceLatlong(double Lat, double Lng, double distance_in_km, double bearing_in_degrees) {
            // Uses the great-circle destination formula on a sphere of radius 6371 km; D is the
            // angular distance in radians. From (0, 0), 111.195 km at bearing 90 gives D of about
            // 0.017453, so X0 stays 0 and Y0 becomes D, and the result is about (0, 1) in degrees.
            // The double arguments are autoboxed to Double for toRad and toDeg.
            double Rad = 6371;
            double Brng = 0;
            double X0 = 0, X1 = 0, Y0 = 0, Y1 = 0, D = 0;
            Lat = toRad(Lat);
            Lng = toRad(Lng);
            D = distance_in_km / Rad;
            Brng = toRad(bearing_in_degrees);
            X0 = Math.asin((Math.sin(Lat) * Math.cos(D)) + (Math.cos(Lat) * Math.sin(D) * Math.cos(Brng)));
            Y0 = Lng + Math.atan2(Math.sin(Brng) * Math.sin(D) * Math.cos(Lat), Math.cos(D)
                    - Math.sin(Lat) * Math.sin(X0));
            X1 = toDeg(X0);
            Y1 = toDeg(Y0);
            return new LatLng(X1, Y1);
        }
      
        /**
         * Haversine distance: a is the squared half-chord, c the central angle in radians, and the
         * result is first in miles and then multiplied by 1609 to give metres. Two points on the
         * equator one degree apart give c of about 0.017453, 69.09 miles and about 111171 metres.
         */
        public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
            double earthRadius = 3958.75;// miles (or 6371.0 kilometers)
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double sindLat = Math.sin(dLat / 2);
            double sindLng = Math.sin(dLng / 2);
            double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                    * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            double dist = earthRadius * c;
            double meterConversion = 1609;
            return dist * meterConversion;
        }
      
        /*
         * returns degree to radian
         */
        public static Double toRad(Double x) {
            // Degrees to radians, so 180 gives PI; a null argument throws when unboxed.
            return x * Math.PI / 180;
        }
      
        /*
         * returns radian to degree
         */
        public static Double toDeg(Double x) {
            // Radians to degrees, the inverse of toRad.
            return x * 180 / Math.PI;
        }

    /**
     * @param strDate
     * @return the given date converted to device local time
     */
    public static String convertToLocalDate(String strDate){
        // The input must carry a numeric offset right after the seconds with no space, as the Z
        // letter needs; that offset fixes the instant, so the default zone set on the parser only
        // matters for fields the text lacks. The output is printed in the device zone on a 12-hour
        // clock with an AM/PM marker. If parsing fails the stack trace is printed and the empty
        // string is returned.
        String converted_date = "";
        try{
            DateFormat gmtFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ssZ");

            TimeZone gmtTime = TimeZone.getDefault();
            gmtFormat.setTimeZone(gmtTime);

            Date date = gmtFormat.parse(strDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            converted_date = sdf.format(date);
            System.out.println(converted_date);

        }catch(ParseException pe){
            pe.printStackTrace();
        }
        return converted_date;
    }

    /**
     * @param strDate
     * @return the given date converted to device local time
     */
    public static String convertToLocalDateNew(String strDate){
        // Same as convertToLocalDate, except the input uses dashes between the date parts and a
        // space before the offset, so a string made for one method fails in the other and yields
        // "".
        String converted_date = "";
        try{
            DateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

            TimeZone gmtTime = TimeZone.getDefault();
            gmtFormat.setTimeZone(gmtTime);

            Date date = gmtFormat.parse(strDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            converted_date = sdf.format(date);
            System.out.println(converted_date);

        }catch(ParseException pe){
            pe.printStackTrace();
        }
        return converted_date;
    }
    
    /**
     * Multiplies by 3600 and then by the unit multiplier at measurement_index, so a per-second
     * speed becomes a per-hour value in the chosen unit.
     */
    public static double convertSpeed(double speed) {
        return (speed * 3600.0f * Constants.UNIT_MULTIPLIERS[measurement_index]);
    }

    /**
     * Same product as convertSpeed, then multiplied by 0.621371, the miles in one kilometre.
     */
    public static double convertSpeedMiles(double speed) {
        return (speed * 3600.0f * Constants.UNIT_MULTIPLIERS[measurement_index] * 0.621371);
    }
    /**
     * Rounds with HALF_UP on a BigDecimal built from the exact binary value of d, so 2.5 with 0
     * places gives 3.0 and -2.5 gives -3.0, since ties move away from zero.
     */
    public static double roundDecimal(double d, int decimalPlace){
    	BigDecimal bigDecimal=null;
    	 bigDecimal = new BigDecimal(d);
    	bigDecimal = bigDecimal.setScale(decimalPlace,RoundingMode.HALF_UP);
    	 return bigDecimal.doubleValue();
    }
    /**
     * Expects "<integer> <unit>" with a single space. "500 m" gives 500, "2 km" gives 2000, and "1
     * mi" gives 1609 after the cast drops the fraction; any other unit is read as kilometres. A
     * missing unit or a non-integer value such as "1.5 km" throws inside the try, is logged, and
     * returns 0. "off" in any case returns 0 before parsing, and a null rad throws before the try.
     */
    public static int converToMeters(String rad) {
        int radius     = 0;
        if (rad.equalsIgnoreCase("off"))
            return 0;
        /* Try to retrieve the radius */
        try {
            String[] t = rad.split(" ");

            if (t[1].equalsIgnoreCase("m"))
                radius = Integer.parseInt(t[0]);
            else if (t[1].equalsIgnoreCase("km"))
                radius = Integer.parseInt(t[0]) * 1000;
            else if (t[1].equalsIgnoreCase("mi")) {
                double d = Integer.parseInt(t[0]);
                // metres in a mile
                d *= 1609.344;
                radius = (int) d;
            } else {
                radius = Integer.parseInt(t[0]) * 1000;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occured while converting.." + e.getMessage());
        }
        return radius;
    }

    /**
     * Live types 40 to 44 read a text setting and go through converToMeters; static types read a
     * numeric setting as is. Type 34 is scaled by 1000. Any type not listed gives 0.
     */
    public static int getRadiusBasedOnCamera(Context context, int camTypeLive) {
        // A new SettingsDBAdapter is made on every call. Types 15 and 23 share the dangerous-curve
        // setting, 5 and 36 share the fixed-radar setting, and 4 and 19 share the track-control
        // setting. For type 34 a stored value of 2 gives 2000.
        int radius=0;
        SettingsDBAdapter settingsDBAdapter=new SettingsDBAdapter(context);
        switch (camTypeLive){
            case 40:
                radius=converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_MOBILE_SPEEDCAM));
                break;
            case 44:
                radius=converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_POLICE_CONTROL));
                Log.e(TAG, "radius::" + radius);
                break;
            case 42:
                radius=converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_ACCIDENT));
                break;
            case 41:
                radius=converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_HELICOPTER_CONTROL));
                break;
            case 43:
                radius=converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_TRAFFIC_INCIDENT));
                break;

            case 1:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_RED_LIGHT);
                Log.e(TAG, "radius::" + radius);
                break;
            case 7:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_MOBILE_RADAR);
                break;
            case 13:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_DANGEROUS_POINT);
                break;
            case 15:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_DANGEROUS_CURVE);
                break;
            case 34:
                int height = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_HELICOPTER_CONTROL);
                radius = height * 1000;
                break;
            case 3:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_SEAT_BELT);
                Log.e(TAG, "radius::" + radius);
                break;
            case 25:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_TUNNEL_RADAR);
                break;
            case 4:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_TRACK_CONTROL);
                break;
            case 23:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_DANGEROUS_CURVE);
                break;

            case 5:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_FIXED_RADAR);
                break;

            case 36:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_FIXED_RADAR);
                break;
            case 37:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_POLICE_CONTROL);
                break;

            case 19:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_TRACK_CONTROL);
                break;
            case 33:
                radius = settingsDBAdapter.getTypeValue(SettingsAdapterColumns.STATIC_AUTOVELOX);
                break;

            default:
                Log.e(TAG,"No camera found");
                break;
        }
        return radius;
    }

    /*
	 * Based on the camera type, the music file is identified.
	 */
    public static int getMusicFileBasedOnCamera(Context context,	int camTypeLive) {
        // Covers the same nineteen type codes as getRadiusBasedOnCamera, one raw clip per code; an
        // unknown code returns -1, which callers must check before treating the value as a
        // resource.
        int resource = -1;
        switch (camTypeLive) {

            case 1:
                resource = R.raw.voice001;
                break;
            case 7:
                resource = R.raw.voice007;

                break;

            case 13:
                resource = R.raw.voice013;
                break;

            case 15:
                resource = R.raw.voice015;

                break;

            case 34:
                resource = R.raw.voice034;
                break;

            case 3:
                resource = R.raw.voice003;
                break;
            case 25:
                resource = R.raw.voice025;
                break;
            case 4:
                resource = R.raw.voice004;
                break;
            case 23:
                resource = R.raw.voice023;
                break;
            case 5:
                resource = R.raw.voice005;
                break;
            case 36:
                resource = R.raw.voice036;
                break;
            case 37:
                resource = R.raw.voice037;
                break;
            case 19:
                resource = R.raw.voice019;
                break;

            case 33:
                resource = R.raw.voice033;
                break;

            case 42:
                resource = R.raw.voice042;
                break;
            case 43:
                resource = R.raw.voice043;
                break;
            case 44:
                resource = R.raw.voice044;
                break;
            case 40:
                resource = R.raw.voice040;
                break;
            case 41:
                resource = R.raw.voice041;
                break;
            default:
                Log.e(TAG,"No camera found");
                break;
        }
        return resource;
    }

    /**
     * @param milliSeconds
     * @param dateFormat
     * @return get current date with specified format
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        // The calendar and formatter use the device default time zone and locale, so the same
        // milliseconds render differently on devices set to different zones.
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    /**
     * Each if is tested on its own, and since the names differ at most one branch matches; it puts
     * three fixed string values under the keys "htmlInstructionSymbols",
     * "htmlInstructionSymbolsBlack" and "html_instruction_next_symbol". The empty string and
     * "straight" put the same three values, as do "fork-right" and "turn-slight-right". An unknown
     * maneuver leaves only the "maneuver" key, so readers of the other keys must allow for their
     * absence, and a null maneuver throws at the first comparison.
     */
    public static JSONObject performNavigationIcon(String maneuver)
    {
        JSONObject jsonObject = new JSONObject();
        if (maneuver.equalsIgnoreCase("")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165630");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165628");
                jsonObject.put("html_instruction_next_symbol","2131165629");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("fork-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165307");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165305");
                jsonObject.put("html_instruction_next_symbol","2131165306");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("fork-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165310");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165308");
                jsonObject.put("html_instruction_next_symbol","2131165309");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("keep-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165362");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165360");
                jsonObject.put("html_instruction_next_symbol","2131165361");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("keep-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165365");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165363");
                jsonObject.put("html_instruction_next_symbol","2131165364");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("merge")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165416");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165414");
                jsonObject.put("html_instruction_next_symbol","2131165415");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("ramp-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165554");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165552");
                jsonObject.put("html_instruction_next_symbol","2131165553");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("ramp-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165557");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165555");
                jsonObject.put("html_instruction_next_symbol","2131165556");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("roundabout-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165585");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165583");
                jsonObject.put("html_instruction_next_symbol","2131165584");
            }catch (Exception e){

            }
        }		/* Roundabout-right */
        if (maneuver.equalsIgnoreCase("roundabout-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165588");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165586");
                jsonObject.put("html_instruction_next_symbol","2131165587");
            }catch (Exception e){

            }
        }

        if (maneuver.equalsIgnoreCase("straight")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165630");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165628");
                jsonObject.put("html_instruction_next_symbol","2131165629");
            }catch (Exception e){

            }

        }
        if (maneuver.equalsIgnoreCase("turn-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165658");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165656");
                jsonObject.put("html_instruction_next_symbol","2131165657");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("turn-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165661");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165659");
                jsonObject.put("html_instruction_next_symbol","2131165660");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("turn-sharp-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165664");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165662");
                jsonObject.put("html_instruction_next_symbol","2131165663");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("turn-sharp-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165667");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165665");
                jsonObject.put("html_instruction_next_symbol","2131165666");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("turn-slight-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165670");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165668");
                jsonObject.put("html_instruction_next_symbol","2131165669");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("turn-slight-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165310");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165308");
                jsonObject.put("html_instruction_next_symbol","2131165309");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("uturn-left")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165678");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165676");
                jsonObject.put("html_instruction_next_symbol","2131165677");
            }catch (Exception e){

            }
        }
        if (maneuver.equalsIgnoreCase("uturn-right")) {
            try{
                jsonObject.put("htmlInstructionSymbols","2131165681");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165679");
                jsonObject.put("html_instruction_next_symbol","2131165680");
            }catch (Exception e){

            }
        }
        /* DestinationIcon */
        if (maneuver.equalsIgnoreCase("destinatinIcon")) {
            // Only the exact text "destinatinIcon", ignoring case, reaches this branch, and it
            // puts one value under all three keys.
            try{
                jsonObject.put("htmlInstructionSymbols","2131165409");
                jsonObject.put("htmlInstructionSymbolsBlack","2131165409");
                jsonObject.put("html_instruction_next_symbol","2131165409");
            }catch (Exception e){

            }
        }

        try{
            // Added last and in every case, so the caller can always read back the maneuver it
            // passed in.
            jsonObject.put("maneuver",maneuver);
        }catch (Exception e){

        }

        return jsonObject;

    }

    /**
     * Opens the connection and decodes on the calling thread, so it must run off the Android main
     * thread, where NetworkOnMainThreadException is a runtime exception this catch does not
     * handle. Returns null on an IOException, and also when BitmapFactory cannot decode the
     * stream.
     */
    public  static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void updateLoginStatus(Context context,AsyncTaskListener asyncTaskListener,String statusId){
        Log.e(TAG,"updating login status.." + statusId);
        // The request is built from the base_url and login_status_url string resources and runs
        // asynchronously, with asyncTaskListener receiving the result; it passes 52 where the
        // logout call passes 51.
        new HTTPAsync(context, asyncTaskListener, context.getString(R.string.base_url), context.getString(R.string.login_status_url),statusId, 52).execute();
    }

    //logout status
    public static void updateLogoutStatus(Context context,AsyncTaskListener asyncTaskListener,String logoutId){
        Log.e(TAG,"updating logout status");
        // Same as updateLoginStatus but with logout_status_url and 51; a null logoutId throws at
        // toString before any request is made.
        new HTTPAsync(context, asyncTaskListener, context.getString(R.string.base_url), context.getString(R.string.logout_status_url),logoutId.toString(), 51).execute();
    }





    /**
     * Moves a fixed 100 metres from the start point along a bearing in degrees, using the same
     * destination formula as calculateDistanceLatlong but in metres. The longitude is wrapped into
     * the range from -PI to PI by adding 3 PI, taking the remainder mod 2 PI and subtracting PI.
     * For example, PI plus 0.01 becomes 4 PI plus 0.01, then 0.01, then -PI plus 0.01, about
     * -179.43 degrees.
     */
    public static LatLng findNextLatlong(double lat1,double long1,double bearingLevel){

        double brngrd = Math.toRadians(bearingLevel);
        double latrd = Math.toRadians(lat1);
        double longrd = Math.toRadians(long1);
        double clat = Math.cos(latrd);
        double slat = Math.sin(latrd);
        // distance in metres over the earth radius in metres
        double d = 100.0;
        double cdR = Math.cos( d/6371000.0 );
        double sdR = Math.sin( d/6371000.0 );

        double lat2 = Math.asin(slat*cdR + clat*sdR*Math.cos(brngrd));
        double a = Math.atan2(Math.sin(brngrd)*sdR*clat,cdR-slat*Math.sin(lat2));
        System.out.println("a = " + a);
        double lon2 = ((longrd + a + 3 * Math.PI) % (2 * Math.PI)) - Math.PI;

        System.out.println("Latitude = " + Math.toDegrees(lat2) + "\nLongitude = " + Math.toDegrees(lon2));
        return new LatLng(Math.toDegrees(lat2),Math.toDegrees(lon2));

    }


    /* To get maximum value from an array */
    public static int getMaxValue(int[] array){
        // The array must hold at least one element: an empty array throws on index 0.
        int maxValue = array[0];
        for(int i=1;i < array.length;i++){
            if(array[i] > maxValue){
                maxValue = array[i];
            }
        }
        return maxValue;
    }
    /* To get minimum value from an array */
    public static int getMinValue(int[] array){
        // Mirrors getMaxValue, with the same non-empty precondition.
        int minValue = array[0];
        for(int i=1;i<array.length;i++){
            if(array[i] < minValue){
                minValue = array[i];
            }
        }
        return minValue;
    }

    /**
     * Returns a new bean holding the smallest distance, where ties keep the earlier element. The
     * id starts as the first element's getId() and is replaced by the list position i when a later
     * element is strictly smaller. An empty list throws on get(0).
     */
    public static PolyIndexBeanOrder getMinValueAndIndex(ArrayList<PolyIndexBeanOrder> polyIndexBeen){
        int value=polyIndexBeen.get(0).getDistance();
        int index=polyIndexBeen.get(0).getId();
        PolyIndexBeanOrder maxVal=new PolyIndexBeanOrder();
        for (int i = 1; i < polyIndexBeen.size(); i++) {
            if (polyIndexBeen.get(i).getDistance() < value) {
                value = polyIndexBeen.get(i).getDistance();
                index = i;
            }
        }
        maxVal.setId(index);
        maxVal.setDistance(value);
        return maxVal;

    }

    /**
     * Returns the pos-th smallest distinct value. The TreeSet keeps at most pos values, dropping
     * the largest whenever it grows past pos, and duplicates collapse on add. For values {5, 1, 3,
     * 1} and pos 2 the set ends as {1, 3}, so 3 is returned. When values has fewer than pos
     * entries the result is 0. pos must be at least 1: with 0 the set stays empty, and unboxing
     * the null from pollLast throws.
     */
    public static int minValBasedIndex(int[] values,int pos)
    {
        NavigableSet<Integer> pq = new TreeSet<Integer>();

        for (int i = 0; i < values.length; i++)
        {
            pq.add(values[i]);

            if (pq.size() > pos )
                pq.pollLast();
        }
        if(values.length >= pos)
            return pq.pollLast();
        else
            return 0;
    }

    private static String T_URL = "/api-create.php?url=";
    private static final String LOG_TAG = "TinyUrl";

    /**
     * fullUrl is appended to the tinyurl_host resource and the query path as is, without URL
     * encoding. Every response line is joined without line breaks. On any exception the text read
     * so far, often "", is returned. This blocks on the network like getBitmapFromURL.
     */
    public static String getTinyUrl(Context context, String fullUrl){
        String tUrl = "";
        String url = context.getString(R.string.tinyurl_host) + T_URL + fullUrl;
        URL get = null;
        try {
            get = new URL(url);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    get.openStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                tUrl += inputLine;
            in.close();
        } catch (Exception ex) {
            Log.e(LOG_TAG,"Can not create an tinyurl link",ex);
        }
        Log.e(TAG,"url is::"+tUrl);
        return tUrl;
    }


    /**
     * If Wi-Fi is off it is switched on, and the connection info is then read at once in the same
     * call. Any exception is swallowed and "" is returned.
     */
    public static String getMacAddress(Context context)
    {
        String result = "";
        try {
            WifiManager wifiMan = (WifiManager)
                    context.getSystemService(Context.WIFI_SERVICE);
            if(wifiMan.isWifiEnabled()){
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                result=wifiInf.getMacAddress();
            }else{
                wifiMan.setWifiEnabled(true);
                WifiInfo wifiInf= wifiMan.getConnectionInfo();
                result=wifiInf.getMacAddress();
            }
        }catch (Exception e){

        }

        return result;
    }



    /*
     * Caluclating Adapt to speed based on device speed
     */
    public static int calculateAdaptToSpeed(int mspeed, int radius) {
        // Scales the radius by speed band with integer arithmetic: up to 25 gives 25%, 26 to 50
        // gives 50%, 51 to 80 gives 75%, and above 80 gives the full radius. Radius 150 at speed
        // 30 gives 150 * 50 / 100 = 75, and radius 99 at speed 10 gives 2475 / 100 = 24 after
        // truncation.
        int factor = radius;
        if (mspeed <= 25 ) {
            factor = factor*25/100;
        } else if (mspeed > 25 && mspeed <= 50 ) {
            factor = factor*50/100;
        } else if (mspeed > 50 && mspeed <= 80 ) {
            factor = factor*75/100;
        }
        return factor;
    }


    /**
     * Handles the fourteen static type codes that getRadiusBasedOnCamera reads from numeric
     * settings; live codes 40 to 44 return -1 here and are served by getCameraLiveTypeIcon.
     */
    public static int getCameraTypeIcon(int camTypeLive) {
        int resource = -1;

        switch (camTypeLive) {
            case 1:
                resource = R.drawable.stopsign_alert;
                break;

            case 7:
                resource = R.drawable.alert_speedcam;
                break;
            case 3:
                resource = R.drawable.alert_mobile;
                break;

            case 15:
                resource = R.drawable.alert_danger_cross_trns;
                break;

            case 13:
                resource = R.drawable.alert_accident;
                break;
            case 33:
                resource = R.drawable.alert_speedview_cam;
                break;

            case 34:
                resource = R.drawable.alert_helicopter;
                break;
            case 25:
                resource = R.drawable.alert_tunnel;
                break;
            case 4:
                resource = R.drawable.alert_root;
                break;
            case 23:
                resource = R.drawable.alert_curve;
                break;
            case 5:
                resource = R.drawable.alert_variable_speed;
                break;
            case 36:
                resource = R.drawable.alert_fixed_radar;
                break;
            case 37:
                resource = R.drawable.alert_ddrive;
                break;
            case 19:
                resource = R.drawable.end_track_control;
                break;
            default:
                Log.e(TAG, "No camera found");
                break;
        }

        return resource;
    }
    public static int getCameraLiveTypeIcon(int liveType) {
        // Covers only the live codes 40 to 44; every other code logs and returns -1.
        int resource = -1;
        switch (liveType) {
            case 40:
                resource = R.drawable.alert_speedcam;
                break;
            case 44:
                resource = R.drawable.alert_ddrive;
                break;
            case 42:
                resource = R.drawable.alert_accident;
                break;
            case 43:
                resource = R.drawable.traffic_alert;
                Log.e(TAG,"Red light");
                break;
            case 41:
                resource = R.drawable.alert_helicopter;
                break;
            default:
                Log.e(TAG,"No camera found");
                break;
        }

        return resource;
    }


    /*
     * km to mi
     */
    public static String miles(String instruction) {
        // Only the unit label changes and the number is kept, so "5 km" becomes "5 mi" without
        // conversion. The test is a substring match, and everything after the first space is
        // dropped.
        if (instruction.contains("km")) {
            String[] splitLength = instruction.split(" ");
            instruction = splitLength[0] + " mi";

        }
        return instruction;
    }

    /*
     * mi to km
     */
    public static String kiloMeters(String instruction) {
        // Mirror of miles. Any text containing "mi" qualifies, so "10 min" would also become "10
        // km".
        if (instruction.contains("mi")) {
            String[] splitLength = instruction.split(" ");
            instruction = splitLength[0] + " km";
        }
        return instruction;
    }
    /*
	 * Requests the location and overlay permissions if they are not granted yet
	 */
    public static void requestPermission(Activity context){

        // Asks for both location permissions together, and only when at least one is missing. The
        // code 124 comes back as the requestCode in the activity's onRequestPermissionsResult.
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        if(!hasPermissions(context, PERMISSIONS)){
            ActivityCompat.requestPermissions(context, PERMISSIONS, 124 );
        }
    }

    /**
     * Returns false at the first permission that is not granted; an empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /*
     * Do vibration on close on camera
     */
    public static void doVibrationOnClose(Context context) {
        // Reads the "PREF_REGISTRATION" preferences in mode 0, private to the app. It vibrates for
        // 1500 ms only when "is_motor_bike_enabled" is true, and a missing key counts as false.
        // Exceptions from the vibrator service are logged and not rethrown.
        SharedPreferences preferences = context.getSharedPreferences("PREF_REGISTRATION", 0);
        try {
            if (preferences.getBoolean("is_motor_bike_enabled", false)) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1500L);
            }
        }catch (Exception e){
            Log.e(TAG,"Exception in vibration..."+e.getMessage());
            e.printStackTrace();
        }
    }
    // Calculate the alert distance based on speed
    public static int calculateDistanceBasedOnSpeed(int speed) {
        // Speed bands: below 20, including negative values, gives 100; 20 to 49 gives 150; 50 to
        // 79 gives 250; 80 to 99 gives 450; and 100 or more gives 900. The inner checks for 20 or
        // more repeat the outer test, so the first inner branch is reached for any speed from 20
        // to 49.
        int distance = 0;
        if (speed >= 20) {
            if (speed >= 20 && speed < 50) {
                distance = 150;
            } else if (speed >= 50 && speed < 80) {
                distance = 250;
            } else if (speed >= 80 && speed < 100) {
                distance = 450;
            } else if (speed >= 100) {
                distance = 900;
            }

        } else {
            distance = 100;
        }


        return distance;
    }

    // Map the remaining distance to a vibration value
    public static int calulateDistanceVibration(int distance) {
        // 0 to 50 gives 3000, 51 to 100 gives 2000, 101 to 150 gives 1000, and negative or above
        // 150 gives 0, which callers can use to mean no vibration.
        int vibrationDistance = 0;
        if (distance >= 0 && 50 >= distance) {
            vibrationDistance = 3000;
        } else if (51 <= distance && 100 >= distance) {
            vibrationDistance = 2000;
        } else if (101 <= distance && 150 >= distance) {
            vibrationDistance = 1000;
        }
        return vibrationDistance;
    }
    // Calculate the distance for Wrong direction voice alert based on speed
    public static int calculateDistanceForWrongDirection(int speed) {
        // Below 60, including negative speeds, gives 100; 60 to 79 gives 150; 80 to 119 gives 200;
        // and 120 or more gives 300.
        int distance = 0;
        if (speed < 60) {
            distance = 100;
        } else if (speed >= 60 && speed < 80) {
            distance = 150;
        } else if (speed >= 80 && speed < 120) {
            distance = 200;
        } else if (speed >= 120) {
            distance = 300;
        }
        return distance;
    }

    //// round the speed down to its speed notation of ten, -1 if out of range
    //// Ex : 14 will be converted as 10.
    public static int convertSpeedNotation(int speed) {
        // Speeds of 170 or more and negative speeds stay -1; 169 gives 160. The results are
        // exactly the cases getSpeedSound accepts, so the two can be chained.
        int convertedSpeed = -1;
        if (speed >= 0 && speed < 10) {
            convertedSpeed = 0;
        } else if (speed >= 10 && speed < 20) {
            convertedSpeed = 10;
        } else if (speed >= 20 && speed < 30) {
            convertedSpeed = 20;
        } else if (speed >= 30 && speed < 40) {
            convertedSpeed = 30;
        } else if (speed >= 40 && speed < 50) {
            convertedSpeed = 40;
        } else if (speed >= 50 && speed < 60) {
            convertedSpeed = 50;
        } else if (speed >= 60 && speed < 70) {
            convertedSpeed = 60;
        } else if (speed >= 70 && speed < 80) {
            convertedSpeed = 70;
        } else if (speed >= 80 && speed < 90) {
            convertedSpeed = 80;
        } else if (speed >= 90 && speed < 100) {
            convertedSpeed = 90;
        } else if (speed >= 100 && speed < 110) {
            convertedSpeed = 100;
        } else if (speed >= 110 && speed < 120) {
            convertedSpeed = 110;
        } else if (speed >= 120 && speed < 130) {
            convertedSpeed = 120;
        } else if (speed >= 130 && speed < 140) {
            convertedSpeed = 130;
        } else if (speed >= 140 && speed < 150) {
            convertedSpeed = 140;
        } else if (speed >= 150 && speed < 160) {
            convertedSpeed = 150;
        } else if (speed >= 160 && speed < 170) {
            convertedSpeed = 160;
        }

        return convertedSpeed;
    }

    // true if the bearing lies on the right side (0 to 180 degrees)
    public static boolean getDirection(int bearing) {
        // Both ends count as right, so 0 and 180 give true, while 181 through 360 and any negative
        // bearing give false.
        boolean isRight = false;

        if ((bearing >= 0 && bearing <= 180)) {
            isRight = true;
        } else {
            isRight = false; //left side
        }
        return isRight;
    }

    // true if the bearing (0 to 360) lies in the window from min to max, which may run past 0 or 360
    public static boolean isBearingInRange(int min, int max, double bearing) {
        // Trying bearing, bearing plus 360 and bearing minus 360 lets the window wrap. With min
        // -20 and max 20, a bearing of 350 passes as -10; with min 340 and max 380, a bearing of
        // 10 passes as 370.
        return (min <= bearing && max >= bearing) || (min <= bearing + 360 && max >= bearing + 360)
                || (min <= bearing - 360 && max >= bearing - 360);
    }

    ///////////////////Method to get speed sound///////////////////
    // Ex : 20km means it will convert to corresponding sound
    public static int getSpeedSound(int speed) {
        // Accepts only multiples of ten from 0 to 160; any other value, including the -1 from
        // convertSpeedNotation, returns -1, so callers must check the result before playing it.
        int soundId=-1;
        switch (speed)
        {
        	case 0:
        		soundId=R.raw.voice070;
        		break;
        	case 10:
        		soundId=R.raw.voice071;
        		break;
        	case 20:
        		soundId=R.raw.voice072;
        		break;
        	case 30:
        		soundId=R.raw.voice073;
        		break;
        	case 40:
        		soundId=R.raw.voice074;
        		break;
        	case 50:
        		soundId=R.raw.voice075;
        		break;
        	case 60:
        		soundId=R.raw.voice076;
        		break;
        	case 70:
        		soundId=R.raw.voice077;
        		break;
        	case 80:
        		soundId=R.raw.voice078;
        		break;
        	case 90:
        		soundId=R.raw.voice079;
        		break;
        	case 100:
        		soundId=R.raw.voice080;
        		break;
        	case 110:
        		soundId=R.raw.voice081;
        		break;
        	case 120:
        		soundId=R.raw.voice082;
        		break;
        	case 130:
        		soundId=R.raw.voice083;
        		break;
        	case 140:
        		soundId=R.raw.voice084;
        		break;
        	case 150:
        		soundId=R.raw.voice085;
        		break;
        	case 160:
        		soundId=R.raw.voice086;
        		break;       	
        	default:
        		break;
        }
        return soundId;
    }





}
