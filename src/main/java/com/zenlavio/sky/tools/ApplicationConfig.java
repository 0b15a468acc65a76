/*
 * Holds process-wide settings as static fields: server base paths, login identity, app IDs,
 * storage path pieces, feature flags and a key-to-value strategy map. setAppInfo captures the app
 * Context, its Resources, its package name and a Handler, and it must run before anything reads
 * those fields. Most accessors look up one configMap key through hasKey and fall back to an empty
 * string, a fixed number or null when the key is absent.
 */
package com.zenlavio.sky.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Process-wide static settings. context, resource, packageName and handler stay null until
 * setAppInfo runs.
 */
public class ApplicationConfig {
    /**
     * Bound to the Looper of the thread that calls setAppInfo.
     */
    public static Handler handler;
    //app信息
    public static Context context;
    public static Resources resource;
    public static String packageName;

    /**
     * 测试环境服务器地址
     */
    public static final String TEST_PATH = "http://test.service.example:8008/dev";

    /**
     * 内部测试、灰度环境, 包括开发环境
     */
    public static boolean isTest = false;

    public static boolean switchable = true;

    /**
     * 是否开启日志
     */
    public static boolean log = false;

    /**
     * 正式服务器地址
     */
    public static final String OFFICIAL_PATH = "http://base.api.service.example";

    public static String BASE_FILE_URL_SHENGZHEN = "";
    public static String BASE_FILE_URL_USA = "";

    /**
     * LOGO
     */
    public static final String GOLO_LOGO = "http://file.api.service.example/face/def/g2x.jpg";

    /**
     * 用户登录ID
     */
    private static String userId = "";
    /**
     * userId and token both stay empty strings until initLoginUserBaseInfo sets them.
     */
    private static String token = "";//用户登录之后保存

    /**
     * 卖家APP登录ID
     */
    public static String login_uid = "";

    /**
     * 服务器地址
     */
    public static String cur_path = OFFICIAL_PATH;

    /**
     * Replaces both values together; passing null makes the getters return null instead of an
     * empty string.
     */
    public static void initLoginUserBaseInfo(String uid, String token) {
        ApplicationConfig.userId = uid;
        ApplicationConfig.token = token;
    }

