// Stand-in for the app maker's backend: the JSON endpoints that the app posts to under base_url.
// Devices register and log in and out; static cameras come from the data file it ships; live reports
// are the ones the data file seeds and the app reports, until one is denied. The licence answers
// always refuse: the free period is over and the subscription has expired; a payment choice is only
// recorded.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Backend {
    private static final String DATE = "yyyy/MM/dd HH:mm:ssZ";

    private final List<JSONObject> cameras = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final Set<Integer> online = new HashSet<>();
    /** Per device id: the e-mail it registered or last set. */
    public final Map<Integer, String> emails = new HashMap<>();
    /** The payment choices posted, oldest first. */
    public final List<JSONObject> paymentChoices = new ArrayList<>();
    private int nextDeviceId = 1;
    private int nextReportId = 1;

    Backend(JSONArray data) throws Exception {
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            if (item.getInt("TypeId") >= 40) {
                item.put("Report_Id", nextReportId++).put("IsActive", 1).put("Created_Date", now());
                reports.add(item);
            } else {
                cameras.add(item);
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    private static List<JSONObject> within(List<JSONObject> items, JSONObject request) throws Exception {
        double radius = request.getDouble("radius") * 1000;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.getInt("IsActive") == 1 && StandInServer.metres(request.getDouble("latitude"),
                    request.getDouble("longitude"), item.getDouble("Latitude"), item.getDouble("Longitude")) <= radius) {
                found.add(item);
            }
        }
        return found;
    }

    public synchronized boolean isOnline(int deviceId) {
        return online.contains(deviceId);
    }

    /** The reply to a post to base_url + endpoint, or null for an unknown endpoint. */
    synchronized JSONObject answer(String endpoint, JSONObject request) throws Exception {
        JSONObject reply = new JSONObject();
        switch (endpoint) {
            case "RegisterDevice":
                int id = nextDeviceId++;
                emails.put(id, request.optString("email"));
                return reply.put("RegisterDeviceResult", new JSONObject().put("DeviceId", id));
            case "UpdateLoginStatus":
                online.add(request.getInt("deviceId"));
                return reply.put("UpdateLoginStatusResult", new JSONObject().put("Mode", 3).put("IsTrailOver", true)
                        .put("IsPaidlOver", true).put("IsFreeOver", true).put("SixMonthsCharge", 2.99)
                        .put("TwelveMonthsCharge", 4.99));
            case "UpdateLogoutStatus":
                online.remove(request.getInt("deviceId"));
                return reply.put("UpdateLogoutStatusResult", true);
            case "GetScoutCount":
                return reply.put("GetScoutCountResult", online.size());
            case "GetStaticData":
                return reply.put("GetStaticDataResult", new JSONArray(within(cameras, request)));
            case "GetDynamicData":
                return reply.put("GetDynamicDataResult", new JSONArray(within(reports, request)));
            case "InsertScoutReport":
                JSONObject report = new JSONObject().put("Report_Id", nextReportId++)
                        .put("TypeId", request.getInt("typeId")).put("Latitude", request.getDouble("latitude"))
                        .put("Longitude", request.getDouble("longitude")).put("Direction", request.getDouble("direction"))
                        .put("Speed", request.optDouble("speed", 0)).put("Description", request.optString("description"))
                        .put("IsActive", 1).put("Created_Date", now());
                reports.add(report);
                return reply.put("InsertScoutReportResult", new JSONObject().put("Report_Id", report.getInt("Report_Id")));
            case "UpdateLiveStatus":
                boolean found = false;
                for (JSONObject item : reports) {
                    if (item.getInt("Report_Id") == request.getInt("reportId")) {
                        item.put("IsActive", 0);
                        found = true;
                    }
                }
                return reply.put("UpdateLiveStatusResult", found);
            case "UpdateEmail":
                emails.put(request.getInt("deviceId"), request.getString("email"));
                return reply.put("UpdateEmailResult", true);
            case "GetExpiry":
                return reply.put("GetExpiryResult", new JSONObject().put("Mode", 3).put("ExpiryDate",
                        new SimpleDateFormat(DATE, Locale.US).format(new Date(System.currentTimeMillis() - 86400000L))));
            case "ChoosePaymentType":
                paymentChoices.add(request);
                return reply.put("ChoosePaymentTypeResult", true);
            default:
                return null;
        }
    }
}
