/*
 * Wraps Firestore reads and writes on the "challenge", "profile" and "successcountmaster"
 * collections around the one FirebaseFirestore passed to the constructor. Every method returns at
 * once. Results arrive later in Task listeners, either the caller's or the ones defined here.
 * acceptChallenge creates a challenge document. UpdateChallenge only finds documents so the caller
 * can change them. maintainsuccesscount starts two independent queries: one closes the device's
 * live challenges, the other bumps the device's counter. Neither waits for the other, so they may
 * finish in either order.
 */
package com.lantalor.app.challenge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * Firestore access for challenges. A "challenge" document belongs to one device (deviceid) and one
 * tier (challengename) and moves through cstatus "accepted", "live" and then "cancelled", "failed"
 * or "success"; cdate holds the time of the last change. The screens look documents up through
 * UpdateChallenge and change their status themselves.
 */
public class ChallengeRepository {
    /**
     * The only state, shared by all methods; nothing is cached between calls.
     */
    private FirebaseFirestore db;

    public ChallengeRepository(FirebaseFirestore firebaseFirestore) {
        this.db = firebaseFirestore;
    }

    /**
     * Each call adds a new document with a Firestore-generated id, without looking for an existing
     * challenge of the same device and tier, so two calls give two documents. onSuccess receives
     * the new document's reference and onFailure receives the write error.
     */
    public void acceptChallenge(String deviceid, String challengename, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {
        Map<String, Object> challenge = new HashMap<>();
        challenge.put("deviceid", deviceid);
        challenge.put("challengename", challengename);
        challenge.put("cstatus", "accepted");
        challenge.put("uselduration", "");
        challenge.put("apps", "");
        // Epoch milliseconds of the moment the document is built on the device.
        challenge.put("cdate", System.currentTimeMillis());

        db.collection("challenge")
                .add(challenge)
                .addOnSuccessListener(onSuccess)
                .addOnFailureListener(onFailure);
    }

    /**
     * Writes nothing: it runs one query with equality filters on deviceid, challengename and
     * cstatus and hands the whole QuerySnapshot to onSuccess. The snapshot can hold zero, one or
     * several documents, and the caller must handle each case.
     */
    public void UpdateChallenge(String deviceid, String challengename, String status, final OnSuccessListener<QuerySnapshot> onSuccess, final OnFailureListener onFailure) {
        db.collection("challenge")
                .whereEqualTo("deviceid", deviceid)
                .whereEqualTo("challengename", challengename)
                .whereEqualTo("cstatus", status)
                .get()
                .addOnSuccessListener(onSuccess)
                .addOnFailureListener(onFailure);
    }

    /**
     * Adds a fresh profile document on every call; the display name goes under "tagname" and
     * walletamount stays a string. The empty listeners mean the caller never learns whether the
     * write succeeded.
     */
    public void addRecordToProfile(String deviceid, String pushid, String clientid, String country, String name, String walletamount, String firstpkgval, String currency) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("deviceid", deviceid);
        profile.put("pushid", pushid);
        profile.put("clientid", clientid);
        profile.put("country", country);
        profile.put("tagname", name);
        profile.put("walletamount", walletamount);
        profile.put("firstpkgval", firstpkgval);
        profile.put("currency", currency);
        profile.put("recdate", System.currentTimeMillis());

        db.collection("profile")
                .add(profile)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Called when a break runs out. The device's live challenge, if any, becomes "success", and
     * one is added to the device's counter named by counttype (bronzesuccesscount,
     * silversuccesscount, goldsuccesscount or globalsuccesscount) in successcountmaster.
     */
    public void maintainsuccesscount(String deviceid, String counttype, String name, Context context) {
        // Every live document of the device is changed, not just one; with none live nothing
        // happens, and a failed query is dropped.
        db.collection("challenge")
                .whereEqualTo("deviceid", deviceid)
                .whereEqualTo("cstatus", "live")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot snapshot : task.getResult()) {
                                // Status and date go out as two separate update calls, so each
                                // document gets two writes.
                                snapshot.getReference().update("cstatus", "success");
                                snapshot.getReference().update("cdate", System.currentTimeMillis());
                            }
                        }
                    }
                });

        // Starts right away, in parallel with the query above, not after it.
        db.collection("successcountmaster")
                .whereEqualTo("deviceid", deviceid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        // When several counter documents exist for the device, each one is
                        // incremented and renamed.
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                Long count = snapshot.getLong(counttype);
                                // A missing field reads as null and counts as 0. A stored 4
                                // becomes 5; an absent field becomes 1.
                                long newcount = (count == null ? 0 : count) + 1;
                                snapshot.getReference().update(counttype, newcount);
                                snapshot.getReference().update("name", name);
                                snapshot.getReference().update("updatedate", System.currentTimeMillis());
                            }
                        } else {
                            // No document yet for the device: a new one starts with only this
                            // counter, at 1.
                            Map<String, Object> map = new HashMap<>();
                            map.put("deviceid", deviceid);
                            map.put("name", name);
                            map.put(counttype, 1L);
                            map.put("updatedate", System.currentTimeMillis());
                            db.collection("successcountmaster").add(map);
                        }
                    }
                });
    }
}
