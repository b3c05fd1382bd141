/*
 * Full-screen pager that shows the image URLs passed in the launching Intent, one page per URL,
 * with zoomable still images and animated GIFs. onCreate reads the extras (URL list, start index,
 * a numeric flag that picks the loading mode, and whether a delete button shows), then initView
 * connects the pager to SamplePagerAdapter and the page counter. Each page downloads its URL to a
 * file through Glide and shows it in a GifImageView or in a LargeImageView whose zoom is bounded
 * by MyCriticalScaleValueHook. Tapping a page closes the screen, the delete button returns that
 * page's URL as the result, and a long press opens a bottom popup that saves the URL held in
 * downLoadUrl.
 */
package com.quanomex.Quanomex.photo.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.photo.utils.AsyncImageLoader;
import com.quanomex.Quanomex.views.NoPreloadViewPager;
import com.gardeno.tool.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BigImageActivity extends BaseActivity {

    private LargeImageView photoView;
    private NoPreloadViewPager mViewPager;
    private TextView pageNum;
    private AsyncImageLoader asyncImageLoader;
    /**
     * True when the caller asked for the per-page delete button; read by every page the adapter
     * builds.
     */
    private boolean isDelete;
    /**
     * 显示图片的url
     */
    private ArrayList<String> arr;
    /**
     * Set only when a page is built with flag 2, so it holds the URL of the most recently built
     * page, not necessarily the one on screen; stays null with flag 1, which makes the save action
     * just close the popup.
     */
    private String  downLoadUrl=null;

    /**
     * htposition is the page shown first; flag picks the loading branch in instantiateItem (1 =
     * plain download, 2 = download with progress bar and save support, anything else = page left
     * empty).
     */
    private int htposition = 0, flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bigimageactivity);
        asyncImageLoader = new AsyncImageLoader();
        // The list is required: getCount and initView call arr.size() without a null check.
        arr = getIntent().getStringArrayListExtra("imageUrl");
        htposition = getIntent().getIntExtra("photoNum", 0);
        String flagStr = getIntent().getStringExtra("flag");
        isDelete = getIntent().getBooleanExtra("isDelete", false);
        // A missing or empty flag keeps flag at 0, so no page loads an image; a value that is not
        // a decimal integer makes parseInt throw here.
        if (flagStr != null && !"".equals(flagStr)) {
            flag = Integer.parseInt(flagStr);
        }
        initView();
        Log.i(TAG, "onCreate: "+arr);
    }

    @Override
    protected void initView() {
        // 设置宽度
        getWindow().setLayout(-1, -1);
        mViewPager = (NoPreloadViewPager) findViewById(R.id.view_pager);
        // The listener is registered before pageNum is looked up; this works because
        // onPageSelected only runs after initView has finished.
        mViewPager.setOnPageChangeListener(new NoPreloadViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, the counter one-based: position 2 of 5 shows "3/5".
                pageNum.setText((position + 1) + "/" + arr.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pageNum = (TextView) findViewById(R.id.pageNum);
        //如果张数为1隐藏数字
        if (arr.size() == 1) {
            pageNum.setVisibility(View.GONE);
        }
        // The counter always starts at "1/n" even when htposition is not 0; it only corrects
        // itself once setCurrentItem below triggers onPageSelected.
        pageNum.setText((1) + "/" + arr.size());

        SamplePagerAdapter pagerAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(htposition);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both image caches are cleared when the viewer closes, so pages built here do not keep
        // bitmaps in memory afterwards.
        ImageLoader.getInstance().clearMemoryCache(); // 清理图片缓存
        //清除缩略图缓存
        asyncImageLoader.cleanMemoryCCache();
        System.gc();
    }

    /**
     * Fixes zoom between 1x and 4x for every image, ignoring the limits the view suggests from the
     * image size.
     */
    class MyCriticalScaleValueHook implements LargeImageView.CriticalScaleValueHook {
        @Override
        public float getMinScale(LargeImageView v, int imageWidth, int imageHeight, float suggestMinScale) {
            return 1;
        }

        @Override
        public float getMaxScale(LargeImageView v, int imageWidth, int imageHeight, float suggestMaxScale) {
            return 4;
        }
    }

    /**
     * Builds one page per URL on demand and removes it when the pager drops it; a page's view
     * object is the key the pager uses to match pages.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            // Every page is inflated fresh and holds its own LargeImageView, GIF frame and
            // progress bar; the final locals are captured by the Glide callbacks, which fill them
            // in later.
            View view = View.inflate(mContext, R.layout.big_image_fragment, null);
            final LargeImageView photoView = (LargeImageView) view.findViewById(R.id.imageView);
            photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            final GifImageView gifImage = (GifImageView) view.findViewById(R.id.gif_image);
            final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_gif);
            final ProgressBar progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);

            final ImageView delete = (ImageView) view.findViewById(R.id.delete);
            // The delete button reports the page's own position, captured when the page was built,
            // so it returns the URL of the page that was tapped.
            if (isDelete) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    // The caller receives the URL under "delete_url" together with RESULT_OK;
                    // nothing is removed from the list here.
                    intent.putExtra("delete_url",arr.get(position));
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });

            // Both the still-image view and the GIF frame close the viewer on tap and open the
            // save popup on long press, so whichever one is visible behaves the same.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDownloadDialog();
                    // Returning true consumes the long press so the tap listener does not also
                    // fire and close the screen.
                    return true;
                }
            });
            frameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDownloadDialog();
                    return true;
                }
            });

            // Zoom limits are set before any image is given to the view.
            photoView.setCriticalScaleValueHook(new MyCriticalScaleValueHook());
            // The catch only covers errors thrown while the request is being set up; failures
            // after the download starts arrive through the Glide callbacks instead.
            try {
                switch (flag) {
                    case 1:
                        // downloadOnly gives back the cached file rather than a decoded bitmap, so
                        // LargeImageView can decode it in tiles and GifDrawable can read it
                        // directly.
                        Glide.with(BigImageActivity.this)
                                .load(arr.get(position))
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                                        // GIF is chosen by the URL suffix alone: a URL ending in
                                        // "gif" goes to the GifImageView frame and hides the
                                        // large-image view; everything else does the opposite.
                                        if (arr.get(position).endsWith("gif")) {
                                            photoView.setVisibility(View.GONE);
                                            frameLayout.setVisibility(View.VISIBLE);
                                            GifDrawable gifDrawable = null;
                                            try {
                                                gifDrawable = new GifDrawable(file);
                                                gifImage.setImageDrawable(gifDrawable);
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        } else {
                                            photoView.setVisibility(View.VISIBLE);
                                            frameLayout.setVisibility(View.GONE);
                                            photoView.setImage(new FileBitmapDecoderFactory(file));
                                        }

                                    }
                                });
                        break;
                    case 2:
                        // Recorded before the download starts, so the save popup can act on this
                        // URL even while the file is still loading.
                        downLoadUrl=arr.get(position);
                        Glide.with(BigImageActivity.this)
                                .load(arr.get(position))
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                                        // The progress bar is shown on load start and hidden on
                                        // success, failure or stop, so it never stays on screen
                                        // after the request ends.
                                        progress_bar.setVisibility(View.GONE);
                                        if (arr.get(position).endsWith("gif")) {
                                            photoView.setVisibility(View.GONE);
                                            frameLayout.setVisibility(View.VISIBLE);
                                            GifDrawable gifDrawable = null;
                                            try {
                                                gifDrawable = new GifDrawable(file);
                                                gifImage.setImageDrawable(gifDrawable);
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        } else {
                                            photoView.setVisibility(View.VISIBLE);
                                            frameLayout.setVisibility(View.GONE);
                                            photoView.setImage(new FileBitmapDecoderFactory(file));
                                        }

                                    }
                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                        progress_bar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        progress_bar.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onStop() {
                                        super.onStop();
                                        progress_bar.setVisibility(View.GONE);
                                    }
                                });
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BigImageActivity.this,"图片加载失败",Toast.LENGTH_SHORT).show();
            }


            // The page must be added to the container by the adapter itself; the returned view is
            // the object later passed to destroyItem and isViewFromObject.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * 显示下载弹出框
     */
    private void showDownloadDialog() {
        // Bottom sheet with save and cancel actions; it is anchored to the big_image root view and
        // dims the activity window while open.
        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.popup_layout, null);
        popupWindow.setContentView(view);
        // 设置宽度
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部关闭
        popupWindow.setOutsideTouchable(true);
        // 设置可点击
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PrivateAnim);
        // 显示
        popupWindow.showAtLocation((View) findViewById(R.id.big_image), Gravity.BOTTOM, 0, 0);
        // Dims the window to half opacity; the dismiss listener below restores 1, so every way the
        // popup closes undoes the dimming.
        darkenBackground(0.5f);
        view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With flag 1 no URL is ever recorded, so save just closes the popup.
                if (downLoadUrl == null) {
                    popupWindow.dismiss();
                    return;
                }
                // The file extension passed to ImageUtils follows the URL suffix: ".gif" for URLs
                // ending in ".gif", ".jpg" for all others.
                if (downLoadUrl.endsWith(".gif")){
                    ImageUtils.saveBitmap(BigImageActivity.this, downLoadUrl,".gif");
                }else {
                    ImageUtils.saveBitmap(BigImageActivity.this, downLoadUrl,".jpg");
                }
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
    }

    /**
     * <p/>
     * 设置底部背景色
     *
     * @param bgcolor
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        // The dim-behind flag is added on every call, including the restore call, and is never
        // cleared.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
}
