/*
 * Loads a test page in a WebView, pulls its body HTML back through a JavaScript bridge, extracts
 * resource URLs with a regex and hands a filtered list to the GetUrlInterface callback. startTest
 * sets the regex, limits and a timeout timer, then starts loading. Extraction is triggered either
 * three seconds after the first page finish or when the timer expires, whichever claims the
 * isLoadFinish gate first. The bridge method showSource runs the regex, tears everything down
 * through destroyGet and passes the result to backData, which keeps the first URL, a random one or
 * a bounded prefix. A load error instead reports a failure and tears down.
 */
package com.chinamobile.ots_live_video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.ots_live_video.bean.TestResource;
import com.chinamobile.ots_live_video.interfaces.GetUrlInterface;
import com.chinamobile.ots_live_video.util.AcquireURLTools;
import com.chinamobile.ots_live_video.util.RegexUrlResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "HandlerLeak", "InflateParams"})
public class GetUrlList {
    //GetUrlInterface(接口)，mGetUrlList(单例),mContext(全局context)
    private GetUrlInterface mGetUrlInterface;
    // Shared instance returned by getInstanse; destroyGet sets it back to null, so the next
    // getInstanse call builds a fresh object.
    private static GetUrlList mGetUrlList;
    // Static and overwritten by every constructor and getInstanse call; startTest builds its
    // WebView from this field, not from its own context argument.
    private static Context mContext;
    //getUrlList，获取地址
    AcquireURLTools videoroomlist = new AcquireURLTools();
    String url = "";
    //定义正则表达式
    String regexurl ="";
    String regexname="111";
    private static WebView webView;
    // Seconds; it is multiplied by 1000 when scheduling, so 30 gives a 30000 ms timeout.
    private int timeOut = 30;//获取地址超时时间(秒)
    private int urllisttype = 1;//返回列表的类型
    private int maxCount = 10;
    String urlEnd;
    private String urlType = "browse";
    private Timer obtainUrlTimer;
    private TimerTask obtainUrlTimerTask;
    // One-shot gate shared by the timeout task, onReceivedError and onPageFinished: whichever runs
    // first flips it to false, and the other paths then do nothing.
    private boolean isLoadFinish = true;
    private boolean error;
    // Set when a delayed extraction is scheduled and cleared in backData, so another page finish
    // cannot schedule a second extraction while one is pending.
    private boolean finishboolean;


    public GetUrlList(Context context){
        mContext = context;

    }
    public GetUrlList(Context context,GetUrlInterface getUrlInterface){
        mContext = context;
        mGetUrlInterface = getUrlInterface;
    }

