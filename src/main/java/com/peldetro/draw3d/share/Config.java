/*
 * Static settings shared by callers: a developer key and a video code.
 */
package com.peldetro.draw3d.share;

public class Config {
	
	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
	/**
	 * Unlike the key, this is not final, so code may reassign it.
	 */
	public static String YOUTUBE_VIDEO_CODE = "_oEA18Y8gM0";
	
}
