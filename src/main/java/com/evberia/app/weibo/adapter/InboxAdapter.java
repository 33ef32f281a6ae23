/*
 * Binds inbox rows to one of six layouts, chosen by each bean's numeric type. Recycled rows are
 * reused within their own view type. getItemViewType maps the type to a layout index, and getView
 * reverses that mapping to decide how the content is drawn. Null beans and out-of-range types get
 * an empty placeholder View. The avatar for one-to-one chats loads through ImageDownloader, and
 * composed content goes through InboxTextView's setters.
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
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.view.InboxTextView;

import java.util.ArrayList;

/**
 * 消息列表: 每种消息类型(Common.INBOX_TYPE_*, 1..6)一种行布局; 空行和其他类型显示为空白
 */
public class InboxAdapter extends BaseAdapter {

	/**
	 * Order matters: index i holds the layout for type i + 1, and both getItemViewType and the
	 * switch in getView rely on that.
	 */
	private static final int[] LAYOUTS = { R.layout.item_inbox_systemnotice, R.layout.item_inbox_chatsingle,
			R.layout.item_inbox_chatmulti, R.layout.item_inbox_newwork, R.layout.item_inbox_newprocee,
			R.layout.item_inbox_newcomment };

	private ArrayList<InboxBean> data = new ArrayList<InboxBean>();

	private Context context;

	private LayoutInflater li;

	private ImageDownloader loader;

	public InboxAdapter(Context context) {
		this.context = context;
		li = LayoutInflater.from(context);
		loader = new ImageDownloader(context);
	}

	public void setData(ArrayList<InboxBean> data) {
		// A null list is ignored and the previous data is kept. The list is held by reference, not
		// copied, so later changes show only after notifyDataSetChanged.
		if (data != null) {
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

	@Override
	public int getViewTypeCount() {
		// One extra type for blank rows, making seven in all.
		return LAYOUTS.length + 1;
	}

	@Override
	public int getItemViewType(int position) {
		InboxBean bean = data.get(position);
		int type = bean == null ? 0 : Integer.parseInt(bean.getType());
		// Using the 1..6 range from the class comment, type 3 maps to index 2
		// (item_inbox_chatmulti). A null bean (type 0) or type 9 maps to 6, the blank type.
		return type >= Common.INBOX_TYPE_SYSTEM && type <= Common.INBOX_TYPE_COMMENT ? type - 1 : LAYOUTS.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == LAYOUTS.length) {
			// Blank rows are recycled only as blank rows, because their view type keeps them apart
			// from the others.
			return convertView != null ? convertView : new View(context);
		}
		if (convertView == null) {
			convertView = li.inflate(LAYOUTS[viewType], null);
		}
		InboxBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.getFormatTimeString(context, bean.getTime()));
		TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
		tv_unread.setText(String.valueOf(bean.getUnreadnum()));
		// The count is always filled in but hidden when it is zero or less.
		tv_unread.setVisibility(bean.getUnreadnum() > 0 ? View.VISIBLE : View.GONE);

		InboxTextView tv_content = (InboxTextView) convertView.findViewById(R.id.tv_content);
		String content = bean.getContent() == null ? "" : bean.getContent();
		// viewType + 1 gives back the bean's message type.
		switch (viewType + 1) {
		case Common.INBOX_TYPE_1V1:
			loader.download(bean.getIconurl(), (ImageView) convertView.findViewById(R.id.iv_icon), ImageDownloader.DefaultImageType.FACEICON);
			tv_content.setText(content);
			break;
		case Common.INBOX_TYPE_1VN:
			((TextView) convertView.findViewById(R.id.tv_joinersize)).setText("(" + bean.getJoinersize() + ")");
			// 有人@我时显示"@姓名"和@的内容
			if (StringUtil.isNullOrEmpty(bean.getAtname())) {
				tv_content.setText(content);
			} else {
				// Shows the @name and the @ text instead of the latest content; a null @ text
				// becomes empty.
				tv_content.setTextNC(bean.getAtname(), bean.getAtcontent() == null ? "" : bean.getAtcontent());
			}
			break;
		case Common.INBOX_TYPE_WORK:
			// Work, progress and comment rows share one format: the sender, a fixed label, then
			// the content.
			tv_content.setTextNTC(bean.getSendername(), "新任务", content);
			break;
		case Common.INBOX_TYPE_PROCEE:
			tv_content.setTextNTC(bean.getSendername(), "新进展", content);
			break;
		case Common.INBOX_TYPE_COMMENT:
			tv_content.setTextNTC(bean.getSendername(), "新评论", content);
			break;
		// Reached by system notices, the only in-range type that has no case above.
		default:
			tv_content.setText(content);
			break;
		}
		return convertView;
	}
}
