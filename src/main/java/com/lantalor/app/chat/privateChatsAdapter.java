/*
 * Shows a list of Chat messages in a RecyclerView, using a sent or a received bubble layout
 * depending on whether each sender id matches the current user id. ChatViewHolder.bind decides
 * whether each message shows text or an image. An image is either a Base64 thumbnail decoded in
 * place or a storage path, which is cached as a file in the app-private "Images" directory and
 * downloaded from Firebase Storage when tapped. Reply buttons draw the bubble into a bitmap, store
 * it as Base64 JPEG under "strimgbyte" in shared preferences and show it in preview views owned by
 * the host screen. Those views and one progress bar come in through the constructor and are shared
 * by all rows. Firestore queries fill in reply counts and handle spam reports, likes and message
 * deletion.
 */
package com.lantalor.app.chat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lantalor.app.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The adapter reads the caller's list by position each time, so the caller must call the
 * RecyclerView notify methods after changing that list.
 */
public class privateChatsAdapter extends RecyclerView.Adapter<privateChatsAdapter.ChatViewHolder> {
    /**
     * The context this adapter was constructed with.
     */
    private Context mcontext;

    /**
     * The same list instance the caller passed in, indexed directly by position in every adapter
     * callback.
     */
    private List<Chat> chats;
    /**
     * Compared with each message's sender id to choose the layout, and recorded as the reporter or
     * liker in spam and like writes.
     */
    private String userId;
    private ChatRoomRepository chatRoomRepository;
    /**
     * Views owned by the host screen and shared by every row. The compose field gets a reply hint,
     * replyimg shows the captured preview, and closeimageView clears it.
     */
    private EditText msgedittxt;
    private ImageView replyimg,closeimageView;
    /**
     * One progress bar shared by downloads and spam requests, so whichever request finishes first
     * hides it even if another is still running.
     */
    private ProgressBar LoadingpBar;
    /**
     * Shown by the reply button of "image" messages, after that message's id is stored under
     * "selectedreplyid".
     */
    private customdialog_imagereplies imgrepliesdailog;
    private String mcamefrom;

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder reads to choose a
     * layout.
     */
    private static final int SENT = 0;
    private static final int RECEIVED = 1;

