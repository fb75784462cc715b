/*
 * Reads and writes Firestore documents for chat rooms, private chats, image replies, challenge
 * counters, user profiles, friends, likes, spam reports, wallet records and witness requests.
 * Inserts add a new auto-id document, usually stamped with System.currentTimeMillis(), and pass
 * the outcome to caller callbacks. Updates and deletes first query for matching documents, then
 * write each match inside the completion handler, so they return before any write happens and
 * report nothing back. The witness flow links collections: insertwitnessmaster posts a chat
 * message and stores its document id as msgid, and removewitness later uses msgid to delete that
 * chat message.
 */
package com.lantalor.app.chat;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds no state besides the Firestore handle, so one instance can serve any number of callers;
 * every method is asynchronous.
 */
public class ChatRoomRepository {
    /**
     * The handle each method starts its first query or insert from, except retrievewalletamount,
     * which calls FirebaseFirestore.getInstance() directly.
     */
    private FirebaseFirestore db;

    /**
     * The handle is stored as given; a null here only fails later, with a NullPointerException on
     * the first method call.
     */
    public ChatRoomRepository(FirebaseFirestore firebaseFirestore) {
        this.db = firebaseFirestore;
    }

    public void addMessageToChatRoom(String chatRoomId, String senderId, String message, String messageType, String username, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {
        Map<String, Object> chatMessage = new HashMap<>();
        chatMessage.put("chat_room_id", chatRoomId);
        chatMessage.put("sender_id", senderId);
        chatMessage.put("message", message);
        chatMessage.put("messagetype", messageType);
        chatMessage.put("username", username);
        // Wall-clock milliseconds from the sending device; getChats orders by this field, so the
        // key name must match there.
        chatMessage.put("sent", System.currentTimeMillis());

        db.collection("chats")
                .add(chatMessage)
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
     * Uses different key names from the chats collection (senderId, sendername, sentdate);
     * getimagereplies filters on replyfor and orders by sentdate, so those two keys must stay in
     * step with it.
     */
    void replytoImgMessage(String replyfor, String senderId, String message, String sendername, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {
        Map<String, Object> chatMessage = new HashMap<>();
        chatMessage.put("replyfor", replyfor);
        chatMessage.put("senderId", senderId);
        chatMessage.put("message", message);
        chatMessage.put("sendername", sendername);
        chatMessage.put("sentdate", System.currentTimeMillis());

        db.collection("Imagereplies")
                .add(chatMessage)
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
     * One-shot query for rooms whose country equals the argument exactly, so case must match. The
     * listener receives the task on failure too, so the caller has to check isSuccessful().
     */
    void getchatrooms(String country, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db.collection("rooms")
                .whereEqualTo("country", country)
                .get()
                .addOnCompleteListener(onCompleteListener);

    }

    /**
     * Filtering on replyfor while ordering by sentdate needs a matching composite index in
     * Firestore; without it the listener receives an error. The ListenerRegistration is not
     * returned, so the caller gets no handle to detach this listener.
     */
    void getimagereplies(String replyfor, EventListener<QuerySnapshot> eventListener) {
        db.collection("Imagereplies")
                .whereEqualTo("replyfor", replyfor)
                .orderBy("sentdate", Query.Direction.ASCENDING)
                .addSnapshotListener(eventListener);
    }

    /**
     * Delivers at most the 100 newest messages of the room, newest first; with 250 messages, only
     * the last 100 by sent arrive. The returned registration must be removed by the caller to stop
     * updates.
     */
    ListenerRegistration getChats(String chatRoomId, EventListener<QuerySnapshot> eventListener) {
        return db.collection("chats")
                .whereEqualTo("chat_room_id", chatRoomId)
                .orderBy("sent", Query.Direction.DESCENDING)
                .limit(100)
                .addSnapshotListener(eventListener);
    }

    /**
     * Live listener on the counter documents whose type equals the argument; each change to those
     * documents triggers it again.
     */
    void getchallengecounts(String sportschallenge, EventListener<QuerySnapshot> eventListener) {
        db.collection("challengecountmaster")
                .whereEqualTo("type", sportschallenge)
                .addSnapshotListener(eventListener);
    }

    /**
     * Reads the current value of field counttype on each counter document of that type, then
     * writes back a value computed on the client. A failed read ends the call without any write
     * and nothing reports it to the caller.
     */
    public void updatechallengecounts(String challengeName, String counttype, String update) {
        db.collection("challengecountmaster")
                .whereEqualTo("type", challengeName)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot ds = task.getResult();
                        if (ds.size() > 0) {
                            for (QueryDocumentSnapshot documentSnapshot : ds) {

                                // If a matching document lacks the counttype field, getLong
                                // returns null and requireNonNull throws inside the callback,
                                // which ends the loop, so later documents are not updated.
                                long responsecount = Objects.requireNonNull(documentSnapshot.getLong(counttype));
                                long final_responsecount;
                                // Only "sub", in any letter case, decrements; any other string,
                                // such as "add" or an empty string, increments. A null update
                                // throws here.
                                if (update.equalsIgnoreCase("sub")) {
                                    final_responsecount = responsecount - 1;
                                } else {
                                    final_responsecount = responsecount + 1;
                                }
                                // never let the count drop below zero
                                if (final_responsecount >= 0) {
                                    // Example: a stored 0 with "sub" gives -1 and is skipped, so
                                    // it stays 0; a stored 0 with "add" writes 1. The write goes
                                    // through FirebaseFirestore.getInstance(), so it targets the
                                    // default instance even if db is another one.
                                    FirebaseFirestore.getInstance()
                                            .collection("challengecountmaster")
                                            .document(documentSnapshot.getId())
                                            .update(counttype, final_responsecount);

                                }

                            }

                        }
                    }
                });

    }


    /**
     * Sets image on every profile whose deviceid equals id. Zero matches means no write, and read
     * or write failures are not reported.
     */
    public void updateuserimage(String id, String imageurl) {

        db
                .collection("profile")
                .whereEqualTo("deviceid", id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                FirebaseFirestore.getInstance().collection("profile").document(snapshot.getId()).update("image", imageurl);

                            }

                        }

                    }
                });

    }

    /**
     * Overwrites walletamount with the given string rather than adding to it. The Walletmaster
     * collection is written separately, by updateWalletmaster.
     */
    public void updatewalletamount(String id, String amount) {

        db
                .collection("profile")
                .whereEqualTo("deviceid", id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                FirebaseFirestore.getInstance().collection("profile").document(snapshot.getId()).update("walletamount", amount);

                            }

                        }

                    }
                });

    }

    /**
     * The caller receives every profile matching deviceid and reads the amount from those
     * documents itself.
     */
    public void retrievewalletamount(String id, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        FirebaseFirestore.getInstance()
                .collection("profile")
                .whereEqualTo("deviceid", id)
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Pin and email go out as two separate update calls per document, so one can be stored while
     * the other fails.
     */
    public void updateuserpin(String id, String pin, String emailid) {
        db
                .collection("profile")
                .whereEqualTo("deviceid", id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                FirebaseFirestore.getInstance().collection("profile").document(snapshot.getId()).update("applockpin", pin);
                                FirebaseFirestore.getInstance().collection("profile").document(snapshot.getId()).update("email", emailid);

                            }

                        }

                    }
                });


    }

    /**
     * Pushes a new display name into four collections through four independent queries with no
     * order between them. If some fail, the name differs between collections.
     */
    public void updateusername(String id, String username) {
        db
                .collection("chats")
                .whereEqualTo("sender_id", id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                FirebaseFirestore.getInstance().collection("chats").document(snapshot.getId()).update("username", username);

                            }

                        }


                    }
                });

        // In profile the name is kept in tagname, matched by deviceid instead of sender_id.
        db
                .collection("profile")
                .whereEqualTo("deviceid", id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                FirebaseFirestore.getInstance().collection("profile").document(snapshot.getId()).update("tagname", username);

                            }

                        }


                    }
                });

        // Private messages carry the same sender_id and username keys as public chat messages.
        db
                .collection("privatechat")
                .whereEqualTo("sender_id", id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                FirebaseFirestore.getInstance().collection("privatechat").document(snapshot.getId()).update("username", username);

                            }

                        }


                    }
                });

        // Only rows where this user is the id side get the new name; fname, which holds the name
        // on rows where this user is the friend, is not changed here.
        db
                .collection("Friends")
                .whereEqualTo("id", id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot documentSnapshots = task.getResult();
                        if (documentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot snapshot : documentSnapshots) {
                                FirebaseFirestore.getInstance().collection("Friends").document(snapshot.getId()).update("name", username);

                            }

                        }


                    }
                });


    }


    /**
     * Each call adds a new report; msgspamdbyname is stored as an empty string here.
     */
    void addspammessage(String messageid, String spamby, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {
        Map<String, Object> spammessagemap = new HashMap<>();
        spammessagemap.put("spammsgeid", messageid);
        spammessagemap.put("msgspamdby", spamby);
        spammessagemap.put("msgspamdbyname", "");

        db.collection("spam")
                .add(spammessagemap)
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
     * Only adds a document; it does not look for or delete an existing like, so two calls with the
     * same message and user create two documents.
     */
    void addremovelikemessage(String messageid, String msglikedby, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {

        Map<String, Object> map = new HashMap<>();
        map.put("Likedmessageid", messageid);
        map.put("MessageLikedby", msglikedby);
        db.collection("likes")
                .add(map)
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
     * Matches witness records for a chat message whose accepteddate is still the empty string set
     * by insertwitnessmaster, meaning none has been accepted yet. Accepting is left to the caller.
     */
    void acceptwitnesss(String messageid, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db.collection("witnessmaster")
                .whereEqualTo("msgid", messageid)
                .whereEqualTo("accepteddate", "")
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Returns every witness record whose accepted field holds this device id; no count is computed
     * here, only the documents.
     */
    public void getwitnesscount(String diviceid, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db
                .collection("witnessmaster")
                .whereEqualTo("accepted", diviceid)
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Matches records accepted by this device that updatewitnessasperbreak has moved to
     * rewardstatus "process".
     */
    public void checkwitnessprocessreq(String diviceid, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db.collection("witnessmaster")
                .whereEqualTo("accepted", diviceid)
                .whereEqualTo("rewardstatus", "process")
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Fetches one record by document id; an unknown id gives a successful task whose snapshot does
     * not exist.
     */
    public void getwitnessstatusforhistory(String doucumentid, OnCompleteListener<DocumentSnapshot> onCompleteListener) {
        db.collection("witnessmaster")
                .document(doucumentid)
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Settles a witness record once the challenge ends. Example: accepted "abc" and actualstatus
     * "SUCCESS" give status success and rewardstatus process; any other actualstatus gives status
     * fail. An empty accepted gives Expired and rewardstatus no.
     */
    public void updatewitnessasperbreak(String deviceid, String challengename, String actualstatus, String witnessid) {
        db
                .collection("witnessmaster")
                .document(witnessid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // If the document does not exist, getString returns null and the branch
                        // below treats it as unaccepted; the updates then fail, because Firestore
                        // update needs an existing document.
                        DocumentSnapshot snapshot = task.getResult();

                        // a request nobody accepted expires without reward
                        String accept = snapshot.getString("accepted");
                        // TextUtils.isEmpty treats both a missing field (null) and "" as not
                        // accepted.
                        if (TextUtils.isEmpty(accept)) {
                            FirebaseFirestore.getInstance().collection("witnessmaster").document(snapshot.getId()).update("rewardstatus", "no");
                            FirebaseFirestore.getInstance().collection("witnessmaster").document(snapshot.getId()).update("status", "Expired");
                        } else {
                            if (actualstatus.equalsIgnoreCase("success")) {
                                // Status and rewardstatus are separate writes, so one can land
                                // without the other.
                                FirebaseFirestore.getInstance().collection("witnessmaster").document(snapshot.getId()).update("status", "success");
                            } else {
                                FirebaseFirestore.getInstance().collection("witnessmaster").document(snapshot.getId()).update("status", "fail");
                            }
                            FirebaseFirestore.getInstance().collection("witnessmaster").document(snapshot.getId()).update("rewardstatus", "process");
                        }
                    }
                });
    }

    /**
     * Unlike acceptwitnesss, this returns every record for the message, whatever its acceptance
     * state.
     */
    void checkwitnessstatus(String chatwitnessid, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        db
                .collection("witnessmaster")
                .whereEqualTo("msgid", chatwitnessid)
                .get()
                .addOnCompleteListener(onCompleteListener);
    }

    /**
     * Deletes this device's requests whose rewardstatus is still the initial empty string, which
     * means neither Expired nor processed, together with the chat messages that announced them.
     */
    public void removewitness(String deviceid) {

        db.collection("witnessmaster")
                .whereEqualTo("requested", deviceid)
                .whereEqualTo("rewardstatus", "")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        QuerySnapshot snapshot = task.getResult();
                        if (snapshot.size() > 0) {
                            for (QueryDocumentSnapshot documentSnapshot : snapshot) {
                                // A record without msgid throws here and ends the loop, so the
                                // records after it are not deleted.
                                String largescalemsgid = Objects.requireNonNull(documentSnapshot.get("msgid")).toString();
                                // delete the pending request and the chat message that announced it
                                documentSnapshot.getReference().delete();
                                // Runs without waiting for the witness delete; the two deletes
                                // succeed or fail independently.
                                removechatmsg(largescalemsgid);

                            }
                        }
                    }
                });

    }


    /**
     * Deletes the chat message by its document id and only logs the result; deleting an id that no
     * longer exists still succeeds in Firestore.
     */
    private void removechatmsg(String largescalemsgid) {
        db.collection("chats")
                .document(largescalemsgid)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("recorddelete", "DocumentSnapshot successfully deleted!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("recorddelete", "Error deleting document", e);
                    }
                });
    }

    /**
     * Two ordered steps: the chat message is posted first, and the witness record is only created
     * after it succeeds. If posting fails, no record is made and onFailure gets the error; if the
     * record insert fails, the chat message stays.
     */
    public void insertwitnessmaster(String deviceid, String challengename, String name, String duration, String expirydate, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {


        // The challenge name doubles as the chat room id, so the request appears in that
        // challenge's room, with message type "witness".
        addMessageToChatRoom(challengename, deviceid, "Please accept my witness request for the " + challengename + " challenge.", "witness", name, new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                // These empty strings are what acceptwitnesss (accepteddate) and removewitness
                // (rewardstatus) match with equality filters; storing null or leaving them out
                // would stop those queries finding new requests.
                Map<String, Object> map = new HashMap<>();
                map.put("accepted", "");
                map.put("accepteddate", "");
                map.put("acceptedname", "");
                map.put("rewardamount", "");
                map.put("rewardstatus", "");
                map.put("status", "requested");
                map.put("requested", deviceid);
                map.put("requestedbduration", duration);
                map.put("requestedbexpiry", expirydate);
                map.put("recdate", System.currentTimeMillis());
                map.put("challenge", challengename);
                // Links the record to its chat message so removewitness can delete both.
                map.put("msgid", documentReference.getId());

                db
                        .collection("witnessmaster")
                        .add(map)
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(onFailure);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                onFailure.onFailure(e);
            }
        });


    }

    /**
     * Appends a new Walletmaster document on each call instead of updating one per user; the
     * result listeners do nothing, so failures go unseen.
     */
    public void updateWalletmaster(String deviceid, String amount) {
        Map<String, Object> map = new HashMap<>();
        map.put("struid", deviceid);
        map.put("strwamount", amount);
        map.put("updatedate", System.currentTimeMillis());

        db
                .collection("Walletmaster")
                .add(map)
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
     * Live list of friend rows this user created (matched on id), newest first; paired with
     * getFriendsDetails_End, which covers rows where the user is the friend.
     */
    void getFriendsDetails_Start(String id, EventListener<QuerySnapshot> eventListener) {
        db
                .collection("Friends")
                .whereEqualTo("id", id)
                .orderBy("requesteddate", Query.Direction.DESCENDING)
                .addSnapshotListener(eventListener);
    }

    /**
     * Same ordering, matched on fid, so it returns rows other users created naming this user.
     */
    void getFriendsDetails_End(String friendId, EventListener<QuerySnapshot> eventListener) {
        db
                .collection("Friends")
                .whereEqualTo("fid", friendId)
                .orderBy("requesteddate", Query.Direction.DESCENDING)
                .addSnapshotListener(eventListener);
    }

    /**
     * Adds one row from id's side with no duplicate check; repeating the call adds another row,
     * and its outcome is not reported.
     */
    void addFriendsDetails(String id, String friendid, String frindsname, String idforChat, String myname) {
        Map<String, Object> peersearchmap = new HashMap<>();
        peersearchmap.put("id", id);
        peersearchmap.put("name", myname);
        peersearchmap.put("fid", friendid);
        peersearchmap.put("fname", frindsname);
        peersearchmap.put("idforchat", idforChat);
        peersearchmap.put("requesteddate", System.currentTimeMillis());

        db.collection("Friends")
                .add(peersearchmap)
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
     * Same document shape as addMessageToChatRoom but stored in privatechat, which getprivateChats
     * reads.
     */
    public void addMessageToPrivateChatRoom(String chatRoomId, String senderId, String message, String messageType, String username, final OnSuccessListener<DocumentReference> onSuccess, final OnFailureListener onFailure) {
        Map<String, Object> chatMessage = new HashMap<>();
        chatMessage.put("chat_room_id", chatRoomId);
        chatMessage.put("sender_id", senderId);
        chatMessage.put("message", message);
        chatMessage.put("messagetype", messageType);
        chatMessage.put("username", username);
        chatMessage.put("sent", System.currentTimeMillis());

        db.collection("privatechat")
                .add(chatMessage)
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
     * Newest 100 private messages, newest first; the registration is not returned, so the caller
     * cannot detach it.
     */
    void getprivateChats(String chatRoomId, EventListener<QuerySnapshot> eventListener) {
        db.collection("privatechat")
                .whereEqualTo("chat_room_id", chatRoomId)
                .orderBy("sent", Query.Direction.DESCENDING)
                .limit(100)
                .addSnapshotListener(eventListener);
    }

    /**
     * Matches rows whose id and fid are each one of the two ids. With "A" and "B" that takes in
     * both A to B and B to A, and also any row with both fields equal to "A", or both equal to
     * "B".
     */
    void checkpchatstatus(String deviveid, String friendid, OnCompleteListener<QuerySnapshot> onCompleteListener) {
        String[] deviceids = {deviveid, friendid};
        db.collection("Friends")
                .whereIn("id", Arrays.asList(deviceids))
                .whereIn("fid", Arrays.asList(deviceids))
                .get()
                .addOnCompleteListener(onCompleteListener);
    }
}
