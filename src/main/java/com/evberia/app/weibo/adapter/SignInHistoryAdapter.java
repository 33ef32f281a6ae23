/*
 * Shows a list of sign-in history records, each row with the signer's avatar, date, time,
 * distance, sign point, address and an optional note. setData replaces the list and, in the same
 * pass, fills a uid-to-contact cache from the contact database, so getView can find avatars
 * without a database lookup per row; call it before the list is told to redraw. getView turns the
 * record's "yyyy-MM-dd HH:mm:ss" sign time into the date text through getTime, and shows the
 * distance in metres or kilometres. getSignTimeSlot classifies a sign time against the sign-out
 * time given to the constructor.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.SignHistoryNew;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.StringUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SignInHistoryAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater li;
	private ArrayList<SignHistoryNew> data;
	/**
	 * Contact per user uid, filled by setData; getView skips the avatar when the lookup for a uid
	 * gives no contact.
	 */
	private HashMap<String, ContactBean> userdata;
	
	private ImageDownloader downloader;
	private ContactDBUtils contactDBUtils;
	
	/**
	 * Both times are kept as given; getSignTimeSlot parses signOutTime with the "HHmmss" pattern,
	 * e.g. "180000" for 18:00:00.
	 */
	private String signInTime;
	private String signOutTime;
	
	public SignInHistoryAdapter(Context context,String signInTime,String signOutTime){
		this.context=context;
		li=LayoutInflater.from(context);
		data=new ArrayList<SignHistoryNew>();
		userdata=new HashMap<String, ContactBean>();
		downloader=new ImageDownloader(context);
		this.signInTime=signInTime;
		this.signOutTime=signOutTime;
	}
	
	public void setData(ArrayList<SignHistoryNew> data){
		if(data!=null){
			this.data=data;
			// A helper is created on each call and released once every record has been looked up;
			// the cache is not cleared, so uids from earlier lists stay mapped.
			contactDBUtils=new ContactDBUtils(context);
			if(userdata==null){
				userdata=new HashMap<String, ContactBean>();
			}
			for (SignHistoryNew signHistory : data) {
				// Null records are skipped only during this lookup; getView still reads every
				// record it binds.
				if(signHistory!=null){
					ContactBean user=contactDBUtils.getContactByUid(signHistory.getUserUid());
					userdata.put(signHistory.getUserUid(), user);
				}
			}
			contactDBUtils.release();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignHistoryNew signHistory=data.get(position);
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// A recycled row already carries its ViewHolder in its tag, so the views are looked up
			// by id only when a row is first inflated.
			convertView=li.inflate(R.layout.item_signin_mysignhistory, null);
			holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_year_month_day=(TextView) convertView.findViewById(R.id.tv_year_month_day);
			holder.tv_hour_minute=(TextView) convertView.findViewById(R.id.tv_hour_minute);
			holder.tv_sign_type=(TextView) convertView.findViewById(R.id.tv_sign_type);
			holder.tv_signpoint_name=(TextView) convertView.findViewById(R.id.tv_signpoint_name);
			holder.tv_adress=(TextView) convertView.findViewById(R.id.tv_adress);
			holder.tv_latereason=(TextView) convertView.findViewById(R.id.tv_latereason);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ContactBean user=userdata.get(signHistory.getUserUid());
		if(user!=null){
			downloader.download(user.getIcon(), holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
		}
		holder.tv_adress.setText(StringUtil.isNullOrEmpty(signHistory.getSignAddress())?"未知":signHistory.getSignAddress());
		if(StringUtil.isNullOrEmpty(signHistory.getBz())){
			// The note is hidden, not just emptied, so a recycled row that showed a note doesn't
			// keep its space.
			holder.tv_latereason.setVisibility(View.GONE);
		}else{
			holder.tv_latereason.setVisibility(View.VISIBLE);
			holder.tv_latereason.setText("备注："+signHistory.getBz());
		}
			
		String time=signHistory.getSignTime();
		if(!StringUtil.isNullOrEmpty(time)){
			// getTime with flag true keeps only the date part, e.g. "… 09:30:00" loses the time;
			// the hour-minute text comes from DateUtil.calcTime instead.
			holder.tv_year_month_day.setText(getTime(signHistory.getSignTime(), true));
			String formatTime=DateUtil.calcTime(time);
			holder.tv_hour_minute.setText(formatTime);
			
			if(StringUtil.isNullOrEmpty(signHistory.getDistance())){
				holder.tv_sign_type.setText("未知m");
			}else{
				// Distance is a numeric string in metres; above 1000 it is shown in kilometres, so
				// "1530" becomes "1.53km", while "850.7" is truncated to "850m" and "1000" stays
				// "1000m".
				double dis=Double.parseDouble(signHistory.getDistance());
				if(dis>1000){
					holder.tv_sign_type.setText(aboutDis(dis/1000)+"km");
				}else{
					holder.tv_sign_type.setText((int)dis+"m");
				}
			}
		}else{
			// Without a sign time the distance isn't shown either, even if the record has one.
			holder.tv_year_month_day.setText("未知");
			holder.tv_hour_minute.setText("未知");
			holder.tv_sign_type.setText("未知");
		}
		
		holder.tv_signpoint_name.setText(StringUtil.isNullOrEmpty(signHistory.getPointName())?"未知":signHistory.getPointName());
		
		return convertView;
	}
	
	private String aboutDis(double db){
		// The "#.00" pattern always writes two decimals, e.g. 2.5 becomes "2.50".
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(db);
	}
	/**
	 * 1 -- before the sign-out time
	 * 2 -- after the sign-out time, before midnight
	 * 3 -- otherwise
	 */
	public int getSignTimeSlot(String date){
		boolean flag=true;
		String pattern=null;
		if(flag){
			pattern="HH:mm:ss";
		}
		// The sign time is reduced to seconds since midnight, e.g. "… 09:30:00" gives 9*3600+30*60
		// = 34200.
		SimpleDateFormat simdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date flagDate=null;
		try {
			flagDate=simdate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat format=new SimpleDateFormat(pattern);
		String[] hhmmss=format.format(flagDate).split(":");
		int hh=Integer.parseInt(hhmmss[0]);
		int mm=Integer.parseInt(hhmmss[1]);
		int ss=Integer.parseInt(hhmmss[2]);
		int signTime=hh*3600+mm*60+ss;
		
		//默认时间
		int default00=0;
		int default24=24*3600;
		SimpleDateFormat defaultFormat=new SimpleDateFormat("HHmmss");
		try {
			// signOutTime is parsed as "HHmmss" but reformatted with the "HH:mm:ss" pattern so it
			// splits the same way; "180000" gives 64800. A parse failure is only printed, and
			// flagDate keeps the sign date.
			flagDate=defaultFormat.parse(signOutTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String[] defaultOutHHmmss=format.format(flagDate).split(":");
		int defaultOutHH=Integer.parseInt(defaultOutHHmmss[0]);
		int defaultOutmm=Integer.parseInt(defaultOutHHmmss[1]);
		int defaultOutss=Integer.parseInt(defaultOutHHmmss[2]);
		int defaultOut=defaultOutHH*3600+defaultOutmm*60+defaultOutss;
		
		// With 34200 and 64800 the result is 1; the comparisons are strict, so a sign time of
		// exactly midnight or exactly the sign-out time returns 3.
		if(signTime<default00){
			return 3;
		}else if(signTime>default00 && signTime<defaultOut){
			return 1;
		}else if(signTime>defaultOut && signTime<default24){
			return 2;
		}else{
			return 3;
		}
	}
	/**
	 * flag true gives "yyyy-MM-dd" and false gives "HH:mm", e.g. "… 09:30:00" becomes "09:30"; the
	 * input must match "yyyy-MM-dd HH:mm:ss", and a parse failure is printed, not thrown.
	 */
	public String getTime(String date,boolean flag){
		String pattern=null;
		if(flag){
			pattern="yyyy-MM-dd";
		}else{
			pattern="HH:mm";
		}
		SimpleDateFormat simdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date2=null;
		try {
			date2=simdate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat format=new SimpleDateFormat(pattern);
		return format.format(date2);
	}
	
	/**
	 * Holds a row's views in the row's tag so getView looks them up once per inflated row.
	 */
	class ViewHolder{
		ImageView iv_icon;
		TextView tv_year_month_day;
		TextView tv_hour_minute;
		TextView tv_sign_type;
		TextView tv_signpoint_name;
		TextView tv_adress;
		TextView tv_latereason;
	}
}
