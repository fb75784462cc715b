/*
 * Exercises the chat screens as a user would: ChatmscrwithlistActivity's list of rooms and
 * friends, ChatroomActivity with messages from two device ids switched through prefs, the name
 * dialog, image messages passed as Base64 or as Storage paths, and reply threads. Data is seeded
 * through Firestore and Firebase Storage, screens are built with Robolectric, and rows are read
 * from the RecyclerView in their on-screen order. The tall h900dp screen lets enough rows lay out
 * to be inspected.
 */
package com.lantalor.app.chat;

import static com.lantalor.app.challenge.ChallengeTest.doc;
import static com.lantalor.app.challenge.ChallengeTest.docs;
import static com.lantalor.app.challenge.ChallengeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.lantalor.app.BenefitsdetailsActivity;
import com.lantalor.app.QuickbreakwithmenuActivity;
import com.lantalor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat list, a chat room as two devices use it, names, image messages and replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ChatScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.coefficientindia.lantalor", 0);
    }

    /** The device's id and chat name as the app stores them. */
    private void device(String id, String name) {
        // apply updates the in-memory preferences at once, so the next screen built already reads
        // the new id and name.
        prefs().edit().putString("androidid", id).putString("myname", name).apply();
    }

    /**
     * Opens a room whose id and title are both room; a non-null extraimage goes in as
     * imginbytecode, a Base64 picture the room then sends as an image message from this device.
     */
    private ChatroomActivity room(String room, String extraimage) {
        Intent intent = new Intent(app, ChatroomActivity.class).putExtra(ChatroomActivity.CHAT_ROOM_ID, room)
                .putExtra(ChatroomActivity.CHAT_ROOM_NAME, room);
        if (extraimage != null) intent.putExtra("imginbytecode", extraimage);
        ChatroomActivity activity = Robolectric.buildActivity(ChatroomActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Fills in and saves the latest dialog, which is the name prompt whenever one is open.
     */
    private static void enterName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unameedittext)).setText(name);
        dialog.findViewById(R.id.savename_btn).performClick();
        idle();
    }

    private static void send(ChatroomActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.message_text)).setText(text);
        activity.findViewById(R.id.send_message).performClick();
        idle();
    }

    /** The rows on screen, top to bottom. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child order need not match screen order, so rows are sorted by their top edge to read
        // them top to bottom.
        rows.sort((a, b) -> a.getTop() - b.getTop());
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the row's background is one of the two bubble colours; true means the message
     * was sent by this device.
     */
    private boolean sentBubble(View row) {
        int colour = ((ColorDrawable) row.findViewById(R.id.mainchatlayout).getBackground()).getColor();
        assertTrue(colour == app.getColor(R.color.chat_sentbubble) || colour == app.getColor(R.color.chat_receivedbubble));
        return colour == app.getColor(R.color.chat_sentbubble);
    }

    /**
     * The document id is idforchat, which is also the room id that a friend's row opens.
     */
    private static void friend(String id, String name, String fid, String fname, String idforchat, long requested) {
        doc("Friends", idforchat, "id", id, "name", name, "fid", fid, "fname", fname, "idforchat", idforchat, "requesteddate", requested);
    }

    @Test
    public void chatListShowsTheGroupRoomsThenFriendsBothWaysAndOpensTheirRooms() {
        device("A", "Asha");
        // Friendships where A is id or fid belong in A's list; E and F do not involve A and must
        // not show.
        friend("A", "Asha", "B", "Bina", "room-AB", 100L);
        friend("A", "Asha", "C", "Chen", "room-AC", 300L);
        friend("D", "Dev", "A", "Asha", "room-DA", 200L);
        friend("E", "Eli", "F", "Fay", "room-EF", 400L);
        idle();
        ChatmscrwithlistActivity activity = Robolectric.buildActivity(ChatmscrwithlistActivity.class,
                new Intent(app, ChatmscrwithlistActivity.class).putExtra("camefrom", "mainbreak")).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.friendsrecyclerView);
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(text(row, R.id.friendname));
        // The four group rooms come first, then friendships where A is id, newest requesteddate
        // first (Chen 300, Bina 100), then those where A is fid (Dev 200).
        assertEquals(List.of("Global", "Bronze", "Silver", "Gold", "Chen", "Bina", "Dev"), names);
        assertEquals(View.GONE, activity.findViewById(R.id.LoadingpBar).getVisibility());

        // A new friendship shows once more, and nobody repeats.
        friend("G", "Gia", "A", "Asha", "room-GA", 500L);
        idle();
        // Four rooms plus four friends; Gia at 500 goes ahead of Dev at 200 within the fid group,
        // and nobody is listed twice.
        assertEquals(8, list.getAdapter().getItemCount());
        names.clear();
        for (View row : rows(list)) names.add(text(row, R.id.friendname));
        assertEquals(List.of("Global", "Bronze", "Silver", "Gold", "Chen", "Bina", "Gia", "Dev"), names);

        // The global room is the one MainActivity posts to; a friend opens the room they share.
        rows(list).get(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatroomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(app.getString(R.string.strglobal), opened.getStringExtra(ChatroomActivity.CHAT_ROOM_ID));
        assertEquals("mainbreak", opened.getStringExtra("camefrom"));
        // Row 7 is Dev: the room id is the shared document id and the title is the friend's name.
        rows(list).get(7).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals("room-DA", opened.getStringExtra(ChatroomActivity.CHAT_ROOM_ID));
        assertEquals("Dev", opened.getStringExtra(ChatroomActivity.CHAT_ROOM_NAME));
        // A challenge room is the challenge's name, which its posts use.
        rows(list).get(2).performClick();
        assertEquals(app.getString(R.string.strsilverchallenge), shadowOf(app).getNextStartedActivity().getStringExtra(ChatroomActivity.CHAT_ROOM_ID));
        // Back from the list returns to the menu screen.
        activity.onBackPressed();
        assertEquals(QuickbreakwithmenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void benefitsChatTabOpensTheChatList() {
        BenefitsdetailsActivity activity = Robolectric.buildActivity(BenefitsdetailsActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.bottomnav_view);
        nav.setSelectedItemId(R.id.navigation_chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ChatmscrwithlistActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoDevicesMessagesShowInTheRoomAsSentAndReceivedBubbles() {
        // An empty myname makes the room ask for a name before anything else.
        device("device-A", "");
        ChatroomActivity a = room("Global", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterName("Asha");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Asha", prefs().getString("myname", ""));
        send(a, "hello from A");
        device("device-A", "Asha");
        // A message posted in Bronze must not show in the Global room.
        send(room("Bronze", null), "only in Bronze");

        device("device-B", "");
        ChatroomActivity b = room("Global", null);
        enterName("Ravi");
        send(b, "hi from B");

        // B's Global room holds A's greeting and its own message, but not the Bronze one.
        List<View> rows = rows(b.findViewById(R.id.chats));
        assertEquals(2, rows.size());
        // Newest at the bottom; B's own message is a sent bubble, A's a received one.
        assertEquals("hello from A", text(rows.get(0), R.id.chat_message));
        assertEquals("Asha", text(rows.get(0), R.id.chat_messagesender));
        assertFalse(sentBubble(rows.get(0)));
        assertEquals("hi from B", text(rows.get(1), R.id.chat_message));
        assertTrue(sentBubble(rows.get(1)));
        // A's screen got B's message live and shows it the other way round.
        rows = rows(a.findViewById(R.id.chats));
        assertEquals("hi from B", text(rows.get(1), R.id.chat_message));
        assertFalse(sentBubble(rows.get(1)));
        assertTrue(sentBubble(rows.get(0)));
    }

    @Test
    public void namesAreCheckedAndARenameReachesEarlierMessagesAndTheProfile() {
        // A profile document with an empty tagname gives the rename something to update.
        doc("profile", "device-A", "deviceid", "device-A", "tagname", "");
        device("device-A", "");
        ChatroomActivity a = room("Global", null);
        // An empty name and the reserved ADMIN and Ifm Coach are refused: the dialog stays open,
        // an error toast names the problem and myname stays empty.
        for (String refused : new String[]{"", "ADMIN", "Ifm Coach"}) {
            enterName(refused);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(refused.isEmpty() ? app.getString(R.string.error_empty_name) : app.getString(R.string.reservednames, refused),
                    ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", prefs().getString("myname", ""));
        enterName("Asha");
        // An empty message only shows a toast; nothing reaches chats.
        send(a, "");
        assertEquals(app.getString(R.string.error_empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, docs("chats").size());
        send(a, "first");

        // Tapping the name bar reopens the prompt; the new name is written back to the earlier
        // message, the profile's tagname and the row on screen.
        a.findViewById(R.id.credittextview).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterName("Asha K");
        assertEquals("Asha K", prefs().getString("myname", ""));
        assertEquals("Asha K", docs("chats").get(0).getString("username"));
        assertEquals("Asha K", docs("profile").get(0).getString("tagname"));
        List<View> rows = rows(a.findViewById(R.id.chats));
        assertEquals(1, rows.size());
        assertEquals("Asha K", text(rows.get(0), R.id.chat_messagesender));
    }

    @Test
    public void aRoomShowsItsNewestHundredMessagesNewestAtTheBottom() {
        // 101 messages at sent times 1000 to 101000; the room keeps the newest 100, so m1 drops
        // out and m101 is the last row.
        for (long i = 1; i <= 101; i++) {
            Map<String, Object> chat = new HashMap<>();
            chat.put("chat_room_id", "Gold");
            chat.put("sender_id", "device-B");
            chat.put("message", "m" + i);
            chat.put("messagetype", "text");
            chat.put("username", "Ravi");
            chat.put("sent", i * 1000);
            db.collection("chats").add(chat);
        }
        device("device-A", "Asha");
        ChatroomActivity a = room("Gold", null);
        RecyclerView chats = a.findViewById(R.id.chats);
        assertEquals(100, chats.getAdapter().getItemCount());
        List<View> rows = rows(chats);
        assertEquals("m101", text(rows.get(rows.size() - 1), R.id.chat_message));
        assertEquals("m100", text(rows.get(rows.size() - 2), R.id.chat_message));
    }

    /**
     * A solid red PNG of the given size, Base64-encoded as imginbytecode and image messages carry
     * pictures.
     */
    private static String base64Picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void imageMessagesShowInlineOrDownloadOnTapAndTakeReplies() throws Exception {
        // A system message as a challenge posts it: a Storage path, the marker and its caption.
        File picture = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap shot = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This Storage file is what the system message's path points to.
        FirebaseStorage.getInstance().getReference().child("images/p1.jpg").putFile(Uri.fromFile(picture));
        new ChatRoomRepository(db).addMessageToChatRoom("Silver", "device-B", "images/p1.jpg##sysmsg##Took a break", "systemmsg", "Ravi", r -> { }, e -> { });
        idle();

        device("device-A", "Asha");
        // The room opens with a 40×30 picture to send, so it shows Ravi's system message first and
        // then A's own image.
        ChatroomActivity a = room("Silver", base64Picture(40, 30));
        RecyclerView chats = a.findViewById(R.id.chats);
        List<View> rows = rows(chats);
        assertEquals(2, rows.size());
        View system = rows.get(0), image = rows.get(1);
        assertEquals("Took a break", text(system, R.id.chat_messageimagetxtview));
        ImageView systemPicture = system.findViewById(R.id.chat_messageimage);
        // The system picture is fetched into the app's Images folder only when tapped, and then
        // shows at its 30-pixel width.
        assertFalse(new File(app.getDir("Images", 0), "p1.jpg").exists());
        systemPicture.performClick();
        idle();
        assertTrue(new File(app.getDir("Images", 0), "p1.jpg").exists());
        assertEquals(30, ((BitmapDrawable) systemPicture.getDrawable()).getBitmap().getWidth());
        // The inline picture is decoded straight from the message and shows at its 40-pixel width.
        ImageView inline = image.findViewById(R.id.chat_messageimage);
        assertEquals(View.VISIBLE, inline.getVisibility());
        assertEquals(40, ((BitmapDrawable) inline.getDrawable()).getBitmap().getWidth());
        assertTrue(sentBubble(image));

        // The replies dialog is tied to the tapped image through the selectedreplyid pref.
        image.findViewById(R.id.replybtn).performClick();
        idle();
        Dialog replies = ShadowDialog.getLatestDialog();
        assertTrue(replies.isShowing());
        String imageid = prefs().getString("selectedreplyid", "");
        // An empty reply is refused with a toast.
        replies.findViewById(R.id.sendimgreply).performClick();
        assertEquals("please enter reply", ShadowToast.getTextOfLatestToast());
        ((EditText) replies.findViewById(R.id.replyedittxt)).setText("nice");
        replies.findViewById(R.id.sendimgreply).performClick();
        idle();
        // The reply document points at the image's id and carries the sender's name, and the
        // dialog's list shows it at once.
        DocumentSnapshot reply = docs("Imagereplies").get(0);
        assertEquals(imageid, reply.getString("replyfor"));
        assertEquals("nice", reply.getString("message"));
        assertEquals("Asha", reply.getString("sendername"));
        RecyclerView list = replies.findViewById(R.id.repliesrecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        replies.dismiss();

        // Another image: its replies button counts none, the first one's counts one, and the
        // dialog shows the replies of the image it was opened for.
        new ChatRoomRepository(db).addMessageToChatRoom("Silver", "device-B", base64Picture(10, 10), "image", "Ravi", r -> { }, e -> { });
        idle();
        rows = rows(chats);
        // Row 1 is the first image, now showing one reply; row 2 is the new image with none.
        assertEquals("+1 " + app.getString(R.string.strreply), text(rows.get(1), R.id.replybtn));
        assertEquals(app.getString(R.string.strreply), text(rows.get(2), R.id.replybtn));
        rows.get(2).findViewById(R.id.replybtn).performClick();
        idle();
        // The same dialog reopened for the new image swaps in that image's empty reply list.
        assertTrue(replies.isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aLargePictureIsShownSampledDown() {
        device("device-A", "Asha");
        ImageView inline = rows(room("Silver", base64Picture(400, 300)).findViewById(R.id.chats)).get(0).findViewById(R.id.chat_messageimage);
        // A 400-pixel picture is decoded at half size, 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) inline.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aPictureIsSentOnceThoughTheRoomIsRecreated() {
        device("device-A", "Asha");
        Intent intent = new Intent(app, ChatroomActivity.class).putExtra(ChatroomActivity.CHAT_ROOM_ID, "Silver")
                .putExtra("imginbytecode", base64Picture(10, 10));
        ActivityController<ChatroomActivity> controller = Robolectric.buildActivity(ChatroomActivity.class, intent).setup();
        idle();
        // recreate rebuilds the room with the same intent, and the picture must not be posted a
        // second time.
        controller.recreate();
        idle();
        assertEquals(1, docs("chats").size());
    }

    @Test
    public void aClosedRoomNoLongerListens() {
        device("device-A", "Asha");
        ActivityController<ChatroomActivity> controller = Robolectric.buildActivity(ChatroomActivity.class,
                new Intent(app, ChatroomActivity.class).putExtra(ChatroomActivity.CHAT_ROOM_ID, "Global")).setup();
        idle();
        RecyclerView chats = controller.get().findViewById(R.id.chats);
        // After destroy, a new Global message must leave the old adapter empty.
        controller.pause().stop().destroy();
        new ChatRoomRepository(db).addMessageToChatRoom("Global", "device-B", "anyone?", "text", "Ravi", r -> { }, e -> { });
        idle();
        assertEquals(0, chats.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowWithAnInlinePictureDownloadsNothingOnTap() throws Exception {
        File picture = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FirebaseStorage.getInstance().getReference().child("images/p2.jpg").putFile(Uri.fromFile(picture));
        // Older inline pictures above, newer pictures to download at the bottom where the room opens.
        for (long i = 1; i <= 30; i++) {
            doc("chats", "m" + (100 + i), "chat_room_id", "Gold", "sender_id", "device-B", "username", "Ravi", "sent", i * 1000,
                    "messagetype", i <= 15 ? "image" : "systemmsg", "message", i <= 15 ? base64Picture(10, 10) : "images/p2.jpg##sysmsg##Took a break");
        }
        device("device-A", "Asha");
        RecyclerView chats = room("Gold", null).findViewById(R.id.chats);
        // Scrolling far up brings the inline-picture rows on screen, built by reusing the rows
        // first bound to the downloadable pictures at the bottom.
        chats.scrollBy(0, -100000);
        idle();
        for (View row : rows(chats)) row.findViewById(R.id.chat_messageimage).performClick();
        idle();
        // Tapping those inline pictures must not fetch p2.jpg, the picture of the rows they were
        // reused from.
        assertFalse(new File(app.getDir("Images", 0), "p2.jpg").exists());
    }

    @Test
    public void aReplyCarriesTheBubblesPictureAndOnlyWhileItIsShown() {
        new ChatRoomRepository(db).addMessageToChatRoom("Global", "device-B", "lunch?", "text", "Ravi", r -> { }, e -> { });
        idle();
        device("device-A", "Asha");
        ChatroomActivity a = room("Global", null);
        RecyclerView chats = a.findViewById(R.id.chats);
        View preview = a.findViewById(R.id.replyimageView), close = a.findViewById(R.id.closeimageView);

        // Tapping reply on Ravi's text message shows a preview and stores the bubble's picture in
        // strimgbyte.
        rows(chats).get(0).findViewById(R.id.replybtn).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        String picture = prefs().getString("strimgbyte", "");
        assertFalse(picture.isEmpty());
        send(a, "yes");
        DocumentSnapshot sent = null;
        for (DocumentSnapshot d : docs("chats")) if ("device-A".equals(d.getString("sender_id"))) sent = d;
        assertEquals("reply", sent.getString("messagetype"));
        // The reply goes out as the stored picture, the ##reply## marker and the text; sending
        // hides the preview and clears the pref.
        assertEquals(picture + "##reply##yes", sent.getString("message"));
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals("", prefs().getString("strimgbyte", "?"));
        View reply = rows(chats).get(1);
        assertEquals("yes", text(reply, R.id.chat_message));
        // The reply row shows both the text and the picture.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.chat_messageimage).getVisibility());

        // Closing the preview drops the picture: the next message is plain text.
        rows(chats).get(0).findViewById(R.id.replybtn).performClick();
        // Closing the preview before sending drops the picture, so plain goes out as text and the
        // reply count stays at 1.
        close.performClick();
        assertEquals(View.GONE, preview.getVisibility());
        send(a, "plain");
        int replies = 0;
        for (DocumentSnapshot d : docs("chats")) {
            if ("plain".equals(d.getString("message"))) assertEquals("text", d.getString("messagetype"));
            if ("reply".equals(d.getString("messagetype"))) replies++;
        }
        assertEquals(1, replies);
    }
}
