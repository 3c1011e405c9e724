/*
 * Wraps each server call the app makes as a static method that puts its arguments into name/value
 * form fields and fills the shared _URL template with three path segments. Each method then hands
 * both to one of two private senders: doPost sends a plain form, and doFilePost sends the same
 * kind of form with file parts added. Both senders append the session token from HrtApplication as
 * the last field and dispatch through OkHttpUtils with the caller's callback, so every result
 * arrives through that callback and no public method returns anything. The class keeps no state
 * beyond the URL template, so its methods can be called in any order.
 */
package com.velvinex.hrtdoctor.controller;

import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.model.Fuwushezhi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All members are static and hold no per-call state, so two calls share nothing except _URL and
 * whatever token HrtApplication returns at the moment of each call.
 */
public class NetworkController {

    /**
     * Built once when the class is initialised: the base comes from the hrt.api.base system
     * property, or the default when the property is unset, and setting the property later changes
     * nothing. The three %s slots are filled by String.format, e.g. format(_URL, "Api", "App",
     * "login") gives base + "/Api/App/login".
     */
    private static final String _URL = System.getProperty("hrt.api.base", "https://api.service.example") + "/%s/%s/%s";

    /**
     * Sends a url-encoded form: the caller's fields in the order given, then the token, with the
     * response delivered to the callback. Unlike doFilePost it accepts any Callback, not only a
     * StringCallback.
     */
    private static void doPost(String url, List<NameValuePair> params, Callback stringCallback) {

        Map<String, String> mapParams = new LinkedHashMap<>();
        // A null list is allowed and is replaced here, so the request then carries only the token
        // field.
        if (params == null) {
            params = new ArrayList<>();
        }
        // The token pair is added to the caller's own list, so that list gains an extra entry
        // after the call. Because it goes in last, it replaces any "token" field the caller added:
        // fields [token=a, id=3] map to {token=<session token>, id=3}.
        params.add(new BasicNameValuePair("token", HrtApplication.getInstance().getToken()));
        // The LinkedHashMap keeps the order the fields were added. When a name repeats, the later
        // value wins but the entry keeps the position of its first appearance.
        for (NameValuePair param : params) {
            mapParams.put(param.getName(), param.getValue());
        }
        PostFormBuilder post = OkHttpUtils.post();
        // Every request from both senders carries the same id 100, so the id handed back to a
        // callback cannot tell one of these calls from another.
        post.id(100);
        // The URL is attached only here, after the parameters. execute hands the built call and
        // the callback to OkHttpUtils, and the method then returns void.
        post.params(mapParams).url(url).build().execute(stringCallback);

    }

    /**
     * Sends a form with file parts, for uploads. files must not be null, since its key set is read
     * without a check. params follows the same rules as in doPost, including the token that is
     * appended to it last.
     */
    private static void doFilePost(String url, List<NameValuePair> params, Map<String, File> files,
                                   StringCallback stringCallback) {
        PostFormBuilder post = OkHttpUtils.post();
        // The URL is set on the builder first. The form fields and file parts are attached to that
        // same builder before build is called.
        post.url(url);

        Map<String, String> mapParams = new LinkedHashMap<>();
        if (params == null) {
            params = new ArrayList<>();
        }

        // Same rule as in doPost: the token is appended to the caller's list and overrides any
        // earlier "token" entry.
        params.add(new BasicNameValuePair("token", HrtApplication.getInstance().getToken()));

        for (NameValuePair param : params) {
            mapParams.put(param.getName(), param.getValue());
        }
        // Each map entry becomes one file part. The map key is the part name and File.getName
        // supplies the file name, e.g. key "file" with /sdcard/x/a.jpg is sent as part "file"
        // named "a.jpg". A null map value throws NullPointerException here, before any request is
        // built. This method does not check whether the file exists.
        for (String key : files.keySet()) {
            post.addFile(key, Objects.requireNonNull(files.get(key)).getName(), files.get(key));
        }
        // Same fixed id as doPost. The map of fields is attached last, and build then execute
        // dispatch the request.
        post.id(100);
        post.params(mapParams).build().execute(stringCallback);
    }

    /*************************
     * 修改密码
     *
     * @param confirmPassword
     *************************/
    public static void Editpasword(String code, String userPass, String confirmPassword,
                                   StringCallback stringCallback) {

        // The new password and its confirmation go as separate fields, and this method does not
        // compare them. The code field is passed through unchanged.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("user_pass", userPass));
        params.add(new BasicNameValuePair("confirm_password", confirmPassword));
        // Posts to base + "/Api/App/editpassword".
        doPost(String.format(_URL, "Api", "App", "editpassword"), params, stringCallback);

    }

