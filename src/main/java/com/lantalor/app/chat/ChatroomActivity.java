/*
 * Runs one chat room: it reads the room id, name and an optional image string from the intent, and
 * the user id and chat name from shared preferences. If no name is stored, a dialog that cannot be
 * cancelled asks for one, and the room's message listener starts only after a name is saved.
 * Messages go out through ChatRoomRepository as plain text, as a reply that carries a stored image
 * string, or once as an image from the intent. Each snapshot of the room rebuilds the message list
 * and adapter, and the listener is removed in onDestroy. Replies to image messages are sent from a
 * separate dialog by sendimgreply.
 */
package com.lantalor.app.chat;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.lantalor.app.CustomDialogClass_profilename;
import com.lantalor.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatroomActivity extends AppCompatActivity {

    // Unique constants to pass chat room information when opening this Activity
    public static final String CHAT_ROOM_ID = "CHAT_ROOM_ID";
    public static final String CHAT_ROOM_NAME = "CHAT_ROOM_NAME";

    // Local properties to represent the chat room this user is a part of

    private String roomId = "groupid";
    /**
     * Carries image data passed by the caller; when it is non-empty, it is sent once as an "image"
     * message in onCreate (not again when the screen is re-created).
     */
    private String imginbytecode = "";
    /**
     * These defaults apply only when the intent has no extras; if extras exist, a missing key
     * gives "".
     */
    private String roomName = "group";
    /**
     * Falls back to "noemail" when no device id is stored, and that value is then sent as the
     * sender id.
     */
    private String userId = "";
    String myname = "";


    // UI elements
    CustomDialogClass_profilename usernamedailog;
    /**
     * Dialog for replying to an image message; showChatMessages resizes its window to full screen
     * on every snapshot.
     */
    customdialog_imagereplies dialogimagereplies;
    SharedPreferences shareForValues;
    /**
     * Whether replyimageView is visible decides if the next send is a reply.
     */
    ImageView replyimageView, closeimageView;
    TextView credittextview;
    ProgressBar LoadingpBar;
    private EditText message;
    private ImageButton send;
    private RecyclerView chats;

    // Repository connecting us to the chat data in the database
    private ChatRoomRepository chatRoomRepository;

    // The room's message listener, removed when the screen is destroyed
    private ListenerRegistration chatsregistration;

    // Adapter for the recycler view that will display our chats
    private privateChatsAdapter adapter;
    private Imgrepliesadapter imgrepliesadapter;

    /**
     * Window.setStatusBarColor exists only from API 21, hence the requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom);


        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));


        Bundle bundle = getIntent().getExtras();
        replyimageView = findViewById(R.id.replyimageView);
        closeimageView = findViewById(R.id.closeimageView);
        credittextview = findViewById(R.id.credittextview);
        credittextview.setVisibility(View.VISIBLE);

        if (bundle != null) {

            // Store the name and ID of this chat room as properties
            roomId = bundle.getString(CHAT_ROOM_ID, "");
            roomName = bundle.getString(CHAT_ROOM_NAME, "");
            imginbytecode = bundle.getString("imginbytecode", "");
        }

        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        userId = shareForValues.getString("androidid", "noemail");
        myname = shareForValues.getString("myname", "");
        // The name label also opens the name dialog when tapped, so the name can be changed later.
        credittextview.setText(myname);

        // Initialize the name dailog
        usernamedailog = new CustomDialogClass_profilename(this);
        dialogimagereplies = new customdialog_imagereplies(this);
        // With cancelling disabled, the dialog can only close through savename_btn after a valid
        // name.
        usernamedailog.setCancelable(false);

        chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());

        // initUI must run first, because showChatMessages and the image send below use chats and
        // LoadingpBar, which it assigns.
        initUI();

        // An empty name defers the listener until savename_btn stores one.
        if (myname.isEmpty()) {
            usernamedailog.show();
        } else {
            showChatMessages();
        }

        credittextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernamedailog.show();
            }
        });

        // The incoming image is sent when this activity is first created with that extra, not on
        // re-creation with the same intent.
        if (savedInstanceState == null && !TextUtils.isEmpty(imginbytecode)) {
            LoadingpBar.setVisibility(View.VISIBLE);

            // The image string from the intent becomes the message body, with type "image".
            chatRoomRepository.addMessageToChatRoom(roomId, userId, imginbytecode, "image", myname, new OnSuccessListener<DocumentReference>() {
                @Override
                public void onSuccess(DocumentReference documentReference) {

                    LoadingpBar.setVisibility(View.GONE);

                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // User failed to send a chat message...

                    LoadingpBar.setVisibility(View.GONE);
                    Toast.makeText(ChatroomActivity.this,
                            getString(R.string.error_message_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initUI() {
        message = findViewById(R.id.message_text);
        send = findViewById(R.id.send_message);
        chats = findViewById(R.id.chats);
        LoadingpBar = findViewById(R.id.LoadingpBar);

        // Initialize the recycler view
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Reverse layout draws adapter item 0 at the bottom of the list.
        llm.setReverseLayout(true);
        chats.setLayoutManager(llm);

        // Button to send a message
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a fully empty field is rejected; a single space still gets sent.
                if (message.getText().toString().isEmpty()) {
                    Toast.makeText(ChatroomActivity.this,
                            getString(R.string.error_empty_message),
                            Toast.LENGTH_SHORT).show();
                } else {
                    addMessageToChatRoom();
                }
            }
        });


    }


    /**
     * Builds the outgoing text and type, clears the input, and sends through the repository while
     * the send button stays disabled.
     */
    private void addMessageToChatRoom() {
        String messagetext = message.getText().toString();
        String messageType = "text";

        // VISIBLE is 0 while INVISIBLE and GONE are positive, so this runs only when the reply
        // preview is shown. Example: stored "abc" and typed "hi" give "abc##reply##hi" with type
        // "reply"; if the stored string is empty, the message stays "text".
        if(!(replyimageView.getVisibility() > 0)) {
            String strimgbyte= shareForValues.getString("strimgbyte", "");
            if(!strimgbyte.equalsIgnoreCase("")) {
                messagetext=strimgbyte+"##reply##"+message.getText().toString();
                messageType = "reply";
            }

            // Hiding the preview and clearing the stored string makes the next message a plain one
            // again.
            replyimageView.setVisibility(View.GONE);
            closeimageView.setVisibility(View.GONE);
            message.setHint(getString(R.string.hint_message_text));
            shareForValues.edit().putString("strimgbyte", "").apply();
        }

        // The send button stays disabled until a success or failure callback, so one tap sends one
        // message.
        message.setText("");
        send.setEnabled(false);

        // Send a message to this chat room
        chatRoomRepository.addMessageToChatRoom(
                roomId,
                userId,
                messagetext,messageType,myname,
                new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // User successfully sent a chat message...
                        send.setEnabled(true);

                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // User failed to send a chat message...

                        send.setEnabled(true);
                        Toast.makeText(ChatroomActivity.this,
                                getString(R.string.error_message_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Listens to the room and keeps the registration so onDestroy can remove it; it is called
     * once, from onCreate or from the first name save.
     */
    private void showChatMessages() {

        chatsregistration = chatRoomRepository.getChats(roomId, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {

                if (e != null) {
                    Log.e("ChatRoomActivity", "Listen failed.", e);
                    return;
                }

                // Every snapshot rebuilds the whole list from the query result instead of merging
                // changes.
                List<Chat> chatList = new ArrayList<Chat>();
                for (QueryDocumentSnapshot document : snapshots) {
                    // Handle chat messages
                    Chat aChat = new Chat(document.getId(), document.getString("chat_room_id"),
                            document.getString("sender_id"),
                            document.getString("message"),
                            document.getLong("sent").longValue(),
                            document.getString("messagetype"),
                            document.getString("username"));

                    chatList.add(aChat);

                }

                // Gives the reply dialog full-screen size, bottom gravity and the dialog
                // animation, starting from its current window attributes.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(Objects.requireNonNull(dialogimagereplies.getWindow()).getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                lp.windowAnimations = R.style.DialogAnimation;
                dialogimagereplies.getWindow().setAttributes(lp);


                // The adapter receives the input field, reply views, dialog and progress bar so a
                // row can switch the screen into reply mode.
                adapter = new privateChatsAdapter(chatList, userId, getApplicationContext(), message, replyimageView, closeimageView, dialogimagereplies, LoadingpBar,"");

                chats.setAdapter(adapter);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Removing the listener stops snapshot callbacks once this screen is destroyed.
        if (chatsregistration != null) {
            chatsregistration.remove();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Here the home arrow just finishes, returning to whatever screen is underneath.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can act as a click handler; it checks the name, stores it remotely and
     * locally, and closes the dialog.
     */
    public void savename_btn(View view) {

        String strentername = usernamedailog.unameedittext.getText().toString();

        if (TextUtils.isEmpty(strentername)) {
            Toast.makeText(this, getString(R.string.error_empty_name), Toast.LENGTH_SHORT).show();
        } else if (strentername.equalsIgnoreCase("ifm") || strentername.equalsIgnoreCase("ifmcoach") ||
                strentername.equalsIgnoreCase("admin") || strentername.equalsIgnoreCase("ifmadmin") || strentername.equalsIgnoreCase("adminifm")
                || strentername.equalsIgnoreCase("admin ifm") || strentername.equalsIgnoreCase("ifm coach") || strentername.equalsIgnoreCase("coach ifm")) {
            Toast.makeText(this, getString(R.string.reservednames,strentername), Toast.LENGTH_SHORT).show();
        } else {

            chatRoomRepository.updateusername(userId, strentername);

            // This check must run before myname is assigned; otherwise the listener would never
            // start on the first save, and later saves would add a second one.
            if (myname.isEmpty()) {
                showChatMessages();
            }

            myname = strentername;
            credittextview.setText(myname);

            shareForValues.edit().putString("myname", strentername).apply();

            usernamedailog.dismiss();
        }
    }

    /**
     * Sends a reply to the image message whose id is stored under "selectedreplyid"; the button is
     * disabled meanwhile and enabled again on every path.
     */
    public void sendimgreply(final View view) {

        String strreplyedittxt = dialogimagereplies.replyedittxt.getText().toString();
        String strselectedreplyid = shareForValues.getString("selectedreplyid", "");

        view.setEnabled(false);

        if (TextUtils.isEmpty(strreplyedittxt)) {
            view.setEnabled(true);
            Toast.makeText(this, "please enter reply", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(strselectedreplyid)) {
            view.setEnabled(true);
            Toast.makeText(this, "Please try after sometime.", Toast.LENGTH_SHORT).show();
        } else {

            chatRoomRepository.replytoImgMessage(strselectedreplyid, userId, strreplyedittxt, myname, new OnSuccessListener<DocumentReference>() {
                @Override
                public void onSuccess(DocumentReference documentReference) {


                    view.setEnabled(true);

                    // The text is cleared only on success, so after a failure the typed reply
                    // stays for another try.
                    dialogimagereplies.replyedittxt.setText("");


                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // User failed to send the reply...

                    view.setEnabled(true);
                    Toast.makeText(ChatroomActivity.this,
                            getString(R.string.error_message_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
