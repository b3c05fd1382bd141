/*
 * Grid picker that lists images, or videos when fromFlag is "video", from MediaStore whose file
 * path contains the folder name passed in, newest first, and lets the user tick items up to a
 * limit. onCreate copies the committed selection from Contants.catchList into the static
 * tempcatchList, sets the limit, then posts initImageData, which fills the parallel lists picList
 * and picStateList before the adapter is refreshed. Ticks change tempcatchList and picStateList
 * together; the commit button writes tempcatchList back to Contants.catchList, while back leaves
 * it untouched and returns -2. Tapping a thumbnail opens it in BigImageActivity.
 */
package com.quanomex.Quanomex.photo.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.photo.utils.AsyncImageLoader;
import com.quanomex.Quanomex.photo.utils.Contants;
import com.quanomex.Quanomex.studyhall.MyVideoThumbLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicActivity extends Activity implements View.OnClickListener {
    private static final int GETLOCALIMAGE_SUCCESS = 1;
    private List<String> picList = new ArrayList<String>();
    /**
     * Parallel to picList: entry i is 1 when picList entry i is ticked and 0 otherwise.
     */
    private List<Integer> picStateList = new ArrayList<Integer>();
    private ContentResolver resolver;
    private LayoutInflater inflater;
    private AsyncImageLoader asyncImageLoader;
    private GridView gridView;
    /**
     * 跳转的类型
     */
    private String fromFlag;
    /**
     * 跳转页面最大选择张数
     */
    private int chooseCount = 9;
    private RelativeLayout common_head_back_panel;
    private TextView txt_title;
    private String dirName;//文件夹名
    private Context context = this;
    private TextView commit;
    /**
     * Static working copy of the selection, refilled from Contants.catchList in every onCreate, so
     * ticks made and then abandoned with back are dropped the next time the screen opens.
     */
    public static List<String> tempcatchList = new ArrayList<String>();//加入选中的图片
    /**
     * Screen width in pixels, used to size each thumbnail to a third of it.
     */
    int W = 0;
    Handler handler = new Handler();
    /**
     * A value of 0 or less (including a missing extra) falls back to 9 for image mode; video mode
     * ignores it.
     */
    private int intentMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picactivity);

        intentMaxCount = getIntent().getIntExtra("intent_max_select_count", 0);
        Display mDisplay = getWindowManager().getDefaultDisplay();
        W = mDisplay.getWidth();
        dirName = getIntent().getStringExtra("dirName");
        fromFlag = getIntent().getStringExtra("fromFlag");
        inflater = LayoutInflater.from(context);
        asyncImageLoader = new AsyncImageLoader();
        txt_title = (TextView) findViewById(R.id.common_head_title);
        txt_title.setText(dirName);
        common_head_back_panel = (RelativeLayout) findViewById(R.id.common_head_back_panel);
        common_head_back_panel.setOnClickListener(this);
        commit = (TextView) findViewById(R.id.common_head_commit);
        commit.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.pic_gridView);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(PicAdapter);
        resolver = getContentResolver();
        // Clearing first keeps an earlier session's ticks from adding to the committed ones.
        tempcatchList.clear();
        tempcatchList.addAll(Contants.catchList);
        if ("video".equals(fromFlag)) {
            chooseCount = 1;
            commit.setText("完成(" + tempcatchList.size() + "/" + chooseCount + ")");
        } else {
            if (intentMaxCount > 0) {
                chooseCount = intentMaxCount;
            } else {
                chooseCount = 9;
            }
            commit.setText("完成(" + tempcatchList.size() + "/" + chooseCount + ")");
        }
        // From here on chooseCount is how many more items may be ticked: a limit of 9 with 2
        // already committed leaves 7.
        chooseCount -= tempcatchList.size();
        // The commit button is disabled and greyed while nothing is selected, and enabled as soon
        // as one item is.
        if (tempcatchList.size() == 0) {
            commit.setEnabled(false);
            commit.setBackgroundResource(R.drawable.shape_rectangle_2c672d);
            commit.setTextColor(Color.parseColor("#c1d8f9"));
        } else {
            commit.setEnabled(true);
            commit.setBackgroundResource(R.drawable.shape_rectangle_19ad17);
            commit.setTextColor(Color.parseColor("#ffffff"));
        }

        initPicData();
    }

    private void initPicData() {
        if (!sdCardIsAvailable()) {
            Toast.makeText(this, "sd卡不可用", Toast.LENGTH_LONG).show();
        } else {
            // The Handler was created on the main thread, so the query and the refresh both run on
            // it after onCreate returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initImageData();
                    PicAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initImageData() {
        // The LIKE pattern matches any file path that contains dirName anywhere, not only paths
        // inside a folder with exactly that name.
        String path = "%" + dirName + "%";
        Cursor cursor = null;
        if ("video".equals(fromFlag)) {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + " like ?", new String[]{path}, "date_added desc");
        } else {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " like ?", new String[]{path}, "date_added desc");
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String lpath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));

            // Rows without a path, or whose file no longer exists on disk, are skipped, so the two
            // lists stay the same length and only list files that can be opened.
            if (lpath != null && (new File(lpath).exists())) {
                picList.add(lpath);
                // Items already in the selection start ticked.
                picStateList.add(tempcatchList.contains(lpath) ? 1 : 0);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    BaseAdapter PicAdapter = new BaseAdapter() {
        // Net ticks made in this session: +1 per tick and -1 per untick, so unticking a
        // pre-selected item makes it negative and frees one extra slot.
        int count = 0;
        MyVideoThumbLoader myVideoThumbLoader = new MyVideoThumbLoader();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String picPath = picList.get(position);
            final int state = picStateList.get(position);
            // Each call inflates a new row and ignores convertView.
            View view = inflater.inflate(R.layout.picitem, parent, false);
            final ImageView pic = (ImageView) view.findViewById(R.id.pic_item);
            ImageView palyer = (ImageView) view.findViewById(R.id.palyer);
            pic.setLayoutParams(new RelativeLayout.LayoutParams(W / 3, W / 3));
            final ImageView choose_img = (ImageView) view.findViewById(R.id.choose_img);
            switch (state) {
                case 0:
                    choose_img.setImageResource(R.mipmap.choose_green_unselect);
                    break;
                case 1:
                    choose_img.setImageResource(R.mipmap.choose_green_select);
                    break;
            }
            if ("video".equals(fromFlag)) {
                // A non-null bitmap returned at once is shown directly; otherwise the callback
                // sets the thumbnail when it is ready.
                Bitmap bm = myVideoThumbLoader.loadBitmap(picPath, pic, 2, new MyVideoThumbLoader.ImageCallback() {
                    public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl) {
                        if (imageBitmap != null) {
                            imageView.setImageBitmap(imageBitmap);
                        }
                    }
                });
                if (bm != null) {
                    pic.setImageBitmap(bm);
                }
                palyer.setVisibility(View.VISIBLE);
            } else {
                // Images are loaded at 115x115; the default icon is shown until the callback
                // supplies the drawable.
                Drawable drawable = asyncImageLoader.loadDrawable(picPath, pic, 115, 115, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
                if (drawable != null) {
                    pic.setImageDrawable(drawable);
                } else {
                    pic.setImageResource(R.mipmap.default_icon);
                }
            }
            choose_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is read from picStateList at click time, not from the value
                    // captured when the row was built, so repeated taps toggle correctly.
                    switch (picStateList.get(position)) {
                        case 0:

                            // Blocks a tick once the remaining slots are used. The number shown
                            // stays the original maximum: with chooseCount 7 and 2 committed,
                            // after 3 ticks it is 7 + 5 - 3 = 9.
                            if (count >= chooseCount) {
                                Toast.makeText(PicActivity.this, "最多只能选择" + (chooseCount + tempcatchList.size() - count) + "张图片", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                count++;
                            }
                            picStateList.set(position, 1);
                            tempcatchList.add(picList.get(position));
                            break;
                        case 1:
                            count--;
                            picStateList.set(position, 0);
                            // Removes by value, so the path itself is taken out of the selection,
                            // not an index.
                            tempcatchList.remove(picList.get(position));
                            break;
                    }
                    PicAdapter.notifyDataSetChanged();
                    if ("video".equals(fromFlag)) {
                        commit.setText("完成(" + tempcatchList.size() + "/1)");
                    } else {
                        // Same arithmetic as the limit message, so the denominator stays at the
                        // original maximum (7 + size - count); video mode always shows 1.
                        commit.setText("完成(" + tempcatchList.size() + "/" + (chooseCount + tempcatchList.size() - count) + ")");
                    }
                    if (tempcatchList.size() == 0) {
                        commit.setEnabled(false);
                        commit.setBackgroundResource(R.drawable.shape_rectangle_2c672d);
                        commit.setTextColor(Color.parseColor("#c1d8f9"));
                    } else {
                        commit.setEnabled(true);
                        commit.setBackgroundResource(R.drawable.shape_rectangle_19ad17);
                        commit.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            });


            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = picList.get(position);
                    Log.e("TAg", url);
                    ArrayList<String> image = new ArrayList<>();
                    image.add(url);
                    Intent intent = new Intent(PicActivity.this, BigImageActivity.class);
                    intent.putExtra("imageUrl", image);
                    // The viewer gets a one-item list and flag "1", so it uses its plain download
                    // path, without the progress bar or the save action.
                    intent.putExtra("photoNum", 1);
                    intent.putExtra("flag", "1");
                    startActivity(intent);
                }


            });

            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return picList.get(position);
        }

        @Override
        public int getCount() {
            return picList.size();
        }
    };

    public static boolean sdCardIsAvailable() {
        String status = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, including read-only mounted storage, counts as
        // unavailable.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache(); // 清理图片缓存
        //清除缩略图缓存
        asyncImageLoader.cleanMemoryCCache();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // -2 tells the caller the selection was abandoned; Contants.catchList is left as it
            // was.
            setResult(-2);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_head_back_panel:
                setResult(-2);
                finish();
                break;
            case R.id.common_head_commit:
                // Replaces the shared selection with this screen's working copy before returning
                // MY_CHOOSE_PHOTO_DATA as the result code.
                Contants.catchList.clear();
                Contants.catchList.addAll(tempcatchList);
                setResult(Contants.MY_CHOOSE_PHOTO_DATA);
                finish();
                break;
        }
    }

}
