/*
 * Acts as the process-wide Application. On creation it sets up crash reporting, the WeChat API,
 * push, the photo picker, image caching, HTTP defaults and the app's storage directories. It also
 * holds many static fields that other classes read and write directly as shared session state for
 * chat, orders, guider verification and voice calls. reset() puts the chat and order subset back
 * to its starting values, exit() finishes cached activities, and cleanNotify() clears queued
 * notifications. The media worker threads are created lazily by synchronized init methods and
 * released by the matching deInit methods, and a one-second Timer drives the exact-reservation
 * countdown.
 */
package com.quanomex.Quanomex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.jpush.android.api.JPushInterface;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.agora.model.CurrentUserSettings;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.agora.model.MediaObject;
import com.quanomex.Quanomex.agora.model.WorkerThread;
import com.quanomex.Quanomex.agora.model.WorkerVideoThread;
import com.quanomex.Quanomex.bean.ReserveOrderBean;
import com.quanomex.Quanomex.bean.RespPaymentOrder;
import com.quanomex.Quanomex.bean.RespRecharge;
import com.quanomex.Quanomex.bean.SkillDetailBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.chat.CacheUserAudioInputStatus;
import com.quanomex.Quanomex.bean.socket.response.RespChatTimer;
import com.quanomex.Quanomex.bean.verify.GuiderBookBean;
import com.quanomex.Quanomex.bean.verify.GuiderDirectHistoryBean;
import com.quanomex.Quanomex.bean.verify.GuiderEducationHistoryBean;
import com.quanomex.Quanomex.bean.verify.GuiderExperienceBean;
import com.quanomex.Quanomex.bean.verify.GuiderJobHistoryBean;
import com.quanomex.Quanomex.bean.verify.GuiderPositionBean;
import com.quanomex.Quanomex.bean.verify.GuiderTrainingHistoryBean;
import com.quanomex.Quanomex.bean.verify.GuiderVerifyBean;
import com.quanomex.Quanomex.bean.verify.GuiderVerifyCertificateBean;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.ChatMessageBoxModel;
import com.quanomex.Quanomex.chat.ChatModel;
import com.quanomex.Quanomex.chat.ChatVoiceActivity;
import com.quanomex.Quanomex.chat.ChatVoiceModle;
import com.quanomex.Quanomex.chat.PopupInviteVoice;
import com.quanomex.Quanomex.chat.PopupPayOrderView;
import com.quanomex.Quanomex.exactreservation.MateReslutActivity;
import com.quanomex.Quanomex.exactreservation.RobInfoManager;
import com.quanomex.Quanomex.exactreservation.WaitActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.utils.DNActivityLifecycle;
import com.quanomex.Quanomex.utils.DNAppUtil;
import com.quanomex.Quanomex.utils.DNNotiFyUtil;
import com.quanomex.Quanomex.utils.RemThread;
import com.quanomex.Quanomex.utils.S;
import com.gardeno.QiNiuUtils;
import com.gardeno.core.record.RecordUtil;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.FileUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.picture.galleryfinal.listener.GlidePauseOnScrollListener;
import com.gardeno.weight.picture.galleryfinal.loader.GlideImageLoader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

/**
 * Extends MultiDexApplication and also installs MultiDex in attachBaseContext, so secondary dex
 * files are loaded before onCreate and before any class they contain is touched.
 */
public class MyApplication extends MultiDexApplication {
    private final String TAG = this.getClass().getName();
    public static final String DIR_RECORD = "audio/";
    public static final String DIR_IMAGE = "image/";
    public static final String DIR_PHOTO = "photo/";
    /**
     * Both base directories stay null until onCreate sets them, each with a trailing slash, so the
     * DIR_ constants can be appended directly; for example a files dir of /x/files gives
     * BASE_FILE_DIR + DIR_RECORD = "/x/files/audio/".
     */
    public static String BASE_CACHE_DIR;
    public static String BASE_FILE_DIR;
    /**
     * Evaluated once at class load from the external storage root, and independent of
     * BASE_CACHE_DIR, so it points outside the app's private cache.
     */
    public static String KEY_WORDS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/keywords.txt";
    public static final String AppVersion = "0.1.5";

