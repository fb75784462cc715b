package com.lantalor.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantalor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatroomActivityTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.coefficientindia.lantalor", 0);
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChatroomActivity open(String deviceid, String room) {
        prefs().edit().putString("androidid", deviceid).putString("myname", "").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatroomActivity.class)
                .putExtra(ChatroomActivity.CHAT_ROOM_ID, room).putExtra(ChatroomActivity.CHAT_ROOM_NAME, room);
        ChatroomActivity activity = Robolectric.buildActivity(ChatroomActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void name(String name) {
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

    @Test
    public void explore() {
        ChatroomActivity a = open("device-A", "Global");
        System.out.println("dialog showing " + ShadowDialog.getLatestDialog().isShowing());
        name("Asha");
        System.out.println("dialog showing " + ShadowDialog.getLatestDialog().isShowing() + " myname=" + prefs().getString("myname", "?"));
        send(a, "hello from A");
        ChatroomActivity b = open("device-B", "Global");
        name("Ravi");
        send(b, "hi from B");
        RecyclerView chats = b.findViewById(R.id.chats);
        System.out.println("count " + chats.getAdapter().getItemCount() + " children " + chats.getChildCount());
        for (int i = 0; i < chats.getChildCount(); i++) {
            View row = chats.getChildAt(i);
            System.out.println(row.getTop() + " " + ((TextView) row.findViewById(R.id.chat_message)).getText() + " "
                    + ((TextView) row.findViewById(R.id.chat_messagesender)).getText() + " bg=" + row.findViewById(R.id.mainchatlayout).getBackground());
        }
    }
}
