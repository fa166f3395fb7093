/*
 * Builds query URLs for the SDK's help service, fetches each one on a new background thread
 * through JsonTool.getContent, and parses the JSON reply into HelpType, HelpItem and ItemContent
 * objects held in fields. The constructor reads the game, channel, server and user identifiers
 * once from the SDK's SharedPreferences and keeps them as a query tail. Every request appends that
 * tail after its own "?t=" command code. Each create/post method returns as soon as its thread
 * starts, and the class offers no completion callback, so the matching getter sees null or the
 * previous result until that thread has stored its parse. createHelpCenterInfo and
 * createHelpItemByHelpId both replace ptHelpType, so whichever thread assigns last decides what
 * getHelpTypeArray and getHelpItemByHelpId return.
 */
package com.pt.gamesdk.help;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  功能：帮助中心的类，查询用户的问题，可以查询问题集合，特定问题的内容，查询还可以通过
 *        问题ID查询，也可以输入关键字查询，由服务器返回信息
 *        同时用户也可以输入问题进行提交。
 *  API： 1、public void createHelpCenterInfo() —— 查询帮助中心信息集合.
 *        2、public HelpType[] getHelpTypeArray() —— 获取存放帮助信息内容的集合.
 *        3、public void createHelpItemByHelpId(String strHelpId, String ismyHelp, String replyType)
 *                       ——通过帮助信息的类型返回帮助中心信息集合.
 *        4、public HelpType getHelpItemByHelpId() ——获取通过帮助类型返回的帮助中心的内容.
 *        5、public void createHelpItemByKeyWord(String keyWord) ——通过关键字查询帮助信息
 *        6、public HelpItem[] getHelpItemByKeyWord() ——获取通过关键字查询的信息
 *        7、public void createItemContentByItemId(String helpId, String itemId) ——通过帮助的id和帮助信息item的id查询信息
 *        8、public ItemContent getItemContentByItemId() ——获取通过帮助信息的查询的信息
 *        9、public void postUserSuggestionReq(String content, String infoType,
 *           String issueType, String email, String phone) ——提交用户的问题与反馈
 */
public class Help {
    /**
     * Holds the "type" string from the reply to postUserSuggestionReq; it stays null until that
     * request's thread has parsed a reply.
     */
    private String result = null;   // 提交留言是否成功
    /**
     * Query tail filled once in the constructor; each request copies it into its own builder
     * rather than appending to it, so it stays unchanged across calls.
     */
    private StringBuilder urlHead = new StringBuilder();    // HTTP URL中的http请求名一部分
    /**
     * Last complete URL built; every request method overwrites it, and it is read only for the log
     * line.
     */
    private String helpURL = null;        // HTTP请求协议部分

    private int gameId;        // 游戏id
    private int channelId;     // 渠道id
    private int pchannelId;    // 子渠道id
    private int serverId;      // 服务器id
    private String uid;        // 用户id
    private String sign;       // 用户标识码

    /**
     * Written from two request threads: a full category list, or a one-element array from a lookup
     * by help id.
     */
    private HelpType[] ptHelpType;
    /**
     * Results of the last keyword search that returned at least one item.
     */
    private HelpItem[] ptHelpItem;
    /**
     * Detail of the last item fetched by createItemContentByItemId; each successful call replaces
     * it with a fresh object.
     */
    private ItemContent itemContent;

    private PTGameSDK ptGameSDK = null;
    private SharedPreferences sharedPreferences = null;

    public Help() {
        ptGameSDK = PTGameSDK.getInstance();
        sharedPreferences = ptGameSDK.sharedPreferences;

        // If the SDK has no preferences yet, the ids stay 0, uid and sign stay null, and the tail
        // stays empty.
        if (sharedPreferences != null) {
            gameId = sharedPreferences.getInt("gameID", -1);
            channelId = sharedPreferences.getInt("channelID", -1);
            pchannelId = sharedPreferences.getInt("pchannelID", -1);
            serverId = sharedPreferences.getInt("serverID", -1);
            uid = sharedPreferences.getString("uid", null);
            sign = sharedPreferences.getString("sign", null);

            // The tail is built only when uid and sign are stored and a server was chosen;
            // otherwise requests carry just the "t" parameter. Channel, sub-channel and game ids
            // are not checked, so a missing one is sent as -1. For example, uid "u1", channel 3,
            // pchannel 0, game 7, server 2 and sign "s" give
            // "&u=u1&channelid=3&pchannelid=0&gameid=7&serverid=2&sign=s&mid=" followed by the
            // IMEI.
            if (uid != null && sign != null && serverId != -1) {
                urlHead.append("&u=").append(uid).append("&channelid=").append(String.valueOf(channelId));
                urlHead.append("&pchannelid=").append(String.valueOf(pchannelId)).append("&gameid=").append(String.valueOf(gameId));
                urlHead.append("&serverid=").append(String.valueOf(serverId)).append("&sign=").append(sign);
                // The static IMEI is read once, here, so a later change to it does not reach this
                // instance.
                urlHead.append("&mid=").append(PTGameSDK.IMEI);
            }
        }
    }

