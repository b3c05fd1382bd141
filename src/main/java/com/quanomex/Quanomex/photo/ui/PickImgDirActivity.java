/*
 * Lists the folders that hold the device's images, or its videos when the "fromFlag" extra is
 * "video", and lets the user open one. On create, if external storage is mounted, a background
 * thread queries MediaStore newest-first and groups the file paths by parent folder name into
 * scannedList. It then messages the main-thread handler, which copies the groups into picList and
 * refreshes the adapter. Tapping a row starts PicActivity for that folder with the flag and the
 * selection limit. Whatever result comes back is turned into MY_CHOOSE_PHOTO_DATA or -2 and this
 * activity finishes; the back key reports -2.
 */
package com.quanomex.Quanomex.photo.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.photo.utils.AsyncImageLoader;
import com.quanomex.Quanomex.photo.utils.Contants;
import com.quanomex.Quanomex.studyhall.MyVideoThumbLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 选择照片文件夹Activity
 */
public class PickImgDirActivity extends Activity {

    //数据源
    private List<Map<String,String>> picList = new ArrayList<>();
    /**
     * Filled by the background scan; the handler moves it into picList on the main thread.
     */
    private List<Map<String,String>> scannedList = new ArrayList<>();

    /**
     * Message sent once the background scan has filled scannedList.
     */
    private static final int GETLOCALIMAGE_SUCCESS = 1;
    /**
     * Extra key for the selection limit; onCreate reads it with a default of 0 and forwards it to
     * PicActivity unchanged.
     */
    public static final String INTENT_MAX_SELECT_COUNT = "intent_max_select_count";	//选择数量

    /**
     * Assigned during construction; onCreate uses it to build the LayoutInflater.
     */
    private Context context = this;
    private AsyncImageLoader asyncImageLoader;
    private LayoutInflater inflater;
    private ContentResolver resolver;
    private ListView listView;
    ImageView goback;

    private String dirName;
    private static final int PIC_IMG_REQUEST = 10011 ;
    private int mMaxCount;
    /**
     * Only the exact value "video" selects the video query and video thumbnails; any other value,
     * including null when the extra is missing, means images.
     */
    private String fromFlag;//是否是发送视频的请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickimgdiractivity);

        fromFlag = getIntent().getStringExtra("fromFlag");

        mMaxCount = getIntent().getIntExtra(INTENT_MAX_SELECT_COUNT, 0);

        inflater = LayoutInflater.from(context);
        asyncImageLoader = new AsyncImageLoader();

