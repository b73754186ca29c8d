/*
 * Holds one cloud token record as CloudTokenDao loads or saves it, plus a recent-file list kept as
 * one string of names joined by '|'. Each name has at least three '_'-separated fields, the third
 * a Unix time in seconds. RecentFile reads that field to sort newest first, test for today or the
 * last seven days, and format a display time. mergeRecentFiles builds a new list string from the
 * stored and new names; getRecentFiles parses the stored one.
 */
package com.lanlafen.core.device;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CloudTokenInfo {
	private String recentFileDatas;
	private long recentTimestamp;

	public void setDeviceId(String deviceId) {
		this.deviceID = deviceId;
	}

	public void setTokenId(int tokenId) {
		this.tokenID = tokenId;
	}

	public void setRecentFileDatas(String recentFileDatas) {
		this.recentFileDatas = recentFileDatas;
	}

	public void setRecentTimestamp(long recentTimestamp) {
		this.recentTimestamp = recentTimestamp;
	}

	/**
	 * Example: stored "a_b_200|a_b_100" merged with [a_b_300, a_b_100] gives
	 * "a_b_300|a_b_200|a_b_100", keeping a_b_100 once. Repeats are found through
	 * RecentFile.equals, which compares names only. The result is returned and not written into
	 * recentFileDatas.
	 */
	public String mergeRecentFiles(List<String> files) {
		List<RecentFile> list = new ArrayList<RecentFile>();

		if (recentFileDatas != null && !"".equals(recentFileDatas)) {
			String record[] = recentFileDatas.split("\\|");
			for (String s : record) {
				RecentFile recentFile = new RecentFile(s);
				if (!list.contains(recentFile)) {
					list.add(recentFile);
				}
			}
		}

		Collections.sort(list);
		for (String file : files) {
			RecentFile recentFile = new RecentFile(file);
			if (!list.contains(recentFile)) {
				list.add(recentFile);
			}
		}

		// Collections.sort is stable, so among equal timestamps the stored entries stay ahead of
		// the new ones.
		Collections.sort(list);
		int count = 0;
		String merge = "";
		for (RecentFile file : list) {
			count = count + 1;
			merge = merge + file.name;
			merge = merge + "|";

			// The count is raised before the check, so at most 1000 names are kept, the newest
			// ones.
			if (count >= 1000) {
				break;
			}
		}

		// Drops the trailing '|'; with nothing stored and no new files the result stays "".
		if (!"".equals(merge)) {
			merge = merge.substring(0, merge.length() - 1);
		}

		Log.e("cloud test", merge);
		return merge;
	}

	public class RecentFile implements Comparable {

		public String name;

		public RecentFile(String filename) {
			name = filename;
		}

		/**
		 * A name with fewer than three '_' fields throws ArrayIndexOutOfBoundsException, and a
		 * non-numeric third field throws NumberFormatException. compareTo parses names the same
		 * way.
		 */
		public long getTimestamp() {
			String record[] = name.split("\\_");
			return Long.parseLong(record[2]);
		}

		/**
		 * Compares calendar days in the device's default time zone. A file from today gives
		 * "HH:mm", and any other day gives "MM/dd HH:mm", each part zero-padded; for example, hour
		 * 9 and minute 5 become "09:05".
		 */
		public String formatTime(Context context) {
			Calendar calendar = Calendar.getInstance();
			int year1 = calendar.get(Calendar.YEAR);
			int month1 = calendar.get(Calendar.MONTH) + 1;
			int day1 = calendar.get(Calendar.DAY_OF_MONTH);
			int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
			int minute1 = calendar.get(Calendar.MINUTE);

			// Seconds are multiplied by 1000 because Calendar takes milliseconds.
			calendar.setTimeInMillis(getTimestamp() * 1000);

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			if (year1 == year && month1 == month && day1 == day) {
				String hourStr = hour + "";
				if (hour < 10) {
					hourStr = "0" + hour;
				}

				String minuteStr = minute + "";
				if (minute < 10) {
					minuteStr = "0" + minute;
				}

				return hourStr + ":" + minuteStr;
			} else {
				String monthStr = month + "";
				if (month < 10) {
					monthStr = "0" + month;
				}

				String dayStr = day + "";
				if (day < 10) {
					dayStr = "0" + day;
				}

				String hourStr = hour + "";
				if (hour < 10) {
					hourStr = "0" + hour;
				}

				String minuteStr = minute + "";
				if (minute < 10) {
					minuteStr = "0" + minute;
				}

				return monthStr + "/" + dayStr + " " + hourStr + ":"
						+ minuteStr;
			}
		}

		public boolean isToday() {
			Calendar calendar = Calendar.getInstance();
			int year1 = calendar.get(Calendar.YEAR);
			int month1 = calendar.get(Calendar.MONTH) + 1;
			int day1 = calendar.get(Calendar.DAY_OF_MONTH);

			calendar.setTimeInMillis(getTimestamp() * 1000);

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			if (year1 == year && month1 == month && day1 == day) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * True when the file is less than 604800 seconds (seven days) old. A timestamp in the
		 * future gives a negative interval and also counts as recent.
		 */
		public boolean isRecent() {
			long timestamp = getTimestamp();
			long time = System.currentTimeMillis() / 1000;
			long interval = time - timestamp;

			if (interval < 60 * 60 * 24 * 7) {
				return true;
			}

			return false;
		}

		@Override
		public boolean equals(Object o) {
			RecentFile recentFile = (RecentFile) o;
			if (name.equals(recentFile.name)) {
				return true;
			}
			return false;
		}

		/**
		 * Larger timestamps sort first, giving newest-first order.
		 */
		@Override
		public int compareTo(Object arg0) {
			RecentFile recentFile = (RecentFile) arg0;
			long r1 = Long.parseLong(name.split("\\_")[2]);
			long r2 = Long.parseLong(recentFile.name.split("\\_")[2]);
			if (r1 > r2) {
				return -1;
			} else if (r1 < r2) {
				return 1;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Keeps only names from the last seven days, newest first. Unlike mergeRecentFiles, it does
	 * not remove repeated names.
	 */
	public List<RecentFile> getRecentFiles() {
		List<RecentFile> list = new ArrayList<RecentFile>();

		if (recentFileDatas != null && !"".equals(recentFileDatas)) {
			String record[] = recentFileDatas.split("\\|");
			for (String s : record) {
				RecentFile recentFile = new RecentFile(s);
				if (recentFile.isRecent()) {
					list.add(recentFile);
				}
			}
		}

		Collections.sort(list);
		return list;
	}

	/**
	 * Holds the table's id key, which CloudTokenDao.deleteById takes.
	 */
	private int tokenID;// 设备属性，同步本地数据库使用
	private String deviceID;// 设备属性，同步本地数据库使用
	private String bucketService;// 云服务属性
	private String bucketName;// 云服务属性
	private int cloudState;// 云服务属性
	private String cloudMark;// 云服务属性
	private String cloudAccessID;// 云服务属性
	private String cloudAccessToken;// 云服务属性
	private String cloudSecurityToken;// 云服务属性
	private long cloudExpiredTime;// 云服务属性
	private long cloudTokenExpiredTime;// 云服务属性
	private int cloudLevel;// 云服务属性

	public CloudTokenInfo() {
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getBucketService() {
		return bucketService;
	}

	public String getCloudAccessId() {
		return cloudAccessID;
	}

	public String getCloudAccessToken() {
		return cloudAccessToken;
	}

	public long getCloudExpiredTime() {
		return cloudExpiredTime;
	}

	public int getCloudLevel() {
		return cloudLevel;
	}

	public String getCloudMark() {
		return cloudMark;
	}

	public String getCloudSecurityToken() {
		return cloudSecurityToken;
	}

	public int getCloudState() {
		return cloudState;
	}

	public long getCloudTokenExpiredTime() {
		return cloudTokenExpiredTime;
	}

	public String getDeviceId() {
		return deviceID;
	}

	public int getTokenId() {
		return tokenID;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setBucketService(String bucketService) {
		this.bucketService = bucketService;
	}

	public void setCloudAccessId(String cloudAccessID) {
		this.cloudAccessID = cloudAccessID;
	}

	public void setCloudAccessToken(String cloudAccessToken) {
		this.cloudAccessToken = cloudAccessToken;
	}

	public void setCloudExpiredTime(long cloudExpiredTime) {
		this.cloudExpiredTime = cloudExpiredTime;
	}

	public void setCloudLevel(int cloudLevel) {
		this.cloudLevel = cloudLevel;
	}

	public void setCloudMark(String cloudMark) {
		this.cloudMark = cloudMark;
	}

	public void setCloudSecurityToken(String cloudSecurityToken) {
		this.cloudSecurityToken = cloudSecurityToken;
	}

	public void setCloudState(int cloudState) {
		this.cloudState = cloudState;
	}

	public void setCloudTokenExpiredTime(long cloudTokenExpiredTime) {
		this.cloudTokenExpiredTime = cloudTokenExpiredTime;
	}


	public String getRecentFileDatas() {
		return recentFileDatas;
	}

	public long getRecentTimestamp() {
		return recentTimestamp;
	}


}