    // 获取帮助中心列表
    @SuppressLint("NewApi")
    public void createHelpCenterInfo() {
        // Puts the host and command code in front of a copy of the stored "&u=..." pairs, giving
        // HttpName + "?t=20&u=...&mid=...".
        StringBuilder urlHead = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.GET_PT_HELP_CENTER).append(this.urlHead);
        helpURL = urlHead.toString();
        LogUtil.i("createHelpCenterInfo() - ptURL = ", " 查询游帮助信息用户信息：" + helpURL);

        // The thread reads the local builder captured above, which shadows the field, so it
        // fetches the full URL rather than only the tail.
        Thread thread = new Thread() {

            @Override
            public void run() {
                // urlHead包含了请求的信息
                // 请求然后回来的信息封装为string
                String xbody = JsonTool.getContent(urlHead.toString());
                if (xbody != null) {
                    LogUtil.i("getGiftListInfo()", " 激查询游戏礼包列表返回消息 back = " + xbody);
                    try {
                        // 读返回消息中的每一条信息
                        JSONArray giftTypeJsonArray = new JSONObject(xbody).getJSONArray("help");
                        // The array is published before its slots are filled, so a JSONException
                        // part-way through leaves the remaining slots null.
                        ptHelpType = new HelpType[giftTypeJsonArray.length()];

                        for (int i = 0; i < giftTypeJsonArray.length(); i++) {
                            JSONObject giftTypejObject = giftTypeJsonArray.getJSONObject(i);
                            ptHelpType[i] = new HelpType();
                            ptHelpType[i].setHelpId(giftTypejObject.getString("helpid"));
                            ptHelpType[i].setHelpTitle(giftTypejObject.getString("helptitle"));
                            // The string "isdetail" is parsed as an int and stored as isDefault.
                            ptHelpType[i].setIsDefault(Integer.parseInt(giftTypejObject.getString("isdetail")));

                            // 读取info中的value值
                            JSONArray helpArray = giftTypejObject.getJSONArray("info");
                            // A category with no info entries keeps the null item array left by
                            // HelpType(), so callers must not call getHelpItem on it.
                            if (helpArray == null || helpArray.length() == 0)
                                continue;

                            // createHelpItem allocates non-null items first, so the setters below
                            // have objects to fill.
                            ptHelpType[i].createHelpItem(helpArray.length());
                            for (int j = 0; j < helpArray.length(); j++) {
                                JSONObject helpjObject = helpArray.getJSONObject(j);
                                ptHelpType[i].getHelpItem(j).setItemId(helpjObject.getString("itemid"));
                                ptHelpType[i].getHelpItem(j).setItemTitle(helpjObject.getString("itemtitle"));
                                ptHelpType[i].getHelpItem(j).setCounts(Integer.parseInt(helpjObject.getString("count")));
                                ptHelpType[i].getHelpItem(j).setAskTime(helpjObject.getString("asktime"));
                                ptHelpType[i].getHelpItem(j).setReplyTime(helpjObject.getString("replytime"));
                                ptHelpType[i].getHelpItem(j).setIsReply(Integer.parseInt(helpjObject.getString("reply")));
                            }
                        }// end for
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }// end createHelpCenterInfo()


    // 获取帮助中心列表
    public HelpType[] getHelpTypeArray() {
        return ptHelpType;
    }// end getHelpTypeArray()


    // 通过类别查询，根据帮助中心列表的具体类型，返回具体内容列表
    // @param ismyHelp——是否为我的咨询问题
    // @param replyType——返回数量
    public void createHelpItemByHelpId(String strHelpId, String ismyHelp, String replyType) {
        StringBuilder urlHead = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.GET_PT_HELP_LIST_BY_HELPID).append(this.urlHead);
        urlHead.append("&helpid=").append(strHelpId);
        urlHead.append("&ismyhelp=").append(ismyHelp);
        urlHead.append("&replytype=").append(replyType);
        helpURL = urlHead.toString();
        LogUtil.i("createHelpItemByHelpId() - ptURL = ", " 查询游帮助信息用户信息：" + helpURL);

        Thread thread = new Thread() {
            @Override
            public void run() {
                String xbody = JsonTool.getContent(urlHead.toString());
                if (xbody != null) {
                    LogUtil.i("createHelpItemByHelpId()", " 激查询游戏礼包列表返回消息 back = " + xbody);
                    try {
                        // Here "help" is a single object rather than an array, because the lookup
                        // is for one help id.
                        JSONObject jo = new JSONObject(xbody).getJSONObject("help");
                        // 新建一个长度为1的临时帮助类型
                        ptHelpType = new HelpType[1];
                        ptHelpType[0] = new HelpType();
                        ptHelpType[0].setHelpId(jo.getString("helpid"));
                        ptHelpType[0].setHelpTitle(jo.getString("helptitle"));
                        ptHelpType[0].setIsDefault(Integer.parseInt(jo.getString("isdetail")));

                        JSONArray helpArray = jo.getJSONArray("info");
                        // Returning here still leaves ptHelpType[0] set, with its id, title and
                        // flag but no items.
                        if (helpArray == null || helpArray.length() == 0)
                            return;

                        ptHelpType[0].createHelpItem(helpArray.length());
                        for (int j = 0; j < helpArray.length(); j++) {
                            JSONObject helpjObject = helpArray.getJSONObject(j);
                            ptHelpType[0].getHelpItem(j).setItemId(helpjObject.getString("itemid"));
                            ptHelpType[0].getHelpItem(j).setItemTitle(helpjObject.getString("itemtitle"));
                            ptHelpType[0].getHelpItem(j).setCounts(Integer.parseInt(helpjObject.getString("count")));
                            ptHelpType[0].getHelpItem(j).setAskTime(helpjObject.getString("asktime"));
                            ptHelpType[0].getHelpItem(j).setReplyTime(helpjObject.getString("replytime"));
                            ptHelpType[0].getHelpItem(j).setIsReply(Integer.parseInt(helpjObject.getString("reply")));
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }// end createHelpItemByHelpId()


    // 获取帮助中心内容
    public HelpType getHelpItemByHelpId() {
        // Precondition: a request thread has already stored ptHelpType. After
        // createHelpCenterInfo, this returns the first category rather than a result looked up by
        // id.
        return ptHelpType[0];
    }// end getHelpItemByHelpId()


    // 通过关键词查询帮助信息
    public void createHelpItemByKeyWord(String keyWord) {
        StringBuilder urlHead = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.GET_PT_HELP_ITEM_BY_KEYWORD).append(this.urlHead);
        String tmpKeyWord = null;
        try {
            // URLEncoder maps spaces to "+" and other bytes to %XX, e.g. "a b" becomes "a+b". Java
            // always supports UTF-8, so the catch does not run in practice; if it did, the literal
            // text "null" would be sent.
            tmpKeyWord = URLEncoder.encode(keyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlHead.append("&keyword=").append(tmpKeyWord);
        helpURL = urlHead.toString();
        LogUtil.i("createHelpItemByKeyWord() - ptURL = ", " 查询游帮助信息用户信息：" + helpURL);

        Thread thread = new Thread() {
            @Override
            public void run() {
                String xbody = JsonTool.getContent(urlHead.toString());
                if (xbody != null) {
                    LogUtil.i("createHelpItemByHelpId()", " 激查询游戏礼包列表返回消息 back = " + xbody);
                    try {
                        // Expects {"helpitem":{"info":[...]}}, with each entry carrying itemid,
                        // itemtitle, count, asktime, replytime and reply.
                        JSONObject jo = new JSONObject(xbody).getJSONObject("helpitem");

                        JSONArray helpArray = jo.getJSONArray("info");
                        // An empty result returns before ptHelpItem is assigned, so the getter
                        // keeps returning the previous search's items.
                        if (helpArray == null || helpArray.length() == 0)
                            return;

                        // The array is published before its slots are filled, matching the
                        // category parse above.
                        ptHelpItem = new HelpItem[helpArray.length()];
                        for (int i = 0; i < helpArray.length(); i++) {
                            JSONObject helpjObject = helpArray.getJSONObject(i);
                            ptHelpItem[i] = new HelpItem();
                            ptHelpItem[i].setItemId(helpjObject.getString("itemid"));
                            ptHelpItem[i].setItemTitle(helpjObject.getString("itemtitle"));
                            ptHelpItem[i].setCounts(Integer.parseInt(helpjObject.getString("count")));
                            ptHelpItem[i].setAskTime(helpjObject.getString("asktime"));
                            ptHelpItem[i].setReplyTime(helpjObject.getString("replytime"));
                            ptHelpItem[i].setIsReply(Integer.parseInt(helpjObject.getString("reply")));
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }// end createHelpItemByKeyWord()

    // 获取帮助信息列表
    public HelpItem[] getHelpItemByKeyWord() {
        // Returns null until a keyword search yields at least one item.
        return ptHelpItem;
    }//end getHelpItemByKeyWord()


    // 通过帮助信息id查询详细内容信息
    // @param helpid-帮助信息的id
    // @param itemId-帮助信息的item id
    public void createItemContentByItemId(String helpId, String itemId) {
        // Here helpId and itemId go into the URL as given, without encoding.
        StringBuilder urlHead = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.GET_PT_ITEM_CONTENT_BY_ITEMID).append(this.urlHead);
        urlHead.append("&helpid=").append(helpId);
        urlHead.append("&itemid=").append(itemId);
        helpURL = urlHead.toString();
        LogUtil.i("createItemContentByItemId() - ptURL = ", " 查询游帮助信息用户信息：" + helpURL);

        Thread thread = new Thread() {
            @Override
            public void run() {
                String xbody = JsonTool.getContent(urlHead.toString());
                if (xbody != null) {
                    LogUtil.i("createItemContentByItemId()", " 激查询游戏礼包列表返回消息 back = " + xbody);
                    try {
                        // Expects {"itemcontent":{...}}, with the same fields as a list item plus
                        // "content".
                        JSONObject jo = new JSONObject(xbody).getJSONObject("itemcontent");

                        itemContent = new ItemContent();
                        itemContent.setItemId(jo.getString("itemid"));
                        itemContent.setItemTitle(jo.getString("itemtitle"));
                        // count and reply arrive as strings and are parsed to ints.
                        itemContent.setCounts(Integer.parseInt(jo.getString("count")));
                        itemContent.setContent(jo.getString("content"));
                        itemContent.setAskTime(jo.getString("asktime"));
                        itemContent.setReplyTime(jo.getString("replytime"));
                        itemContent.setIsReply(Integer.parseInt(jo.getString("reply")));

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }// end createItemContentByItemId

    // 获取帮助信息内容
    public ItemContent getItemContentByItemId() {
        // Returns null until createItemContentByItemId's thread has assigned an object.
        return itemContent;
    }//end getItemContentByItemId()

    // 留言功能
    // content-留言内容
    // infoType-类型
    // issueType-问题类型
    // email-邮箱
    // phone-联系方式
    public void postUserSuggestionReq(String content, String infoType, String issueType,
                                      String email, String phone) {
        // Builds the URL from the copied tail; the five user fields are appended after the command
        // code.
        StringBuilder urlHead = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.POST_USER_SUGGESTION_REQ).append(this.urlHead);

        try {
            // The two standard encodes come first; if one threw, the steps after it would be
            // skipped and those fields would be appended as given.
            content = URLEncoder.encode(content, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
            // The remaining three fields go through ToolUtil.getURLEncoder instead of URLEncoder.
            infoType = ToolUtil.getURLEncoder(infoType);
            issueType = ToolUtil.getURLEncoder(issueType);
            phone = ToolUtil.getURLEncoder(phone);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The fields are appended in a fixed order after the identity tail, each under its own
        // key.
        urlHead.append("&content=").append(content);
        urlHead.append("&infotype=").append(infoType);
        urlHead.append("&issuetype=").append(issueType);
        urlHead.append("&email=").append(email);
        urlHead.append("&phone=").append(phone);
        helpURL = urlHead.toString();
        LogUtil.i("postUserSuggestionReq() - ptURL = ", " 查询游帮助信息用户信息：" + helpURL);

        Thread thread = new Thread() {
            @Override
            public void run() {
                String xbody = JsonTool.getContent(urlHead.toString());
                if (xbody != null) {
                    LogUtil.i("postUserSuggestionReq() ", " 激查询游戏礼包列表返回消息 back = " + xbody);
                    try {
                        // Expects {"result":{"type":...}}; the type string is only stored in
                        // result, and nothing else reacts to it here.
                        JSONObject jo = new JSONObject(xbody).getJSONObject("result");
                        result = jo.getString("type");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }//end postUserSuggestionReq()


}