    /**
     * Assigned first thing in onCreate; getInstance(), makeShortToast and initWxSDK all read it
     * and see null before that point.
     */
    private static MyApplication mContext;
    public static ChatModel chatModel;
    public static ChatMessageBoxModel chatMsgBoxModel;
    public static ChatActivity chatActivity;
    public static long currentOrderId;
    public static int chatTo;
    public static UserBean chatToUser;
    public static String verifyGuider;
    public static boolean isChatHi;
    public static boolean isGuider;
    public static boolean isMatching;
    public static boolean isFromNotification;
    public static boolean isReciveSecond;
    public static boolean isNeedLoadMessageBoxByNetWork;
    public static GuiderVerifyBean guiderVerifyBean;
    public static RespPaymentOrder respPaymentOrder;
    public static ReserveOrderBean reserveOrderBean;
    public static RespRecharge respRecharge;
    public static DNActivityLifecycle lifecycle;
    public static MainFragmentActivity mainFragment;
    public static Activity currentActivity;
    public static boolean needUpdate;
    public static List<SkillDetailBean> selectSkillDetail;
    public static boolean isFromAutoLogin;
    public static boolean oauthLogin;
    public static long serverTime;
    /**
     * Keyed by int and created in onCreate; reset() empties these maps with clear() rather than
     * replacing them, so reset assumes onCreate has already run.
     */
    public static SparseArray<Integer> freeChat;
    public static SparseArray<Integer> chatPrivacy;

    //声网相关
    public static PopupInviteVoice popupInviteVoice;
    public static MediaChatTo sMediaChatTo;
    /**
     * Starts at 0, and reset() sets it back to 0 along with the voice counters and ids below.
     */
    public static long channelId = 0; // Default channel name 默认频道名称
    public static int voiceNumbers = 0;
    public static boolean voice = false;
    public static int firstVoiceId = 0;
    public static int otherVoidId = 0;
    public static boolean closeFromReserveResult = false;
    public static boolean backToMessageBox = true;
    public static boolean tempRelationship = false;
    public static Boolean c = false;
    public static ChatVoiceActivity chatVoiceActivity;
    public static ChatVoiceModle chatVoiceModle;
    public static PopupPayOrderView sPayOrderView;

    public static boolean fromUserZone = false;
    public static boolean mLoginOnOtherDevice = false;

    /**
     * exit() calls finish on every non-null entry but does not remove any entries, so the list
     * still holds them afterwards.
     */
    public static List<Activity> activityCach = new ArrayList<>();
    public static HashMap<Integer, CacheUserAudioInputStatus> audioInputStatusCache = new HashMap<>();
    /**
     * cleanNotify() calls clear on each entry and then empties the list, so every queued
     * notification helper is cleared exactly once.
     */
    public static ArrayList<DNNotiFyUtil> notifyCache = new ArrayList<>();

    public static MediaObject sMediaObject = new MediaObject();

    public static RespChatTimer currentTimer = new RespChatTimer();

    /**
     * A single final instance shared by all callers; its contents can change but the reference
     * cannot be replaced.
     */
    public static final CurrentUserSettings mAudioSettings = new CurrentUserSettings();

    /**
     * Returns null until onCreate has run, because mContext is only assigned there.
     */
    public static MyApplication getInstance() {
        return mContext;
    }

    /**
     * The Netty chat channel and its event loop group live on the instance, not in static fields;
     * reset() sets both references to null.
     */
    public Channel chatChannel;
    public EventLoopGroup chatGroup;
    public double longitude;
    public double latitude;
    public String locationCity;
    public int ephemerality; //即时匹配里的即时性
    public boolean isLive;
    public int myIdentity = 0;
    public int otherIdentity = 0;
    /**
     * Starts at 1, and reset() returns it to 1.
     */
    public int msgSeed = 1;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initialization call so that initWxSDK, which passes mContext, and code
        // that calls getInstance() during startup see a non-null application.
        mContext = this;
        // Turns off the analytics library's own uncaught-exception capture.
        MobclickAgent.setCatchUncaughtExceptions(false);

