/*
 * Holds a message's id, chatType, time, content and userName in public fields and implements
 * Android's Parcelable so it can be passed in Intents and Bundles. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and Android uses CREATOR to rebuild
 * instances.
 */
package com.fenrivia.cable.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageData implements Parcelable {


    public int id;
    public int chatType;
    public String time;
    public String content;
    public String userName;


    public MessageData(int id, int chatType, String time, String content) {
        this.id = id;
        this.chatType = chatType;
        this.time = time;
        this.content = content;
    }

    /**
     * Leaves id at 0; this constructor and the four-argument one both leave userName null.
     */
    public MessageData(int chatType, String time, String content) {
        this.chatType = chatType;
        this.time = time;
        this.content = content;
    }

    public MessageData() {
    }


    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel in) {
            return new MessageData(in);
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.chatType);
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeString(this.userName);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field has to be
     * added at the same position in both methods.
     */
    protected MessageData(Parcel in) {
        this.id = in.readInt();
        this.chatType = in.readInt();
        this.time = in.readString();
        this.content = in.readString();
        this.userName = in.readString();
    }
}
