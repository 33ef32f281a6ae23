/*
 * Helpers around chat messages: avatar loading through one lazily shared downloader, bitmap corner
 * rounding, current-time strings, and thin wrappers over the history and recent-contact database
 * helpers. cookMessage is the receive path. It drops duplicates by history id, stores the message
 * in history and recent tables with a status picked by message type, and starts a background
 * download for image and voice attachments. It then posts a notification when the app is not in
 * the foreground. downloadAttach saves into a per-account local directory and broadcasts
 * XMPP_REFRESH_ACTION when a download completes, so the UI reloads.
 */
package com.dordatix.chatxmpp.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.db.ContactHistoryDBHelper;
import com.dordatix.chatxmpp.db.ContactRecentDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class ContactUtils
{

	public static String TAG = "ContactUtils";

	/**
	 * Created on the first avatar load with that call's context and reused by every later call.
	 */
	public static ImageDownloader imagedownloader = null;

	/**
	 * 加载用户头像
	 */
	public static void getUserIcon(Context context, String faceid, ImageView faceIcon)
	{
		// Both a face id and a target view are needed for a download. Otherwise the default
		// "icon_men" drawable is shown, or only a log line is written when the view is null.
		if (!StringUtil.isNullOrEmpty(faceid) && faceIcon != null)
		{

			// The download URL is built from the face id by the preference provider.
			String imageUrl = BaseApplication.im_preferenceProvider.getUPLOAD_ATTACH_URL(faceid);

			if (imagedownloader == null)
				imagedownloader = new ImageDownloader(context);

			imagedownloader.download(imageUrl, faceIcon, ImageDownloader.DefaultImageType.FACEICON);
		} else
		{
			if (faceIcon != null)
				faceIcon.setImageResource(GetItemId.getDrawableResIDByName(context, "icon_men"));
			else
				Logger.e(TAG, "icon container view==null");
		}
	}

	/**
	 * 转换圆角
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return Bitmap
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels)
	{
		// The output has the source's size and ARGB_8888, so the cut-off corners can be fully
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		// The canvas is cleared to transparent first, so everything outside the mask ends with
		// zero alpha.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// This draws an opaque rounded rectangle as the mask, with pixels used as both x and y
		// radius. Only its alpha matters to the next step.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask has alpha, so the bitmap is clipped to
		// the rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 获取系统当前时间(格式:yyyy-MM-dd HH:mm)
	 */
	public static String getDate_YMD_HM()
	{
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month;
		// Calendar.MONTH is zero-based, hence the +1. Each field is zero-padded, e.g. month index
		// 2 gives "03", hour 9 gives "09", minute 7 gives "07".
		if (c.get(Calendar.MONTH) + 1 < 10)
		{
			month = "0" + String.valueOf(c.get(Calendar.MONTH) + 1);
		} else
		{
			month = String.valueOf(c.get(Calendar.MONTH) + 1);
		}
		String day;
		if (c.get(Calendar.DATE) < 10)
		{
			day = "0" + String.valueOf(c.get(Calendar.DATE));
		} else
		{
			day = String.valueOf(c.get(Calendar.DATE));
		}
		String mCHour;
		if (c.get(Calendar.HOUR_OF_DAY) < 10)
		{
			mCHour = "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		} else
		{
			mCHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		}
		String mCMinute;
		if (c.get(Calendar.MINUTE) < 10)
		{
			mCMinute = "0" + String.valueOf(c.get(Calendar.MINUTE));
		} else
		{
			mCMinute = String.valueOf(c.get(Calendar.MINUTE));
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append((new StringBuilder(String.valueOf(year))).append("-").append(month).append("-").append(day).append(" ").append(mCHour).append(":")
				.append(mCMinute));
		return sbBuffer.toString();
	}

	/**
	 * Returns only minute and second joined by "-", e.g. minute 4 and second 9 give "04-09". The
	 * hour is not included, so values repeat every hour.
	 */
	public static String getDate_MS()
	{
		Calendar c = Calendar.getInstance();
		String minute;
		if (c.get(Calendar.MINUTE) < 10)
		{
			minute = "0" + String.valueOf(c.get(Calendar.MINUTE));
		} else
		{
			minute = String.valueOf(c.get(Calendar.MINUTE));
		}
		String second;
		if (c.get(Calendar.SECOND) < 10)
		{
			second = "0" + String.valueOf(c.get(Calendar.SECOND));
		} else
		{
			second = String.valueOf(c.get(Calendar.SECOND));
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append((new StringBuilder(String.valueOf(minute))).append("-").append(second));
		return sbBuffer.toString();
	}

	/**
	 * 更新最近一条消息记录
	 * 
	 * @param context
	 * @param bean
	 */
	public static void updateRecent(Context context, MessageModel bean)
	{

		ContactRecentDBHelper.getInstance(context).updateRecent(bean);
	}

	/**
	 * 插入一条消息记录
	 * 
	 * @param context
	 * @param historybean
	 * @param gver
	 */
	public static void insertHistory(Context context, MessageModel historybean, int gver)
	{
		ContactHistoryDBHelper.getInstance(context).insertHistory(historybean, gver);
	}

	/**
	 * 更新状态
	 * 
	 * @param context
	 * @param historybean
	 * @param newstatus
	 */
	public static void updateHistory(Context context, MessageModel historybean, String newstatus)
	{
		ContactHistoryDBHelper.getInstance(context).updateHistory(historybean, newstatus);
	}

	/**
	 * The uid is normalised to end with "-" so that "abc" and "abc-" query the same key. A null
	 * uid throws here.
	 */
	public static ArrayList<MessageModel> queryHistory(Context context, String uid, String owner, int page)
	{
		if (!uid.endsWith("-"))
		{
			return ContactHistoryDBHelper.getInstance(context).queryHistory(uid + "-", owner, page);
		} else
		{
			return ContactHistoryDBHelper.getInstance(context).queryHistory(uid, owner, page);
		}
	}

	/**
	 * 处理接收到的消息
	 */
	public static void cookMessage(final Context context, final MessageModel bean)
	{

		// duplicate detect
		if (bean == null || StringUtil.isNullOrEmpty(bean.getHistoryid()) || ContactHistoryDBHelper.getInstance(context).existHistoryById(bean.getHistoryid()) != 0)
		{
			// Reached for a null bean, a missing history id, or an id already stored
			// (existHistoryById non-zero), so a redelivered message is neither stored nor notified
			// twice.
			Logger.e(TAG, "没有packetid 或者 数据库已经有了packetid");
			return;
		}

		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Logger.e(TAG, "接收到的消息来源:xmpp=" + bean.getSender());
		if (bean != null)
		{
			// gversion must be numeric. A negative value stores with flag 2, any other with flag
			// 1. A parse failure throws here, outside the try below, before anything is stored.
			int gver = Integer.parseInt(bean.getGversion());
			// Type "2" (image) and "1" (voice) get status "7". Everything else, including a null
			// or empty type, falls to the last branch with status "6".
			if (!StringUtil.isNullOrEmpty(bean.getMsgtype()) && bean.getMsgtype().equals("2"))// 图片
			{
				bean.setStatus("7");

				// Rows are written before the download starts, so the refresh broadcast sent after
				// the download finds the message already stored.
				ContactHistoryDBHelper.getInstance(context.getApplicationContext()).insertHistory(bean, gver < 0 ? 2 : 1);
				ContactRecentDBHelper.getInstance(context.getApplicationContext()).updateRecent(bean);
				final String picurl = bean.getAttachment();
				final String s = picurl.split("/")[picurl.split("/").length - 1];

				downloadAttach(context, bean, "2");
			} else if (!StringUtil.isNullOrEmpty(bean.getMsgtype()) && bean.getMsgtype().equals("1"))// 语音
			{
				bean.setStatus("7");
				ContactHistoryDBHelper.getInstance(context.getApplicationContext()).insertHistory(bean, gver < 0 ? 2 : 1);
				ContactRecentDBHelper.getInstance(context.getApplicationContext()).updateRecent(bean);
				final String voiceurl = bean.getAttachment();
				final String s = voiceurl.split("/")[voiceurl.split("/").length - 1];

				downloadAttach(context, bean, "1");

			} else {
				// Plain messages need no download and go straight into history and recent.
				bean.setStatus("6");
				ContactHistoryDBHelper.getInstance(context.getApplicationContext()).insertHistory(bean, gver < 0 ? 2 : 1);
				ContactRecentDBHelper.getInstance(context.getApplicationContext()).updateRecent(bean);
			}
			// Only the notification step is inside the try, so a failure here never undoes the
			// storage done above.
			try
			{
				// 如果当前是在前台,就不要做通知栏给提示
				if (CommonUtils.isRunningForeground(context))
				{
					Logger.i(TAG, "myapp is running in foreground, no need to notification");
				} else {
					Logger.v(TAG, "在通知栏给提示");
					// The title stays empty for any type other than "0", "1" or "2". A null type
					// throws NullPointerException, which the catch below absorbs.
					CharSequence pushtitle = "";
					if (bean.getMsgtype().equals("2"))
					{
						pushtitle = bean.getSendername() + "发来图片";
					} else if (bean.getMsgtype().equals("1"))
					{
						pushtitle = bean.getSendername() + "发来语音";
					} else if (bean.getMsgtype().equals("0"))
					{
						pushtitle = bean.getSendername() + "发来消息";
					}

					// 群聊信息不提示
					if (Integer.parseInt(bean.getGversion()) < 0)
					{
						if (StringUtil.isNullOrEmpty("" + pushtitle))
						{
							Logger.v(TAG, "在通知栏给提示--step0-" + pushtitle);
							// With an empty title, the notification fires a generic broadcast
							// action without extras, using request code 0 and no PendingIntent
							// flags.
							Intent notificationIntent = new Intent("com.dordatix.chatxmpp.systeminfo");
							PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
							Notification mNotification = new Notification(GetItemId.getDrawableResIDByName(context, "ic_launcher"), pushtitle,
									System.currentTimeMillis());
							// FLAG_AUTO_CANCEL removes the notification once the user taps it.
							mNotification.flags = Notification.FLAG_AUTO_CANCEL;
							mNotification.setLatestEventInfo(context, pushtitle, bean.getContent(), // 上下文、标题、内容、intent
									contentIntent);
							// Notification id 0 is used on both paths, so each new notification
							// replaces the previous one instead of stacking.
							mNotificationManager.notify(0, mNotification);
						} else {
							Logger.v(TAG, "在通知栏给提示--step1-" + pushtitle);
							// The click broadcast carries the sender id with the account's xmpp
							// suffix removed, plus the nickname. FLAG_UPDATE_CURRENT replaces the
							// extras of an existing PendingIntent with the same request code.
							Intent notificationIntent = new Intent(Common.ACTION_CLICKNOTIFICATION);
							notificationIntent.putExtra("xmppid",
									bean.getSender().replace(BaseApplication.im_preferenceProvider.getXmppSuffix(), ""));
							notificationIntent.putExtra("nickname", bean.getSendername());

							PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							// 获取NotificationManager实例
							NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

							// 实例化Notification
							Notification notification = new Notification(GetItemId.getDrawableResIDByName(context, "ic_launcher"), pushtitle, System.currentTimeMillis()); // 大图标，标题，通知时间
							notification.setLatestEventInfo(context, pushtitle, bean.getContent(), // 上下文、标题、内容、intent
									contentIntent);
							notification.flags = Notification.FLAG_AUTO_CANCEL;

							// 发动通知
							manger.notify(0, notification);
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				Logger.e(TAG, "8989898989", e);
			}
		} else {
			Logger.e(TAG, "消息中的body格式不对");
		}
	}

	/*
	 * 下载消息附件到本地,完成后发广播刷新界面
	 */
	public static void downloadAttach(final Context context, final MessageModel model, final String msgtype)
	{
		// Each call starts a new thread so the network I/O stays off the caller's thread. Nothing
		// is returned; completion is signalled only by the broadcast.
		new Thread() {

			@Override
			public void run()
			{
				String pic_savePath = UriUtil.getLocalStorageDir(BaseApplication.im_preferenceProvider.getXmppAccount(), UriUtil.LocalDirType.IMAGE);
				String audio_savePath = UriUtil.getLocalStorageDir(BaseApplication.im_preferenceProvider.getXmppAccount(), UriUtil.LocalDirType.VOICE);
				String attachurl = model.getAttachment();
				// The file name is the last URL path segment, e.g. ".../att/a1.jpg" gives
				// "a1.jpg". It is appended directly to the directory string.
				String attachname = attachurl.split("/")[attachurl.split("/").length - 1];

				File file;
				// Type "2" saves into the image directory; any other type saves into the voice
				// directory.
				if (msgtype.equals("2"))
				{
					file = new File(pic_savePath + attachname);
				} else
				{
					file = new File(audio_savePath + attachname);
				}

				// 文件不存在时再进行写入操作
				if (!file.exists())
				{
					// An existing file skips the download entirely, and in that case no refresh
					// broadcast is sent.
					downloadFile(attachurl, file);
				}
			}

			private void downloadFile(String attachurl, File file)
			{
				try
				{
					URL urlpath = new URL(attachurl);// 新建URL地址
					Logger.v(TAG, "attach url=" + attachurl);
					HttpURLConnection huc = (HttpURLConnection) urlpath.openConnection();
					// There is a 3 s connect timeout; no read timeout is set, so a stalled
					// transfer blocks this thread.
					huc.setConnectTimeout(3000);
					huc.setRequestMethod("GET");
					huc.setDoInput(true);
					huc.connect();
					FileOutputStream fos = new FileOutputStream(file);
					InputStream is = huc.getInputStream();
					byte[] buffer = new byte[1024];

					while (true)
					{
						// The body is copied in 1 KB chunks until read returns -1 at end of
						// stream; a 0 also stops the loop.
						int length = is.read(buffer);
						if (length <= 0)
							break;
						fos.write(buffer, 0, length);
					}

					if (fos != null)
					{
						fos.flush();
						fos.close();
					}

					// 发广播来通知通讯录刷新
					Intent intentContactRefresh = new Intent(Common.XMPP_REFRESH_ACTION);
					// Sent only after the whole body has been written and the stream closed.
					context.sendBroadcast(intentContactRefresh);

				} catch (MalformedURLException e)
				{
					// A malformed URL fails before the output file is opened, so there is nothing
					// to clean up.
					Logger.e(TAG, "new URL() error,url=" + attachurl, e);
				} catch (IOException e)
				{
					Logger.e(TAG, "url.openConnection() error!", e);
					// A partially written file is deleted so the exists() check on a later call
					// does not treat it as complete and skip the download.
					if (file != null && file.exists())
						file.delete();
				}
			}
		}.start();
	}

	private static MediaPlayer player = null;

}