    /**
     * The seller login ID is stored apart from userId and read back through getSellerLoginUid.
     */
    public static void initLoginUserIdForSeller(String uid) {
        ApplicationConfig.login_uid = uid;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getSellerLoginUid() {
        return login_uid;
    }

    public static String getUserToken() {
        return token;
    }

    /**
     * These fields are public and non-final, so any code can replace them at run time; APP_ID and
     * APP_VERSION start empty.
     */
    public static String SELLER_APP_ID = "SELLER_APP_ID_PLACEHOLDER";
    public static String TECHNICIAN_APP_ID = "TECHNICIAN_APP_ID_PLACEHOLDER";// 技师助手ID
    public static String IMAINTENANCE_APP_ID = "IMAINTENANCE_APP_ID_PLACEHOLDER";// iMaintence
    public static String APP_ID = "";
    public static String APP_VERSION = "";
    public static String X431_Golo_Diag_APP_ID = "DIAG_APP_ID_PLACEHOLDER";//golo诊断 ID
    public static String MINIDIAG_APP_ID = "MINIDIAG_APP_ID_PLACEHOLDER";//迷你检测器ID
    public static String testSeriano = "TEST_SERIAL_PLACEHOLDER";
    public static String experienceSeriano = "EXPERIENCE_SERIAL_PLACEHOLDER";

    /**
     * Evaluated once at class load, so it holds the external storage path as it was at that
     * moment.
     */
    public final static String SD_CARD_PATH = Environment
            .getExternalStorageDirectory().getPath();

    /**
     * ROOT and the folder names below are path fragments; each starts with a slash so it can be
     * appended to a base path.
     */
    public final static String ROOT = "/vendor/golo3/";

    public final static String PICTURE = "/picture";
    public final static String VIDEO = "/video";
    public final static String VOICE = "/voice";

    public final static String FILE = "/file";
    public final static String THUMB = "/thumb";
    public final static String HEAD = "/head";

    /**
     * 策略包配置中是否存在该键
     */
    private static boolean hasKey(String key){
        // Rejects null or empty keys and tolerates a configMap that is still null, so the
        // accessors can call configMap.get without their own checks. A key mapped to null still
        // passes, and in that case the string accessors return null.
        return !TextUtils.isEmpty(key) && configMap != null && configMap.containsKey(key);
    }

    /**
     * 保存应用信息
     */
    public static void setAppInfo(Context context) {
        // Fails fast on null so the static fields are never half filled. new Handler() needs a
        // Looper on the calling thread, so this call belongs on a thread that has one, such as the
        // main thread.
        if (context == null)
            throw new NullPointerException("context is not null");
        ApplicationConfig.context = context;
        resource = context.getResources();
        packageName = context.getPackageName();
        handler = new Handler();
    }

    public static String PRIVATEBETAUPDATE = "1";//区分内测和公测的常量
    public static String PRIVATEBETA = "1";//内测或公测的标示
    public static boolean isLICENSE = false;//证书权限

    /**
     * Only the string "1" enables experience mode here; it starts as "0".
     */
    private static String EXPERIENCE = "0";
    private static boolean isEXPERIENCE = false;//体验模式

    /**
     * 密钥约定
     */
    public static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    public static final String DES_ENCODE = "ENCODE";
    public static final String DES_DECODE = "DECODE";

    /**
     * 是否处于关闭灰度状态
     */
    public static boolean isCLOSED_MODEL = false;

    /**
     * 是否已经登陆上golo账户
     */
    public static boolean isLoginApp = false;

    /**
     * 用来判断异常退出登录后是否再登录
     */
    public static boolean isloginUser = false;

    public static String isOpenMsgLog = "0";//1代表开启消息日志，0代表不开启

    public static final String DEV_PATH = "http://192.168.85.212:8081/dev";

    /**
     * Starts empty; setCurrentCity stores whatever it is given, null included.
     */
    private static String currentCity ="";

    public static String getCurrentCity() {
        return currentCity;
    }

    public static void setCurrentCity(String currentCity) {
        ApplicationConfig.currentCity = currentCity;
    }

    //以下是解析策略包
    /**
     * 策略包配置
     */
    private static HashMap<String, String> configMap;

    public static boolean Huayan = false;//策略包开关

    /**
     * This pattern is shared by the accessors below: return the mapped value when hasKey passes,
     * else an empty string. For example, if conflict_activity maps to a class name, that name is
     * returned; with no map at all, the result is an empty string.
     */
    public static String getConflict_class_name() {
        return hasKey("conflict_activity") ? configMap.get("conflict_activity") : "";
    }

    public static String getInput_Oil_Volume_class_name() {
        return hasKey("input_oil_volume_activity") ? configMap.get("input_oil_volume_activity") : "";
    }

    public static String getRedPackageMain_class_name() {
        return hasKey("red_package_activity") ? configMap.get("red_package_activity") : "";
    }

    public static String getComplaints_Class_Name() {
        return hasKey("complaints_class_name") ? configMap.get("complaints_class_name") : "";
    }

    public static String getGrab_Class_Name() {
        return hasKey("emergency_grab_class_name") ? configMap.get("emergency_grab_class_name") : "";
    }

    public static String getEmergencyCancel_Class_Name() {
        return hasKey("emergency_cancel_class_name") ? configMap.get("emergency_cancel_class_name") : "";
    }

    public static String getEmergency_Wait_Class_name() {
        return hasKey("emergency_wait_class_name") ? configMap.get("emergency_wait_class_name") : "";
    }

    public static String getEmergency_Class_Name() {
        return hasKey("emergency_class_name") ? configMap.get("emergency_class_name") : "";
    }

    //进入投诉入口
    public static String getJocationsearch_class_name() {
        // Reads the same complaints_class_name key as getComplaints_Class_Name, so both return the
        // same value.
        return hasKey("complaints_class_name") ? configMap.get("complaints_class_name") : "";
    }

    public static String getMessageService_class_name() {
        return hasKey("message_service_main") ? configMap.get("message_service_main") : "";
    }

    //进入消息入口
    public static String getMessageMain_class_name() {
        return hasKey("message_main") ? configMap.get("message_main") : "";
    }

    //进入地图入口
    public static String getLocationMain_class_name() {
        return hasKey("location_main") ? configMap.get("location_main") : "";
    }

    //进入首页的入口
    public static String getMain_class_name() {
        return hasKey("main_class_name") ? configMap.get("main_class_name") : "";
    }

    //注册绑定设备的入口
    public static String getRegister_device_class_name() {
        return hasKey("register_device") ? configMap.get("register_device") : "";
    }

    //消息页面的提醒数量
    public static int getMessage_index() {
        // Integer.parseInt throws NumberFormatException when the stored text is not a whole
        // number: "3" gives 3, but "three" fails. When the key is missing, the default is 2.
        return hasKey("message_index") ? Integer.parseInt(configMap.get("message_index")) : 2;
    }

    //获取策略包中元素ID为find_main_material进入字符串连接
    public static String getTechnician_material() {
        return hasKey("find_main_material") ? configMap.get("find_main_material") : "";
    }

    //获取策略包中元素ID为technician_self_info进入字符串连接
    public static String getTechnician_Self_Info() {
        return hasKey("technician_self_info") ? configMap.get("technician_self_info") : "";
    }

    //获取策略包中元素ID为technician_report进入字符串连接
    public static String getTechnician_Report() {
        return hasKey("technician_report") ? configMap.get("technician_report") : "";
    }

    //获取策略包中元素ID为technician_certification_apply进入字符串连接
    public static String getTechnician_Certification_Apply() {
        return hasKey("technician_certification_apply") ? configMap.get("technician_certification_apply") : "";
    }

    //获取策略包中元素ID为intive_car_group_friends进入字符串连接
    public static String getIntiveCarGroupFriends() {
        return hasKey("intive_car_group_friends") ? configMap.get("intive_car_group_friends") : "";
    }

    //获取策略包中元素ID为intent_shop_edit进入字符串连接
    public static String getIntentShopEdit() {
        return hasKey("intent_shop_edit") ? configMap.get("intent_shop_edit") : "";
    }

    //获取策略包中元素ID 为intent_AccountActivity进入字符串连接
    public static String getIntentAccount() {
        return hasKey("intent_AccountActivity") ? configMap.get("intent_AccountActivity") : "";
    }

    //获取策略包中元素ID为technician_export_ranking进入字符串连接
    public static String getTechnician_Export_Ranking() {
        return hasKey("technician_export_ranking") ? configMap.get("technician_export_ranking") : "";
    }

    //获取策略包中元素ID为technician_form_posts进入字符串连接，新建单子页面
    public static String getTechnician_Form_Posts() {
        return hasKey("technician_form_posts") ? configMap.get("technician_form_posts") : "";
    }

    //获取策略包中元素ID为technician_formdetail_posts进入字符串连接
    public static String getTechnician_FormDetail_Posts() {
        return hasKey("technician_formdetail_posts") ? configMap.get("technician_formdetail_posts") : "";
    }

    //获取策略包中元素ID为technician_order_detail进入字符串连接，订单详情
    public static String getTechnicianOrderDetail() {
        return hasKey("technician_order_detail") ? configMap.get("technician_order_detail") : "";
    }

    //获取策略包中元素ID为technician_client_manage进入字符串连接 客户首页
    public static String getTechnicianClientManage() {
        return hasKey("technician_client_manage") ? configMap.get("technician_client_manage") : "";
    }

    //获取策略包中元素ID为guide进入字符串连接 新手引导
    public static String getGuide(){
        return  hasKey("guide") ? configMap.get("guide") : "";
    }

    //获取策略包中元素ID为forum_posts_details进入字符串连接，论坛帖子详情
    public static String getForumPostsDetails(){
        return  hasKey("forum_posts_details") ? configMap.get("forum_posts_details") : "";
    }

    //获取策略包中元素ID为technician_emergency_map进入字符串连接
    public static String getTechnicianEmergencyMap(){
        return  hasKey("technician_emergency_map") ? configMap.get("technician_emergency_map") : "";
    }

    //获取策略包中元素ID为technician_diagnosis进入字符串连接 诊断报告
    public static String getTechnician_diagnosis(){

        return  hasKey("technician_diagnosis") ? configMap.get("technician_diagnosis") : "";
    }

    //获取策略包中元素ID为technician_problem_report进入字符串连接 上报问题入口
    public static String getTechnicianProblemReport(){

        return  hasKey("technician_problem_report") ? configMap.get("technician_problem_report") : "";
    }

    //消息助理ID，以逗号分隔
    public static String[] getGoloMessageHelperIds(){

        // Returns null rather than an empty array when the key is missing, so callers must check
        // for null. split drops trailing empty pieces: "7,8," gives 7 and 8, while ",7" keeps a
        // leading empty string.
        return  hasKey("golo_message_hepler_ids") ? configMap.get("golo_message_hepler_ids").split(",") : null;
    }

    //极速帮客列表
    public static String getGoloTechnicianFastHelp(){
        return  hasKey("technician_fast_help") ? configMap.get("technician_fast_help") : "";
    }

    //案例库列表
    public static String getTechnicianCaseList(){
        return  hasKey("technician_case_list") ? configMap.get("technician_case_list") : "";
    }

    //案例库详情
    public static String getTechnicianCaseDetails(){
        return  hasKey("technician_case_details") ? configMap.get("technician_case_details") : "";
    }
    /**
     * 技师收藏界面
     */
    public static String getTechnicianCollect(){
        return  hasKey("collect_activity") ? configMap.get("collect_activity") : "";
    }
    /**
     * 配置文件中treasurebox_url对应的地址
     */
    public static String getTreasurebox_url(){

        return hasKey("treasurebox_url") ? configMap.get("treasurebox_url") : "";
    }

    /**
     * 获取数据库版本号
     */
    public static int getDBVersion(){

        // The default of 108 applies when the key is absent; a non-numeric value throws
        // NumberFormatException.
        return hasKey("database_version") ? Integer.parseInt(configMap.get("database_version")) : 108;
    }
    /**
     * 配置文件银行账户跳转对应的类名
     */
    public static String getBankAccountManager(){

        return hasKey("intent_bank_account_mamager") ? configMap.get("intent_bank_account_mamager") : "";
    }

    public static String getTechReport_Class_Name(){

        return hasKey("techreport_class_name") ? configMap.get("techreport_class_name") : "";
    }

    public static String getTechVinQuery_Class_Name(){

        return hasKey("technician_vin_query_name") ? configMap.get("technician_vin_query_name") : "";
    }

    /**
     * 获取体验模式：表示用户权限控制
     */
    public static boolean getEXPERIENCE(){
        // Reports only whether EXPERIENCE permits experience mode, not whether the mode has been
        // switched on.
        return ("1".equals(EXPERIENCE))? true:false;
    }

    /**
     * 获取当前的体验模式
     */
    public static boolean isEXPERIENCE(){

        // True only when EXPERIENCE is "1" and setIsEXPERIENCE stored true; with EXPERIENCE at
        // "0", it is false whatever flag was stored.
        return ("1".equals(EXPERIENCE))? isEXPERIENCE:false;

    }


    /**
     * 设置体验模式，仅当EXPERIENCE为"1"时生效
     */
    public static void setIsEXPERIENCE(boolean isEXPERIENCE){
        ApplicationConfig.isEXPERIENCE = isEXPERIENCE;
    }



    /**
     * 获取当前的路径：1 正式，2 测试，3 其它
     */
    public static int getCurrentPath(){

        // Compares strings for equality. cur_path starts as OFFICIAL_PATH, which gives 1;
        // TEST_PATH gives 2; any other value, DEV_PATH included, gives 3. A null cur_path throws
        // NullPointerException here.
        return (cur_path.equals(ApplicationConfig.OFFICIAL_PATH))? 1:
                (cur_path.equals(ApplicationConfig.TEST_PATH))? 2: 3;
    }


}
