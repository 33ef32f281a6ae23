/*
 * Turns the progress entries of one work item into rows, each with the owner's face and name, a
 * type label, text that collapses to three lines with a toggle, up to three photo thumbnails, a
 * relative time and the entry's comments. setData caches each owner's contact by owner id, and
 * getView reads that cache while binding. Taps on the comment button or on one comment go to the
 * registered OnWorkDetailCommentClickListener with the row position, and the tapped view's tag
 * carries either the whole entry or that one comment. Tapping the photos loads them into Bimp and
 * opens PhotoActivity. When Common.debug is set, rows get fixed sample images and comments in
 * place of the entry's data.
 */
package com.evberia.app.weibo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.WorkCommentBean;
import com.evberia.app.weibo.bean.WorkProceeBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.CircularImageView;
import com.evberia.app.weibo.view.InboxTextView;
import com.evberia.app.weibo.view.selectpic.Bimp;
import com.evberia.app.weibo.view.selectpic.PhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkProceeLVAdapter extends BaseAdapter {

	/**
	 * Pre-draw listener that keeps the ViewHolder it was made for, so the subclass built in
	 * getView works on that row's views; the value from preDraw goes back to the drawing pass,
	 * where true lets the draw go ahead and false cancels it.
	 */
	abstract class MyViewTreeObserver implements ViewTreeObserver.OnPreDrawListener {
		ViewHolder holder;

		public MyViewTreeObserver(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public boolean onPreDraw() {
			return preDraw(holder);
		}


		abstract boolean preDraw(ViewHolder holder);
	}

	/**
	 * Child views of one row, found once when the row is inflated and stored in the row's tag.
	 */
	class ViewHolder {
		ImageView iv_btncomment;
		CircularImageView iv_icon;
		LinearLayout ll_image_container;
		LinearLayout ll_reply_linear;
		TextView tv_allcontent_icon;
		InboxTextView tv_content;
		TextView tv_username;
		TextView tv_work_xingzhi;
		TextView tv_timestamp;
		ImageView ig_image_content1;
		ImageView ig_image_content2;
		ImageView ig_image_content3;
	}

	/**
	 * position is the row index; the view's tag is a WorkCommentBean when one comment was tapped
	 * and the row's WorkProceeBean when the comment button was tapped.
	 */
	public interface OnWorkDetailCommentClickListener {
		void OnCommentClick(View v, int position);// 评论
	}

	/**
	 * Set through setOnCommentClickListener and called from the comment button and from every
	 * comment view.
	 */
	private OnWorkDetailCommentClickListener onCommentClickListener;
	private Context context;
	private LayoutInflater li;
	private ArrayList<WorkProceeBean> data;
	private ContactDBUtils contactDBUtils;
	private InboxDBUtils inboxDBUtils;
	/**
	 * Owner id to contact; created by the first setData call, so it is null before that. A value
	 * can be null when the contact lookup finds nothing.
	 */
	private HashMap<String, ContactBean> userdata;
	private ImageDownloader imageDownloader;

	public WorkProceeLVAdapter(Context context) {
		this.context = context;
		this.li = LayoutInflater.from(context);

		this.data = new ArrayList<WorkProceeBean>();
		imageDownloader = new ImageDownloader(context);
	}

	/**
	 * A null list is ignored. Each call adds to the owner cache without clearing it, and both
	 * database helpers are opened and released within the call.
	 */
	public void setData(ArrayList<WorkProceeBean> data) {
		if (data == null) {
			return;
		}
		this.data = data;
		contactDBUtils = new ContactDBUtils(context);
		inboxDBUtils = new InboxDBUtils(context);
		if (userdata == null) {
			userdata = new HashMap<String, ContactBean>();
		}
		for (WorkProceeBean wBean : data) {
			if (wBean == null) {
				continue;
			}
			ContactBean user = contactDBUtils.getContactByUid(wBean
					.getOwnerId());
			userdata.put(wBean.getOwnerId(), user);
		}
		contactDBUtils.release();
		inboxDBUtils.release();
		contactDBUtils = null;
		inboxDBUtils = null;
	}

	public void setOnCommentClickListener(
			OnWorkDetailCommentClickListener onCommentClickListener) {
		this.onCommentClickListener = onCommentClickListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WorkProceeBean wBean = data.get(position);
		ViewHolder holder;
		// The first use of a row inflates item_work_detailprocee and looks up its views; later
		// binds take the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.item_work_detailprocee, null);
			holder.iv_btncomment = (ImageView) convertView
					.findViewById(R.id.iv_btncomment);
			holder.tv_timestamp = (TextView) convertView
					.findViewById(R.id.tv_timestamp);
			holder.iv_icon = (CircularImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.ll_image_container = (LinearLayout) convertView
					.findViewById(R.id.ll_image_container);
			holder.ll_reply_linear = (LinearLayout) convertView
					.findViewById(R.id.ll_reply_linear);
			holder.tv_allcontent_icon = (TextView) convertView
					.findViewById(R.id.tv_allcontent_icon);
			holder.tv_content = (InboxTextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_work_xingzhi = (TextView) convertView
					.findViewById(R.id.tv_work_xingzhi);
			holder.ig_image_content1 = (ImageView) convertView
					.findViewById(R.id.ig_image_content1);
			holder.ig_image_content2 = (ImageView) convertView
					.findViewById(R.id.ig_image_content2);
			holder.ig_image_content3 = (ImageView) convertView
					.findViewById(R.id.ig_image_content3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Debug mode shows three fixed sample images, a fixed face and four sample comments; the
		// entry's own data is bound in the else branch.
		if (Common.debug) {
			// position is never negative, so in debug mode the image container is always shown.
			if(position >= 0){
				holder.ll_image_container.setVisibility(View.VISIBLE);
				holder.ig_image_content1.setVisibility(View.VISIBLE);
				holder.ig_image_content2.setVisibility(View.VISIBLE);
				holder.ig_image_content3.setVisibility(View.VISIBLE);
				imageDownloader.download(
						"http://g.hiphotos.baidu.com/image/pic/item/0823dd54564e9258cf8437999e82d158ccbf4e10.jpg",
						holder.ig_image_content1, ImageDownloader.DefaultImageType.STOREIV);
				imageDownloader.download(
						"http://f.hiphotos.baidu.com/image/pic/item/242dd42a2834349bce1ddef2cbea15ce36d3beaa.jpg",
						holder.ig_image_content2, ImageDownloader.DefaultImageType.STOREIV);
				imageDownloader.download(
						"http://b.hiphotos.baidu.com/image/pic/item/f9198618367adab43b52b54789d4b31c8701e430.jpg",
						holder.ig_image_content3, ImageDownloader.DefaultImageType.STOREIV);
			}else{
				holder.ll_image_container.setVisibility(View.GONE);
				holder.ig_image_content1.setVisibility(View.GONE);
				holder.ig_image_content2.setVisibility(View.GONE);
				holder.ig_image_content3.setVisibility(View.GONE);
			}

			imageDownloader.download(
					"http://f.hiphotos.baidu.com/image/pic/item/242dd42a2834349bce1ddef2cbea15ce36d3beaa.jpg",
					holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
			

			holder.ll_reply_linear.setVisibility(View.VISIBLE);
			// A reused row still holds the comment views of its previous item, so they are removed
			// before new ones are added.
			if (holder.ll_reply_linear.getChildCount() != 0)
				holder.ll_reply_linear.removeAllViews();
			// The first sample is a plain comment, and the second and later ones are replies that
			// name a target.
			for (int i = 0; i < 4; i++) {

				InboxTextView iTView = new InboxTextView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(8, 8, 8, 8);
				iTView.setLayoutParams(lp);
				iTView.setBackgroundResource(R.drawable.btn_work_comment_item);
				if (i == 0) {
					iTView.setTextCommentNC("张三", "你们说的不错，顶一下，加油，继续努力！");
				}

				if (i == 1) {
					iTView.setTextCommentNC("张三", "王五", "你们说的不错，顶一下，加油，继续努力！");
				}

				if (i != 0 && i != 1) {
					iTView.setTextCommentNC("赵六", "王五", "明个我请大家吃饭！");
				}
				holder.ll_reply_linear.addView(iTView);
			}
		} else {
			// Thumbnail URLs are built from the company code, the "work" category, the owner id
			// and the photo name.
			final List<String> attachList = wBean.getPhotos();
			// 设置附件
			if (attachList != null) {
				// Zero photos hide the container and all three image views; one, two or three
				// photos show that many views, filled in list order, and hide the rest.
				if (attachList.size() == 0) {
					holder.ll_image_container.setVisibility(View.GONE);
					holder.ig_image_content1.setVisibility(View.GONE);
					holder.ig_image_content2.setVisibility(View.GONE);
					holder.ig_image_content3.setVisibility(View.GONE);
				} else {
					if (1 == attachList.size()) {
						holder.ll_image_container.setVisibility(View.VISIBLE);
						holder.ig_image_content1.setVisibility(View.VISIBLE);
						holder.ig_image_content2.setVisibility(View.GONE);
						holder.ig_image_content3.setVisibility(View.GONE);

						imageDownloader.download(
								Common.getURL_DOWNLOAD_PIC( AppApplication.preferenceProvider.getCompanyCode(),
										"work", wBean.getOwnerId(),
										attachList.get(0)),
								holder.ig_image_content1, ImageDownloader.DefaultImageType.LISTITEM);
					} else if (2 == attachList.size()) {
						holder.ll_image_container.setVisibility(View.VISIBLE);
						holder.ig_image_content1.setVisibility(View.VISIBLE);
						holder.ig_image_content2.setVisibility(View.VISIBLE);
						holder.ig_image_content3.setVisibility(View.GONE);

						imageDownloader.download(
								Common.getURL_DOWNLOAD_PIC( AppApplication.preferenceProvider.getCompanyCode(),
										"work", wBean.getOwnerId(),
										attachList.get(0)),
								holder.ig_image_content1, ImageDownloader.DefaultImageType.LISTITEM);
						imageDownloader.download(
								Common.getURL_DOWNLOAD_PIC( AppApplication.preferenceProvider.getCompanyCode(),
										"work", wBean.getOwnerId(),
										attachList.get(1)),
								holder.ig_image_content2, ImageDownloader.DefaultImageType.LISTITEM);
					} else if (3 == attachList.size()) {
						holder.ll_image_container.setVisibility(View.VISIBLE);
						holder.ig_image_content1.setVisibility(View.VISIBLE);
						holder.ig_image_content2.setVisibility(View.VISIBLE);
						holder.ig_image_content3.setVisibility(View.VISIBLE);

						imageDownloader.download(
								Common.getURL_DOWNLOAD_PIC( AppApplication.preferenceProvider.getCompanyCode(),
										"work", wBean.getOwnerId(),
										attachList.get(0)),
								holder.ig_image_content1, ImageDownloader.DefaultImageType.LISTITEM);
						imageDownloader.download(
								Common.getURL_DOWNLOAD_PIC( AppApplication.preferenceProvider.getCompanyCode(),
										"work", wBean.getOwnerId(),
										attachList.get(1)),
								holder.ig_image_content2, ImageDownloader.DefaultImageType.LISTITEM);
						imageDownloader.download(
								Common.getURL_DOWNLOAD_PIC( AppApplication.preferenceProvider.getCompanyCode(),
										"work", wBean.getOwnerId(),
										attachList.get(2)),
								holder.ig_image_content3, ImageDownloader.DefaultImageType.LISTITEM);
					}
				}

				// The listener captures this bind's attachList, so a tap opens the photos of the
				// entry bound at that time; each bind replaces it.
				holder.ll_image_container
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Bimp holds shared static state, so it is reset before being
								// refilled in attachList order. bmp and paths stay index-aligned,
								// one entry each per photo; the file path is the local image dir
								// plus the photo name.
								Bimp.destroyBimp();
								for (String path : attachList) {
									Bimp.bmp.add(BitmapFactory
											.decodeFile(UriUtil
													.getLocalStorageDir(null,
															UriUtil.LocalDirType.IMAGE)
													+ path));
									Bimp.paths.add(path);
								}

								// Bimp.max matches the number of photos just loaded, and
								// PhotoActivity is started with isShowIcon set to false.
								Bimp.max = attachList.size();
								Intent intent = new Intent(context,
										PhotoActivity.class);
								intent.putExtra("isShowIcon", false);
								context.startActivity(intent);
							}
						});
			} else {
				// A null photo list hides the container and image views the same way an empty list
				// does.
				holder.ll_image_container.setVisibility(View.GONE);
				holder.ig_image_content1.setVisibility(View.GONE);
				holder.ig_image_content2.setVisibility(View.GONE);
				holder.ig_image_content3.setVisibility(View.GONE);
			}
			// 设置头像
			ContactBean cBean = userdata.get(wBean.getOwnerId());
			// The avatar URL is the company face-image base plus the contact's icon name. An owner
			// with no cached contact gets no name and the default face.
			if (cBean != null) {
				imageDownloader.download( Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode())
						+ cBean.getIcon(), holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
				holder.tv_username.setText(cBean.getName());
			} else {
				imageDownloader.download(null, holder.iv_icon, ImageDownloader.DefaultImageType.FACEICON);
				holder.tv_username.setText("");
			}
			// 设置标签
			holder.tv_work_xingzhi.setText("["
					+ Common.WORK_TYPE_JINZHAN.get(wBean.getType()) + "]");
			
			//设置内容
			holder.tv_content.setText(wBean.getContent());
			// Line count is known only after layout, so the full-text button is toggled just
			// before drawing. A count of 0 means the text is not laid out yet, and the button
			// stays hidden; once it is laid out, the listener is removed. More than three lines
			// shows it, matching the three-line collapse limit below.
			ViewTreeObserver observer = holder.tv_content.getViewTreeObserver();
			observer.addOnPreDrawListener(new MyViewTreeObserver(holder) {
				@Override
				boolean preDraw(ViewHolder holder) {
					int count = holder.tv_content.getLineCount();
					if (count != 0) {
						holder.tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
						// 超过三行时显示“全文”按钮
						if (count > 3) {
							holder.tv_allcontent_icon.setVisibility(View.VISIBLE);
						} else {
							holder.tv_allcontent_icon.setVisibility(View.GONE);
						}
					} else {
						holder.tv_allcontent_icon.setVisibility(View.GONE);
					}

					return true;
				}
			});
			// The tag holds the expanded state as a Boolean. It, the text's line limit and the
			// button's label are reset to collapsed on every bind.
			holder.tv_allcontent_icon.setTag(false);
			holder.tv_content.setMaxLines(3);
			holder.tv_allcontent_icon.setText("全文↓");
			holder.tv_allcontent_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the state stored at bind time and flips it: a false tag lifts the line
					// limit to Integer.MAX_VALUE, shows the collapse label and stores true, and a
					// true tag goes back to three lines. The text view is found by searching the
					// button's parent group, so both must sit under that parent in the layout.
					boolean isExpanded = (Boolean) v.getTag();
					TextView tView = ((TextView) v);
					ViewParent view = tView.getParent();
					if (view instanceof ViewGroup) {
						ViewGroup viewGroup = (ViewGroup) view;
						if (viewGroup != null) {
							InboxTextView tv_content = (InboxTextView) viewGroup
									.findViewById(R.id.tv_content);
							if (!isExpanded) {
								tv_content.setMaxLines(Integer.MAX_VALUE);
								tView.setText("收起↑");
								v.setTag(true);

							} else {
								tv_content.setMaxLines(3);
								tView.setText("全文↓");
								v.setTag(false);
							}

						}
					}
				}
			});
			//设置时间
			if (StringUtil.isNullOrEmpty(wBean.getDatetime())) {
				holder.tv_timestamp.setText("");
			} else {
				String formatTime = DateUtil.calcRelativeTime(wBean.getDatetime());
				holder.tv_timestamp.setText(formatTime);
			}
			// 设置评论
			final ArrayList<WorkCommentBean> cmList = wBean.getSubMsgs();
			if (cmList != null) {
				int cmSize = cmList.size();
				holder.ll_reply_linear.setVisibility(View.VISIBLE);
				holder.ll_reply_linear.removeAllViews();
				for (int i = 0; i < cmSize; i++) {
					final WorkCommentBean workCommentBean = cmList.get(i);
					InboxTextView iTView = new InboxTextView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(8, 8, 8, 8);
					iTView.setLayoutParams(lp);
					
					iTView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The comment goes into the tag at click time so the listener can tell
							// a single comment from a whole-entry comment, whose tag is a
							// WorkProceeBean.
							v.setTag(workCommentBean);

							onCommentClickListener.OnCommentClick(v, position);
						}
					});
					
					// getIsProgress selects the form: "true" in any letter case shows owner and
					// content as a progress note; any other non-empty value, such as "false",
					// shows owner, target name and content as a reply; null or empty, which
					// parseBoolean reads as false, shows owner and content as a comment on the
					// plan.
					if(Boolean.parseBoolean(workCommentBean.getIsProgress())){ //代表是进展
						iTView.setTextCommentNC(workCommentBean.getOwnerName(), workCommentBean.getContent());
					}else {
						 if(!StringUtil.isNullOrEmpty(workCommentBean.getIsProgress())){ //回复一个评论
							 iTView.setTextCommentNC(workCommentBean.getOwnerName(),workCommentBean.getToName(), workCommentBean.getContent());
						 
						 }else{ //评论工作计划
							 iTView.setTextCommentNC(workCommentBean.getOwnerName(), workCommentBean.getContent());
						 
						 }
					}
					holder.ll_reply_linear.addView(iTView);
				}

			} else {
				holder.ll_reply_linear.setVisibility(View.GONE);
			}

		}
		// 评论
		holder.iv_btncomment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 对整条进展数据进行评论
				v.setTag(wBean);
				// Set in both debug and normal mode, and needs a listener from
				// setOnCommentClickListener; position lets the listener find the row in the list.
				onCommentClickListener.OnCommentClick(v, position);
			}
		});

		return convertView;
	}

}