    /**
     * The constructor only stores references, plus a repository built on the default Firestore
     * instance.
     */
    privateChatsAdapter(List<Chat> chats, String userId, Context context,EditText msgedittxt_a, ImageView replyimg_a, ImageView closeimageView_a, customdialog_imagereplies argimgrepliesdailog, ProgressBar argpBar,String camefrom) {
        this.chats = chats;
        this.userId = userId;
        mcontext = context;
        msgedittxt = msgedittxt_a;
        replyimg = replyimg_a;
        closeimageView = closeimageView_a;
        imgrepliesdailog = argimgrepliesdailog;
        LoadingpBar = argpBar;
        chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());
        mcamefrom = camefrom;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself.
     */
    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view ;
        if (viewType == SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_sent, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_received, parent, false);
        }
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        Chat chat = chats.get(position);
        holder.bind(chat);
    }

    /**
     * A message whose sender id equals userId character for character gets the sent layout. Every
     * other sender, including an empty id, gets the received layout, and a null sender id throws
     * here.
     */
    @Override
    public int getItemViewType(int position) {
        String us = chats.get(position).getSenderId();
        if (us.contentEquals(userId)) {
            return SENT;
        }else{
            return RECEIVED;
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Returns null instead of throwing for a malformed string, so a caller must check for null
     * before opening a connection.
     */
    private URL stringToURL(String urlString){
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the app-private "Images" directory, the same
     * directory bind checks for cached downloads. A file with that name that already exists is
     * left as it is, so the first content saved wins. The Uri returned is a bare absolute path
     * that ImageView.setImageURI accepts, and it is returned even when the write fails and is only
     * logged.
     */
    private Uri saveImageToInternalStorage(Bitmap bitmap, String imgname){
        ContextWrapper wrapper = new ContextWrapper(mcontext);
        File file = wrapper.getDir("Images",Context.MODE_PRIVATE);
        file = new File(file,imgname);
        if (!file.exists()){

            try {
                OutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.parse(file.getAbsolutePath());
    }

    Bitmap ShrinkBitmap(Bitmap bmpsrc, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int heightRatio = (int)Math.ceil(options.outHeight/(float)height);
        int widthRatio = (int)Math.ceil(options.outWidth/(float)width);

        if (heightRatio > 1 || widthRatio > 1)
        {
            if (heightRatio > widthRatio)
            {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }

        options.inJustDecodeBounds = false;
        int length = bmpsrc.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(length);
        bmpsrc.copyPixelsToBuffer(buffer);
        return BitmapFactory.decodeByteArray(buffer.array(), 0, length,options);
    }

    /**
     * Stretches the bitmap to exactly the requested size without keeping the aspect ratio. For
     * example, 200x100 scaled to 50x50 uses factors 0.25 and 0.5. FILTER_BITMAP_FLAG smooths the
     * resampled pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Scales each axis independently, like scaleBitmap, but through createBitmap with a matrix and
     * without filtering. For example, 400x200 to 100x100 gives factors 0.25 and 0.5, and the
     * result is 100x100.
     */
    public  Bitmap getResizedBitmap(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = (float) maxWidth/width;
        float scaleHeight = (float) maxHeight/height;
        matrix.postScale(scaleWidth,scaleHeight);

        Bitmap resizedmap=  Bitmap.createBitmap(
                image, 0, 0, width, height, matrix, false);
        // The source is recycled here, so callers must not draw or reuse image after this returns.
        image.recycle();
        return resizedmap;


    }

    /**
     * Produces the text that decodeBase64 reads back. DEFAULT flags insert line breaks, which the
     * matching DEFAULT decode accepts.
     */
    private static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    // decode Base64 string to image
    private static Bitmap decodeBase64(String input)
    {
        // Invalid Base64 throws IllegalArgumentException. bind catches it and shows "Loading....."
        // instead of the image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        BitmapFactory.decodeByteArray(decodedBytes,0, decodedBytes.length, o2);


        // The new size we want to scale to
        final int REQUIRED_SIZE=150;

        // Find the correct scale value. It should be the power of 2.
        int scale=1;
        int height = o2.outHeight, width = o2.outWidth;
        // Images with both sides at or below 150 decode at full size. For 1200x800, the halves are
        // 600x400 and scale goes 1, 2, 4; at 4, 400/4 = 100 is below 150, so it stops and the
        // decode is about 300x200.
        if (height > REQUIRED_SIZE || width > REQUIRED_SIZE) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / scale) >= REQUIRED_SIZE
                    && (halfWidth / scale) >= REQUIRED_SIZE) {
                scale *= 2;
            }
        }
        o2.inSampleSize = scale;
        o2.inJustDecodeBounds = false;
        // Bytes that are valid Base64 but not an image make this return null, and
        // setImageBitmap(null) then leaves the view empty.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, o2);
    }
    /**
     * Uses the same power-of-two search as decodeBase64, but with a 64-pixel target and dimensions
     * from options already filled by a bounds-only decode. For 512x256, the halves are 256x128 and
     * inSampleSize goes 1, 2, 4; it stops because 128/4 = 32 is below 64, giving a 128x64 decode.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        int reqHeight=64,reqWidth=64;
        if (height > reqHeight || width > reqWidth) {

            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / inSampleSize) >= reqWidth
                    && (halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Each holder keeps the views of one inflated layout. Both item layouts must contain every id
     * looked up here, because bind uses the views without null checks.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView message, messagesender,messagedate,msgliketxt,msgimgtxt;
        ImageView msglikeimg,sharedimgmsg;
        Button replybtn,spambtn;
        LinearLayout chatmainlayout;

        ChatViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.chat_message);
            messagesender = itemView.findViewById(R.id.chat_messagesender);
            messagedate = itemView.findViewById(R.id.chat_messagedate);
            msglikeimg = itemView.findViewById(R.id.msglikeimg);
            msgliketxt = itemView.findViewById(R.id.msgliketxt);
            sharedimgmsg = itemView.findViewById(R.id.chat_messageimage);
            replybtn = itemView.findViewById(R.id.replybtn);
            // The spam button is the view with id replyviewbtn.
            spambtn = itemView.findViewById(R.id.replyviewbtn);
            chatmainlayout = itemView.findViewById(R.id.mainchatlayout);
            msgimgtxt = itemView.findViewById(R.id.chat_messageimagetxtview);
        }

        /**
         * Fills one row in three steps: the message type picks the image or text branch, that
         * branch wires the reply button, and the sent time is then written to the date view.
         */
        void bind(final Chat chat) {
            // Becomes true for the types "image", "reply" and "systemmsg", ignoring case. A null
            // type throws inside the try and leaves the text branch chosen.
            boolean chkbindimage =false;
            // Holders are recycled, so these views and the image click handler are cleared before
            // every bind. Otherwise a caption, spam button or download handler from the previous
            // message would remain.
            spambtn.setVisibility(View.GONE);
            msgimgtxt.setVisibility(View.GONE);
            msgimgtxt.setText("");
            msglikeimg.setVisibility(View.GONE);
            sharedimgmsg.setOnClickListener(null);
            // The reply handlers below share their data through this preferences file, under the
            // keys "strimgbyte" and "selectedreplyid".
            final SharedPreferences sharedPreferences = mcontext.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
            messagesender.setText(chat.getUsername());
            replybtn.setText(mcontext.getText(R.string.strreply));
            // The reply count query only writes to the button while it still shows this message.
            replybtn.setTag(chat.getId());

            try {
                if (chat.getMessagetype().equalsIgnoreCase("image")||chat.getMessagetype().equalsIgnoreCase("reply")||chat.getMessagetype().equalsIgnoreCase("systemmsg")){
                    chkbindimage =true;
                }
            }catch (Exception e){
                chkbindimage =false;
            }
            Log.i("reply",chat.getMessagetype()+"--"+chat.getMessagetype());
            if (chkbindimage){
                message.setVisibility(View.GONE);
                sharedimgmsg.setVisibility(View.VISIBLE);
                try{
                    // For "image" messages this is either a storage path or Base64 data. For reply
                    // and system messages, the image part comes before a marker string.
                    String strimgname = chat.getMessage();
                    if (chat.getMessagetype().equalsIgnoreCase("reply")||chat.getMessagetype().equalsIgnoreCase("systemmsg")){
                        if (chat.getMessagetype().equalsIgnoreCase("systemmsg")){
                            // A system message has the form "<image>##sysmsg##<caption>". If the
                            // marker is missing, parts[1] throws and the outer catch shows
                            // "Loading.....".
                            String parts[] = strimgname.split("##sysmsg##");
                            msgimgtxt.setTextColor(mcontext.getResources().getColor(R.color.colorAccent));
                            msgimgtxt.setTypeface(null, Typeface.BOLD);
                            strimgname=parts[0];
                            msgimgtxt.setVisibility(View.VISIBLE);
                            msgimgtxt.setText(parts[1]);
                        }else{
                            // A reply has the form "<image>##reply##<text>", and the text part is
                            // shown in the message view. A missing marker makes parts[1] throw,
                            // which the outer catch handles.
                            String parts[] = strimgname.split("##reply##");
                            strimgname=parts[0];
                            message.setVisibility(View.VISIBLE);
                            message.setText(parts[1]);
                        }
                        // A spam report shows the shared progress bar, which addtospam hides when
                        // its query completes.
                        spambtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoadingpBar.setVisibility(View.VISIBLE);
                                addtospam(chat.getId(),"",userId,v);
                                LoadingpBar.setIndeterminate(true);
                            }
                        });
                        // The reply button and the image are hidden while the bubble is drawn, so
                        // the preview shows only the sender, text and date.
                        replybtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // capture the bubble without the button and image as the reply preview
                                    v.setVisibility(View.GONE);
                                    sharedimgmsg.setVisibility(View.GONE);
                                    View u = chatmainlayout;
                                    u.setDrawingCacheEnabled(true);
                                    // The bitmap height leaves out the image's height, and layout
                                    // is forced to the same size before drawing so the bubble fits
                                    // the bitmap.
                                    Bitmap b = Bitmap.createBitmap(u.getWidth(), u.getHeight()-sharedimgmsg.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas c = new Canvas(b);
                                    u.layout(0, 0, u.getWidth(), u.getHeight()-sharedimgmsg.getHeight());
                                    c.drawColor(Color.TRANSPARENT);
                                    u.draw(c);
                                    u.setDrawingCacheEnabled(false);

                                    String strimgbyte = encodeToBase64(b, Bitmap.CompressFormat.JPEG, 50);
                                    // Stored as Base64 JPEG at quality 50. Closing the preview
                                    // resets the key to an empty string, which therefore means
                                    // that no reply is pending.
                                    sharedPreferences.edit().putString("strimgbyte",strimgbyte).apply();
                                    // Restores the views hidden for the capture and shows the
                                    // preview in the host screen's shared views.
                                    v.setVisibility(View.VISIBLE);
                                    sharedimgmsg.setVisibility(View.VISIBLE);
                                    replyimg.setVisibility(View.VISIBLE);
                                    closeimageView.setVisibility(View.VISIBLE);
                                    replyimg.setImageBitmap( b);
                                    closeimageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            replyimg.setImageBitmap(null);
                                            replyimg.setVisibility(View.GONE);
                                            closeimageView.setVisibility(View.GONE);
                                            msgedittxt.setHint(mcontext.getString(R.string.hint_message_text));
                                            sharedPreferences.edit().putString("strimgbyte","").apply();
                                        }
                                    });
                                    msgedittxt.setHint("Type a reply...");
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(mcontext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    // A reference containing ".jpg" anywhere is treated as a storage path.
                    // Anything else is treated as inline Base64 image data.
                    if (strimgname.contains(".jpg")){
                        String splitfilename[] = strimgname.split("/");
                        // Only the last path segment becomes the local file name; for example,
                        // "a/b/x.jpg" is cached as "x.jpg". Two paths that end in the same name
                        // therefore share one cached file.
                        String savefilename = splitfilename[splitfilename.length-1];

                        ContextWrapper wrapper = new ContextWrapper(mcontext);
                        File filefolder = wrapper.getDir("Images",Context.MODE_PRIVATE);
                        final File finalfile = new File(filefolder,savefilename);
                        // On a cache hit the image is shown straight from the private directory
                        // with no network request.
                        if (finalfile.exists()){
                            sharedimgmsg.setImageURI(Uri.parse(finalfile.getAbsolutePath()));
                        }else {
                            // msgimgtxt has text only for system messages, because it was cleared
                            // at the start of bind. So the success placeholder appears only when a
                            // system caption equals that resource string.
                            if (msgimgtxt.getText().toString().equalsIgnoreCase(mcontext.getString(R.string.strsytemmsgforsuccesss))){
                                sharedimgmsg.setImageResource(R.drawable.successblurimage_download);
                            }else{
                                sharedimgmsg.setImageResource(R.drawable.blurimage_download);
                            }
                            final String finalChatmessage = strimgname;
                            // Tapping the placeholder downloads the full storage path into the
                            // cache file and shows it when the download succeeds.
                            sharedimgmsg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                try{
                                    StorageReference m_Sref = FirebaseStorage.getInstance().getReference().child(finalChatmessage);
                                    LoadingpBar.setVisibility(View.VISIBLE);
                                    m_Sref.getFile(finalfile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                            sharedimgmsg.setImageURI(Uri.parse(finalfile.getAbsolutePath()));

                                            LoadingpBar.setVisibility(View.GONE);
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            LoadingpBar.setVisibility(View.GONE);
                                        }
                                    });
                                    // The listener is removed as soon as the download starts, so
                                    // more taps do not start more downloads. The row gets a
                                    // listener again only when it is bound again.
                                    sharedimgmsg.setOnClickListener(null);
                                    sharedimgmsg.setClickable(false);
                                }catch (Exception e){
                                    sharedimgmsg.setVisibility(View.GONE);
                                    message.setVisibility(View.VISIBLE);
                                    message.setText("Loading.....");
                                }
                                }
                            });
                        }
                    }else{
                        try{
                            Bitmap bmp = decodeBase64(strimgname);
                            sharedimgmsg.setImageBitmap(bmp);
                        }catch (Exception e){
                            sharedimgmsg.setVisibility(View.GONE);
                            message.setVisibility(View.VISIBLE);
                            message.setText("Loading.....");
                        }
                    }
                    // For "image" messages the reply button does not capture a preview. It shows
                    // the reply count and opens the replies dialog, after storing this message's
                    // id under "selectedreplyid" for the dialog.
                    if (chat.getMessagetype().equalsIgnoreCase("image")){
                        imgreplymsgcount(chat.getId(),replybtn);
                        replybtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sharedPreferences.edit().putString("selectedreplyid",chat.getId()).apply();
                                imgrepliesdailog.show();
                            }
                        });
                    }

                }catch (Exception e){
                    // Any failure in the image branch, such as a missing marker or a null message,
                    // hides the image and shows the placeholder text "Loading....." instead.
                    sharedimgmsg.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                    message.setText("Loading.....");
                }
            }else{
                sharedimgmsg.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                message.setText(chat.getMessage());
                // A message that equals the group-post success string (ignoring case) or contains
                // the failure string is shown bold in the accent colour. Both colour and typeface
                // are set in each case so that a recycled holder does not keep the previous style.
                if (chat.getMessage().equalsIgnoreCase(mcontext.getString(R.string.strsuccessmsgpostongroup)) || chat.getMessage().contains(mcontext.getString(R.string.strfailmsgpostongroupcompare))) {
                    message.setTextColor(mcontext.getResources().getColor(R.color.colorAccent));
                    message.setTypeface(null, Typeface.BOLD);
                }else{
                    message.setTextColor(mcontext.getResources().getColor(R.color.blackcolor));
                    message.setTypeface(null, Typeface.NORMAL);
                }

                // Captures the whole text bubble, without the reply button, as the reply preview,
                // and stores it the same way as the image-reply capture.
                replybtn.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               try {
                                   // capture the bubble without the button as the reply preview
                                   v.setVisibility(View.GONE);
                                   View u = chatmainlayout;
                                   u.setDrawingCacheEnabled(true);
                                   Bitmap b = Bitmap.createBitmap(u.getWidth(), u.getHeight(), Bitmap.Config.ARGB_8888);
                                   Canvas c = new Canvas(b);
                                   u.layout(0, 0, u.getWidth(), u.getHeight());
                                   // The background, or white when there is none, is drawn before
                                   // the view so the JPEG gets an opaque backdrop, since JPEG
                                   // keeps no transparency.
                                   Drawable backgroundDrawable = u.getBackground();
                                   if (backgroundDrawable != null) {
                                       backgroundDrawable.draw(c);
                                   } else {
                                       c.drawColor(Color.WHITE);
                                   }
                                   u.draw(c);
                                   u.setDrawingCacheEnabled(false);

                                   String strimgbyte = encodeToBase64(b, Bitmap.CompressFormat.JPEG, 50);
                                   final SharedPreferences sharedPreferences = mcontext.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
                                   sharedPreferences.edit().putString("strimgbyte", strimgbyte).apply();
                                   v.setVisibility(View.VISIBLE);
                                   replyimg.setVisibility(View.VISIBLE);
                                   closeimageView.setVisibility(View.VISIBLE);
                                   replyimg.setImageBitmap(b);
                                   closeimageView.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           replyimg.setImageBitmap(null);
                                           replyimg.setVisibility(View.GONE);
                                           closeimageView.setVisibility(View.GONE);
                                           msgedittxt.setHint(mcontext.getString(R.string.hint_message_text));
                                           sharedPreferences.edit().putString("strimgbyte", "").apply();
                                       }
                                   });
                                   // Unlike the image-reply handler, this hint comes from a string
                                   // resource.
                                   msgedittxt.setHint(mcontext.getString(R.string.strtypereply));
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       });

            }

            // getSent() is treated as milliseconds since the epoch and formatted with "MMM dd
            // HH:mm" in the device's locale and time zone. If formatting fails, the date view is
            // left empty.
            String dateString = "";
            try {
                Date date = new Date(chat.getSent());
                DateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm", Locale.getDefault());
                dateString = dateFormat.format(date);
            }catch (Exception e){
                dateString = "";
            }
            messagedate.setText(dateString);

        }
    }

    /**
     * Counts documents in Imagereplies whose replyfor equals the message id. Three matches give
     * "+3 " followed by the reply label, and zero restores the plain label. The tag check drops
     * results that arrive after the holder has been bound to another message, and a failed query
     * leaves the label unchanged.
     */
    private void imgreplymsgcount(String Msgid, Button replybtn) {
        FirebaseFirestore.getInstance().collection("Imagereplies")
                .whereEqualTo("replyfor",Msgid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && Msgid.equals(replybtn.getTag())) {
                            int chk = Objects.requireNonNull(task.getResult()).size();
                            if (chk>0){
                                replybtn.setText("+" + chk + " " + mcontext.getString(R.string.strreply));
                            }else{
                                replybtn.setText(mcontext.getString(R.string.strreply));
                            }
                        }
                    }
                });
    }
    /**
     * Resets the icon to the neutral colour and clears the count, then counts every like for the
     * message. For example, five likes with one by userId give the accent colour and "+5", while
     * no likes leave the icon neutral and the text empty.
     */
    private void likemsgcount(String Msgid,ImageView likmsgimgview,TextView msgliketxt) {

            likmsgimgview.setColorFilter(ContextCompat.getColor(likmsgimgview.getContext(),R.color.likeicon), PorterDuff.Mode.SRC_IN);
            msgliketxt.setText("");
            FirebaseFirestore.getInstance().collection("likes")
                    .whereEqualTo("Likedmessageid",Msgid)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                int chk = 0,chkhit=0;
                                for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                    if (Objects.requireNonNull(document.getString("MessageLikedby")).equalsIgnoreCase(userId)){
                                        chk=1;
                                    }
                                    chkhit++;
                                }
                                if (chk!=0){
                                    likmsgimgview.setColorFilter(ContextCompat.getColor(likmsgimgview.getContext(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                                }else{
                                    likmsgimgview.setColorFilter(ContextCompat.getColor(likmsgimgview.getContext(),R.color.likeicon), PorterDuff.Mode.SRC_IN);
                                }
                                if (chkhit>0){
                                    msgliketxt.setText("+"+chkhit);
                                }else{
                                    msgliketxt.setText("");
                                }
                            }
                        }
                    });

    }

    /**
     * Handles a spam report against the spam collection. If earlier reports exist, reports from
     * other users are deleted and the chat message itself is removed. If none exist, a new report
     * by Userid is added through the repository and a toast confirms it.
     */
    private void addtospam(final String id_a,String otherinfo,String Userid,final View view){
        FirebaseFirestore.getInstance().collection("spam")
                .whereEqualTo("spammsgeid",id_a)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            int chkrcdcount = Objects.requireNonNull(task.getResult()).size();
                            if (chkrcdcount>0){

                                int foundinrcds = 0;
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    // A report from a different user is deleted and sets
                                    // foundinrcds. Reports by the same user are kept, so reporting
                                    // a message again alone never removes it.
                                    if (!Objects.requireNonNull(document.get("msgspamdby")).equals(Userid)) {
                                        document.getReference().delete();
                                        foundinrcds =1;
                                    }
                                    // This check is inside the loop, so once any other user's
                                    // report has been seen, removespamchat runs for that document
                                    // and each later one.
                                    if (foundinrcds != 0) {
                                        removespamchat(id_a);
                                    }
                                }

                            }else{

                                new ChatRoomRepository(FirebaseFirestore.getInstance()).addspammessage(id_a, Userid,
                                        new OnSuccessListener<DocumentReference>() {
                                            @Override
                                            public void onSuccess(DocumentReference documentReference) {
                                                Toast.makeText(view.getContext(), "You have been successfully spammed the message.", Toast.LENGTH_SHORT).show();
                                                LoadingpBar.setVisibility(View.GONE);
                                            }
                                        },
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                LoadingpBar.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        } else {
                            Log.d("Likecountfff", "Error getting documents: ", task.getException());
                        }
                        // This runs when the query completes, whether it succeeded or failed, and
                        // while the add request may still be pending.
                        LoadingpBar.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Deletes the document with this id from the chats collection. Success and failure are only
     * logged.
     */
    private void removespamchat(String id) {
        FirebaseFirestore.getInstance().collection("chats").document(id)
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
     * Toggles a like. The icon and count change at once based on what the screen shows, while
     * Firestore is toggled separately based on the stored like documents.
     */
    private void addremoveTOlikemessage(final String id_a, final View view, ImageView likeImage,TextView likeCount) {

            int red = ContextCompat.getColor(likeImage.getContext(),R.color.colorAccent);
            PorterDuffColorFilter colorFilterred = new PorterDuffColorFilter(
                    red,
                    PorterDuff.Mode.SRC_IN
            );

            String currentcount = likeCount.getText().toString();
            int newcount = 0;
            // The current state is read from the icon's filter, by comparing it with a fresh
            // accent-colour SRC_IN filter, rather than from Firestore.
            if (likeImage.getColorFilter().equals(colorFilterred)){
                //colored
                if (!TextUtils.isEmpty(currentcount)){
                    try{
                    // Integer.parseInt accepts a leading plus sign, so "+3" reads as 3, becomes 2
                    // and shows as "+2", and a count that reaches 0 clears the text. A count that
                    // cannot be parsed leaves the screen unchanged.
                    newcount = Integer.parseInt(currentcount);
                        newcount=newcount-1;
                        if (newcount==0){
                            likeCount.setText("");
                        }else {
                            likeCount.setText("+" + newcount);
                        }

                        likeImage.setColorFilter(ContextCompat.getColor(likeImage.getContext(),R.color.likeicon), PorterDuff.Mode.SRC_IN);
                    }catch (Exception e){

                    }

                }
            }else{

                // An unliked icon with empty text means there are no likes yet, so the count
                // starts at "+1".
                if (TextUtils.isEmpty(currentcount)){
                    likeCount.setText("+1");
                    likeImage.setColorFilter(ContextCompat.getColor(likeImage.getContext(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }else{
                    try{
                        newcount = Integer.parseInt(currentcount);
                        newcount=newcount+1;
                        likeCount.setText("+"+newcount);
                        likeImage.setColorFilter(ContextCompat.getColor(likeImage.getContext(),R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    }catch (Exception e){

                    }

                }
            }
            // Deletes every like by this user for the message. Only when none existed does it add
            // one through the repository, so the stored state flips whatever the icon showed.
            FirebaseFirestore.getInstance().collection("likes")
                    .whereEqualTo("Likedmessageid",id_a)
                    .whereEqualTo("MessageLikedby",userId)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                int chkrcdcount = 0;
                                for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                    document.getReference().delete();
                                    chkrcdcount=1;
                                }
                                if (chkrcdcount==0){

                                    new ChatRoomRepository(FirebaseFirestore.getInstance()).addremovelikemessage(id_a, userId,
                                            new OnSuccessListener<DocumentReference>() {
                                                @Override
                                                public void onSuccess(DocumentReference documentReference) {
                                                }
                                            },
                                            new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(view.getContext(), "Try after some time", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }

                            } else {
                                Log.d("Likecountfff", "Error getting documents: ", task.getException());
                            }
                        }
                    });

    }

    /**
     * Downloads an image over HTTP, saves it under the given name in the private "Images"
     * directory and shows it. Fields set in doInBackground are read in onPostExecute, which
     * AsyncTask makes visible across threads.
     */
    private class DownloadImageTask extends AsyncTask<Myparams,Void, Bitmap> {
        ImageView imgviewchk;
        String saveimgname;

        @Override
        protected void onPreExecute() {
            LoadingpBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Myparams... params){
            URL url = params[0].url;
            imgviewchk = params[0].imgview;
            saveimgname = params[0].imgname;

            HttpURLConnection urlConnection = null;
            try {
                // The connection is instrumented by Firebase Performance Monitoring. decodeStream
                // returns null for data that is not an image, which onPostExecute treats as an
                // error, the same as an IOException.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                return BitmapFactory.decodeStream(bufferedInputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return  null;
        }
        @Override
        protected  void onPostExecute(Bitmap bitmap)
        {
            // A successful bitmap goes through saveImageToInternalStorage, so a file with that
            // name that already exists is shown instead of the new download.
            LoadingpBar.setVisibility(View.GONE);
            if (bitmap != null){
                Uri uri = saveImageToInternalStorage(bitmap,saveimgname);
                imgviewchk.setImageURI(uri);
                imgviewchk.setOnClickListener(null);
            }else{
                Toast.makeText(mcontext, "Error", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Argument bundle for DownloadImageTask; doInBackground reads only params[0].
     */
    class Myparams{
        URL url;
        ImageView imgview;
        String imgname;

        Myparams(URL url, ImageView imgview, String imgname) {
            this.url = url;
            this.imgview = imgview;
            this.imgname = imgname;
        }
    }

}
