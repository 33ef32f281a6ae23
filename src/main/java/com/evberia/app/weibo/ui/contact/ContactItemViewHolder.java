/*
 * Holder for one contact list row's views: check box, title, mobile, nick, catalog text and choice
 * animation view.
 */
package com.evberia.app.weibo.ui.contact;

import android.widget.CheckBox;
import android.widget.TextView;

public class ContactItemViewHolder {
   public CheckBox cb;
   public TextView tvTitle;
   public TextView tvMobile;
   public TextView tvNick;
   public TextView tvCatalog;
   public ContactChoiceAnimView contact_choice_container;
}
