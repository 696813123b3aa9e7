/*
 * Loads day descriptions and icon images from bundled assets, from files under the storage root,
 * or from the day server through HttpSender, turning day text into DayInfo with JsonParser. The
 * asynchronous methods start a new Thread per call and report back through the caller's Handler:
 * message 300 carries a DayInfo under "day_info", and message 301 carries a Bitmap under "image"
 * with its Icon under "icon". Server loads also set "from_server". They save what they receive to
 * /ortcal/texts/ or /ortcal/icons/, the same folders the local loaders fall back to when an asset
 * is missing. The class keeps no fields.
 */
package com.meldavan.ocalendar.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meldavan.ocalendar.core.FileHolder;
import com.meldavan.ocalendar.core.JsonParser;
import com.meldavan.ocalendar.data.DayInfo;
import com.meldavan.ocalendar.data.Icon;
import com.meldavan.ocalendar.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

public class DataFetcher {
	
	/**
	 * Removes any existing file at storage root + path + fileName, then creates and writes it
	 * through FileHolder. Returns the new File, or null when creation or writing fails. path is
	 * joined by plain concatenation, so it needs both slashes, as in "/ortcal/icons/".
	 */
	private File saveFile(byte[] photo, String path, String fileName) {
		File f = new File(FileHolder.getStorageRoot() + path + fileName);
		if (f.exists()) {
			Log.debug("NetTalker", "file  exists. deleting");
			f.delete();
		}
		FileHolder fh = new FileHolder();
		Log.debug("NetTalker", "creating file, file=" + f);
		File ff = fh.createFile(fileName, path);
		Log.debug("NetTalker", "creating file, file=" + ff);
		if (ff != null && fh.writeBytes(photo, ff)) {
			Log.debug("NetTalker", "writting data to file");
			return ff;
		} else {
			return null;
		}
	}
	
	/**
	 * Builds the per-day file name without zero padding; the month must already be 1-based. For
	 * d=7, m=1, y=2015 it returns "d7m1y2015.txt".
	 */
	public static String dayFileName(int d, int m, int y) {
		StringBuilder b = new StringBuilder();
		b.append("d")
			.append(d)
			.append("m")
			.append(m)
			.append("y")
			.append(y)
			.append(".txt");
		Log.warning("NetTalker", "formatTextsFileName " + b.toString());
		return b.toString();
	}
	
	/**
	 * Puts data in a pooled Message with what=msgType and delivers it to the handler's thread. A
	 * null handler or any exception is only logged, so the background loaders do not fail on
	 * delivery.
	 */
	private void sendMessage(int msgType, final Handler handler, Bundle data) {
		try {
			if (handler != null) {
				Message m = Message.obtain();
				m.what = msgType;
				if (data != null) {
					m.setData(data);
				}
				m.setTarget(handler);
				m.sendToTarget();
				Log.debug("NetTalker", "msg sent");
			} else {
				Log.warning("NetTalker", "handler is null");
			}
		} catch (Exception ex) {
			Log.error("NetTalker", "error", ex);
		}
	}

