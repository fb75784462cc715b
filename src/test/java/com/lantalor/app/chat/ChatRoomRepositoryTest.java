/*
 * Calls ChatRoomRepository's methods one at a time against FirebaseFirestore and checks the
 * documents they leave: a chat message's fields, the zero floor of a challenge counter, which
 * friendship a private-chat lookup finds, and which profile a wallet write reaches. Each write is
 * followed by idle so its callbacks have run before all reads the collection back.
 */
package com.lantalor.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** ChatRoomRepository's writes and queries, read back as documents of the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomRepositoryTest {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final ChatRoomRepository repository = new ChatRoomRepository(db);

    /**
     * Several passes over the main looper, because a finished write or read can post further
     * callbacks that a single pass would leave queued.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private QuerySnapshot all(String collection) {
        // A one-element array lets the lambda hand the snapshot out; it stays null if the read has
        // not succeeded by the end of idle.
        QuerySnapshot[] result = new QuerySnapshot[1];
        db.collection(collection).get().addOnSuccessListener(s -> result[0] = s);
        idle();
        return result[0];
    }

    @Test
    public void messageIsAddedToItsRoomWithSenderTypeAndTime() {
        String[] added = new String[1];
        // Taken before the call, so the stored sent time must be at least this value.
        long before = System.currentTimeMillis();
        repository.addMessageToChatRoom("Bronze", "device-1", "hello", "text", "Asha",
                ref -> added[0] = ref.getId(), e -> { throw new AssertionError(e); });
        idle();
        QuerySnapshot chats = all("chats");
        assertEquals(1, chats.size());
        DocumentSnapshot doc = chats.getDocuments().get(0);
        assertEquals(added[0], doc.getId());
        assertEquals("Bronze", doc.getString("chat_room_id"));
        assertEquals("device-1", doc.getString("sender_id"));
        assertEquals("hello", doc.getString("message"));
        assertEquals("text", doc.getString("messagetype"));
        assertEquals("Asha", doc.getString("username"));
        assertTrue(doc.getLong("sent") >= before);
    }

    @Test
    public void challengeCountGoesUpAndDownButNeverBelowZero() {
        Map<String, Object> counts = new HashMap<>();
        counts.put("type", "Silver");
        counts.put("accept", 1L);
        db.collection("challengecountmaster").document("silver").set(counts);
        idle();
        // 1 plus add gives 2; three subs then reach 0 after the second and stay at 0 on the third
        // instead of going to -1.
        repository.updatechallengecounts("Silver", "accept", "add");
        idle();
        assertEquals(Long.valueOf(2), all("challengecountmaster").getDocuments().get(0).getLong("accept"));
        for (int i = 0; i < 3; i++) {
            repository.updatechallengecounts("Silver", "accept", "sub");
            idle();
        }
        assertEquals(Long.valueOf(0), all("challengecountmaster").getDocuments().get(0).getLong("accept"));
    }

    @Test
    public void privateChatStatusFindsTheFriendshipWhicheverSideAskedFirst() {
        Map<String, Object> friends = new HashMap<>();
        friends.put("id", "device-1");
        friends.put("fid", "device-2");
        db.collection("Friends").document("room-12").set(friends);
        friends.put("fid", "device-3");
        db.collection("Friends").document("room-13").set(friends);
        idle();
        QuerySnapshot[] found = new QuerySnapshot[1];
        // The arguments come as (device-2, device-1) while the document stores id device-1 and fid
        // device-2, so the match must work with the sides swapped; room-13 has another fid and is
        // left out.
        repository.checkpchatstatus("device-2", "device-1", task -> found[0] = task.getResult());
        idle();
        assertEquals(1, found[0].size());
        assertEquals("room-12", found[0].getDocuments().get(0).getId());
    }

    @Test
    public void walletAmountIsWrittenOnlyToThisDevicesProfile() {
        for (String id : new String[]{"device-1", "device-2"}) {
            Map<String, Object> profile = new HashMap<>();
            profile.put("deviceid", id);
            profile.put("walletamount", "0.00");
            db.collection("profile").document(id).set(profile);
        }
        idle();
        // Only the profile whose deviceid is device-2 changes; device-1 keeps 0.00.
        repository.updatewalletamount("device-2", "12.50");
        idle();
        Map<String, String> amounts = new HashMap<>();
        for (DocumentSnapshot d : all("profile").getDocuments()) amounts.put(d.getString("deviceid"), d.getString("walletamount"));
        assertEquals("0.00", amounts.get("device-1"));
        assertEquals("12.50", amounts.get("device-2"));
    }
}
