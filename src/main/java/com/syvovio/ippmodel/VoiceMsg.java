/*
 * Holds one voice message (sender and receiver IDs, sample rate, sample bits, format, duration,
 * send time, optional text and raw audio bytes) so it can cross process or component boundaries,
 * either as an Android Parcel or through Java serialization. The Parcel constructor rebuilds the
 * object by reading the fields in the same sequence writeToParcel writes them.
 */
package com.syvovio.ippmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VoiceMsg implements Parcelable,Serializable {
	private static final long serialVersionUID = 8612365937955223351L;
	public String m_sendID; // 发送者ID
	public String m_receiverID; // 接收者ID
	public int m_samplerate;// 采样率
	public int m_samplebit; // BIT
	public String m_format; // 音频格式
	public int m_duration; // 音频时长
	public String m_sendtime; // 发送时间
	public String m_txtmsg; // 文本消息

	/**
	 * Raw audio bytes; how to read them depends on m_format, m_samplerate and m_samplebit.
	 */
	public byte[] m_voicemsg; // 根据音频格式，解析音频二进制

	@Override
	public String toString() {
		String str = "";
		str += " m_sendID= " + m_sendID;
		str += " m_receiverID= " + m_receiverID;
		str += " m_samplebit= " + m_samplebit;
		str += " m_samplerate= " + m_samplerate;
		str += " m_format= " + m_format;
		str += " m_duration= " + m_duration;
		str += " m_sendtime= " + m_sendtime;
		str += " m_txtmsg= " + m_txtmsg;
		// Concatenating a byte array adds its default Object.toString form (type and hash), not
		// the audio bytes, so the log line stays short whatever the message length.
		str += " voicemsg= " + m_voicemsg;
		return str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this static CREATOR to rebuild VoiceMsg objects and arrays from a Parcel; it
	 * delegates to the Parcel constructor below.
	 */
	public static final Parcelable.Creator<VoiceMsg> CREATOR = new Parcelable.Creator<VoiceMsg>(){

		@Override
		public VoiceMsg createFromParcel(Parcel source) {
			return new VoiceMsg(source);
		}

		@Override
		public VoiceMsg[] newArray(int size) {
			return new VoiceMsg[size];
		}
		
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_sendID);
		dest.writeString(m_receiverID);
		// Sample bits are written before sample rate, unlike the field declaration order; the
		// constructor reads them in this same order, so any reordering must be made in both
		// places.
		dest.writeInt(m_samplebit);
		dest.writeInt(m_samplerate);
		dest.writeString(m_format);
		dest.writeInt(m_duration);
		dest.writeString(m_sendtime);
		dest.writeString(m_txtmsg);
		dest.writeByteArray(m_voicemsg);
	}
	public VoiceMsg() {
		super();
	}
	public VoiceMsg(Parcel in){
		super();
		m_sendID= in.readString();
		m_receiverID= in.readString();
		m_samplebit= in.readInt();
		m_samplerate= in.readInt();
		m_format= in.readString();
		m_duration= in.readInt();
		m_sendtime= in.readString();
		m_txtmsg = in.readString();
		m_voicemsg = in.createByteArray();
	}


}