        goback = (ImageView) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.pic_img_dir_list);
        // The adapter is attached while picList is still empty, so getCount returns 0 until the
        // handler adds the scan results.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(onitemClick);

        resolver = getContentResolver();

        // Called after resolver is assigned because the scan thread queries through it.
        initPicData();

    }

    protected void onDestroy(){
    	super.onDestroy();
    	// Both image caches are emptied when the activity goes away, so a new visit decodes its
    	// thumbnails again.
    	ImageLoader.getInstance().clearMemoryCache();
    	asyncImageLoader.cleanMemoryCCache();
    	System.gc();
    }

    /**
     * Built without a Looper argument, so it binds to the thread creating the activity (the main
     * thread), and handleMessage may touch picList and the adapter.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETLOCALIMAGE_SUCCESS:
                    // picList is changed only here, on the main thread; the scan thread writes
                    // only to scannedList.
                    picList.addAll(scannedList);
                    listAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void initPicData() {
        if (sdCardIsAvailable()) {
            new Thread(){
                public void run() {
                    initImageData();
                    // Sent after initImageData returns, so scannedList is complete before the main
                    // thread reads it; if the scan throws, the thread ends without sending and the
                    // list stays empty.
                    handler.sendEmptyMessage(GETLOCALIMAGE_SUCCESS);
                };
            }.start();
        } else {
            // No scan is started, so the list remains empty.
            Toast.makeText(this, "sd卡不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Groups every media row by the name of its parent folder. tempDirs holds folder names and
     * tempfiles holds path lists at matching indexes, so index i of both describe the same folder.
     */
    private void initImageData(){
        Cursor cursor ;
        if("video".equals(fromFlag)){
            //查询所有视频
            cursor =resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_ADDED+" desc");
            Log.i("TAG", "initImageData: " +MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }else {
            //查询所有图片
            cursor =resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED+" desc");
            Log.i("TAG", "initImageData:11 " +MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        // On an empty cursor isAfterLast is already true and the loop body never runs.
        cursor.moveToFirst();
        String path;

        List<String> tempDirs = new ArrayList<String>();
        List<List<String>> tempfiles = new ArrayList<List<String>>();

        while(!cursor.isAfterLast()) {
            // Images.Media.DATA is a MediaColumns column, so the same name also works on the video
            // cursor.
            path =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String[] temp = path.split("/");
            // Second-to-last segment, the parent folder name:
            // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera". Two folders with the same
            // name under different parents fall into one group.
            String dir = temp[temp.length-2];
            // The first row seeds tempDirs so the search below has something to compare; the
            // matching path list is created lazily at index 0 on the same pass.
            if(tempDirs.size() == 0) {
                tempDirs.add(dir);
            }
            int size1 = tempDirs.size();
            // size1 is captured before the loop, so a folder appended at the last index is not
            // compared again in this pass.
            for (int i = 0; i < size1; i++) {
                if(dir.equals(tempDirs.get(i))){
                    if(tempfiles.size() == 0){
                        List<String> imgFiles = new ArrayList<String>();
                        tempfiles.add(imgFiles);
                    }
                    tempfiles.get(i).add(path);
                    break;
                }else{
                    // The name was checked against every known folder without a match, so a new
                    // group starts holding this path.
                    if(i == size1-1){
                        tempDirs.add(dir);
                        List<String> imgFiles = new ArrayList<String>();
                        imgFiles.add(path);
                        tempfiles.add(imgFiles);
                    }
                }
            }
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
            cursor.moveToNext();
        }

        // Groups follow the order of first appearance, and the query sorts by DATE_ADDED
        // descending. The folder with the newest item comes first, and each group's first path is
        // its newest file.
        for (int i = 0; i < tempfiles.size(); i++) {
            String dirFirstImgPath = tempfiles.get(i).get(0);
            String dirName = tempDirs.get(i);
            int imgCount = tempfiles.get(i).size();

            Map<String,String> temp = new HashMap<String,String>();
            temp.put("dirFirstImgPath", dirFirstImgPath);
            temp.put("dirName", dirName);
            // Count shown with a suffix, e.g. 12 files give "12片".
            temp.put("imgCount", imgCount+"片");

            //防止没有删除原文件的文件报错  加入判断  有些视频文件第一个视频首地址不存在 过滤掉
            File file = new File(dirFirstImgPath);
            // A folder is dropped when its first (newest) path no longer exists on disk, even if
            // its other files still exist.
            if(file.exists() && dirFirstImgPath != null) {
                scannedList.add(temp);
            }
        }

        cursor.close();
    }

    AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Reads from picList, which holds the same rows and order that the adapter shows.
            dirName = picList.get(position).get("dirName");

            Intent intent = new Intent(PickImgDirActivity.this,PicActivity.class);

            intent.putExtra("dirName", dirName);
            intent.putExtra("fromFlag", fromFlag);
            intent.putExtra(INTENT_MAX_SELECT_COUNT, mMaxCount);
            Log.i("TAG", "onItemClick: "+dirName);
            // Uses MY_CHOOSE_PHOTO_DATA as the request code; onActivityResult below handles
            // whatever PicActivity returns.
            startActivityForResult(intent, Contants.MY_CHOOSE_PHOTO_DATA);
        }
    };

    /**
     * Renders one row per picList entry, reusing recycled rows through ViewHolder tags.
     */
    BaseAdapter listAdapter = new BaseAdapter() {

        // A single thumbnail loader serves all rows of this adapter.
        MyVideoThumbLoader myVideoThumbLoader =  new MyVideoThumbLoader();
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String picPath = picList.get(position).get("dirFirstImgPath");
            Log.i("TAG", "getView: "+picPath);
            String dirName = picList.get(position).get("dirName");
            String imgCount = picList.get(position).get("imgCount");

            ViewHolder viewHolder;
            // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pic_imgdir_listview_item, parent, false);
                viewHolder.pic = (ImageView) convertView
                        .findViewById(R.id.first_img);
                viewHolder.palyer = (ImageView) convertView.findViewById(R.id.palyer);
                viewHolder.dirName = (TextView) convertView
                        .findViewById(R.id.dir_name);
                viewHolder.imgCount = (TextView) convertView
                        .findViewById(R.id.img_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Video rows get a thumbnail and the player overlay. A bitmap returned at once is
            // shown immediately; otherwise the callback sets it on the ImageView it is handed, if
            // non-null.
            if("video".equals(fromFlag)){
                /**
                 * 加载视频缩略图   异步加载  不阻塞样式
                 */
                Bitmap bm = myVideoThumbLoader.loadBitmap(picPath, viewHolder.pic, 2, new MyVideoThumbLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl) {
                        if (imageBitmap != null){
                            Log.i("TAG", "imageLoaded: "+imageUrl);
                            imageView.setImageBitmap(imageBitmap);
                        }
                    }
                });
                if (bm !=null){
                    viewHolder.pic.setImageBitmap(bm);
                }
                viewHolder.palyer.setVisibility(View.VISIBLE);

            }else{
                // Image rows hide the overlay and ask for a roughly 115x115 decode. A cached
                // drawable is shown now; otherwise the default icon stays until the callback
                // replaces it.
                viewHolder.palyer.setVisibility(View.GONE);
                Drawable cachedImage = asyncImageLoader.loadDrawable(picPath,viewHolder.pic,115,115,new AsyncImageLoader.ImageCallback() {

                    public void imageLoaded(Drawable imageDrawable, ImageView imageView,
                                            String imageUrl) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
                if (cachedImage != null) {
                    viewHolder.pic.setImageDrawable(cachedImage);
                }else {
                    viewHolder.pic.setImageResource(R.mipmap.default_icon);
                }
            }

            viewHolder.imgCount.setText(imgCount);
            viewHolder.dirName.setText(dirName);
            return convertView;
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

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        public TextView dirName;
        public TextView imgCount;
        public ImageView pic;
        public ImageView palyer;
    }

    /**
     * 判断是否有sd卡
     */
    public static boolean sdCardIsAvailable() {
        // True only for a read-write mount; a read-only or absent card returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is ignored. Every result other than -2, including RESULT_OK (-1) and
        // RESULT_CANCELED (0), becomes MY_CHOOSE_PHOTO_DATA for this activity's caller; the result
        // Intent is not passed on.
        if (resultCode != -2) {
            setResult(Contants.MY_CHOOSE_PHOTO_DATA);
        }else{
            setResult(-2);
        }

        finish();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕捉返回事件的按键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back reports -2 to the caller and finishes before the default key handling runs.
            setResult(-2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
