package com.lantalor.app.chat;

/**
 * One row of the chat list: a group room (no friend id, the name is the room id) or a friend
 * from the "Friends" collection, whose room is idforchat.
 */
public class Friends {
    private String myid;
    private String name;
    private String friendid;
    private String idforchat;
    private long requesteddate;
    private String myname;

    public Friends(String myid, String name, String friendid, String idforchat, long requesteddate, String myname) {
        this.myid = myid;
        this.name = name;
        this.friendid = friendid;
        this.idforchat = idforchat;
        this.requesteddate = requesteddate;
        this.myname = myname;
    }

    public String getName() {
        return name;
    }

    public String getFriendid() {
        return friendid;
    }

    public String getIdforchat() {
        return idforchat;
    }
}
