/*
 * Reduced gallery: it lists only MediaStore images, dropping GIFs unless gif is set, and has none
 * of the folder list, camera entry, preview or video cells that the library's gallery offers. A
 * tap toggles a path in the selection, up to maxSelectNum. Done hands the matching LocalMedia to
 * the listener, and leaving without an answer calls onCancel.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.5's gallery (the library is not served): the device's pictures
 * from MediaStore in a grid, a tap selects or unselects one (up to the maximum), "Done" hands the
 * selection, compressed when asked, to the listener; leaving hands it onCancel.
 */
public class PictureSelectorActivity extends Activity {
    static final String ORIENTATION = "orientation";
    private final List<LocalMedia> media = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private PictureSelectionModel model;
    private Button done;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = PictureSelectionModel.current;
        if (getIntent().hasExtra(ORIENTATION)) {
            setRequestedOrientation(getIntent().getIntExtra(ORIENTATION, -1));
        }
        for (LocalMedia m : model.selection) {
            selected.add(m.getPath());
        }
        loadMedia();
        GridView grid = new GridView(this);
        grid.setNumColumns(model.spanCount);
        grid.setAdapter(new Cells());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = media.get(position).getPath();
            if (!selected.remove(path) && selected.size() < model.maxSelectNum) {
                selected.add(path);
            }
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            showCount();
        });
        done = new Button(this);
        done.setOnClickListener(v -> finishWithSelection());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        showCount();
    }

    private void loadMedia() {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                if (!model.gif && "image/gif".equals(c.getString(1))) {
                    continue;
                }
                LocalMedia m = new LocalMedia();
                m.setPath(c.getString(0));
                m.setMimeType(c.getString(1));
                m.setSize(c.getInt(2), c.getInt(3), c.getLong(4));
                media.add(m);
            }
        }
    }

    private void showCount() {
        done.setText("Done (" + selected.size() + "/" + model.maxSelectNum + ")");
        done.setEnabled(selected.size() >= model.minSelectNum);
    }

    /**
     * With compress set, each chosen picture is re-encoded here on the main thread as a full-size
     * JPEG at quality 80, and any failure falls back to the original path; the library's own
     * compression is not imitated.
     */
    private void finishWithSelection() {
        List<LocalMedia> result = new ArrayList<>();
        for (String path : selected) {
            for (LocalMedia m : media) {
                if (m.getPath().equals(path)) {
                    if (model.compress) {
                        m.setCompressPath(compress(m));
                    }
                    result.add(m);
                }
            }
        }
        answered = true;
        model.listener.onResult(result);
        finish();
    }

    /** A JPEG copy in the cache folder; a picture below the minimum size keeps its own file. */
    private String compress(LocalMedia m) {
        File source = new File(m.getPath());
        if (source.length() < model.minimumCompressSizeKb * 1024L) {
            return m.getPath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(m.getPath());
        File out = new File(PictureFileUtils.getCacheDir(this), System.nanoTime() + ".jpeg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
                return m.getPath();
            }
        } catch (Exception e) {
            return m.getPath();
        }
        return out.getPath();
    }

    @Override
    protected void onDestroy() {
        if (!answered && isFinishing()) {
            model.listener.onCancel();
        }
        super.onDestroy();
    }

    private class Cells extends BaseAdapter {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Object getItem(int position) {
            return media.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(PictureSelectorActivity.this);
            int size = ScreenUtils.dip2px(PictureSelectorActivity.this, 80);
            cell.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int pad = selected.contains(media.get(position).getPath()) ? ScreenUtils.dip2px(PictureSelectorActivity.this, 4) : 0;
            cell.setPadding(pad, pad, pad, pad);
            cell.setBackgroundColor(pad > 0 ? Color.rgb(0x1E, 0x88, 0xE5) : Color.TRANSPARENT);
            if (model.imageEngine != null) {
                model.imageEngine.loadGridImage(PictureSelectorActivity.this, media.get(position).getPath(), cell);
            }
            return cell;
        }
    }
}
