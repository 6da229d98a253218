/*
 * Shows the conversation list from a Realm result through a separate, sorted ArrayList copy that
 * search narrows. The constructor, reload and filter each rebuild that copy from the live results
 * and sort it with AppUtils.sortConversations. getCount, getItem and getView read only the copy,
 * so positions always refer to the filtered, sorted order. Selection mode swaps each row's unread
 * dot for a tick box. Theme colours and images are applied once when a row is inflated;
 * per-conversation content is set on every bind.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.DateFormatter;

import io.realm.RealmResults;

import java.util.ArrayList;

public class ThreadAdapter extends BaseAdapter {

    private RealmResults<Conversation> items;
    private Context context;
    /**
     * A snapshot of items: changes in the Realm results show up here only after reload or filter
     * rebuilds it.
     */
    private ArrayList<Conversation> filteredItems;
    private boolean selectionMode;

    public ThreadAdapter(RealmResults<Conversation> items, Context context) {
        this.items = items;
        this.context = context;
        filteredItems = new ArrayList<>(this.items);
        AppUtils.sortConversations(filteredItems);
    }

    public Conversation getFilteredItem(int position) {
        return filteredItems.get(position);
    }

    /**
     * Rebuilds the copy from every conversation, which also discards any active search filter.
     */
    public void reload() {
        filteredItems.clear();
        filteredItems.addAll(items);
        AppUtils.sortConversations(filteredItems);
        notifyDataSetChanged();
    }

    /**
     * Matches by prefix. regionMatches compares the first text.length() characters of the
     * lowercased address or contact name with text as given, case-sensitively; "jo" matches "John"
     * but "Jo" does not, and text longer than the field never matches.
     */
    public void filter(String text) {
        filteredItems.clear();
        // Empty text restores every conversation.
        if (text.isEmpty()) {
            filteredItems.addAll(items);
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getAddress().toLowerCase().regionMatches(0, text, 0, text.length())
                        || items.get(i).getContactName().toLowerCase().regionMatches(0, text, 0, text.length())) {
                    filteredItems.add(items.get(i));
                }
            }
        }
        AppUtils.sortConversations(filteredItems);
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean on) {
        this.selectionMode = on;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getFilteredItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions in the filtered list, so the same id can point to a different
        // conversation after filter or reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        Conversation conversation = getFilteredItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thread_message, viewGroup, false);
            holder.attachIcon = (ImageView) convertView.findViewById(R.id.imHomeAttach);
            holder.newMessageIcon = (ImageView) convertView.findViewById(R.id.imHomeNewMessage);
            holder.nextIcon = (ImageView) convertView.findViewById(R.id.imNext);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imHomeDelMessage);
            holder.avatar = (SelectableRoundedImageView) convertView.findViewById(R.id.imHomeMessage);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvHomeName);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvHomeContent);
            holder.dateView = (TextView) convertView.findViewById(R.id.tvHomeDate);
            holder.divider = convertView.findViewById(R.id.view_divider);
            holder.background = (ImageView) convertView.findViewById(R.id.rl_bg_thread_message);
            holder.applyStyles();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty photo URI uses the theme's no-contact image. Each branch sets the avatar, and
        // the name falls back to the address the same way, so reused rows never keep another
        // conversation's data.
        if (conversation.getPhotoUri().isEmpty()) {
            holder.avatar.setImageBitmap(AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.homeScreen.itemThreadMessage.img_no_contact));
        } else {
            holder.avatar.setImageURI(Uri.parse(conversation.getPhotoUri()));
        }
        if (conversation.getContactName().isEmpty()) {
            holder.nameView.setText(conversation.getAddress());
        } else {
            holder.nameView.setText(conversation.getContactName());
        }

        // INVISIBLE keeps the icon's space, so the row layout is the same with or without
        // attachments.
        if (conversation.getAttachmentCount() == 0) {
            holder.attachIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.attachIcon.setVisibility(View.VISIBLE);
        }

        // Selection mode swaps the unread dot for a tick box that reflects isSelected(). Outside
        // selection mode the dot shows only when read is 0.
        if (selectionMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.newMessageIcon.setVisibility(View.INVISIBLE);
            if (conversation.isSelected()) {
                holder.deleteIcon.setImageBitmap(AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.homeScreen.itemThreadMessage.img_ticked));
            } else {
                holder.deleteIcon.setImageBitmap(AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.homeScreen.itemThreadMessage.img_not_tick));
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            if (conversation.getRead() == 0) {
                holder.newMessageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newMessageIcon.setVisibility(View.INVISIBLE);
            }
        }

        // An empty snippet is shown as a fixed MMS placeholder text instead of a blank line.
        holder.dateView.setText(DateFormatter.formatDate(conversation.getDate()));
        if (conversation.getSnippet() != null) {
            if (conversation.getSnippet().isEmpty()) {
                holder.contentView.setText("<This is message MMS>");
            } else {
                holder.contentView.setText(conversation.getSnippet());
            }
        } else {
            // A recycled row must not keep another conversation's preview.
            holder.contentView.setText("");
        }
        return convertView;
    }

    private class ViewHolder {
        SelectableRoundedImageView avatar;
        ImageView attachIcon;
        ImageView newMessageIcon;
        ImageView nextIcon;
        ImageView deleteIcon;
        ImageView background;
        TextView nameView;
        TextView contentView;
        TextView dateView;
        View divider;

        /**
         * Runs only when a row is inflated, so a reused row keeps the theme styling it got then.
         * An empty background image path falls back to a solid theme colour.
         */
        void applyStyles() {
            String bg_thread = ThemeManager.currentTheme.homeScreen.itemThreadMessage.img_bg_message;
            if (bg_thread.isEmpty()) {
                background.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_bg_message));
            } else {
                background.setImageBitmap(AppUtils.loadAsset(context, ThemeManager.themeDir + bg_thread));
            }

            // The unread dot is drawn in code as an oval in the theme colour rather than loaded
            // from the theme; setSize gives it a 50x50 intrinsic size.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_new_messeger));
            drawable.setSize(50, 50);
            drawable.setShape(GradientDrawable.OVAL);
            newMessageIcon.setImageDrawable(drawable);
            attachIcon.setImageBitmap(AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.homeScreen.itemThreadMessage.img_icon_attach));
            nextIcon.setImageBitmap(AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.homeScreen.itemThreadMessage.img_next));
            nameView.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_name_user));
            contentView.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_text_content));
            dateView.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_text_date));
            dateView.setTypeface(ThemeManager.normalTypeface);
            nameView.setTypeface(ThemeManager.boldTypeface);
            contentView.setTypeface(ThemeManager.normalTypeface);
            divider.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_divider));
        }
    }
}
