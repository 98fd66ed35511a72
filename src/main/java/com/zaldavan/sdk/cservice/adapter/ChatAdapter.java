/*
 * Lays out the question-and-answer thread of one order as customer messages, support replies and,
 * for certain statuses, a trailing status hint row. getCount and getItemViewType both read the
 * shared OrderDetail: when its status is one of five known values, the count is one more than the
 * chat list and the last position becomes the hint. getView picks a layout by view type, then
 * fills in the text, an optional translation and up to three media thumbnails, pictures before
 * videos. Tapping a thumbnail opens a picture preview or a video player. bindData swaps the detail
 * without redrawing, so the list changes only after notifyDataSetChanged.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.activity.CssVideoPlayActivity;
import com.zaldavan.sdk.cservice.activity.PreviewActivity;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.data.Chat;
import com.zaldavan.sdk.cservice.data.OrderDetail;
import com.zaldavan.sdk.cservice.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * desc  : fqa chat list adapter
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; the list requires them to lie in
     * 0..getViewTypeCount()-1, hence three values and a count of 3.
     */
    private final int ASK = 0;
    private final int ANSWER = 1;
    private final int HINT = 2;
    private Context mContext;
    private OrderDetail detail;
    private LayoutInflater inflater;


    public ChatAdapter(Context context, OrderDetail detail) {
        mContext = context;
        this.detail = detail;
        inflater = LayoutInflater.from(context);
    }

    public void bindData(OrderDetail detail) {
        this.detail = detail;
    }

    @Override
    public int getCount() {

        // Example: status processing with four chats gives 5 rows, positions 0 to 3 for chats and
        // 4 for the hint; any other status gives exactly 4, and a null detail or chat list gives
        // 0.
        return detail == null || detail.chats == null ? 0 : (detail.status
                .equals(Constants.QA_STATUS_WAITING)
                || detail.status
                .equals(Constants.QA_STATUS_WAITING_APPEND)
                || detail.status
                .equals(Constants.QA_STATUS_CLOSED)
                || detail.status
                .equals(Constants.QA_STATUS_CLOSED_TIMEOUT)
                || detail.status
                .equals(Constants.QA_STATUS_PROCESSING) ? detail.chats
                .size()+1 : detail.chats.size());
    }

    @Override
    public Object getItem(int position) {
        if (detail != null && detail.chats != null) {
            // might appears that position out of boundary,so need to check!
            if(getCount()> detail.chats.size() && position == (getCount()-1)){
                // The hint row has no Chat behind it, so null stands in for its item.
                return null;
            }

            return detail.chats.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Each case hands convertView to a handler for the same type; the list recycles views per
        // type, so the tag on a reused view holds the matching holder class.
        switch (getItemViewType(position)) {
            case ASK://ask
                view =  handleChat(position, convertView,true);
                break;
            case ANSWER://answer
                view =  handleChat( position,convertView,false);
                break;
            case HINT:
                view = handleHint(convertView);
                break;
        }
        return view;
    }

    /**
     * dealing with  hint view
     */
    private View handleHint( View convertView) {
        HintViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.css_question_detail_item_hint, null);
            holder = new HintViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HintViewHolder) convertView.getTag();
        }

        // The four branches cover all five statuses that make getCount add the hint row, with
        // waiting and waiting-append sharing one text.
        if(detail.status.equals(Constants.QA_STATUS_WAITING)
                || detail.status.equals(Constants.QA_STATUS_WAITING_APPEND)){
            holder.hint.setText(R.string.css_string_fqa_status_waiting_or_append);
        }else if(detail.status.equals(Constants.QA_STATUS_PROCESSING)){
            holder.hint.setText(R.string.css_string_fqa_status_processing);
        }else if(detail.status.equals(Constants.QA_STATUS_CLOSED_TIMEOUT)){
            holder.hint.setText(R.string.css_string_fqa_status_close);
        }else if(detail.status.equals(Constants.QA_STATUS_CLOSED)){
            holder.hint.setText(R.string.css_string_fqa_status_close_by_yourself);
        }

        return convertView;
    }

    /**
     * dealing with chat view
     * @param isAsk  if customer's chat
     */
    private View handleChat(int position, View convertView,boolean isAsk) {
        ChatViewHolder holder = null;
        if (convertView == null) {
            if(isAsk) {
                convertView = inflater.inflate(R.layout.css_question_detail_chat_ask, null);
            }else {
                convertView = inflater.inflate(R.layout.css_question_detail_chat_answer, null);
            }
            holder = new ChatViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }


        // Only ASK and ANSWER positions reach here, and those are always below chats.size(), so
        // the index is in range.
        Chat chat = detail.chats.get(position);

            // The media row is hidden only when the picture list and the video list are both null
            // or empty.
            if ((chat.pics == null || chat.pics.size() <= 0)
                    && (chat.videos == null || chat.videos.size() <= 0)) {
                holder.picsLl.setVisibility(View.GONE);
            } else {
                holder.picsLl.setVisibility(View.VISIBLE);
                dealMedias(holder, chat);
            }



        /***  handle text  ***/
        // original with translation
        if (getItemViewType(position) == ASK) {
            holder.original.setTextColor(mContext.getResources().getColor(R.color.css_color_black_1));
        } else if (getItemViewType(position) == ANSWER) {
            holder.original.setTextColor(mContext.getResources()
                    .getColor(R.color.css_color_black_1));
        }
        holder.original.setText(chat.original);



        // With no translation the whole translation block, divider included, is hidden.
        if (TextUtils.isEmpty(chat.translation)) {
            holder.translationLl.setVisibility(View.GONE);
        } else {
            holder.translationLl.setVisibility(View.VISIBLE);
            holder.translation.setText(chat.translation);
            int original_width = (int) Layout.getDesiredWidth(
                    holder.original.getText(), holder.original.getPaint());
            int translation_width = (int) Layout.getDesiredWidth(holder.translation.getText(),
                    holder.translation.getPaint());
            ViewGroup.LayoutParams params = holder.line.getLayoutParams();
            params.width = original_width > translation_width ? original_width : translation_width;
            holder.line.setLayoutParams(params);
        }

        return convertView;
    }


    // handle pictures show
    private void dealMedias(ChatViewHolder holder, Chat chat) {
        // Expects at most three media items in total, one for each of the three thumbnail slots
        // filled in showMedia.
        setImageVisible(holder, chat.pics.size() + chat.videos.size());
        showMedia(holder, chat);
    }

    private void showMedia(ChatViewHolder holder,final Chat chat) {
        int imgsize = chat.pics.size();
        int videosize = chat.videos.size();
        int size = imgsize + videosize;
        // Pictures fill slots from 0 upward, and each listener captures its own index so the
        // preview opens on the tapped picture.
        if (imgsize > 0) {
            for (int i = 0; i < imgsize; i++) {
                ImageLoader.getInstance().load(chat.pics.get(i), holder.mediaHolderImages[i]);
                holder.mediaHolderImages[i].setTag(chat.pics.get(i));
                final int position = i;
                holder.mediaHolderImages[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toPreviewPicActivity(chat.pics,position);
                    }
                });
            }
        }

        if (videosize > 0) {
            // Videos continue after the pictures: with 1 picture and 2 videos, slot 0 shows the
            // picture and slots 1 and 2 show placeholders for videos 0 and 1, found as i -
            // imgsize.
            int i = 0;
            if (imgsize != 0)
                i =  imgsize;
            for (; i < size; i++) {
                holder.mediaHolderImages[i]
                        .setImageResource(R.drawable.css_video_holder);
                holder.mediaHolderImages[i].setTag(chat.videos.get(imgsize > 0 ? i - imgsize
                        : i));
                // The path is copied into a final local so each listener plays the video of its
                // own slot.
                final String path = chat.videos.get(imgsize > 0 ? i - imgsize
                        : i);
                holder.mediaHolderImages[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toPreviewVideoActivity(path);
                    }
                });
            }
        }
    }

    private void setImageVisible(ChatViewHolder holder, int pics_length) {
        // pic1 is always shown because this runs only when at least one media item exists; for
        // example, a total of 2 shows pic1 and pic2 and hides pic3.
        holder.pic1.setVisibility(View.VISIBLE);
        holder.pic2.setVisibility(pics_length > 1 ? View.VISIBLE
                : View.GONE);
        holder.pic3.setVisibility(pics_length > 2 ? View.VISIBLE
                : View.GONE);

    }

    class ChatViewHolder {


        TextView original;
        TextView translation;
        LinearLayout translationLl;
        View line;
        LinearLayout picsLl;
        ImageView pic1,pic2,pic3;
        /**
         * Holds the same three views as pic1..pic3, indexed so showMedia can address the slots by
         * number.
         */
        ImageView[] mediaHolderImages = new ImageView[3];



        public ChatViewHolder(View convertView) {
            original = convertView
                    .findViewById(R.id.css_chat_original_tv);
           translation = convertView
                    .findViewById(R.id.css_chat_translation_tv);
           translationLl = convertView
                    .findViewById(R.id.css_chat_translation_ll);
           picsLl = convertView
                    .findViewById(R.id.css_chat_pic_ll);
            line = convertView.findViewById(R.id.css_chat_line);
            pic1 = convertView.findViewById(R.id.css_chat_pic1);
            pic2 = convertView.findViewById(R.id.css_chat_pic2);
            pic3 = convertView.findViewById(R.id.css_chat_pic3);
            mediaHolderImages[0] = pic1;
            mediaHolderImages[1] = pic2;
            mediaHolderImages[2] = pic3;

        }
    }

    class HintViewHolder {
        TextView hint;

        public HintViewHolder(View convertView) {
            hint = convertView
                    .findViewById(R.id.css_question_detail_hint);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Uses the same test as getItem: the last position maps to HINT only when getCount has
        // added the hint row.
        if(getCount()> detail.chats.size() && position == (getCount()-1)){
            return HINT;
        }
        final Chat item = detail.chats.get(position);
        // Any send value other than "ask" is shown as an answer.
        return item.send.equals("ask") ? ASK : ANSWER;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three ids ASK, ANSWER and HINT for the list's per-type view recycling.
        return 3;
    }

    // jump to preview pics view
    private void toPreviewPicActivity(final ArrayList<String> allPics, int position) {
        // Passes the whole picture list plus the tapped index, in view-only preview mode.
        if (allPics != null && allPics.size() > 0) {
            Intent intent = new Intent(mContext, PreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(Constants.KEY_ALL_PICS, allPics);
            bundle.putInt(Constants.KEY_POSITION, position);
            bundle.putInt(Constants.KEY_PREVIEW_TYPE, Constants.PREVIEW_TYPE_VIEW);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * @param path video path
     */
    private void toPreviewVideoActivity(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.w("invalidated data of video", null);
            return;
        }
        Intent intent = new Intent(mContext, CssVideoPlayActivity.class);
        // The adapter holds a plain Context, and starting an activity from a context that is not
        // an Activity requires the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CssVideoPlayActivity.VIDEO_PATH, path);
        mContext.startActivity(intent);

    }


}
