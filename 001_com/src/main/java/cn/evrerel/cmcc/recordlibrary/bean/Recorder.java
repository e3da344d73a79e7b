/*
 * Holds one recording's length, file path and voice text, and lets Android pass it between
 * components as a Parcelable: writeToParcel flattens the three fields and CREATOR rebuilds them
 * through the private Parcel constructor.
 */
package cn.evrerel.cmcc.recordlibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Recorder implements Parcelable {
    private float mTime;

    private String mFilePath;
    private String mVoiceText;///在此写一个语音文本
    public  String getVoiceText(){return mVoiceText;}

    public Recorder(float time, String filePath,String voiceText) {
        mTime = time;
        mFilePath = filePath;
        mVoiceText=voiceText;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: float time, then path, then
     * voice text; reordering either side would swap the two strings.
     */
    private Recorder(Parcel in) {
        mTime = in.readFloat();
        mFilePath = in.readString();
        mVoiceText=in.readString();


    }

    public static final Creator<Recorder> CREATOR = new Creator<Recorder>() {
        @Override
        public Recorder createFromParcel(Parcel in) {
            return new Recorder(in);
        }

        @Override
        public Recorder[] newArray(int size) {
            return new Recorder[size];
        }
    };

    public float getTime(){
        return mTime;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setTime(float time) {
        mTime = time;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(mTime);
        parcel.writeString(mFilePath);
        parcel.writeString(mVoiceText);
    }
}
