/*
 * Lists the files of a file center, one row per FileBean. Each row shows a type icon chosen from
 * the file name's ending, the name, a readable size, the creation time and the creator. getSize
 * turns the byte-count string into B, KB or MB. getFileBitmap picks a drawable by name and decodes
 * it for the row.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.chatxmpp.util.GetItemId;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.FileBean;

import java.util.ArrayList;

public class MultiFileAdapter extends BaseAdapter {
	    
	private ArrayList<FileBean> data;
	
	private LayoutInflater li;
	
	private Context context;
	
	public MultiFileAdapter(Context context){
		this.context = context;
		li = LayoutInflater.from(context);
		this.data = new ArrayList<FileBean>();
	}

	public void setData(ArrayList<FileBean> data) {
		if(data!=null){
			this.data = data;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.item_filecenter_file,null);
			holder.iv_type = (ImageView)convertView.findViewById(R.id.iv_type);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_size = (TextView)convertView.findViewById(R.id.tv_size);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_owner = (TextView)convertView.findViewById(R.id.tv_owner);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Each bind decodes a fresh bitmap from resources for the row's icon.
		holder.iv_type.setImageBitmap(getFileBitmap(data.get(position).getWjmc()));
		holder.tv_title.setText(data.get(position).getWjmc());
		holder.tv_size.setText("文件大小："+getSize(data.get(position).getWjkj()));
		holder.tv_time.setText("创建时间："+data.get(position).getScsj());
		holder.tv_owner.setText("创建者："+data.get(position).getXm());
		return convertView;
	}
	/**
	 * Units come from whole-number division by 1024, rounding down: "1023" gives 1023B, "1536"
	 * gives 1KB and "5242880" gives 5MB. The input must be a decimal integer string, since
	 * Long.parseLong throws NumberFormatException otherwise.
	 */
	public String getSize(String inputsize){
		String result = "";
		long sizeB = Long.parseLong(inputsize);
		
		long sizeKB = sizeB/1024L;
		if(sizeB<1024) {
			result = sizeB+"B";
		} else if(sizeKB<1024) {
			result = sizeKB+"KB";
		} else {
			long sizeM = sizeKB/1024;
			result = sizeM+"MB";
		}
		return result;
	}
	  public Bitmap getFileBitmap(String fileName) {  
		  Bitmap bm = null;
		  // A null name returns null, which leaves the row's ImageView without an image.
		  if (fileName != null) {
			  String imageName = "file_unknowtype";
			  // Matching uses the lowercased name's last letters without checking for a dot, so
			  // "REPORT.JPG" matches jpg. Names with none of the listed endings keep the
			  // unknown-type icon.
			  if (fileName.toLowerCase().endsWith("jpg")) {
				  imageName = "file_jpg";
			  } else if (fileName.toLowerCase().endsWith("png")) {
				  imageName = "file_png";
			  } else if (fileName.toLowerCase().endsWith("doc")) {
				  imageName = "file_doc";
			  } else if (fileName.toLowerCase().endsWith("exl")) {
				  imageName = "file_exl";
			  } else if (fileName.toLowerCase().endsWith("ppt")) {
				  imageName = "file_ppt";
			  } else if (fileName.toLowerCase().endsWith("txt")) {
				  imageName = "file_txt";
			  }
			  // GetItemId turns the chosen drawable name into a resource id before decoding.
			  bm = BitmapFactory.decodeResource(context.getResources(), GetItemId.getDrawableResIDByName(context, imageName));
		  }
		  return bm;
	  }  
	class ViewHolder{
	  	ImageView iv_type;
	  	TextView tv_title;
	  	TextView tv_size;
	  	TextView tv_time;
	  	TextView tv_owner;
	}

}
