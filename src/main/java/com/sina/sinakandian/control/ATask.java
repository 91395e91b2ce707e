/*
 * Base for background network jobs: each task carries a URL, a type code, a priority level and an
 * optional listener. A subclass does its work in run(HttpClient) and reports the outcome through
 * ITaskListener.onTaskFinished. The constants name the type codes and priority levels that callers
 * pick from. The setters should be called before run so the worker sees the final values.
 */
package com.sina.sinakandian.control;

import org.apache.http.client.HttpClient;

abstract public class ATask {
    /**
     * Type codes share one int space with the getType comparisons in subclasses, such as
     * GetImageTask's 1001 to 1003, so each new code must differ from every existing one.
     */
    public static final int TYPE_LOAD_PIC = 110;//加载图片
    public static final int TYPE_GET_XML = 111;//获取xml

    // 获取节目列表 
    public static final int REQ_TYPE_GET_SCHEDULE_LIST = 201;
    // 获取正在热播
    public static final int REQ_TYPE_POST_NOW_HOT_PLAY_LIST = 202;
    //获取正在热播 
    public static final int REQ_TYPE_GET_NOW_PLAY_LIST = 203;
    //获取最近观看与讨论
    public static final int REQ_TYPE_GET_RECENT_LOOK_MSG = 204;
    //获取互动信息 
    public static final int REQ_TYPE_GET_INTER_MSG_LIST = 205;
    //发送微博
    public static final int REQ_TYPE_POST_SEND_WEIBO = 206;
    //发送评论讨论
    public static final int REQ_TYPE_POST_SEND_DISCUSS = 207;
    //获取用户点赞
    public static final int REQ_TYPE_GET_USER_LIKE = 208;
    //获取评论与讨论
    public static final int REQ_TYPE_GET_DISCUSS = 209;
    //获取结束的节目
    public static final int REQ_TYPE_GET_OVER_SCHEDULE = 210;
    //获取EPG节目
    public static final int REQ_TYPE_GET_EPG_FILE = 211;
    //提交登录信息
    public static final int REQ_TYPE_GET_LOG_IN = 212;
    //获取EPG     
    public static final int REQ_TYPE_GET_CHANNEL_BY_EPG = 213;
    //获取升级包
    public static final int REQ_TYPE_GET_NEW_VERSION = 214;
    //订阅
    public static final int REQ_TYPE_GET_SUBCRIBE = 215;
    //删除订阅
    public static final int REQ_TYPE_GET_DELETE_SUBCRIBE = 216;
    //获取用户收藏
    public static final int REQ_TYPE_GET_FAVORITES = 217;
    //获取CID
    public static final int REQ_TYPE_GET_CID = 218;
    //检查是否已经加过收藏
    public static final int REQ_TYPE_GET_CHECK_COLLECTION = 219;
    //截屏分享
    public static final int REQ_TYPE_POST_SNAPSHOT = 220;
    //分享图片信息
    public static final int REQ_TYPE_GET_WEIBO_IMAGE = 221;
    //剧集平均分
    public static final int REQ_TYPE_GET_AVERAGESCORE = 222;
    //获取个人评分
    public static final int REQ_TYPE_GET_PROGRAM_SCORE = 223;
    //获取热门标签
    public static final int REQ_TYPE_GET_HOT_TAGS = 224;
    //播放视频
    public static final int REQ_TYPE_GET_VIDEO_PLAY = 225;

    //获取分类信息
    public static final int REQ_TYPE_GET_CATEGORY = 20;

    /**
     * Priority levels stored by setPriority; DownLoadTask picks BACK_RUNNING_LEVEL.
     */
    public static final int NORMAL_LEVEL = 0;
    public static final int HIGH_LEVEL = 1;
    public static final int BACK_RUNNING_LEVEL = 2;

    private int mPriority = NORMAL_LEVEL;
    /**
     * Stays TYPE_GET_XML until a subclass constructor calls setType.
     */
    private int mType = TYPE_GET_XML;
    private String mUrl = null;
    /**
     * Null means nobody receives the result; both shown subclasses check it before calling
     * onTaskFinished, and GetImageTask recycles its bitmap instead.
     */
    private ITaskListener mListener = null;

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int aPriority) {
        mPriority = aPriority;
    }

    public int getType() {
        return mType;
    }

    public void setType(int aType) {
        mType = aType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public ITaskListener getListener() {
        return mListener;
    }

    public void setListener(ITaskListener aListener) {
        mListener = aListener;
    }

    abstract public void run();

    /**
     * client may be null, in which case the shown subclasses build their own through
     * Util.initHttpClient with their stored context.
     */
    abstract public void run(HttpClient client);
}
