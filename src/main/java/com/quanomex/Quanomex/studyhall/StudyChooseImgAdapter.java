package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanomex.Quanomex.R;

import java.util.List;

/**
 * Previews of the media picked for a new post: pictures (type 0) or one video (type 1, shown by
 * its first frame with a play mark).
 */
public class StudyChooseImgAdapter extends BaseAdapter {

    private static final int THUMB_SIZE = 200;

    private final Context context;
    private final List<String> paths;
    private final int type;

    public StudyChooseImgAdapter(Context context, List<String> paths, int type) {
        this.context = context;
        this.paths = paths;
        this.type = type;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scr_choose_img_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.scr_choose_img);
        String path = paths.get(position);
        Bitmap thumb;
        if (type == 1) {
            thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            thumb = decodeSampled(path);
        }
        image.setImageBitmap(thumb);
        convertView.findViewById(R.id.scr_choose_img_play).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** Decodes the picture scaled down to about the preview size. */
    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