	/**
	 * Blocks on the download, so it is meant for a worker thread. A null url sends nothing;
	 * otherwise a non-null handler gets message 301, whose image is null when the download or the
	 * decoding failed.
	 */
	private void loadImage(String photoUrl, final Handler handler, Icon icon, boolean save) {
		Bitmap b = null;
		Log.verbose("NetTalker", "getImage url=" + photoUrl);
		if (photoUrl != null) {
			HttpSender ht = new HttpSender();
			byte[] arr = ht.fetchBytes(photoUrl);
			Log.debug("NetTalker", "got image, res=" + arr);
			if (arr != null) {
				try {
					if (save) {
						// The cache name is the last URL segment with each "?" turned into "_", so
						// ".../img/b.png?v=2" becomes "b.png_v=2". loadIconLocal derives the same
						// name when it reads the file back.
						String lurl = photoUrl.substring(photoUrl.lastIndexOf("/") + 1);
						lurl = lurl.replace("?", "_");
						File dir = new File(FileHolder.getStorageRoot() + "/ortcal/icons/");
						if (!dir.exists()) dir.mkdirs();
						saveFile(arr, "/ortcal/icons/", lurl);
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// inSampleSize 1 decodes at full resolution. An OutOfMemoryError is caught so
					// the message still goes out, with a null image.
					opts.inSampleSize = 1;
					b = BitmapFactory.decodeByteArray(arr, 0, arr.length, opts);
					Log.verbose("NetTalker", "img OK, b=" + b);
					Log.verbose("NetTalker", "getImage OK url=" + photoUrl);
				} catch (OutOfMemoryError ex) {
					Log.error("NetTalker", "error", ex);
				}
			} else {
				Log.warning("NetTalker", "getAdsThumbnailsList photo is null");
			}
			
			if (handler != null) {
				Bundle data = new Bundle();
				data.putParcelable("image", b);
				data.putSerializable("icon", icon);
				data.putBoolean("from_server", true);
				sendMessage(301, handler, data);
			}
		} else {
			Log.warning("NetTalker", "icon url is null");
		}
	}
	
	/**
	 * Reads synchronously, first from assets under texts/. When that open throws IOException, it
	 * reads /ortcal/texts/ under the storage root, where fetchDayInfoFromServer saves downloads.
	 * Calendar.MONTH is zero-based, hence the +1. Returns null when both sources fail.
	 */
	public DayInfo loadDayInfo(Calendar calendar, Context context) {
		DayInfo dInfo = null;
		InputStream is;
		try {
			is = context.getAssets().open("texts/" +  dayFileName(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR)));
			JsonParser jp = new JsonParser();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			String str = new Scanner(is).useDelimiter("\\A").next();
			is.close();
			dInfo = jp.parse(str);
		} catch (IOException e) {
			try {
				File root = new File(FileHolder.getStorageRoot() + "/ortcal/texts/" +  dayFileName(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR)));
				InputStream is2 = new BufferedInputStream(new FileInputStream(root));
				try {
					JsonParser jp = new JsonParser();
					String str = new Scanner(is2).useDelimiter("\\A").next();
					dInfo = jp.parse(str);
				} finally {
					is2.close();
				}
			} catch (Exception e2) {
				Log.error("NetTalker", e2);
			}
		}
		return dInfo;
	}
	
	/**
	 * Reads only from assets and only when date.getYear() exceeds 3000; any other date, or a
	 * missing asset, yields null.
	 */
	public DayInfo loadDayInfo(Date date, Context context) {
		DayInfo dInfo = null;
		InputStream is;
		if (date.getYear() > 3000) {
			try {
				is = context.getAssets().open("texts/" +  dayFileName(date.getDate(), date.getMonth()+1, date.getYear()));
				JsonParser jp = new JsonParser();
				String str = new Scanner(is).useDelimiter("\\A").next();
				dInfo = jp.parse(str);
				Log.debug("III", "blockingGetDayInfo d = " + dInfo);
			} catch (IOException e) {
				Log.error("NetTalker", e);
			}
		}
		return dInfo;
	}
	
	/**
	 * On a new thread, looks up the icon's cache name in assets under icons/, then in
	 * /ortcal/icons/ under the storage root. It posts message 301 without "from_server", and the
	 * image is null if neither source could be read. A url ending in "/" gives an empty name, and
	 * then nothing is posted.
	 */
	public void loadIconLocal(final String url, final Handler handler, final Icon icon, final Context context) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap b = null;
				
				Log.verbose("NetTalker", "getImageFromLocal url=" + url);
				
				String lurl = url.substring(url.lastIndexOf("/") + 1);
				lurl = lurl.replace("?", "_");
				
				Log.verbose("NetTalker", "getImageFromLocal lurl=" + lurl);
				
				if (lurl != null && !lurl.equals("")) {
					InputStream is = null;
					try {
						is = context.getAssets().open("icons/" + lurl);
						b = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e1) {
						Log.error("NetTalker", e1);
						
						try {
							File root = new File(FileHolder.getStorageRoot() + "/ortcal/icons/");
							if (!root.exists()) root.mkdirs();
							File pp = new File(root, lurl);
							is = new BufferedInputStream(new FileInputStream(pp));
							b = BitmapFactory.decodeStream(is);
							is.close();
						} catch (IOException e2) {
							Log.error("NetTalker", e2);
							if (is != null) {
								try {
									is.close();
								} catch (IOException e3) {
									e3.printStackTrace();
								}
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e3) {
								e3.printStackTrace();
							}
						}
					}
					
					Bundle data = new Bundle();
					data.putParcelable("image", b);
					data.putSerializable("icon", icon);
					sendMessage(301, handler, data);
				} else {
					Log.warning("NetTalker", "icon url is null");
				}
			}

		});
		t.start();
	}
	
	/**
	 * Runs loadImage on a new thread so the download does not block the caller; save decides
	 * whether the bytes are cached under /ortcal/icons/.
	 */
	public void loadIconFromServer(final String url, final Handler handler, final Icon icon, final boolean save) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				loadImage(url, handler, icon, save);
			}

		});
		t.start();
	}
	
	/**
	 * Only the local path uses context, and only the server path uses save.
	 */
	public void loadIcon(String url, Handler handler, Icon icon, boolean local, Context context, boolean save) {
		if (local) {
			loadIconLocal(url, handler, icon, context);
		} else {
			loadIconFromServer(url, handler, icon, save);
		}
	}
	
	/**
	 * On a new thread, sends y, m and d as query parameters, parses the reply and posts it as
	 * message 300 with "from_server" set. The raw text is saved after posting, so the handler does
	 * not wait on the file write.
	 */
	public void fetchDayInfoFromServer(final Calendar calendar, final Handler handler) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int date = calendar.get(Calendar.DATE);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("y", "" + year);
				map.put("m", "" + month);
				map.put("d", "" + date);
				HttpSender ht = new HttpSender();
				String dayFile = ht.fetchText("ifon/loaddays.3.php5", map);
				Log.warning("NetTalker", "getDayInfoFromServer " + dayFile);
				JsonParser jp = new JsonParser();
				DayInfo dInfo = jp.parse(dayFile);
				Bundle data = new Bundle();
				data.putSerializable("day_info", dInfo);
				data.putBoolean("from_server", true);
				sendMessage(300, handler, data);
				if (dayFile != null) {
					// The name matches dayFileName's format (January 7, 2015 gives
					// "d7m1y2015.txt"), so the local loaders' storage fallback finds it later.
					saveFile(dayFile.getBytes(), "/ortcal/texts/", "d" + date + "m" + month + "y" + year + ".txt");
					Log.warning("NetTalker", "saveToFile d" + date + "m" + month + "y" + year + ".txt");
				}
			}
		});
		t.start();
	}
	
	/**
	 * Does the same asset-then-storage lookup as loadDayInfo(Calendar) on a new thread and posts
	 * the result, which may be null, as message 300 without "from_server".
	 */
	public void loadDayInfoLocal(final Calendar calendar, final Handler handler, final Context context) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is;
				DayInfo dInfo = null;
				try {
					is = context.getAssets().open("texts/" +  dayFileName(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
					JsonParser jp = new JsonParser();
					String str = new Scanner(is).useDelimiter("\\A").next();
					is.close();
					dInfo = jp.parse(str);
				} catch (IOException e) {
					try {
						File root = new File(FileHolder.getStorageRoot() + "/ortcal/texts/" +  dayFileName(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR)));
						InputStream is2 = new BufferedInputStream(new FileInputStream(root));
						try {
							JsonParser jp = new JsonParser();
							String str = new Scanner(is2).useDelimiter("\\A").next();
							dInfo = jp.parse(str);
						} finally {
							is2.close();
						}
					} catch (Exception e2) {
						Log.error("NetTalker", e2);
					}
				}
				Bundle data = new Bundle();
				data.putSerializable("day_info", dInfo);
				sendMessage(300, handler, data);
			}
		});
		t.start();
	}
	
	/**
	 * Works on a clone so that later changes to the caller's Calendar cannot alter which day the
	 * thread loads.
	 */
	public void loadDayInfoAsync(Calendar calendar, Handler handler, Context context, boolean local) {
		Calendar clone = (Calendar)calendar.clone();
		if (local) {
			loadDayInfoLocal(clone, handler, context);
		} else {
			fetchDayInfoFromServer(clone, handler);
		}
	}

}
