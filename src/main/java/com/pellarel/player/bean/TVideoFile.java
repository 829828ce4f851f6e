/*
 * Describes one recorded video file built from a JSON object by parse. Begin and end times arrive
 * in seconds and are kept raw as device times. They are also converted to milliseconds, shifted by
 * the default time zone offset, and stored in two Calendars. The name, size and type are copied
 * over as read, and parse returns null instead of an object when the time range is empty or
 * reversed.
 */
package com.pellarel.player.bean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class TVideoFile  implements Serializable {



	/**
	 * start time
	 */
	public Calendar startTime;

	/**
	 * end time
	 */
	public Calendar endTime;


	/**
	 * video size
	 */
	public int fileSize;

	/**
	 * 文件名
	 */
	public String fileName;



	private int fileType;

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * Returns 0 instead of throwing when startTime was never set, which happens when an instance
	 * is built directly rather than by parse.
	 */
	public long getStartTime(){
		if(null==startTime){
			return 0;
		}
		return startTime.getTimeInMillis();
	}

	public long getEndTime(){
		if(null==endTime){
			return 0;
		}
		return endTime.getTimeInMillis();
	}

	public long getStartDeviceTime() {
		return startDeviceTime;
	}

	public long getEndDeviceTime() {
		return endDeviceTime;
	}

	/**
	 * Raw BeginTime seconds exactly as read from the JSON, before the millisecond and zone
	 * conversion applied to startTime.
	 */
	private long startDeviceTime ;

	private long endDeviceTime ;

	public static TVideoFile parse(JSONObject jsonObject) {
		if(null==jsonObject){
			return null;
		}

		TVideoFile videoFile=new TVideoFile();
		// optLong gives 0 for a missing key, so if both times are missing they compare equal and
		// parse returns null.
		long startDateTime= jsonObject.optLong("BeginTime");
		long endDateTime=jsonObject.optLong("EndTime");
		if (startDateTime==endDateTime) {
			return null;
		}
		// A start after the end is rejected too, so every returned file has start strictly before
		// end.
		boolean test =startDateTime>endDateTime;
		if(test){
			return null;
		}

		videoFile.startDeviceTime=startDateTime;
		videoFile.endDeviceTime=endDateTime;

		// device seconds -> millis, shifted by the local time zone offset
		startDateTime= getZeroTime(startDateTime*1000L);
		// For example, 3600 s becomes 3,600,000 ms; under a default zone 2 h ahead (offset
		// 7,200,000), getZeroTime returns -3,600,000.
		endDateTime=getZeroTime(endDateTime*1000L);

		videoFile.fileName=jsonObject.optString("FileName");
		videoFile.fileSize=jsonObject.optInt("Size");
		videoFile.fileType=jsonObject.optInt("Type");

		videoFile.startTime = Calendar.getInstance();
		videoFile.endTime = Calendar.getInstance();
		videoFile.startTime.setTimeInMillis(startDateTime);
		videoFile.endTime.setTimeInMillis(endDateTime);

		return videoFile;
	}

	/**
	 * The offset is taken at the given instant, so daylight saving in effect on that date is
	 * included.
	 */
	private static long getZeroTime(long timeInMillis){
		TimeZone zone = TimeZone.getDefault();
		int offset = zone.getOffset(timeInMillis);
		return timeInMillis - offset;
	}


	/**
	 * Leaves out fileName and fileSize; each Calendar prints through its own toString.
	 */
	@Override
	public String toString() {
		return "TVideoFile{" +
				"startTime=" + startTime +
				", endTime=" + endTime +
				", fileType=" + fileType +
				'}';
	}
}
