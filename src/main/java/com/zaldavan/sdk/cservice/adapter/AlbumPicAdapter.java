/*
 * Backs a grid of picked picture paths with one extra add-picture tile at the end. Each bind
 * compares the cell's position with the list size to choose between that add tile and a picture
 * with a delete button. Tapping the add tile opens the picture selection screen for a result, but
 * only while fewer than three paths are held. Tapping delete reports the path to the registered
 * callback, drops it from the list and redraws the grid.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.activity.SelectPictureActivity;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.imageloader.ImageLoader;
import com.zaldavan.sdk.cservice.listener.ItemDeleteCallback;

import java.util.ArrayList;

public class AlbumPicAdapter extends BaseAdapter {

    /**
     * Request code passed to startActivityForResult, so the host activity's onActivityResult
     * receives the pick under code 0.
     */
    private final static int REQUEST_PICK = 0;
    //选中的图片
    private ArrayList<String> selectedPictures = new ArrayList<>();
    private LayoutInflater layoutInflater;
    //删除操作回调
    private ItemDeleteCallback deleteCallback;
    private Activity mActivity;


    public AlbumPicAdapter(Activity activity) {
        mActivity = activity;
        layoutInflater = LayoutInflater.from(activity);
    }

    public void addData(ArrayList<String> selectPictures) {
        // Appends paths as given, duplicates included, and does not redraw; the grid updates only
        // once notifyDataSetChanged is called.
        this.selectedPictures.addAll(selectPictures);
    }

    public ArrayList<String> getSelectPictures() {
        return selectedPictures;
    }

    public void clear() {
        this.selectedPictures.clear();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example: two paths give three cells, with positions 0 and 1 for pictures and 2 for the add
     * tile.
     */
    @Override
    public int getCount() {
        // 末尾多出一个添加图片的按钮
        return selectedPictures.size() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated view are made on every call, and convertView is
        // passed along but not reused.
        ViewHolder holder = new ViewHolder();
        return interactButton(position, convertView, holder);
    }

    //抽取处理按钮的方法
    private View interactButton(final int position, View convertView, ViewHolder holder) {
        View view = layoutInflater.inflate(R.layout.css_grid_addpic_item, null);
        holder.image = view.findViewById(R.id.child_iv);
        holder.delete = view.findViewById(R.id.css_delete);
        if (position == selectedPictures.size()) {  //最后一项为添加图片按钮
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectClick();
                }
            });
            holder.image.setImageBitmap(BitmapFactory.decodeResource(
                    mActivity.getResources(), R.drawable.css_icon_add_pic));
            // With three paths the add tile falls at position 3 and is hidden, so no more can be
            // added from the grid.
            if (position == 3) {
                holder.image.setVisibility(View.GONE);
            }
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(selectedPictures.get(position), holder.image);
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteCallback != null) {
                        // The path is read before removal so the callback gets the deleted entry;
                        // because position was captured at bind time, the grid is redrawn right
                        // after to rebind positions.
                        deleteCallback.onDeleted( selectedPictures.get(position));
                    }
                    selectedPictures.remove(position);
                    AlbumPicAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    private void selectClick() {
        Intent in = new Intent();
        in.setClass(mActivity, SelectPictureActivity.class);
        // Passes the current count to the selection screen; the screen opens only while fewer than
        // three paths are held.
        in.putExtra(Constants.KEY_SELECTED_PIC_NUM, selectedPictures.size());
        if (selectedPictures.size() < 3) {
            mActivity.startActivityForResult(in, REQUEST_PICK);
        }
    }

    public class ViewHolder {
        public ImageView image;
        public Button delete;
    }

    /**
     * Optional; with no callback set, a delete still removes the path but notifies no one.
     */
    public void setDeleteCallback(ItemDeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

}
