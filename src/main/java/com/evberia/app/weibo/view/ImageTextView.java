/*
 * Compound view that inflates common_ivup_tvdown into itself and fills an image view (ivup) and a
 * text view (tvdown) from stored fields. The image comes either from a drawable resource id or
 * from a name appended to the company's face-image URL and loaded through FinalBitmap. Every
 * constructor that takes content, and both setImageText overloads, store the values and then call
 * initViews to redraw. The one-argument constructor leaves both views empty until a setter is
 * called.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.UriUtil;

import net.tsz.afinal.FinalBitmap;

public class ImageTextView extends LinearLayout{

	private ImageView iv;
	private TextView tv;
	private Context context;
	private String imageName=null;
	/**
	 * -1 means "no resource id"; any other value makes initViews ignore imageName.
	 */
	private int imageId=-1;
	private String txt;
	
	public ImageTextView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_ivup_tvdown, this, true);
		iv=(ImageView) findViewById(R.id.ivup);
		tv=(TextView) findViewById(R.id.tvdown);
		this.context=context;
	}

	public ImageTextView(Context context,int imageid,String txt) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_ivup_tvdown, this, true);
		iv=(ImageView) findViewById(R.id.ivup);
		tv=(TextView) findViewById(R.id.tvdown);
		this.context=context;
		this.imageId=imageid;
		this.txt=txt;
		initViews();
	}
	
	public ImageTextView(Context context,String imagename,String txt) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_ivup_tvdown, this, true);
		iv=(ImageView) findViewById(R.id.ivup);
		tv=(TextView) findViewById(R.id.tvdown);
		this.context=context;
		this.imageName=imagename;
		this.txt=txt;
		initViews();
	}

	/**
	 * @Description: 添加图片和文字
	 */
	public void setImageText(String imagename,String txt) {
		// imageId is not reset here, so a resource id set earlier still wins over this name.
		this.imageName=imagename;
		this.txt=txt;
		initViews();
	}
	
	/**
	 * @Description: 添加图片和文字
	 */
	public void setImageText(int imageid,String txt) {
		this.imageId=imageid;
		this.txt=txt;
		initViews();
	}
	
	/**
	 * 显示图片（资源id优先，否则按图片名加载头像）和文字
	 */
	public void initViews(){
		if(imageId!=-1){
			iv.setImageResource(imageId);
		}else if(imageName!=null){
			// The URL is the company's face-image base followed directly by imageName.
			String url=Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())+imageName;
			// A new loader is created on each call: three loading threads, a disk cache under the
			// user's FACE directory capped at 10485760 bytes, icon_men as both the placeholder and
			// the failure image, and display at 80x80.
			FinalBitmap mHeadBitmap = FinalBitmap.create(context);
			mHeadBitmap.configBitmapLoadThreadSize(3); // 设置图片线程数
			mHeadBitmap.configDiskCachePath(UriUtil
					.getLocalStorageDir(AppApplication.preferenceProvider
							.getUid(), UriUtil.LocalDirType.FACE));
			mHeadBitmap.configDiskCacheSize(10 * 1024 * 1024);
			mHeadBitmap.configLoadingImage(R.drawable.icon_men);
			mHeadBitmap.configLoadfailImage(R.drawable.icon_men);
			mHeadBitmap.display(iv, url, 80, 80);
		}
		// The text is set in both image cases, and also when no image is set.
		tv.setText(txt);
	}
}