    public void setInterface(GetUrlInterface getUrlInterface){
        mGetUrlInterface = getUrlInterface;
    }
    // Lazily creates the shared instance; while one exists, later calls ignore both arguments and
    // keep the first callback.
    public static GetUrlList getInstanse(Context context, GetUrlInterface getUrlInterface){
        if(mGetUrlList == null){
            mGetUrlList = new GetUrlList(context,getUrlInterface);
            mContext = context;
        }

        return mGetUrlList;
    }
    /**
     * 获取资源视图控件
     */
    public WebView startTest(Context context,TestResource testResource,String ScriptPath,String type) {
        url = testResource.getUrl();
        urlEnd = url;
        urlType = type;
        regexurl = testResource.getRegexurl();
        // The regex read from testResource is replaced by the one looked up from the script file
        // by list type and URL.
        regexurl = RegexUrlResource.getInstanse(context,ScriptPath).getRegex(urlType,url);
        // 正则中 # 代表双引号, @ 代表反斜杠
        regexurl = regexurl.replace("#", "\"");
        regexurl = regexurl.replace("@", "\\");
        regexname="111";
        regexname = regexname.replace("#", "\"");
        regexname = regexname.replace("@", "\\");
        timeOut = testResource.getGetTimeOut();//获取timeout时间
        urllisttype = testResource.getUrllisttype();
        maxCount = testResource.getSourceNum();
        // The timeout clock starts before the WebView exists, so it covers creating the view as
        // well as loading the page.
        obtainLiveUrlTimer(timeOut);

        webView = new WebView(mContext);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The name local_obj must match the object that the handler's injected javascript calls
        // showSource on.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(),"local_obj");
        webView.setWebViewClient(new URLWebViewClient());
        webView.loadUrl(url);
        return webView;
    }
    /**
     *定时获取网址超时
     */
    private void obtainLiveUrlTimer(int timeOut) {
        obtainUrlTimer = new Timer();
        obtainUrlTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                // Skips extraction when the page has already finished or failed, because either of
                // those paths has already cleared isLoadFinish.
                if (mHandler != null && isLoadFinish) {
                    isLoadFinish = false;
                    mHandler.sendMessage(msg);
                }
            }
        };
        //超时时间到执行run方法
        obtainUrlTimer.schedule(obtainUrlTimerTask, timeOut * 1000);

    }
    /**
     * 把地址列表拼成JSON字符串
     */
    private String jsonSpell(List<String> _liveroomlist){
        // For ["a","b"] this builds {"liveurldata":{ "urllist": [ {"url": "a"},{"url": "b"}]}};
        // the closing brackets are appended only together with the last element.
        StringBuffer live= new StringBuffer();
        live.append("{\"liveurldata\":{");
        live.append(" \"urllist\": [ ");
        for(int i=0 ; i<_liveroomlist.size() ; i++){

            String roominfo= _liveroomlist.get(i);
            if(i==_liveroomlist.size()-1){
                live.append("{\"url\": \""+roominfo+"\"}]}}");
            }else{
                live.append("{\"url\": \""+roominfo+"\"},");
            }
        }
        return live.toString();
    }
    // Bound to the main looper so the javascript injection runs on the UI thread, even when
    // message 0 is sent from the Timer thread or the delay thread.
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // 通过JS接口把网页body内容回传给showSource
                    if(webView!=null ){
                        webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
                    }

                    break;
            }

        }

    };

    class URLWebViewClient extends WebViewClient{

        /**
         * 主要是对页面进行加载(加载url)。
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("debug","shouldOverrideUrlLoading_Loading url= "+url);
            // Always returns true, so the WebView never follows a link on its own: URLs containing
            // either of these two substrings are dropped, and all others are reloaded into the
            // same view.
            if (url.contains("panda") || url.contains("qiyi")) {
                return true;
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("debug","onPageStarted_started url= "+url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Acts only if neither a page finish nor the timeout has already claimed the gate; the
            // callback is told about the error before the view is torn down.
            if(isLoadFinish){
                isLoadFinish = false;
                error = true;
                mGetUrlInterface.getUrlError("加载网页失败，请检查网络！");
                destroyGet();
            }
        }

        /**
         * 加载完成执行js脚本，并取出文档内容。
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("debug","onPageFinished_Finished url= "+url);
            super.onPageFinished(view, url);
            if(isLoadFinish){
                isLoadFinish = false;
                if(error){
                    error = false;
                }
                else if(!finishboolean){
                    finishboolean = true;
                    // Records the final URL after redirects, while the url field passed to the
                    // regex stays the one originally requested.
                    urlEnd = url;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits three seconds after the finish event before asking for the
                                // HTML, giving page scripts time to fill the body; it runs on its
                                // own thread so the UI thread is not blocked.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }

            }
        }

    }

    /**
     * 获取网页内容
     * */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {
            // Called from the page's JavaScript on a WebView background thread rather than the UI
            // thread, which is why destroyGet posts the destroy to the view.
            if (null != html && !html.equals("")) {
                List<String> liveroomlist = videoroomlist
                        .getResourceUrlList("livevideo", url,
                                html, regexurl);
                // Tears down before delivering the list, so a callback that calls getInstanse
                // again gets a new instance instead of this one.
                destroyGet();
                backData(liveroomlist);
            } else {
                mGetUrlInterface.getUrlError("过滤条件错误，获取列表失败");
                destroyGet();
            }
        }
    }

    /**
     * 完成列表返回
     */
    public void backData(List<String> liveroomlist){
        // A null or empty result from the regex takes the error branch.
        if(liveroomlist!=null&&liveroomlist.size()>0){
            List<String> backliveroomlist = new ArrayList<String>();
            /**
             * urllisttype: 1 取第一个, 2 随机取一个, 其他 取前maxCount个
             */
            if(urllisttype == 1){
                backliveroomlist.add(liveroomlist.get(0));
                mGetUrlInterface.getUrlList(backliveroomlist);
            }
            else if(urllisttype == 2){
                Random random = new Random();
                backliveroomlist.add(liveroomlist.get(random.nextInt(liveroomlist.size())));
                mGetUrlInterface.getUrlList(backliveroomlist);
            }
            else{
                // Example: with 5 URLs, maxCount 3 returns the first 3, while maxCount 8 or 0
                // returns all 5 unchanged.
                if( maxCount <= liveroomlist.size() && maxCount != 0){
                    for(int i=0;i<maxCount;i++) {
                        backliveroomlist.add(liveroomlist.get(i));
                    }
                    mGetUrlInterface.getUrlList(backliveroomlist);
                }
                else
                    mGetUrlInterface.getUrlList(liveroomlist);

            }
            // Cleared so that a later page finish may schedule a new extraction.
            finishboolean = false;
        }
        else{
            Log.i("==LiveVideo==", "==liveroomlist=="+ (liveroomlist == null ? 0 : liveroomlist.size()));
            finishboolean = false;

            mGetUrlInterface.getUrlError("获取列表失败,请重试！");
        }

    }

    /**
     * 销毁
     */
    public void destroyGet(){
        if(webView!=null){
            final WebView view = webView;
            // A WebView must be destroyed on its own thread, and this method may run on the
            // JavaScript bridge thread, so the destroy is posted to the view instead of being
            // called directly.
            view.post(new Runnable() {

                @Override
                public void run() {
                    view.destroy();
                }
            });
        }
        webView = null;
        mContext = null;
        mGetUrlList=null;
        // Cancelling the timer stops a pending timeout from injecting javascript after teardown.
        if(obtainUrlTimer!=null){
            obtainUrlTimer.cancel();
            obtainUrlTimer = null;
        }
    }

}
