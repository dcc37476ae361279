/*
 * Turns an HTTP response body into app objects chosen by action code. The body is read as UTF-8
 * text, normalized into a JSONObject by superResolveResult, then handed to a per-action parser.
 * Most parsers read a numeric code and treat 0 as success, with the payload under msg. Several
 * parsers also write into MarketAPI static state (version info, channel ids, login uid and URL),
 * and the login parser caches user data through DataCache, so parsing has effects beyond the
 * returned value. Parse failures are swallowed, and callers see null, an empty or partial
 * collection, or a map missing keys.
 */
package com.zenmedor.app_171h5.common;

import android.content.Context;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.Session;
import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.common.vo.BannerInfo;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.common.vo.GameInfoSerializable;
import com.zenmedor.app_171h5.common.vo.VersionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseFactory {
    private Session mSession;
    public ApiResponseFactory() {

    }

    /**
     * Returns null when the body stream is missing, the action has no case below, or reading
     * throws; ApiAsyncTask turns that null into 610.
     */
    public Object getResponse(Context context, int action, HttpResponse httpResponse) {
        Object response = null;
        mSession = Session.get(context);
        try {
            Utils util = new Utils();
            InputStream is = util.getInputStreamResponse(httpResponse);
            if (is == null) {
                return response;
            }
            String resultText = readInputStream(is);
          // Several actions share one parser: top, newest and ranking all parse as game lists,
          // while registration, code, play, payment result and password reset all parse as a
          // code/msg map.
          switch (action) {
               case Constants.ACTION_GETDATA: {         //应用列表
                    response = parseData(resultText);
                   break;
               }case Constants.ACTION_TOPGAMES:
               case Constants.ACTION_NEWESTGAMES:
               case Constants.ACTION_RANKINGGAMES: {         //游戏列表
                    response = parseTopGame(resultText);
                    break;
               }case Constants.ACTION_SEARCHWORDS: {        //搜索关键字
                    response = parseSearchWords(resultText);
                    break;
               }case Constants.ACTION_LOGIN: {        //登录接口
                    response = parseLogin(resultText);
                    break;
               }case Constants.ACTION_REG:
               case Constants.ACTION_CODE:
               case Constants.ACTION_PLAY:
               case Constants.ACTION_ALIPAY_RESULT:
               case Constants.ACTION_FIND_PWD: {
                    response = parseMsg(resultText);
                    break;
               }case Constants.ACTION_SIGN: {
                    response = parseSign(resultText);
                    break;
               }case Constants.ACTION_SEARCH: {        //按关键字搜索
                    response = parseSearchGame(resultText);
                    break;
               }case Constants.ACTION_MYPLAYED: {        //我的游戏
                   response = parseMyplayed(resultText);
                   break;
               }
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
    /**
     * ===========AppsResult============
     * 应用列表
     */
    private ArrayList<Object> parseData(String resultText) {
        // msg is an array of arrays in which position decides meaning: positions 5, 6 and 7 hold
        // banners, version info and channel ids, and every other position holds a game list.
        JSONObject resultObject = superResolveResult(resultText);
        ArrayList<Object> list = new ArrayList<Object>();
        try {
            // A non-zero code returns null; an unparseable body has no code key, so getInt throws
            // and the empty list is returned.
            int code = resultObject.getInt("code");
            if (code!=0) {        //bad error
                return null;
            }
            JSONArray obj = resultObject.getJSONArray("msg");
            // Only position 5 and the default case add to the list. With eight arrays the result
            // has six entries: the game lists from positions 0 to 4, then the banner list, and any
            // later positions append further game lists. An exception midway returns what was
            // added so far.
            for(int i=0;i<obj.length();i++){
                switch (i) {
                    case 5:  list.add(parseBanner(obj.getJSONArray(i)));  break;  //Banner
                    // Version and channel data go into MarketAPI rather than into the returned
                    // list.
                    case 6:  MarketAPI.setVersionInfo(parseVersion(obj.getJSONArray(i)));  break;  //版本信息
                    case 7:  parseChanIdInfo(obj.getJSONArray(i)); break;  //渠道ID（qq/微信等）
                    default: list.add(parseGame(obj.getJSONArray(i))); break;
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Reads the first object only; a missing key stops at that setter, leaving the earlier
     * MarketAPI values set and the later ones unchanged.
     */
    private void parseChanIdInfo(JSONArray obj) {
        try {
            JSONObject banner = obj.getJSONObject(0);
            MarketAPI.setAppWxId(banner.getString("APP_WX_ID"));  //微信ID
            MarketAPI.setAppSecret(banner.getString("APP_SECRET"));
            MarketAPI.setPrivate_key(banner.getString("private_key"));
            MarketAPI.setAppId(banner.getString("appId"));
            MarketAPI.setPlayKey(banner.getString("playKey"));
            MarketAPI.setAppQqId(banner.getString("APP_QQ_ID"));  //QQID

        } catch (Exception e) {
        }
    }

    /**
     * Never returns null; the fields are filled in order, so a missing key leaves that field and
     * every later one at its default.
     */
    private VersionInfo parseVersion(JSONArray obj) {
        VersionInfo info=new VersionInfo();
        try {
            JSONObject msg = obj.getJSONObject(0);
            info.v_num=msg.getInt("v_num");  //版本号
            info.v_no=msg.getString("v_no");  //版本名字
            info.v_title=msg.getString("v_title");  //标题
            info.v_msg=msg.getString("v_msg");  //内容
            info.v_puss=msg.getInt("v_puss");  //是否强制更新
            info.v_down_url=msg.getString("v_down_url");  //下载地址
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * ====获取banner图====
     */
    private ArrayList<BannerInfo> parseBanner(JSONArray obj) {
        ArrayList<BannerInfo> banners=new ArrayList<BannerInfo>();
        try {
            for(int i=0;i<obj.length();i++){
                JSONObject banner = obj.getJSONObject(i);
                BannerInfo info=new BannerInfo();
                info.b_url=banner.getString("b_url");
                info.b_type=banner.getString("b_type");
                info.b_gameId=banner.getString("b_gameId");
                info.b_wurl=banner.getString("b_wurl");
                banners.add(info);
            }
        } catch (Exception e) {
        }
        return banners;
    }

    /**
     * ===========MyPlayedResult============
     * 我的游戏
     */
    public ArrayList<GameInfo> parseMyplayed(String resultText){
        ArrayList<GameInfo> list = null;
        JSONObject resultObject = superResolveResult(resultText);
        try {
            int code = resultObject.getInt("code");
            if (code == 0) {
                JSONArray gameArray = resultObject.getJSONArray("msg");
                list = parseGame(gameArray);
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * ===========GameResult============
     * 游戏列表
     */
    private ArrayList<GameInfo> parseTopGame(String resultText){
        ArrayList<GameInfo> list = null;
        JSONObject resultObject = superResolveResult(resultText);
        try {
            int code = resultObject.getInt("code");
            if (code == 0) {
                JSONArray gameArray = resultObject.getJSONArray("msg");
                list = parseGame(gameArray);
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * ===========keywordsResult============
     * 关键字搜索应用
     */
    private ArrayList<GameInfoSerializable> parseSearchGame(String resultText){
        ArrayList<GameInfoSerializable> list = null;
        JSONObject resultObject = superResolveResult(resultText);
        try {
            int code = resultObject.getInt("code");
            if (code == 0) {
                JSONArray gameArray = resultObject.getJSONArray("msg");
                list = parseSearchGame(gameArray);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * ===========登录接口============
     */
    private HashMap<String,String> parseLogin(String resultText){
        JSONObject resultObject = superResolveResult(resultText);
        HashMap<String,String> map=new HashMap<String,String>();

        try {
            int code = resultObject.getInt("code");
            if (code != 0) {
                map.put("code", ""+code);
                map.put("msg", ""+resultObject.getString("msg"));
            } else {
                JSONObject obj = resultObject.getJSONObject("msg");
                map.put("code", ""+code);
                map.put("uid", obj.getString("uid"));
                map.put("g_url", obj.getString("g_url"));
                // The uid is stored before userData is built, so the cached string carries the new
                // uid next to the uname MarketAPI already holds.
                MarketAPI.setUid(obj.getString("uid"));
                String userData = "uname:" + MarketAPI.getUname() + ",uid:" + MarketAPI.getUid();
                MarketAPI.setMshow(true);
                MarketAPI.setG_url(map.get("g_url"));
                DataCache dataCache=new DataCache();
                // Cached as text of the form uname:<name>,uid:<id> under the key user.
                dataCache.put("user",userData);  //缓存用户信息
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * ===========通用消息结果============
     */
    private HashMap<String,String> parseMsg(String resultText){
        JSONObject resultObject = superResolveResult(resultText);
        HashMap<String,String> map=new HashMap<String,String>();
        try {
            map.put("code", ""+resultObject.getInt("code"));
            map.put("msg", ""+resultObject.getString("msg"));
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * ===========签名信息============
     */
    private HashMap<String,String> parseSign(String resultText){
        JSONObject resultObject = superResolveResult(resultText);
        HashMap<String,String> map=new HashMap<String,String>();
        try {
            int code = resultObject.getInt("code");
            if(code != 0) {
                return null;
            } else {
                JSONObject obj = resultObject.getJSONObject("msg");
                map.put("rsa2", ""+obj.getString("rsa2"));
                map.put("appid", ""+obj.getString("appid"));
                map.put("time", ""+obj.getString("time"));
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * ===========keywordsResult============
     * 解析搜索关键字
     */
    private ArrayList<Object> parseSearchWords(String result){
        JSONObject resultObject = superResolveResult(result);
        ArrayList<Object> list = new ArrayList<Object>();

        try {
            int code = resultObject.getInt("code");
            if (code != 0) {
                return null;
            } else {
                JSONArray array = resultObject.getJSONArray("msg");

                // Each keyword object needs s_words; a failure here returns the list still empty,
                // and a missing second array leaves only the keywords.
                JSONArray obj = array.getJSONArray(0);
                ArrayList<String> sWords = new ArrayList<String>();
                for(int i =0; i < obj.length(); i++){
                    JSONObject aJobj = obj.getJSONObject(i);
                    sWords.add(aJobj.getString("s_words"));
                }
                list.add(sWords);
                JSONArray gameArray = array.getJSONArray(1);
                list.add(parseGame(gameArray));
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * ===========keywordsResult============
     * 解析搜索关键字
     */
    private ArrayList<String> parseSearchWords( JSONArray obj){

        ArrayList<String> sWordsList = new ArrayList<String>();
        try {
            for(int i =0; i < obj.length(); i++){
                JSONObject aJobj = obj.getJSONObject(i);
                sWordsList.add(aJobj.getString("s_words"));
            }
        } catch (Exception e) {
        }
        return sWordsList;
    }

    /**
     * ===========手动搜索应用============
     * 解析基本游戏信息, 可解析游戏列表信息
     */
    private ArrayList<GameInfoSerializable> parseSearchGame(JSONArray gameList) {

        ArrayList<GameInfoSerializable> game_list=new ArrayList<GameInfoSerializable>();

        try {
            // Stops at the first entry that lacks any of the seven keys and returns the games
            // parsed before it.
            for (int i = 0; i < gameList.length(); i++) {
                JSONObject obj = gameList.getJSONObject(i);
                GameInfoSerializable gameinfo = new GameInfoSerializable();
                gameinfo.setGameId(obj.getString("gameId"));
                gameinfo.setG_name(obj.getString("g_name"));
                gameinfo.setG_logo(obj.getString("g_logo"));
                gameinfo.setG_type(obj.getString("g_type"));
                gameinfo.setG_score(obj.getString("g_score"));
                gameinfo.setG_active(obj.getString("g_active"));
                gameinfo.setG_url(obj.getString("g_url"));
                game_list.add(gameinfo);
            }
        } catch (Exception e) {
        }

        return game_list;
    }
    /**
     * 解析基本游戏信息, 可解析游戏列表信息
     */
    private ArrayList<GameInfo> parseGame(JSONArray gameList) {

        ArrayList<GameInfo> game_list=new ArrayList<GameInfo>();

        try {
            for (int i = 0; i < gameList.length(); i++) {
                JSONObject obj = gameList.getJSONObject(i);
                GameInfo gameinfo = new GameInfo();
                gameinfo.gameId = obj.getString("gameId");
                gameinfo.g_name = obj.getString("g_name");
                gameinfo.g_logo = obj.getString("g_logo");
                gameinfo.g_type = obj.getString("g_type");
                gameinfo.g_score = obj.getString("g_score");
                gameinfo.g_active = obj.getString("g_active");
                gameinfo.g_url = obj.getString("g_url");
                game_list.add(gameinfo);
            }
        } catch (Exception e) {
        }

        return game_list;
    }

    /**
     * Trims whitespace and drops a leading byte order mark before parsing.
     */
    public JSONObject superResolveResult(String result) {
        JSONObject rtnObject = null;
        try {
            if (result != null) {
                result = result.trim();
                if(result.startsWith("\ufeff")) {
                    result = result.substring(1);
                }
            }
            // 获得json对象的值
            if (result.startsWith("{")) {
                rtnObject = new JSONObject(result);
            } else {
                rtnObject = new JSONObject(result.substring(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON解析失败时返回错误对象
            rtnObject = new JSONObject();
            try {
                rtnObject.put("success", false);
                rtnObject.put("message", "解析错误");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return rtnObject;
    }


    /**
     * Reads the body as UTF-8. readLine strips line breaks, so the lines are joined with nothing
     * between them. An IOException returns whatever was read before it.
     */
    private String readInputStream(InputStream is) {
        String text = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            try {
                String temp;
                while ((temp = in.readLine()) != null) {
                    text += temp;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }
}
