package com.lantalor.app.chat;

/**
 * One message of a chat room as stored in the "chats" collection. An image reply from the
 * "Imagereplies" collection is held in the same shape (replyfor as the room id).
 */
public class Chat {
    private String id;
    private String chatRoomId;
    private String senderId;
    private String message;
    private long sent;
    private String messagetype;
    private String username;

    public Chat(String id, String chatRoomId, String senderId, String message, long sent, String messagetype, String username) {
        this.id = id;
        this.chatRoomId = chatRoomId;
        this.senderId = senderId;
        this.message = message;
        this.sent = sent;
        this.messagetype = messagetype;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public long getSent() {
        return sent;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public String getUsername() {
        return username;
    }
}
