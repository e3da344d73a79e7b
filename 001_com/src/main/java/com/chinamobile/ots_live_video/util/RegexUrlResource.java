/*
 * Loads URL matching rules once into a shared static list, and for a scene and a page URL picks
 * the regular expression to apply. Each rule is one line of three fields joined by $$: the scene
 * name, a URL fragment and a pattern. getInstanse must be called before getRegex, because it
 * creates the single instance and fills the list. It reads the file at the given path when that
 * file exists, and otherwise a bundled asset. Later calls return the same instance and ignore
 * their arguments, so the path passed first decides the rules for the whole process.
 */
package com.chinamobile.ots_live_video.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RegexUrlResource {
    private static RegexUrlResource regexUrlResource=null;
    private static List<String> regexurl;
    public static RegexUrlResource getInstanse(Context context,String path){
        if(regexUrlResource==null){
            regexUrlResource=new RegexUrlResource();
            regexurl= new ArrayList<>();
            File mFile= new File(path);
            // If the file exists but cannot be read, readFile returns an empty or partial list and
            // the asset is not consulted, so getRegex then finds fewer or no rules.
            if (mFile.exists()){
                regexurl= readFile(path);
            }else{
                regexurl= getFromAssets(context, "OTSScript_livevideo_v1.0.0.json");
            }
        }
        return regexUrlResource;
    }


    /**
     * 根据url得到正则表达式
     * @param senceType 场景:browse,video,download
     * @param url
     * @return
     */
    public String getRegex(String senceType,String url){
        // Looks only at the first two rules of the given scene, in list order, whose fragment occurs in url, and
        // returns the pattern of the one with the longer fragment. On equal length the second one
        // wins. For "m.douyu.com/list/1", "m.douyu.com" (11 chars) matches first and
        // "m.douyu.com/list" (16 chars) second, so the second rule's pattern is returned. The
        // fields are indexed directly, so lines with fewer than three $$ fields are skipped, and url
        // must match at least one rule of the scene.
        String openMatch="";
        String closeMatch="";
        for(String regexurlinfo:regexurl){
            // The separator is escaped because $ is a regex metacharacter in String.split; a line
            // such as "video$$m.le.com$$pattern" splits into exactly three fields.
            String[] fields=regexurlinfo.split("\\$\\$");
            if(fields.length<3||!fields[0].equals(senceType)){
                continue;
            }
            //第一个匹配url的规则
            if(url.contains(regexurlinfo.split("\\$\\$")[1])&&openMatch.equals("")){
                openMatch=regexurlinfo;
                continue;
            }
            //第二个匹配url的规则
            if(url.contains(regexurlinfo.split("\\$\\$")[1])&&!openMatch.equals("")){
                closeMatch=regexurlinfo;
                break;
            }
        }
        String maxPatch="";
        // With no second match the first rule's pattern is used. If nothing matched at all,
        // openMatch is still empty, "".split gives a single element, and reading index 2 throws
        // ArrayIndexOutOfBoundsException to the caller.
        if(closeMatch.equals("")){
            maxPatch=openMatch.split("\\$\\$")[2];
        }else{
            if(openMatch.split("\\$\\$")[1].length()>closeMatch.split("\\$\\$")[1].length()){
                maxPatch=openMatch.split("\\$\\$")[2];
            }else{
                maxPatch=closeMatch.split("\\$\\$")[2];
            }
        }
        return maxPatch;
    }

    /**
     * 读取文件内容
     * @param filePath 文件路径
     */
    public  static List<String> readFile(String filePath){
        // Returns the file's lines in order. When the path is not a regular file, or reading
        // fails, it prints a message and returns what was collected so far, which may be an empty
        // list.
        List<String> cityname = new ArrayList<>();
        try {
            // The charset is named explicitly, so the rule text decodes as UTF-8 whatever the
            // device default is.
            String  encoding="UTF-8";
            File file=new File(filePath);
            if(file.isFile() && file.exists()){ //判断文件是否存在
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file),encoding);// 考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while((lineTxt = bufferedReader.readLine()) != null){
                    // readLine already strips the line terminator, so this split returns the line
                    // itself as one element; a blank line gives [""] and is added as an empty
                    // string.
                    String[] lines=lineTxt.split("\n");
                    if(lines!=null&&lines.length>0){
                        for(String line:lines){
                            cityname.add(line);
                        }
                    }
                }
                read.close();
            }else{
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return cityname;
    }

    /**
     * 从asset路径下读取对应文件,按行输出
     * @return
     */
    public static List<String> getFromAssets(Context context,String path){
        List<String> cityname = new ArrayList<>();
        try {
            // No charset is given here, so the asset is decoded with the platform default charset,
            // unlike readFile, which names UTF-8.
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(path));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null) {
                cityname.add(line);
            }
            bufReader.close();
            inputReader.close();
        } catch (Exception e) {
            // A missing asset or a read error is only logged; the caller receives the lines read
            // before the failure.
            e.printStackTrace();
        }
        return cityname;
    }

    /**
     * 加载正则数据
     */
    private static void loadData(){
        //直播
        regexurl.add("livevideo$$m.douyu.com$$a href=#/[0-9]+#><div class=#room-show#");
        regexurl.add("livevideo$$m.douyu.com/list$$a href=#/[0-9]+# class=#live#");
        regexurl.add("livevideo$$m.douyu.com/roomlists$$a href=#/[0-9]+# class=#live#");
        regexurl.add("livevideo$$m.huya.com$$a href=#http://m.huya.com/[0-9a-zA-Z]+# data-uid");
        regexurl.add("livevideo$$wap.yy.com$$# data-url=#/[^@s]+/[^@s]*/[^@s]+#");
        regexurl.add("livevideo$$tv.cctv.com/live$$href=#http://tv.cctv.com/live/[^@s]+/#");
        regexurl.add("livevideo$$chushou.tv$$vedioroom[^@s] href=[^@s]/room/[^@s]+#");
        regexurl.add("livevideo$$www.huajiao.com$$a href=#/l/[0-9]+# class=#card-item-in");
        regexurl.add("livevideo$$m.panda.tv$$a href=#/[0-9]+#>[^/S]+cover#");
        regexurl.add("livevideo$$www.inke.cn$$a href=#./live.html[^@s]+#");
        regexurl.add("livevideo$$www.iqiyi.com$$a href=#http://www.iqiyi.com/[^@s]+.html# title=#(.*?)# target=#qiyiblank# rseat=#702221_all#>(.*?)</a></p>");
        regexurl.add("livevideo$$m.zhanqi.tv$$data-roomid=#[0-9]+# data-code=#[0-9]+#");
        regexurl.add("livevideo$$m.quanmin.tv$$class=#w-video# href=#/[0-9a-zA-Z]+#");
        regexurl.add("livevideo$$m.v.6.cn$$a href=#/[0-9]+# class=#livelist");
        regexurl.add("livevideo$$x.pps.tv$$style=#display: none;# href=#/room/[0-9]+#");
        regexurl.add("livevideo$$m.longzhu.com$$<a href=#//[^@s]+# data-label=#H5-list-enter");
        regexurl.add("livevideo$$live.bilibili.com$$href=#/[0-9]+#[^/s]*<");
        //浏览
        regexurl.add("browse$$3g.163.com$$a target=#[^@s]+# href=#http://[^@s]+#");
        regexurl.add("browse$$info.3g.qq.com$$<a href=#http://[^@s]+# class=#a-lk#>");
        regexurl.add("browse$$www.yidianzixun.com$$data-index=#[0-9]+# href=#/[^@s]+# class=#doc doc-news bottom");
        regexurl.add("browse$$m.sohu.com$$<a href=#/[^@s]+#>[@s]*<span class=#[^@s]+#");
        regexurl.add("browse$$i.ifeng.com$$p><a href=#http://[^@s]+#");
        regexurl.add("browse$$news.sina.cn$$<a href=#http://[^@s]+# data-docid=#[^@s]+#");
        //视频
        regexurl.add("video$$m.v.qq.com$$li class=#item#><a href=#//[^@s]+.html#");
        regexurl.add("video$$m.iqiyi.com$$href=#http://[^@s]+.html# class=#piclist-link");
        regexurl.add("video$$tv.youku.com$$a class=#p-link# href=#//m.youku.com/[^@s]+.html#");
        regexurl.add("video$$m.tv.sohu.com$$a href=#/[^@s]+#><div class=#main_title#");
        regexurl.add("video$$m.baofeng.com$$a href=#[^@s]+.html# class=#all-film#");//暴风影音
        regexurl.add("video$$tv.tudou.com$$h3><a href=#http://[^@s]+# [^@@s]*tui-page");
        regexurl.add("video$$m.mgtv.com$$class=#ub-link# href=#[^@s]+# data-index=#[0-9]+");
        regexurl.add("video$$m.le.com$$class=#a_temp [^@s]*# href=#/[^@s]+.html#");
        regexurl.add("video$$v.ifeng.com$$class=#i-link# href=#http://[^@s]+#");
        //下载
        regexurl.add("download$$www.wandoujia.com$$<a href=#http://[^@s]+# title");
        regexurl.add("download$$m.app.haosou.com$$class=#dl-btn js-downloadBtn# href=#http://[^@s]+#");
        regexurl.add("download$$a.vmall.com$$href=#javascript:wi[^@s]+# class=#app-btn-down");
        regexurl.add("download$$m.mumayi.com$$downurl=#http://[^@s]+#");
        regexurl.add("download$$m.anzhi.com$$<a class=#az_down_btn#[^@@s]*href=#downl[^@s]+#");
    }
}
