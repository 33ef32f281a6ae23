/*
 * List adapter for recent chat sessions, with one row per MessageModel. Each row shows the session
 * title, an icon, a formatted time, a summary chosen by message type and direction, and an unread
 * badge. The unread count comes from ContactHistoryDBHelper. The layout and view ids are looked up
 * by name through GetItemId when the code runs. Row views are recycled, with a view holder stored
 * in the view's tag.
 */
package com.dordatix.chatxmpp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.db.ContactHistoryDBHelper;
import com.dordatix.chatxmpp.ui.bottom.EmoticonsTextView;
import com.dordatix.chatxmpp.util.ContactUtils;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.GetItemId;
import com.dordatix.chatxmpp.util.StringUtil;

import java.util.ArrayList;

/**
 * 最近会话列表适配器
 */
public class ContactRecentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MessageModel> recent;
    private LayoutInflater li;
    private String TAG = "ContactRecentAdapter";

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
     */
    public ContactRecentAdapter(Context context, ArrayList<MessageModel> _recent) {
        this.context = context;
        if (_recent != null) {
            this.recent = _recent;
        } else {
            this.recent = new ArrayList<MessageModel>();
        }
        li = LayoutInflater.from(context);
    }


    /**
     * A null argument is ignored and the previous list is kept. This method does not call
     * notifyDataSetChanged, so the caller must do that to redraw.
     */
    public void setData(ArrayList<MessageModel> data) {
        if (data != null) {
            recent = data;
        }
    }

    @Override
    public int getCount() {
        return this.recent.size();
    }

    @Override
    public Object getItem(int position) {
        return this.recent.get(position);
    }

    /**
     * The position itself is the id, so ids shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneLogViewHolder holder;
        // The five child views are looked up by name only when a row is first inflated. Recycled
        // rows get them back from the tag, so every branch below must reset each field it shows.
        if (convertView == null) {
            convertView = li.inflate(GetItemId.getLayoutResIDByName(context, "im_recent_item"), null);
            holder = new PhoneLogViewHolder();
            holder.type_iv = (ImageView) convertView
                    .findViewById(GetItemId.getIdResIDByName(context, "contact_recent_item_type"));
            holder.name_tv = (TextView) convertView.findViewById(GetItemId.getIdResIDByName(context,
                    "contact_recent_item_name"));
            holder.mobile_tv = (EmoticonsTextView) convertView.findViewById(GetItemId.getIdResIDByName(context,
                    "contact_recent_item_mobile"));
            holder.date_tv = (TextView) convertView.findViewById(GetItemId.getIdResIDByName(context,
                    "contact_recent_item_date"));
            holder.unread_tv = (TextView) convertView.findViewById(GetItemId.getIdResIDByName(
                    context, "contact_recent_item_unread"));
            convertView.setTag(holder);
        } else {
            holder = (PhoneLogViewHolder) convertView.getTag();
        }
        MessageModel model = recent.get(position);

        // Only rows with a negative gversion are filled in. Other rows are cleared, as a new row
        // shows them. parseInt throws NumberFormatException when gversion is null or not
        // numeric.
        if (Integer.parseInt(model.getGversion()) < 0) {
            holder.name_tv
                    .setText(StringUtil.isNullOrEmpty(model.getSessiontitle()) ? "未知" : model.getSessiontitle());
            ContactUtils.getUserIcon(context, "", holder.type_iv);
            holder.date_tv.setText(DateUtil.getFormatTimeString(context, model.getTime()));
            // Types "7" and "0" show the message text itself. sendorrec "0" prefixes it with the
            // sent label and any other value with the received label. For example, type "0" with
            // sendorrec "1" and content "hi" shows the received prefix followed by "hi". For a
            // msgtype not handled below, the summary view keeps the text it already had.
            if (model.getMsgtype().equals("7") || model.getMsgtype().equals("0")) {
                if (model.getSendorrec().equals("0")) {
                    holder.mobile_tv.setText("发送：" + model.getContent());
                } else {
                    holder.mobile_tv.setText("接收：" + model.getContent());
                }
            } else if (model.getMsgtype().equals("2")) {// 图片
                if (model.getSendorrec().equals("0")) {
                    holder.mobile_tv.setText("发送图片");
                } else {
                    holder.mobile_tv.setText("接收图片");
                }
            } else if (model.getMsgtype().equals("6")) {// 服务接口电话
                if (model.getSendorrec().equals("0")) {
                    holder.mobile_tv.setText("拨打服务接口电话");
                } else {
                    holder.mobile_tv.setText("接收服务接口电话");
                }
            } else if (model.getMsgtype().equals("1")) {
                if (model.getSendorrec().equals("0")) {
                    holder.mobile_tv.setText("发送语音");
                } else {
                    holder.mobile_tv.setText("接收语音");
                }
            }
            // The database is queried on every bind, keyed by the session id.
            int unreadcount = ContactHistoryDBHelper.getInstance(context)
                    .getUnreadCountByUid(model.getSessionid());
            // INVISIBLE keeps the badge's space in the layout. A count of 3 shows "3", while 0 or
            // less hides it.
            if (unreadcount <= 0) {
                holder.unread_tv.setVisibility(View.INVISIBLE);
            } else {
                holder.unread_tv.setText(unreadcount + "");
                holder.unread_tv.setVisibility(View.VISIBLE);
            }
        } else {
            holder.name_tv.setText("");
            holder.type_iv.setImageDrawable(null);
            holder.date_tv.setText("");
            holder.mobile_tv.setText("");
            holder.unread_tv.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so getView avoids repeated findViewById calls.
     */
    class PhoneLogViewHolder {
        TextView name_tv;
        EmoticonsTextView mobile_tv;
        TextView date_tv;
        ImageView type_iv;
        TextView unread_tv;
    }

}
