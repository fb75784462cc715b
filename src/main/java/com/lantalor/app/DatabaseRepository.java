package com.lantalor.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * Firestore side of the app's own tables: the default quick-break apps per country, promo codes,
 * and cloud copies of the activity log, the wallet log and quick breaks, each stored under the
 * device id. Field names follow the local tables' columns.
 */
public class DatabaseRepository {
    private FirebaseFirestore db;

    public DatabaseRepository(FirebaseFirestore firebaseFirestore) {
        this.db = firebaseFirestore;
    }

    /**
     * Default-apps documents for a SIM country ("" when there is none); each holds the package
     * names in the array field "Packagename".
     */
    public void getdefaultappdetails(String country, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db.collection("defaultapps")
                .whereEqualTo("country", country)
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Promo codes with this code that are not used yet. The callers read "packagename" and set
     * "usedstatus" to "yes" once the code is redeemed.
     */
    public void checkpromocode(String promocode, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db.collection("promocodemaster")
                .whereEqualTo("promocode", promocode)
                .whereEqualTo("usedstatus", "no")
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    public void insertintoactivitylog(String deviceid, String profilename, String appname, String packagename, String breaktimeslot, String coins, String status, String recdate) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceid", deviceid);
        map.put("profilename", profilename);
        map.put("appname", appname);
        map.put("packagename", packagename);
        map.put("breaktimeslot", breaktimeslot);
        map.put("coins", coins);
        map.put("status", status);
        map.put("recdate", recdate);
        map.put("createddate", System.currentTimeMillis());
        db.collection("activitylogmaster").add(map);
    }

    /**
     * One wallet movement: the amount moved, credit or debit, what it was for, and the balance
     * after it.
     */
    public void insertintowalletlog(String deviceid, String amount, String transtype, String description, String balance, String recdate) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceid", deviceid);
        map.put("amount", amount);
        map.put("transtype", transtype);
        map.put("description", description);
        map.put("balance", balance);
        map.put("recdate", recdate);
        map.put("createddate", System.currentTimeMillis());
        db.collection("walletlogmaster").add(map);
    }

    public void insertintoqbmaster(String deviceid, String appname, String packagename, String breaktimeslot, String coins, String status, String recdate, String bexpdate, String challengename, String witnessid, String walletamount) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceid", deviceid);
        map.put("appname", appname);
        map.put("packagename", packagename);
        map.put("breaktimeslot", breaktimeslot);
        map.put("coins", coins);
        map.put("status", status);
        map.put("recdate", recdate);
        map.put("bexpdate", bexpdate);
        map.put("challengename", challengename);
        map.put("witnessid", witnessid);
        map.put("walletamount", walletamount);
        map.put("createddate", System.currentTimeMillis());
        db.collection("quickbreakmaster").add(map);
    }
}