        // On Android N and later this installs a fresh VmPolicy with no detections enabled,
        // replacing the default one, so VM policy checks such as file URI exposure no longer
        // trigger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // The lifecycle tracker is only registered on API 18 and above, so lifecycle stays null on
        // older devices and readers must allow for that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lifecycle = new DNActivityLifecycle();
            registerActivityLifecycleCallbacks(lifecycle);
        }

        // Must run before isDebugModel() on the next line, which depends on the debuggable flag
        // this call records.
        DNAppUtil.initApkDebugable(this);

        // Crash reporting and upgrade checks are set up only in non-debug builds; the user id
        // falls back to an empty string when no user bean is loaded yet at startup.
        if (!DNAppUtil.isDebugModel()) {
            CrashReport.setUserId(AppConfig.userBean != null ? String.valueOf(AppConfig.userBean.dnUserId) : "");
            Beta.autoInit = false; // true表示初始化时自动检查升级
            Beta.enableHotfix = false; // 屏蔽补丁更新

            // Limits the upgrade dialog to MainFragmentActivity; any other activity will not show
            // it.
            Beta.canShowUpgradeActs.add(MainFragmentActivity.class);// 设置可显示弹窗的Activity,默认所有Activity都可以显示弹窗;不添加的话,所有Activity都不能显示弹窗

            // 初始化Bugly
            Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", DNAppUtil.isDebugModel());
        }

        /***** 初始化微信SDK *****/
        initWxSDK();

        // The base paths must be set here, before the directory creation below and before
        // initImageLoader, which builds its disk cache from BASE_CACHE_DIR + DIR_IMAGE.
        BASE_FILE_DIR = getFilesDir().getAbsolutePath()+"/";
        BASE_CACHE_DIR = getCacheDir().getAbsolutePath()+"/";

        Log.i(TAG, "创建目录");
        // The same three subdirectories are created under both the private files dir and the cache
        // dir.
        FileUtil.createDirectory(BASE_FILE_DIR+DIR_RECORD);//录音文件存放路径
        FileUtil.createDirectory(BASE_FILE_DIR+DIR_IMAGE);//图片文件存放路径
        FileUtil.createDirectory(BASE_FILE_DIR+DIR_PHOTO);//照片文件存放路径


        FileUtil.createDirectory(BASE_CACHE_DIR+DIR_RECORD);//录音文件存放路径
        FileUtil.createDirectory(BASE_CACHE_DIR+DIR_IMAGE);//图片文件存放路径
        FileUtil.createDirectory(BASE_CACHE_DIR+DIR_PHOTO);//照片文件存放路径

        // The recorder is pointed at the files dir, not the cache dir, so recordings go under
        // BASE_FILE_DIR + "audio/".
        RecordUtil.initFilePath(BASE_FILE_DIR, DIR_RECORD);

        // Starts each process with an empty verification bean; reset() later swaps in another
        // fresh instance.
        guiderVerifyBean = new GuiderVerifyBean();
        initOKHttpUtils();

        initGalleryFinal();
        initImageLoader();
        initJPush();
        initQiniu();
        UserInfo.getInstance().init(this);
        RobInfoManager.getInstance().init();
        // 给freechat初始化
        freeChat = new SparseArray<>();
        chatPrivacy = new SparseArray<>();
        RemThread.init();

    }


    /**
     * Finds the entry in the running process list whose pid matches this process and returns true
     * only if its name equals the package name, which is the default process name; returns false
     * if no entry matches.
     */
    private boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    /**
     * Starts the embedded web kernel setup asynchronously; the callback only logs whether the
     * kernel loaded, and the SDK falls back to the system kernel when it fails.
     */
    private void initX5() {
        //x5内核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);

    }


    /**
     * Both worker thread fields are read and written only inside synchronized methods, so they
     * share this object's lock.
     */
    private WorkerThread mWorkerThread;
    private WorkerVideoThread mWorkerVideoThread;
    /**
     * Does nothing if a thread already exists. Otherwise it starts a new thread and calls
     * waitForReady while still holding the lock, so a concurrent caller blocks and then finds the
     * field already set.
     */
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            mWorkerThread.waitForReady();
        }
    }
    /**
     * Returns null before initWorkerThread and after deInitWorkerThread.
     */
    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }
    /**
     * Must only follow initWorkerThread, because the field is used without a null check. It asks
     * the thread to exit, waits for it in join, and clears the field even if the wait is
     * interrupted.
     */
    public synchronized void deInitWorkerThread() {
        mWorkerThread.exit();
        try {
            mWorkerThread.join();
        }catch (InterruptedException e) {
            e.printStackTrace();
        }

        mWorkerThread = null;
    }
    /**
     * The display defaults show one placeholder for empty URIs and while loading and another on
     * failure, and they cache in both memory and on disk.
     */
    private void initImageLoader() {

        DisplayImageOptions  options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.im_skin_icon_imageload_default)
                .showImageOnFail(R.mipmap.im_skin_icon_imageload_failed)
                .showImageOnLoading(R.mipmap.im_skin_icon_imageload_default )
                .cacheInMemory(true )
                .cacheOnDisk(true)
                .build();


        File cacheDir=new File(MyApplication.BASE_CACHE_DIR+DIR_IMAGE);
        DiskCache diskCache;
        try {
            // LRU disk cache capped at 50*1024*1024 = 52,428,800 bytes or 200 files, with
            // MD5-hashed file names; if construction throws IOException, null is passed to the
            // builder below.
            diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50*1024*1024, 200);
        } catch (IOException e) {
            e.printStackTrace();
            diskCache = null;
        }

        // Thread priority 3 is below the default, and only one size of each image is kept in
        // memory; the size and count repeat the LruDiskCache limits.
        ImageLoaderConfiguration imageconfig=new ImageLoaderConfiguration
                .Builder(this)
                .threadPriority(3) //设置线程的优先级
                .denyCacheImageMultipleSizesInMemory() //同一张图片在内存缓存中只保留一个尺寸
                .diskCacheSize(50*1024*1024)//50MB //分配的可以存储图片的总大小
                .diskCacheFileCount(200) //分配的可以存储图片的总数量
                .diskCache(diskCache) //文件从这里获取
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候URL名称用MD5加密
                .defaultDisplayImageOptions(options)
                .build();

        // The singleton must be initialized here, before any screen asks it to display an image.
        ImageLoader.getInstance().init(imageconfig);
    }

    /**
     * 初始化相册
     */
    private void initGalleryFinal() {
        // Picker setup: single selection (max size 1), camera and preview on, editing, cropping
        // and rotation off, and picker animations disabled.
        ThemeConfig themeConfig = ThemeConfig.DEFAULT;
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setEnableCamera(true)
                .setCropWidth(800)
                .setCropHeight(600)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();
        cn.finalteam.galleryfinal.ImageLoader imageLoader = new GlideImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new GlidePauseOnScrollListener(false, true);
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, themeConfig)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .setNoAnimcation(true)
                .build();
        // Installs the picker configuration globally; later picker calls use these settings.
        GalleryFinal.init(coreConfig);
    }

    /**
     * Connect, read and write timeouts are each 60000 ms, that is 60 seconds, and the debug tag is
     * "OkHttpUtils"; OkHttpUtils.init must run before getInstance() is configured.
     */
    private void initOKHttpUtils() {
        OkHttpUtils.init(this);
        OkHttpUtils.getInstance()
                //打开该调试开关,OkHttpUtils会使用全局的Tag
                .debug("OkHttpUtils")
                .setConnectTimeout(60000)
                //全局的读取超时时间
                .setReadTimeOut(60000)
                //全局的写入超时时间
                .setWriteTimeOut(60000);


        //请求网络的数据
        String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";


        OkHttpUtils
                .get(url)
                .execute(new StringCallback(false) {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                    }
                });

        //请求网络的数据
        String url2 = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";

        OkHttpUtils
                .post(url2)
                .params("ip","myip")
                .execute(new StringCallback(false) {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                    }
                });

    }

    /**
     * Registers the app id with the WeChat API using mContext, which onCreate has already set.
     */
    private void initWxSDK(){
        WXAPIFactory.createWXAPI(mContext, null).registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so that the base context exists when the secondary
        // dex files are installed.
        MultiDex.install(this);
    }


    //TODO 测试验证信息
    private void initGuiderVerifyBean(){
        guiderVerifyBean.dnPhotoUrl = "http://203.0.113.10:80/down/1480670465250_76_.png";
        guiderVerifyBean.dnRealName = "张三";
        guiderVerifyBean.dnIDCard = "123456789012345678";
        guiderVerifyBean.dnIDCardSide1Url = "http://203.0.113.10:80/down/1480670492525_77_.jpg";
        guiderVerifyBean.dnIDCardSide2Url = "http://203.0.113.10:80/down/1480670507069_78_.png";

        guiderVerifyBean.dnAptitudeType = 0;
        guiderVerifyBean.dnAptitudeUrl = "http://203.0.113.10:80/down/1480670519047_79_.jpg";

        guiderVerifyBean.dnCertificateUrls = new ArrayList<GuiderVerifyCertificateBean>();
        GuiderVerifyCertificateBean guiderVerifyCertificateBean = new GuiderVerifyCertificateBean();
        guiderVerifyCertificateBean.id = 1;
        guiderVerifyCertificateBean.url = "证件的地址";
        guiderVerifyCertificateBean.disc = "证件描述";
        guiderVerifyCertificateBean.enabled = true;
        guiderVerifyBean.dnCertificateUrls.add(guiderVerifyCertificateBean);

        guiderVerifyBean.dnPersonalIntroduction = "个人介绍";

        List<String> skill1List = new ArrayList<>();
        skill1List.add("不要太");
        skill1List.add("拖延");
        skill1List.add("新人");
        skill1List.add("时间管理");
        skill1List.add("红红火火哈");

        guiderVerifyBean.dnSkillDetail.put("1",skill1List);
        List<String> skill2List = new ArrayList<>();
        skill2List.add("分手");
        skill2List.add("前任");
        skill2List.add("剩女");
        guiderVerifyBean.dnSkillDetail.put("5",skill2List);

        guiderVerifyBean.dnWorks = new ArrayList<GuiderJobHistoryBean>();
        GuiderJobHistoryBean guiderJobHistoryBean = new GuiderJobHistoryBean();
        guiderJobHistoryBean.setStartDate("1970-1");
        guiderJobHistoryBean.setEndDate("1972-1");
        guiderJobHistoryBean.hours = 100;
        guiderJobHistoryBean.organiser = "所属机构";
        guiderJobHistoryBean.post = "职位";
        guiderJobHistoryBean.contact = "机构联系人";
        guiderJobHistoryBean.contactInfo = "机构联系方式";
        guiderJobHistoryBean.url = "http://203.0.113.10:80/down/1480670560403_80_.jpg";
        guiderVerifyBean.dnWorks.add(guiderJobHistoryBean);

        guiderVerifyBean.dnSingleConsultationHours = "200";
        guiderVerifyBean.dnTeamConsultationHours = "10";

        guiderVerifyBean.dnDirects = new ArrayList<GuiderDirectHistoryBean>();
        GuiderDirectHistoryBean guiderDirectHistoryBean = new GuiderDirectHistoryBean();
        guiderDirectHistoryBean.name = "督导经历-名称";
        guiderDirectHistoryBean.directType = 1;
        guiderDirectHistoryBean.countHours = 50;
        guiderVerifyBean.dnDirects.add(guiderDirectHistoryBean);

        guiderVerifyBean.dnExperiences = new ArrayList<GuiderExperienceBean>();
        GuiderExperienceBean guiderExperienceBean = new GuiderExperienceBean();
        guiderExperienceBean.name = "个人体验";
        guiderExperienceBean.experienceType = 1;
        guiderExperienceBean.countHours = 10;
        guiderVerifyBean.dnExperiences.add(guiderExperienceBean);

        guiderVerifyBean.dnSchools = "1,5,8";
        guiderVerifyBean.dnEducations = new ArrayList<GuiderEducationHistoryBean>();
        GuiderEducationHistoryBean guiderEducationHistoryBean = new GuiderEducationHistoryBean();
        guiderEducationHistoryBean.setStartDate("1970-1");
        guiderEducationHistoryBean.setEndDate("1973-1");
        guiderEducationHistoryBean.schoolName = "教育经历-学校名称";
        guiderEducationHistoryBean.professionName = "专业名称";
        guiderEducationHistoryBean.degree = "获得学位";
        guiderEducationHistoryBean.url = "http://203.0.113.10:80/down/1480670560403_80_.jpg";
        guiderVerifyBean.dnEducations.add(guiderEducationHistoryBean);

        guiderVerifyBean.dnTrains = new ArrayList<GuiderTrainingHistoryBean>();
        GuiderTrainingHistoryBean guiderTrainingHistoryBean = new GuiderTrainingHistoryBean();
        guiderTrainingHistoryBean.setStartDate("1976-1");
        guiderTrainingHistoryBean.setEndDate("1973-1");
        guiderTrainingHistoryBean.courseName = "接受培训的经历-课程名称";
        guiderTrainingHistoryBean.organiser = "主办机构";
        guiderVerifyBean.dnTrains.add(guiderTrainingHistoryBean);

        guiderVerifyBean.dnSpecialtyTraining = "特长-培训";
        guiderVerifyBean.dnSpecialtyLanguage = "特长-语言";
        guiderVerifyBean.dnSpecialtyOther = "特长-其他";

        guiderVerifyBean.dnPositions = new ArrayList<GuiderPositionBean>();
        GuiderPositionBean guiderPositionBean = new GuiderPositionBean();
        guiderPositionBean.name = "社会职务(身份)";
        guiderPositionBean.position = "社会职务(身份)";
        guiderVerifyBean.dnPositions.add(guiderPositionBean);

        guiderVerifyBean.dnBooks = new ArrayList<GuiderBookBean>();
        GuiderBookBean guiderBookBean = new GuiderBookBean();
        guiderBookBean.setStartDate("2012-5");
        guiderBookBean.setEndDate("2013-9");
        guiderBookBean.name = "参与编写的书名（著作）";
        guiderVerifyBean.dnBooks.add(guiderBookBean);

        guiderVerifyBean.dnCommendName = "推荐人姓名";
        guiderVerifyBean.dnInvitationCode = "邀请码";
        guiderVerifyBean.dnWriting = "http://203.0.113.10:80/down/1480670651951_84_.jpg";
    }

    /**
     * Logging is turned off before init, so the push SDK starts in non-debug mode.
     */
    private void initJPush() {

        JPushInterface.setDebugMode(false);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            // 初始化 JPush
    }

    private void initQiniu() {
        QiNiuUtils.getInstance().init(this);
    }

    /**
     * Uses the application context, so the toast does not depend on any activity; like any Toast
     * it must be shown from a thread with a Looper, normally the main thread.
     */
    public static void makeShortToast(String str){
        Toast.makeText(mContext , str , Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the string resource through the application context and then delegates to the
     * String overload.
     */
    public static void makeShortToast(int resource){

        makeShortToast(mContext.getString(resource));
    }

    /**
     * Clears the per-chat, order and voice state and swaps in a fresh GuiderVerifyBean. It resets
     * msgSeed to 1 and drops the chat channel references through getInstance(), so it needs
     * onCreate to have run. Flags such as isGuider and currentOrderId are not touched.
     */
    public static void reset(){
        chatTo = 0;
        chatToUser = null;
        verifyGuider = "";
        chatModel = null;
        chatActivity = null;
        freeChat.clear();
        chatPrivacy.clear();
        guiderVerifyBean = null;
        guiderVerifyBean = new GuiderVerifyBean();
        respPaymentOrder = null;
        reserveOrderBean = null;
        respRecharge = null;
        getInstance().msgSeed = 1;
        getInstance().chatChannel = null;
        getInstance().chatGroup = null;
        chatVoiceActivity = null;
        channelId = 0;
        voiceNumbers = 0;
        firstVoiceId = 0;
        otherVoidId = 0;
    }

    /**
     * Finishes every cached activity that is not null, in list order.
     */
    public static void exit(){
        for (Activity acitvity : activityCach){
            if(null != acitvity){
                acitvity.finish();
            }
        }
    }

    /**
     * Each helper is cleared before the list itself is emptied, so no cached helper is skipped.
     */
    public static void cleanNotify(){
        for(DNNotiFyUtil notify : notifyCache)
            notify.clear();

        notifyCache.clear();
    }

    /**
     * Overwrites the saved "userBean" entry in the private "user" preferences with an empty string
     * rather than removing the key. apply() writes to disk asynchronously, and the login time gap
     * is then cleared as well.
     */
    public void clearUserData(){
        SharedPreferences s = this.getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        // 清空保存的用户信息
        editor.putString("userBean", "");
        editor.apply();

        S.clearLoginTimeGap(this);
    }

    /**
     * Hold the current countdown timer and task so stopRobTimer can cancel both.
     */
    private Timer robTimer;
    private RobTimerTask robTimerTask;
    /**
     * curTIme is the elapsed time already counted, in milliseconds. The first tick fires after 1 s
     * and then every 1 s, each adding 1000, so a start of 0 reaches the 300000 ms limit after 300
     * ticks, and a start of 240000 after 60 ticks.
     */
    public void startRobTimer(long curTIme) {
        robTimer = new Timer();
        robTimerTask = new RobTimerTask(curTIme);
        robTimer.schedule(robTimerTask, 1000, 1000);
        Log.i("RobTimerTask","当前精准预约计时开始");
    }

    /**
     * Cancels the Timer so no further ticks run, and marks the task finished so that a tick
     * already in progress returns early when it checks the flag.
     */
    public void stopRobTimer() {
        if (robTimer != null) {
            robTimer.cancel();
            robTimer = null;
        }
        if (robTimerTask != null) {
            robTimerTask.finish();
            robTimerTask.cancel();
            robTimerTask = null;
        }
    }

    /**
     * An inner class running on the Timer's background thread; it reads the static currentActivity
     * when the limit is reached.
     */
    class RobTimerTask extends TimerTask {


        private long curTIme;//毫秒为单位
        /**
         * 1000 * 60 * 5 = 300000 ms, which is five minutes.
         */
        private long maxTime = 1000 * 60 * 5;//5分钟
        private boolean finish;


        public RobTimerTask(long curTIme) {
            this.curTIme = curTIme;
        }

        @Override
        public void run() {
            // Once finish is set, every later tick returns at once; the Timer itself keeps firing
            // until stopRobTimer cancels it.
            if (finish){
                return;
            }
            curTIme += 1000;
            Log.i("RobTimerTask","当前精准预约计时时间="+curTIme);

            // At or past the limit, it opens the match-result screen from the current activity,
            // closes that activity only if it is a WaitActivity, then sets finish so this branch
            // runs at most once.
            if (curTIme >= maxTime) {
                //跳转匹配未成功页面
                Intent intent = new Intent(currentActivity, MateReslutActivity.class);
                currentActivity.startActivity(intent);
                if (currentActivity instanceof WaitActivity){
                    currentActivity.finish();
                }
                curTIme = 0;
                finish = true;
            }
        }

        /**
         * Also zeroes the elapsed time; stopRobTimer calls this before cancelling the task.
         */
        public void finish(){
            finish = true;
            curTIme = 0;
            Log.i("RobTimerTask","当前精准预约计时结束");
        }
    }

    /**
     * Same lazy, lock-guarded start as initWorkerThread, but for the video worker; a second call
     * while a thread exists does nothing.
     */
    public synchronized void initWorkerVideoThread() {
        if (mWorkerVideoThread == null) {
            mWorkerVideoThread = new WorkerVideoThread(getApplicationContext());
            mWorkerVideoThread.start();
            mWorkerVideoThread.waitForReady();
        }
    }

    /**
     * Returns null before initWorkerVideoThread and after deInitWorkerVideoThread.
     */
    public synchronized WorkerVideoThread getWorkerVideoThread() {
        return mWorkerVideoThread;
    }

    /**
     * Must only follow initWorkerVideoThread, since the field is used without a null check. It
     * waits for the thread to end in join and clears the field even if that wait is interrupted.
     */
    public synchronized void deInitWorkerVideoThread() {
        mWorkerVideoThread.exit();
        try {
            mWorkerVideoThread.join();
        }catch (InterruptedException e) {
            e.printStackTrace();
        }

        mWorkerVideoThread = null;
    }
}
