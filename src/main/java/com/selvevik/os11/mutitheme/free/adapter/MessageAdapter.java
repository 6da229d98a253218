/*
 * Renders a chat conversation as a list of bubble rows, using one of two layouts depending on
 * whether a message is incoming or not. getView reuses a per-row holder and shows a date header
 * when the day changes from the row above. It sizes any attachment image to a fixed width while
 * keeping its aspect ratio, and skins the bubble from the current theme's colours or nine-patch
 * files. An image known only by its subject is fetched with Glide and stored back through
 * ConversationDao, so later binds can decode it directly. setDateMargin shifts the time label and
 * sent rows together and rebinds every visible row.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selvevik.os11.mutitheme.free.ActivityShowMMS;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;
import com.selvevik.os11.mutitheme.free.util.DateFormatter;
import com.selvevik.os11.mutitheme.free.util.NinePatchUtils;

import io.realm.RealmResults;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessageAdapter extends ArrayAdapter<Message> {

    private Context context;
    /**
     * View type returned for TYPE_INBOX messages; every other message gets 0, so the two values
     * stay within the count of 2 reported by getViewTypeCount.
     */
    private final int inboxViewType = 1;
    /**
     * Extra offset in pixels, added to the time label's right margin and used to slide sent rows
     * left; it stays 0 until setDateMargin is called.
     */
    private int dateMargin;

    public MessageAdapter(Context context, int resource, RealmResults<Message> messages) {
        super(context, resource, messages);
        this.context = context;
    }


    /**
     * The margin is read only inside getView, so notifyDataSetChanged is needed to rebind the rows
     * already on screen with the new value.
     */
    public void setDateMargin(int newDateMargin) {
        this.dateMargin = newDateMargin;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the distinct values from getItemViewType (0 and inboxViewType) so the list
        // recycles inbox and sent rows separately and never hands getView a row of the other
        // layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        if (message.getType() == Message.TYPE_INBOX) {
            return inboxViewType;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        final Message message = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Look for different view types (I manually assign types as 0/1 in
            // the GetItemViewType override method)
            if (viewType == inboxViewType) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_inbox, parent, false);
                holder.time = (TextView) convertView.findViewById(R.id.tv_item_message_time);
                holder.date = (TextView) convertView.findViewById(R.id.tv_item_message_date);
                holder.mmsImage = (ImageView) convertView.findViewById(R.id.im_item_message_mms);
                holder.body = (TextView) convertView.findViewById(R.id.tv_item_message_sms);
                // Styling runs once per inflated row, so text size and typefaces are read at
                // inflate time only; the body colour passed here is replaced on every bind by the
                // theme's inbox or sent text colour further down.
                holder.styleViews(Color.BLACK);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_sent, parent, false);
                holder.time = (TextView) convertView.findViewById(R.id.tv_item_message_time);
                holder.date = (TextView) convertView.findViewById(R.id.tv_item_message_date);
                holder.mmsImage = (ImageView) convertView.findViewById(R.id.im_item_message_mms);
                holder.body = (TextView) convertView.findViewById(R.id.tv_item_message_sms);
                // Only sent rows look up these three views; in inbox holders they stay null, and
                // styleViews skips sendingView when it is null.
                holder.changeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_message_change);
                holder.statusImage = (ImageView) convertView.findViewById(R.id.im_send_false);
                holder.sendingView = (TextView) convertView.findViewById(R.id.tv_sending);
                holder.styleViews(Color.WHITE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The message the row shows now; a late image load checks it before drawing.
        holder.mmsImage.setTag(message);
        // A new listener is set on each bind so that a recycled row opens the message now at this
        // position; it passes the message id and its MMS kind as the "data" and "type" extras.
        holder.mmsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message mMessage = getItem(position);
                Intent intent = new Intent(context, ActivityShowMMS.class);
                intent.putExtra("data", mMessage.getId());
                intent.putExtra("type", mMessage.getTypeMms());
                context.startActivity(intent);
            }
        });
        // The first row always shows the date header; any later row shows it only when
        // DateFormatter.isDifferentDay reports that its date and the previous row's date fall on
        // different days, otherwise the header is removed with GONE.
        if (position == 0) {
            holder.date.setText(DateFormatter.formatDate(message.getDate()));
            holder.date.setVisibility(View.VISIBLE);
        } else if (DateFormatter.isDifferentDay(message.getDate(), getItem(position - 1).getDate())) {
            holder.date.setText(DateFormatter.formatDate(message.getDate()));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        holder.time.setText(DateFormatter.formatTime(message.getDate()));
        RelativeLayout.LayoutParams layoutParams_time = (RelativeLayout.LayoutParams) holder.time.getLayoutParams();
        // The right margin is the theme dimension plus dateMargin, summed as a float and then
        // truncated to int; for example 8.0 px plus 20 gives 28 px.
        layoutParams_time.setMargins(0, 0, (int) (dateMargin + context.getResources().getDimension(R.dimen.margin_text_date)), 0);
        holder.time.setLayoutParams(layoutParams_time);
        // Null and empty bodies both hide the text view, so a recycled row never shows a stale
        // body for a message that has only an attachment.
        if (message.getBody() != null) {
            if (!message.getBody().isEmpty()) {
                holder.body.setText(message.getBody());
                holder.body.setVisibility(View.VISIBLE);
            } else {
                holder.body.setVisibility(View.GONE);
            }
        } else {
            holder.body.setVisibility(View.GONE);
        }
        // Kind 3 uses the fixed width_mms width, and its height follows the bitmap's ratio with
        // integer division; a width of 300 and an 800x600 bitmap give a height of 300*600/800 =
        // 225.
        if (message.getTypeMms() == 3) {
            final int size_width = (int) context.getResources().getDimension(R.dimen.width_mms);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mmsImage.getLayoutParams();
            layoutParams.width = size_width;
            if (message.getData() != null) {
                // Stored bytes are decoded directly; a non-image attachment shows the theme's
                // sound icon instead, sized the same way.
                if (message.isImage()) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(message.getData());
                    layoutParams.height = size_width * bitmap.getHeight() / bitmap.getWidth();
                    holder.mmsImage.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.contentMesseer.img_sound);
                    layoutParams.height = size_width * bitmap.getHeight() / bitmap.getWidth();
                    holder.mmsImage.setImageBitmap(bitmap);
                }
                holder.mmsImage.setLayoutParams(layoutParams);
                holder.mmsImage.setVisibility(View.VISIBLE);
            } else {
                // With no stored data, the subject is used as the load source; with no subject
                // either, the image view is hidden.
                if (message.getSubject() != null) {
                    if (message.isImage()) {
                        final ViewHolder finalHolder = holder;
                        // The bitmap only arrives later in the callback. The holder and layout
                        // params are therefore captured as finals, and the image is shown only
                        // once it is there, and only while the row still shows this message.
                        holder.mmsImage.setVisibility(View.GONE);
                        // Hiding the view first stops a recycled row from showing the previous
                        // message's picture while Glide is still loading.
                        Glide.with(context).load(message.getSubject()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Even when the row has moved on to another message, the bitmap is
                                // still saved below, so the next bind of this message takes the
                                // stored-data branch and skips Glide.
                                if (finalHolder.mmsImage.getTag() == message) {
                                    layoutParams.height = size_width * resource.getHeight() / resource.getWidth();
                                    finalHolder.mmsImage.setLayoutParams(layoutParams);
                                    finalHolder.mmsImage.setVisibility(View.VISIBLE);
                                    finalHolder.mmsImage.setImageBitmap(resource);
                                }

                                // Stores the loaded bitmap, encoded with BitmapUtils, under this
                                // message id and kind. The DAO is closed right after the write.
                                ConversationDao conversationDao = new ConversationDao();
                                conversationDao.setMessageData(message.getId(), message.getTypeMms(), BitmapUtils.toBytes(resource));
                                conversationDao.close();
                            }
                        });
                    } else {
                        Bitmap bitmap = AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.contentMesseer.img_sound);
                        layoutParams.height = size_width * bitmap.getHeight() / bitmap.getWidth();
                        holder.mmsImage.setLayoutParams(layoutParams);
                        holder.mmsImage.setImageBitmap(bitmap);
                        holder.mmsImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mmsImage.setVisibility(View.GONE);
                }
            }
        } else {
            // Kind 0 hides the image, kind 1 decodes the stored bytes, and any other kind uses the
            // theme's sound icon; all of them share the same width-scaled sizing.
            if (message.getTypeMms() == 0) {
                holder.mmsImage.setVisibility(View.GONE);
            } else {
                Bitmap bitmap;
                if (message.getTypeMms() == 1) {
                    holder.mmsImage.setVisibility(View.VISIBLE);
                    bitmap = BitmapUtils.decodeBitmap(message.getData());
                } else {
                    bitmap = AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.contentMesseer.img_sound);
                }
                final int height = bitmap.getHeight();
                final int width = bitmap.getWidth();
                int size_width = (int) context.getResources().getDimension(R.dimen.width_mms);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mmsImage.getLayoutParams();
                layoutParams.width = size_width;
                layoutParams.height = size_width * height / width;
                holder.mmsImage.setLayoutParams(layoutParams);
                holder.mmsImage.setImageBitmap(bitmap);
                holder.mmsImage.setVisibility(View.VISIBLE);
            }
        }
        // The bubble is skinned on every bind. An empty image path in the theme falls back to the
        // bundled bubble tinted with the theme colour, taken from a throwaway ImageView's
        // drawable; otherwise the file under themeDir is decoded and wrapped as a nine-patch.
        if (viewType == inboxViewType) {
            holder.body.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_tv_inbox));
            String url_bg = ThemeManager.currentTheme.detailScreen.contentMesseer.img_bubble_inbox;
            if (url_bg.isEmpty()) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.bubble_you);
                imageView.setColorFilter(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_buble_inbox));
                holder.body.setBackground(imageView.getDrawable());
            } else {
                int size = (int) context.getResources().getDimension(R.dimen._5dp);
                // Padding is set only on the nine-patch path: inbox bubbles get half padding at
                // the bottom, sent bubbles get half padding at the top.
                holder.body.setPadding(size, size, size, size / 2);
                try {
                    InputStream inputStream = new FileInputStream(ThemeManager.themeDir + url_bg);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    NinePatchDrawable drawable = NinePatchUtils.createDrawable(context.getResources(), bitmap);
                    inputStream.close();
                    holder.body.setBackground(drawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            holder.body.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_tv_send));
            // Sent rows of kind 3 always use the plain bundled bubble and ignore both the theme's
            // sent image and its tint.
            if (message.getTypeMms() == 3) {
                holder.body.setBackgroundResource(R.drawable.bubble_me);
            } else {
                String url_bg = ThemeManager.currentTheme.detailScreen.contentMesseer.img_bubble_sent;
                if (url_bg.isEmpty()) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.bubble_me);
                    imageView.setColorFilter(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_buble_send));
                    holder.body.setBackground(imageView.getDrawable());
                } else {
                    int size = (int) context.getResources().getDimension(R.dimen._5dp);
                    holder.body.setPadding(size, size / 2, size, size);
                    try {
                        InputStream inputStream = new FileInputStream(ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.contentMesseer.img_bubble_sent);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        NinePatchDrawable drawable = NinePatchUtils.createDrawable(context.getResources(), bitmap);
                        inputStream.close();
                        holder.body.setBackground(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Type 5 shows the theme's error image and hides the sending label, type 4 shows the
            // sending label, and any other type hides both.
            if (message.getType() == 5) {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageBitmap(AppUtils.loadAsset(context, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.contentMesseer.img_error));
                holder.sendingView.setVisibility(View.GONE);
            } else {
                if (holder.statusImage != null) {
                    holder.statusImage.setVisibility(View.GONE);
                }
                if (message.getType() == 4) {
                    holder.sendingView.setVisibility(View.VISIBLE);
                } else if (holder.sendingView != null) {
                    holder.sendingView.setVisibility(View.GONE);
                }
            }
            // A negative left margin paired with an equal right margin moves the sent content left
            // by dateMargin while keeping its width, matching the extra margin given to the time
            // label above.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.changeLayout.getLayoutParams();
            layoutParams.setMargins(-dateMargin, 0, dateMargin, 0);
            holder.changeLayout.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so getView avoids findViewById on reuse; each inflated row keeps
     * one holder in its tag.
     */
    private class ViewHolder {
        TextView time, date, sendingView;
        TextView body;
        RelativeLayout changeLayout;
        ImageView mmsImage;
        ImageView statusImage;

        void styleViews(int color) {
            // The text size comes from AppPreferences and is applied in sp. Date and time share
            // the theme's date colour.
            int textSize = AppPreferences.getInstance(context).getTextSize();
            body.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            body.setTextColor(color);
            body.setTypeface(ThemeManager.normalTypeface);
            date.setTypeface(ThemeManager.normalTypeface);
            time.setTypeface(ThemeManager.normalTypeface);
            date.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_date));
            time.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_date));
            if (sendingView != null) {
                sendingView.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_tv_sending));
                sendingView.setTypeface(ThemeManager.normalTypeface);
            }
        }
    }

}
