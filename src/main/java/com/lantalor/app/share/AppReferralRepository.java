/*
 * Reads and writes the Firestore "referral" collection. It can add a code document in its
 * not-yet-used state, listen live to one owner's codes newest first, and look codes up once by
 * code or by acceptor. Nothing is cached, and results reach the caller only through the listeners
 * it passes in.
 */
package com.lantalor.app.share;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

public class AppReferralRepository {
    private FirebaseFirestore db;

    public AppReferralRepository(FirebaseFirestore firebaseFirestore) {
        this.db = firebaseFirestore;
    }

    /**
     * Adds a new document without checking that the code is unique. The empty acceptorid and the
     * zero accepteddate and redeemdate are what Referralcodeadapter shows as "not used". The
     * wrappers only forward the reference or exception to the caller's listeners.
     */
    public void addReferralTodatabase(String referralid, String referalcode, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {
        Map<String, Object> referral = new HashMap<>();
        referral.put("referralid", referralid);
        referral.put("referalcode", referalcode);
        referral.put("acceptorid", "");
        referral.put("generateddate", System.currentTimeMillis());
        referral.put("accepteddate", 0L);
        referral.put("redeemdate", 0L);

        db.collection("referral")
                .add(referral)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        onSuccess.onSuccess(documentReference);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onFailure.onFailure(e);
                    }
                });
    }

    /**
     * A live listener: eventListener runs once with the current codes of this owner, then again
     * after every change, ordered by generateddate descending. The registration is not returned,
     * so the caller cannot remove it.
     */
    void getReferralDetails(String referralid, EventListener<QuerySnapshot> eventListener) {
        db.collection("referral")
                .whereEqualTo("referralid", referralid)
                .orderBy("generateddate", Query.Direction.DESCENDING)
                .addSnapshotListener(eventListener);
    }

    /**
     * The caller gets the raw Task and must check isSuccessful; an empty result means no document
     * holds this code.
     */
    void checkReferralcode(String referalcode, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db.collection("referral")
                .whereEqualTo("referalcode", referalcode)
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * A non-empty successful result means this id already appears as the acceptor of some code.
     */
    void checkUserusedReferralfeature(String acceptorid, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db.collection("referral")
                .whereEqualTo("acceptorid", acceptorid)
                .get()
                .addOnCompleteListener(onCompleteListener);
    }
}
