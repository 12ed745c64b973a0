/*
 * One read-only audio address; the class is Serializable so it can sit inside a serialized
 * AttractionRemote.
 */
package com.dalnovio.datastruct.remote;

import java.io.Serializable;

/**
 * 景点语音
 */
public class Audio implements Serializable {

	private static final long serialVersionUID = 1L;

	private String audioMedium;//语音（mp3）地址

	public String getAudioMedium() {
		return audioMedium;
	}

}