    /*************************
     * 修改支付密码
     *
     * @param confirmPassword
     *************************/
    public static void EditPaypasword(String code, String payPass, String confirmPassword, StringCallback stringCallback) {

        // The field is pay_pass rather than user_pass, and the endpoint is setpaypassword rather
        // than a name derived from the method.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("pay_pass", payPass));
        params.add(new BasicNameValuePair("confirm_password", confirmPassword));
        doPost(String.format(_URL, "Api", "App", "setpaypassword"), params, stringCallback);

    }

    /*************************
     * 重置密码
     *
     * @param confirmPassword
     *************************/
    public static void Getpasword(String mobile, String code, String userPass, String confirmPassword,
                                  StringCallback stringCallback) {

        // Only mobile passes through String.valueOf, so a null mobile is sent as the four-letter
        // text "null", while a null code or password stays a null value.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("user_pass", userPass));
        params.add(new BasicNameValuePair("confirm_password", confirmPassword));
        doPost(String.format(_URL, "Api", "App", "getpassword"), params, stringCallback);

    }

    /**
     * Sends the mobile number and password to the login action. doPost still appends whatever
     * token HrtApplication holds at this moment.
     */
    public static void UserLogin(String mobile, String userPass, StringCallback stringCallback) {// 用户登陆
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("mobile", mobile));// 帐号
        list.add(new BasicNameValuePair("user_pass", userPass));// 密码
        doPost(String.format(_URL, "Api", "App", "login"), list, stringCallback);

    }

    /**
     * Logs in with a verification code instead of a password. The code is sent under "code" to the
     * doctormobilelogin action.
     */
    public static void MobileLogin(String mobile, String code, StringCallback stringCallback) {// 用户登陆
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("mobile", mobile));// 帐号
        list.add(new BasicNameValuePair("code", code));// 验证码
        doPost(String.format(_URL, "Api", "App", "doctormobilelogin"), list, stringCallback);

    }

    /*************************
     * 注册
     *
     * @param confirmPassword
     *************************/
    public static void Register(String mobile, String code, String userPass, String confirmPassword, String userNickname,
                                StringCallback stringCallback) {

        // mobile, code and user_pass pass through String.valueOf, so a null among them becomes the
        // text "null". confirmPassword and userNickname are sent as given, null included.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
        params.add(new BasicNameValuePair("code", String.valueOf(code)));
        params.add(new BasicNameValuePair("user_pass", String.valueOf(userPass)));
        params.add(new BasicNameValuePair("confirm_password", confirmPassword));
        params.add(new BasicNameValuePair("user_nickname", userNickname));
        doPost(String.format(_URL, "Api", "App", "doctorregister"), params, stringCallback);

    }

    /*************************
     * 修改头像
     *************************/
    public static void EditAvatar(String filePath,
                                  StringCallback stringCallback) {
        // Uploads one file under the part name "file". The file is not checked for existence here,
        // and null params makes doFilePost send only the token as a form field.
        Map<String, File> files = new LinkedHashMap<>();
        File file = new File(filePath);
        files.put("file", file);
        doFilePost(String.format(_URL, "Api", "User", "editavatar"), null, files, stringCallback);

    }

    /*************************
     * 获取我的收益
     *************************/
    public static void getMyWallet(StringCallback stringCallback) {

        // The list starts empty, so the form holds only the token. The action name is
        // getmyaccount.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "getmyaccount"), params, stringCallback);

    }

    /*************************
     * 获得用户信息
     *************************/
    public static void GetUserinfo(StringCallback stringCallback) {

        // Token-only request. The server identifies the user from the token alone.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "getuserinfo"), params, stringCallback);

    }

    /*************************
     * 更新推送token
     *
     * @param appVersionCode
     *************************/
    public static void DoUpdateDeviceToken(String deviceToken, String platform, String appVersionCode, String appVersionName,
                                           StringCallback stringCallback) {

        List<NameValuePair> params = new ArrayList<>();
        // Four string fields are sent as given.
        params.add(new BasicNameValuePair("device_token", deviceToken));
        params.add(new BasicNameValuePair("platform", platform));
        params.add(new BasicNameValuePair("appversioncode", appVersionCode));
        params.add(new BasicNameValuePair("appversionname", appVersionName));
        // Posts the four device fields plus the token to the updatedevicetoken action.
        doPost(String.format(_URL, "Api", "App", "updatedevicetoken"), params, stringCallback);

    }

    /*************************
     * 获取消息列表
     *
     * @param page
     *************************/
    public static void getMessageLists(int page, StringCallback stringCallback) {

        // The page number is sent as its decimal text, e.g. 2 becomes "2". This call goes to the
        // User controller, not App.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        doPost(String.format(_URL, "Api", "User", "ajax_get_mymessage"), params, stringCallback);

    }

    /*************************
     * 删除消息
     *
     * @param id
     *************************/
    public static void DeleteMessage(int id, StringCallback stringCallback) {

        List<NameValuePair> params = new ArrayList<>();
        // Deletes one message, chosen by its numeric id sent as decimal text.
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        doPost(String.format(_URL, "Api", "App", "deletemessage"), params, stringCallback);

    }

    /*************************
     * 阅读消息
     *
     * @param id
     *************************/
    public static void ReadMessage(int id, StringCallback stringCallback) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        // Sends the same single id field as DeleteMessage. Only the action name differs.
        doPost(String.format(_URL, "Api", "App", "readmessage"), params, stringCallback);

    }

    /*************************
     * 阅读所有消息
     *************************/
    public static void ReadAllMessage(StringCallback stringCallback) {

        // Token only: no id is sent, so the server decides from the token which messages are
        // affected.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "readallmessage"), params, stringCallback);

    }

    /*************************
     * 首页数据
     *************************/
    public static void getIndexdata(StringCallback stringCallback) {
        // Token-only request for the home screen data.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "indexdata"), params, stringCallback);

    }

    /*************************
     * 获取未读消息总数
     *************************/
    public static void getMessageCount(StringCallback stringCallback) {

        // Token-only request. The unread count comes back in the callback's response.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "getuserunreadmessagecount"), params, stringCallback);

    }

    /*************************
     * 获取医生未读聊天数量
     *************************/
    public static void getChatcount(StringCallback stringCallback) {

        // Token-only request, sent to the Doctor controller rather than App.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "getchatcount"), params, stringCallback);

    }

    /*************************
     * 获取验证码
     *
     * @param mobile
     *************************/
    public static void getCodeReg(String mobile, StringCallback stringCallback) {
        // Requests a verification code for registration. A null mobile is sent as the text "null"
        // because of String.valueOf.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
        doPost(String.format(_URL, "Api", "App", "getregcode"), params, stringCallback);

    }

    public static void getCode(String mobile, StringCallback stringCallback) {
        // Same single mobile field as getCodeReg, but posted to the getcode action instead of
        // getregcode.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
        doPost(String.format(_URL, "Api", "App", "getcode"), params, stringCallback);

    }

    /*************************
     * 退出登录
     *************************/
    public static void Logout(StringCallback stringCallback) {

        // Sends only the token. Nothing here clears the token held by HrtApplication.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "logout"), params, stringCallback);

    }

    /*************************
     * 获取拍方配置
     *************************/
    public static void PaifangConfig(StringCallback stringCallback) {

        // Token-only request to the Doctor paifangconfig action.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "paifangconfig"), params, stringCallback);

    }

    /*************************
     * 获取开方配置
     *************************/
    public static void KaifangConfig(StringCallback stringCallback) {

        // Token-only request to the Doctor kaifangconfig action. It has the same shape as
        // PaifangConfig.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "kaifangconfig"), params, stringCallback);

    }

    /*************************
     * 获取我的药房列表
     *************************/
    public static void MyYaofangLists(StringCallback stringCallback) {
        // Token-only request. The action name is getyaofanglists.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "getyaofanglists"), params, stringCallback);

    }

    /*************************
     * 获取服务设置
     *************************/
    public static void getFuwushezhi(StringCallback stringCallback) {
        // Token-only read of the settings that setFuwushezhi writes.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "getfuwushezhi"), params, stringCallback);

    }

    /*************************
     * 获取煎药方案列表
     *************************/
    public static void Jianyaofangan(StringCallback stringCallback) {
        // Token-only request, sent to the App controller although the neighbouring calls use
        // Doctor.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "jianyaofanganlists"), params, stringCallback);

    }

    /*************************
     * 设置服务设置
     *
     * @param fuwushezhi
     *************************/
    public static void setFuwushezhi(Fuwushezhi fuwushezhi, StringCallback stringCallback) {

        // Reads each setting through its getter and posts all of them together to setfuwushezhi.
        List<NameValuePair> params = new ArrayList<>();
        // fuwushezhi must be non-null. All thirteen settings are sent on every call, and none is
        // skipped when unchanged.
        params.add(new BasicNameValuePair("guahaofei", String.valueOf(fuwushezhi.getGuahaofei())));
        // Each getter's value is turned into text by String.valueOf, whatever type the getter
        // returns.
        params.add(new BasicNameValuePair("is_yiguan_show", String.valueOf(fuwushezhi.getIs_yiguan_show())));
        params.add(new BasicNameValuePair("is_fuzhenlvrenshu_show", String.valueOf(fuwushezhi.getIs_fuzhenlvrenshu_show())));
        params.add(new BasicNameValuePair("yikaiyaofanggoumaiyici", String.valueOf(fuwushezhi.getYikaiyaofanggoumaiyici())));
        params.add(new BasicNameValuePair("saomiaozengsongtiwencishu", String.valueOf(fuwushezhi.getSaomiaozengsongtiwencishu())));
        params.add(new BasicNameValuePair("tuwen_open", String.valueOf(fuwushezhi.getTuwen_open())));
        params.add(new BasicNameValuePair("tuwen_price", String.valueOf(fuwushezhi.getTuwen_price())));
        params.add(new BasicNameValuePair("tel_open", String.valueOf(fuwushezhi.getTel_open())));
        params.add(new BasicNameValuePair("tel_price", String.valueOf(fuwushezhi.getTel_price())));
        params.add(new BasicNameValuePair("zhenhou_open", String.valueOf(fuwushezhi.getZhenhou_open())));
        params.add(new BasicNameValuePair("zhenhou_price", String.valueOf(fuwushezhi.getZhenhou_price())));
        params.add(new BasicNameValuePair("zhiliaofei", String.valueOf(fuwushezhi.getZhiliaofei())));
        params.add(new BasicNameValuePair("zhenjin", String.valueOf(fuwushezhi.getZhenjin())));

        // Posts the settings to the Doctor setfuwushezhi action.
        doPost(String.format(_URL, "Api", "Doctor", "setfuwushezhi"), params, stringCallback);

    }

    /*************************
     * 获取我的患者
     *
     * @param keyword
     *************************/
    public static void ContactLists(String keyword, int page, StringCallback stringCallback) {

        // page is added before keyword, the reverse of the parameter order. keyword is sent as
        // given, so a null keyword stays null rather than becoming "null".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("keyword", keyword));
        doPost(String.format(_URL, "Api", "Doctor", "mycontacts"), params, stringCallback);

    }

    /*************************
     * 删除我的患者
     *
     * @param userId
     *************************/
    public static void DeleteContact(int userId, StringCallback stringCallback) {

        // Identifies the contact by user_id only.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        doPost(String.format(_URL, "Api", "Doctor", "deletecontact"), params, stringCallback);

    }

    /*************************
     * 获取联系人信息
     *
     * @param userId
     *************************/
    public static void getContactInfo(int userId, StringCallback stringCallback) {

        // Same single user_id field as DeleteContact. Only the action name differs.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        doPost(String.format(_URL, "Api", "Doctor", "getcontactinfo"), params, stringCallback);

    }

    /*************************
     * 修改联系人备注
     *
     * @param userId
     * @param beizhuming
     *************************/
    public static void EditContactBeizhu(int userId, String beizhuming, StringCallback stringCallback) {

        // beizhuming goes through String.valueOf, so a null remark is sent as the text "null".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("beizhuming", String.valueOf(beizhuming)));
        doPost(String.format(_URL, "Api", "Doctor", "editbeizhuming"), params, stringCallback);

    }

    /*************************
     * 获取我的公告
     *************************/
    public static void GonggaoLists(StringCallback stringCallback) {

        // Token-only request for the announcement list.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "gonggaolists"), params, stringCallback);

    }

    /*************************
     * 添加公告
     *
     * @param content
     *************************/
    public static void AddGonggao(String content, StringCallback stringCallback) {

        // content goes through String.valueOf, so null content is sent as "null". AddZhenduan
        // sends its content unchanged instead.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("content", String.valueOf(content)));
        doPost(String.format(_URL, "Api", "Doctor", "addgonggao"), params, stringCallback);

    }

    /*************************
     * 删除公告
     *
     * @param id
     *************************/
    public static void DeleteGonggao(int id, StringCallback stringCallback) {

        // Deletes one announcement, chosen by its numeric id.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        doPost(String.format(_URL, "Api", "Doctor", "deletegonggao"), params, stringCallback);

    }

    /*************************
     * 获取我的诊断列表
     *************************/
    public static void ZhenduanLists(StringCallback stringCallback) {
        // Token-only request for the diagnosis list.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "zhenduanlists"), params, stringCallback);

    }

    /*************************
     * 添加诊断
     *
     * @param content
     *************************/
    public static void AddZhenduan(String content, StringCallback stringCallback) {

        // content is sent exactly as given, with no String.valueOf conversion.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("content", content));
        doPost(String.format(_URL, "Api", "Doctor", "addzhenduan"), params, stringCallback);

    }

    /*************************
     * 修改诊断
     *
     * @param id
     * @param content
     *************************/
    public static void EditZhenduan(int id, String content, StringCallback stringCallback) {

        // Sends the id first, then the new content, to the editzhenduan action.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        params.add(new BasicNameValuePair("content", content));
        doPost(String.format(_URL, "Api", "Doctor", "editzhenduan"), params, stringCallback);

    }

    /*************************
     * 删除诊断
     *
     * @param id
     *************************/
    public static void DeleteZhenduan(int id, StringCallback stringCallback) {

        // Same single id field as DeleteGonggao, posted to deletezhenduan.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        doPost(String.format(_URL, "Api", "Doctor", "deletezhenduan"), params, stringCallback);

    }

    /*************************
     * 获取经方列表
     *
     * @param keyword
     *************************/
    public static void JingfangLists(String keyword, int page, StringCallback stringCallback) {
        // Same page-then-keyword shape as ContactLists, with keyword passed through unchanged.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("keyword", keyword));
        doPost(String.format(_URL, "Api", "Doctor", "jingfanglists"), params, stringCallback);

    }

    /*************************
     * 获取药房模版分类
     *************************/
    public static void YaofangmubanCate(StringCallback stringCallback) {
        // Token-only request for the template categories.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "yaofangmubancate"), params, stringCallback);

    }

    /*************************
     * 获取处方模版列表
     *
     * @param cateId
     * @param page
     *************************/
    public static void YaofangmubanLists(int cateId, int page, StringCallback stringCallback) {

        // cate_id and page go as decimal text. The action is chufangmubanlists, not a name built
        // from the method name.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cate_id", String.valueOf(cateId)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        doPost(String.format(_URL, "Api", "Doctor", "chufangmubanlists"), params, stringCallback);

    }

    /*************************
     * 获取我选择的处方模版列表
     *
     * @param cateId
     * @param page
     *************************/
    public static void XuanzeYaofangmubanLists(int cateId, int page,
                                               StringCallback stringCallback) {

        // Same fields as YaofangmubanLists, posted to mychufangmubanlists.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cate_id", String.valueOf(cateId)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        doPost(String.format(_URL, "Api", "Doctor", "mychufangmubanlists"), params, stringCallback);

    }

    /*************************
     * 选择处方模版
     * userId, mubanId, yaofangId, jishu, cishu
     *************************/
    public static void SelectYaofangmuban(int userId, int mubanId, int yaofangId, int jishu, int cishu,
                                          StringCallback stringCallback) {

        // All five ints go as decimal text, in the same order as the parameters.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("muban_id", String.valueOf(mubanId)));
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        params.add(new BasicNameValuePair("jishu", String.valueOf(jishu)));
        params.add(new BasicNameValuePair("cishu", String.valueOf(cishu)));
        doPost(String.format(_URL, "Api", "Doctor", "selectchufangmuban"), params, stringCallback);

    }

    /*************************
     * 选择经方
     *
     * @param cishu
     *************************/
    public static void SelectJingfang(int userId, int jingfangId, int yaofangId, int jishu, int cishu,
                                      StringCallback stringCallback) {

        // Same shape as SelectYaofangmuban, but jingfang_id takes the place of muban_id and the
        // action is selectjingfang.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("jingfang_id", String.valueOf(jingfangId)));
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        params.add(new BasicNameValuePair("jishu", String.valueOf(jishu)));
        params.add(new BasicNameValuePair("cishu", String.valueOf(cishu)));
        doPost(String.format(_URL, "Api", "Doctor", "selectjingfang"), params, stringCallback);

    }

    /*************************
     * 获取我的问诊列表
     *
     * @param page
     *************************/
    public static void ZixunLists(int page, StringCallback stringCallback) {

        // Sends only a page number, as decimal text.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        doPost(String.format(_URL, "Api", "Doctor", "myzixunlists"), params, stringCallback);

    }

    /*************************
     * 删除问诊
     *
     * @param userId
     *************************/
    public static void DeleteZixun(int userId, StringCallback stringCallback) {
        // The entry is chosen by user_id, not by a separate entry id.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        doPost(String.format(_URL, "Api", "Doctor", "deletezixun"), params, stringCallback);

    }

    /*************************
     * 拍方下单，上传存在的图片文件
     *
     * @param userId
     *************************/
    public static void PaifangAddorder(int userId, int yaofangId, int jishu,
                                       float zhiliaofei, float zhenjin, ArrayList<String> filepathLists,
                                       int isGouyaoqiankekan, String leixing, float yaojia, StringCallback stringCallback) {

        // Collects the image files first. filepathLists must not be null, since its size is read
        // without a check.
        Map<String, File> files = new LinkedHashMap<>();
        // The part name keeps the list index, so skipped paths leave gaps: paths [a, missing, c]
        // produce parts file[0] and file[2].
        for (int i = 0; i < filepathLists.size(); i++) {
            File file = new File(filepathLists.get(i));
            // Paths with no file behind them are dropped without any error. If none of the files
            // exist, the order is still posted, with form fields only.
            if (file.exists()) {
                files.put("file[" + i + "]", file);
            }
        }

        List<NameValuePair> params = new ArrayList<>();
        // Form fields are added after the files are collected. doFilePost then appends the token
        // after them.
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        // Ints are sent as decimal text. The three floats use Float's text form, e.g. 10f is sent
        // as "10.0" and 12.5f as "12.5".
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        params.add(new BasicNameValuePair("jishu", String.valueOf(jishu)));
        // yaojia is sent before zhiliaofei even though it comes near the end of the parameter
        // list.
        params.add(new BasicNameValuePair("yaojia", String.valueOf(yaojia)));
        params.add(new BasicNameValuePair("zhiliaofei", String.valueOf(zhiliaofei)));
        params.add(new BasicNameValuePair("zhenjin", String.valueOf(zhenjin)));
        params.add(new BasicNameValuePair("is_gouyaoqiankekan", String.valueOf(isGouyaoqiankekan)));
        // leixing is sent as given, null included.
        params.add(new BasicNameValuePair("leixing", leixing));
        // Goes through doFilePost with the collected parts, posting to the paifangAddorder action.
        doFilePost(String.format(_URL, "Api", "Doctor", "paifangAddorder"), params, files, stringCallback);

    }

    /*************************
     * 保存处方信息
     *
     * @param userId
     *************************/
    public static void ChufangAddOrder(int yaofangId, int userId,
                                       String zhenduan, int jishu, int cishu, int packnum, float zhiliaofei,
                                       float zhenjin, int jianyaofangan, String fuyongfangfa,
                                       String fuyongfangshi, String leixing, String yishengjiaozhu,
                                       int isGouyaoqiankekan, int isSavemuban, String mubanName,
                                       String chaoliangInfo, String chongtuInfo, int isChaoliangqianzi,
                                       int isChongtuqianzi, StringCallback stringCallback) {

        // Builds the prescription form, one field per parameter, in the order the fields are added
        // here.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        // The zhenduan parameter is sent under the field name zhenduanjieguo.
        params.add(new BasicNameValuePair("zhenduanjieguo", zhenduan));
        params.add(new BasicNameValuePair("jishu", String.valueOf(jishu)));
        params.add(new BasicNameValuePair("cishu", String.valueOf(cishu)));
        params.add(new BasicNameValuePair("packnum", String.valueOf(packnum)));
        // zhiliaofei and zhenjin are floats, so e.g. 30f is sent as "30.0".
        params.add(new BasicNameValuePair("zhiliaofei", String.valueOf(zhiliaofei)));
        params.add(new BasicNameValuePair("zhenjin", String.valueOf(zhenjin)));
        params.add(new BasicNameValuePair("jianyaofangan", String.valueOf(jianyaofangan)));
        params.add(new BasicNameValuePair("fuyongfangfa", fuyongfangfa));
        params.add(new BasicNameValuePair("fuyongfangshi", fuyongfangshi));
        params.add(new BasicNameValuePair("leixing", leixing));
        // A null doctor's note is sent as an empty string rather than null.
        params.add(new BasicNameValuePair("yishengjiaozhu", yishengjiaozhu == null ? "" : yishengjiaozhu));
        params.add(new BasicNameValuePair("is_gouyaoqiankekan", String.valueOf(isGouyaoqiankekan)));
        params.add(new BasicNameValuePair("is_savemuban", String.valueOf(isSavemuban)));
        // A null template name is also turned into an empty string. Only these two fields get a
        // null default here.
        params.add(new BasicNameValuePair("muban_name", mubanName == null ? "" : mubanName));
        // chaoliangInfo and chongtuInfo are sent as given, so either can be null.
        params.add(new BasicNameValuePair("chaoliang_info", chaoliangInfo));
        params.add(new BasicNameValuePair("chongtu_info", chongtuInfo));
        params.add(new BasicNameValuePair("is_chaoliangqianzi", String.valueOf(isChaoliangqianzi)));
        params.add(new BasicNameValuePair("is_chongtuqianzi", String.valueOf(isChongtuqianzi)));
        // Posts the whole form to the Doctor savechufang action.
        doPost(String.format(_URL, "Api", "Doctor", "savechufang"), params, stringCallback);

    }

    /*************************
     * 获取坐诊信息
     *************************/
    public static void getZuozhenIndex(StringCallback stringCallback) {
        List<NameValuePair> params = new ArrayList<>();
        // Token-only request to the zuozhenyuyueindex action.
        doPost(String.format(_URL, "Api", "Doctor", "zuozhenyuyueindex"), params, stringCallback);

    }

    /*************************
     * 获取处方药品列表
     *
     * @param yaofangId
     * @param baozhuang
     * @param keyword
     *************************/
    public static void ChufangYaopinLists(int yaofangId, String baozhuang, String keyword,
                                          StringCallback stringCallback) {
        // baozhuang and keyword are sent exactly as given. Only yaofangId is turned into text.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        params.add(new BasicNameValuePair("baozhuang", baozhuang));
        params.add(new BasicNameValuePair("keyword", keyword));
        doPost(String.format(_URL, "Api", "Doctor", "getyaofangkaifangyaopinlist"), params,
                stringCallback);

    }

    /*************************
     * 添加到开方车
     *
     * @param yaofangId
     * @param productId
     * @param number
     * @param jiaozhu
     * @param userId
     * @param jishu
     * @param cishu
     *************************/
    public static void KaifangAddCart(int yaofangId, int productId, int number, String jiaozhu, int userId,
                                      int jishu, int cishu, StringCallback stringCallback) {
        // Adds one product line, with yaofang_id first and the counts as decimal text.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        params.add(new BasicNameValuePair("product_id", String.valueOf(productId)));
        params.add(new BasicNameValuePair("number", String.valueOf(number)));
        // jiaozhu goes through String.valueOf, so a null is sent as the text "null".
        params.add(new BasicNameValuePair("jiaozhu", String.valueOf(jiaozhu)));
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("jishu", String.valueOf(jishu)));
        params.add(new BasicNameValuePair("cishu", String.valueOf(cishu)));
        doPost(String.format(_URL, "Api", "Doctor", "kaifangaddcart"), params, stringCallback);

    }

    /*************************
     * 获取开方购物车信息
     *
     * @param userId
     *************************/
    public static void getKaifangCartinfo(int userId, int yaofangId, int jishu, StringCallback stringCallback) {
        // user_id is sent first, then yaofang_id and jishu, all as decimal text.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        params.add(new BasicNameValuePair("jishu", String.valueOf(jishu)));
        doPost(String.format(_URL, "Api", "Doctor", "kaifangcartinfo"), params, stringCallback);

    }

    /*************************
     * 清除购物车信息
     *
     * @param userId
     *************************/
    public static void clearCartinfo(int yaofangId, int userId, StringCallback stringCallback) {
        // user_id is added before yaofang_id, the reverse of the parameter order.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        doPost(String.format(_URL, "Api", "Doctor", "kaifangclearcartinfo"), params, stringCallback);

    }

    /*************************
     * 清除购物车单项目
     *
     * @param userId
     * @param id
     *************************/
    public static void clearCartItem(int yaofangId, int userId, int id, StringCallback stringCallback) {
        // Sends user_id, then the cart line id, then yaofang_id, in an order unlike the parameter
        // list.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        params.add(new BasicNameValuePair("yaofang_id", String.valueOf(yaofangId)));
        doPost(String.format(_URL, "Api", "Doctor", "kaifangclearcartitem"), params, stringCallback);

    }

    /*************************
     * 我的处方列表
     *
     * @param page
     * @param status
     *************************/
    public static void MychufangLists(int page, int status, StringCallback stringCallback) {
        // page and status are sent as decimal text. The values status may take are decided by the
        // server.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("status", String.valueOf(status)));
        doPost(String.format(_URL, "Api", "Doctor", "mychufanglists"), params, stringCallback);

    }

    /*************************
     * 赠送提问次数
     *
     * @param userId
     * @param number
     *************************/
    public static void Zensongtiwen(int userId, int number, StringCallback stringCallback) {
        // Sends the user and the number of questions granted, both as decimal text.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("number", String.valueOf(number)));

        doPost(String.format(_URL, "Api", "Doctor", "zensongtiwen"), params, stringCallback);

    }

    /*************************
     * 邀请评价
     *
     * @param userId
     *************************/
    public static void Yaoqingpingjia(int userId, StringCallback stringCallback) {
        // Single user_id field, posted to yaoqingpingjia.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        doPost(String.format(_URL, "Api", "Doctor", "yaoqingpingjia"), params, stringCallback);

    }

    /*************************
     * 纯电话通话
     *
     * @param userId
     *************************/
    public static void TeltoUser(int userId, StringCallback stringCallback) {
        // Single user_id field, posted to teltouser.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        doPost(String.format(_URL, "Api", "Doctor", "teltouser"), params, stringCallback);

    }

    /*************************
     * 获取我所在的医疗机构列表
     *************************/
    public static void getYiliaojigouLists(StringCallback stringCallback) {

        // Token-only request for the list of medical institutions.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "Doctor", "getmyyiliaojigoulists"), params, stringCallback);

    }

    /*************************
     * 设置默认的医疗机构
     *
     * @param yiliaojigouId
     *************************/
    public static void setmyyiliaojigou(int yiliaojigouId, StringCallback stringCallback) {

        // Sends a single yiliaojigou_id field.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("yiliaojigou_id", String.valueOf(yiliaojigouId)));
        doPost(String.format(_URL, "Api", "Doctor", "setmyyiliaojigou"), params, stringCallback);

    }

    /*************************
     * 获取聊天历史记录
     *
     * @param mimctoken
     * @param toUserId
     *************************/
    public static void getChatHistory(String mimctoken, int toUserId,
                                      StringCallback stringCallback) {
        // mimctoken is an ordinary form field sent alongside the session token that doPost
        // appends. A null mimctoken becomes the text "null".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mimctoken", String.valueOf(mimctoken)));
        params.add(new BasicNameValuePair("to_user_id", String.valueOf(toUserId)));
        doPost(String.format(_URL, "Api", "App", "getchathistorylists"), params, stringCallback);

    }

    /*************************
     * 接收消息
     *
     * @param mimctoken
     *************************/
    public static void RefreshChatHistory(String mimctoken, StringCallback stringCallback) {
        // Sends only mimctoken, posted to refreshuserchathistory.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mimctoken", String.valueOf(mimctoken)));
        doPost(String.format(_URL, "Api", "App", "refreshuserchathistory"), params, stringCallback);

    }

    /*************************
     * 发送消息
     *
     * @param mimctoken
     *************************/
    public static void RefreshSendtHistory(String mimctoken, StringCallback stringCallback) {
        // Same single field as RefreshChatHistory, posted to refreshsendchathistory.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mimctoken", String.valueOf(mimctoken)));
        doPost(String.format(_URL, "Api", "App", "refreshsendchathistory"), params, stringCallback);

    }

    /*************************
     * 已读消息
     *
     * @param userId
     *************************/
    public static void DoctorReadChatMsg(int userId, StringCallback stringCallback) {
        // Sends the chat partner's user_id to doctorreadmessage.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        doPost(String.format(_URL, "Api", "App", "doctorreadmessage"), params, stringCallback);

    }

    /*************************
     * 用户聊天信息
     *************************/
    public static void getUserChatInfo(int userId, StringCallback stringCallback) {
        // Single user_id field, posted to getuserchatinfo.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        doPost(String.format(_URL, "Api", "App", "getuserchatinfo"), params, stringCallback);

    }

    /*************************
     * 上传聊天图片
     *************************/
    public static void UploadImage(String filePath, StringCallback stringCallback) {
        // Same single "file" part as EditAvatar, with no existence check, posted to
        // chat_uploadfile.
        Map<String, File> files = new LinkedHashMap<>();
        File file = new File(filePath);
        files.put("file", file);
        doFilePost(String.format(_URL, "Api", "App", "chat_uploadfile"), null, files, stringCallback);

    }

    /*************************
     * 获取提现信息
     *************************/
    public static void getWithdrawalInfo(StringCallback stringCallback) {
        // Token-only request to the User controller.
        List<NameValuePair> params = new ArrayList<>();

        doPost(String.format(_URL, "Api", "User", "getwithdrawalinfo"), params, stringCallback);

    }

    /*************************
     * 添加银行卡
     *
     * @param openid
     *************************/
    public static void AddBankAccount(String mobile, String code, String xingming, String shenfenzheng, String openid,
                                      StringCallback stringCallback) {

        // mobile, code and xingming go through String.valueOf, so a null becomes "null".
        // shenfenzheng and openid are sent as given.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));
        params.add(new BasicNameValuePair("code", String.valueOf(code)));
        params.add(new BasicNameValuePair("xingming", String.valueOf(xingming)));
        params.add(new BasicNameValuePair("shenfenzheng", shenfenzheng));
        params.add(new BasicNameValuePair("openid", openid));
        doPost(String.format(_URL, "Api", "User", "addbankaccount"), params, stringCallback);

    }

    /*************************
     * 提交提现申请
     *
     * @param amount
     * @param accountId
     *************************/
    public static void DoSubmitWithdrawal(String amount, int accountId, StringCallback stringCallback) {
        // amount is a String and is sent unchanged, so this method does not check or reformat it.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("amount", amount));
        params.add(new BasicNameValuePair("account_id", String.valueOf(accountId)));
        doPost(String.format(_URL, "Api", "User", "dosubmitwithdrawal"), params, stringCallback);

    }

    /*************************
     * 获取协议
     *************************/
    public static void getXieyi(StringCallback stringCallback) {

        // Token-only request to the get_user_xieyi action.
        List<NameValuePair> params = new ArrayList<>();
        doPost(String.format(_URL, "Api", "App", "get_user_xieyi"), params, stringCallback);

    }

}
