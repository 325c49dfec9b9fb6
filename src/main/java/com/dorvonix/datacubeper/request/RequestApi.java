package com.dorvonix.datacubeper.request;

import com.dorvonix.datacubeper.bean.TopBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 网络请求接口
 * <p>
 * 描述:抽象网络请求
 */

public interface RequestApi {

    /**
     * 获取信息
     *
     * @param url 请求url
     */
    @FormUrlEncoded
    @POST("{owner}")
    Observable<TopBean> requestData(@Field(value = "user_id") String user_id,
                                    @Path(value = "owner") String url);

    /**
     * 请求账单
     *
     * @param url 请求url
     */
    @FormUrlEncoded
    @POST("{owner}")
    Observable<TopBean> requestBill(@Field(value = "bankcard_id") String bankcard_id,
                                    @Path(value = "owner") String url);

    /**
     * 分页请求
     *
     * @param url 请求url
     */
    @FormUrlEncoded
    @POST("{owner}")
    Observable<TopBean> requestDesign(@Field(value = "num") String num,
                                      @Field(value = "page") String page,
                                      @Path(value = "owner") String url);

    /**
     * 转接口获取信息
     *
     * @param url 请求url
     */
    @FormUrlEncoded
    @POST("{owner}")
    Observable<TopBean> requestMess(@Field(value = "user_id") String user_id,
                                    @Field(value = "key") String key,
                                    @Path(value = "owner") String url);

    /**
     * 获取卡信息
     *
     * @param url 请求url
     */
    @FormUrlEncoded
    @POST("{owner}")
    Observable<TopBean> requestCard(@Field(value = "bankcard_id") String bankcard_id,
                                    @Path(value = "owner") String url);


    /**
     * 登录
     *
     * @param mobile 手机号
     * @param passw  密码
     * @param doAct  操作
     * @param org    机构号
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/login")
    Observable<TopBean> requestLogin(@Field(value = "user_mobile") String mobile,
                                     @Field(value = "user_password") String passw,
                                     @Field(value = "doAction") String doAct,
                                     @Field(value = "org_number") String org);

    /**
     * 绑定手机号
     *
     * @param mobile 手机号
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/remobile_save")
    Observable<TopBean> requestBindPhone(@Field(value = "new_mobile") String mobile);


    /**
     * 注册
     *
     * @param mobile   手机号
     * @param trueName 昵称
     * @param passw    密码
     * @param doAct    操作
     * @param org      机构号
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/signup")
    Observable<TopBean> requestSign(@Field(value = "user_mobile") String mobile,
                                    @Field(value = "user_nickname") String trueName,
                                    @Field(value = "user_password") String passw,
                                    @Field(value = "doAction") String doAct,
                                    @Field(value = "org_number") String org);


    /**
     * 注册
     *
     * @param mobile   手机号
     * @param trueName 昵称
     * @param passw    密码
     * @param doAct    操作
     * @param org      机构号
     * @param code     用户唯一码
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/signup")
    Observable<TopBean> requestSign(@Field(value = "user_mobile") String mobile,
                                    @Field(value = "user_nickname") String trueName,
                                    @Field(value = "user_password") String passw,
                                    @Field(value = "doAction") String doAct,
                                    @Field(value = "org_number") String org,
                                    @Field(value = "user_unique_code") String code);


    /**
     * 创建用户爬虫
     *
     * @param map 爬虫参数
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/create_spider")
    Observable<TopBean> requestCreateSpider(@FieldMap Map<String, String> map);


    /**
     * 重新获取爬虫数据
     *
     * @param uid  用户id
     * @param type 类型
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/turn_data")
    Observable<TopBean> requestReGainData(@Field(value = "uid") String uid,
                                          @Field(value = "type") String type);

    /**
     * 检测爬虫状态
     *
     * @param uid 用户
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/spider_status")
    Observable<TopBean> requestSpiderStatus(@Field(value = "uid") String uid);

    /**
     * 上传运营商
     *
     * @param uid      用户
     * @param type     类型
     * @param contents 数据
     */
    @FormUrlEncoded
    @POST("API_PSNL/spider/turn_data")
    Observable<TopBean> requestTurnData(@Field(value = "uid") String uid,
                                        @Field(value = "type") String type,
                                        @Field(value = "contents") String contents);

    /**
     * 认证用户
     *
     * @param name  真实姓名
     * @param idNum id号
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/certification_v2")
    Observable<TopBean> requestCertify(@Field(value = "true_name") String name,
                                       @Field(value = "id_card") String idNum);


    /**
     * 认证用户
     *
     * @param name  真实姓名
     * @param idNum id号
     * @param phone 手机号
     * @param code  验证码
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/certification")
    Observable<TopBean> requestCertify(@Field(value = "true_name") String name,
                                       @Field(value = "id_card") String idNum,
                                       @Field(value = "user_mobile") String phone,
                                       @Field(value = "user_mobile_code") String code);

    /**
     * 登录时忘记密码发送短信验证码
     *
     * @param phone 手机号
     * @param role  角色
     * @param org   机构号
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/getmobliecode")
    Observable<TopBean> requestSendSMS(@Field(value = "user_mobile") String phone,
                                       @Field(value = "doAction") String role,
                                       @Field(value = "org_number") String org);

    /**
     * 发送短信验证码
     *
     * @param mobile 手机号
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/sent_code")
    Observable<TopBean> requestSendSMS(@Field(value = "user_mobile") String mobile);


    /**
     * 重新设置登录密码
     *
     * @param old    旧密码
     * @param passwd 密码
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/setnewpsw")
    Observable<TopBean> requestResetLogin(@Field(value = "old_password") String old,
                                          @Field(value = "password") String passwd);


    /**
     * 忘记密码修改密码
     *
     * @param phone  手机号
     * @param passwd 密码
     * @param doAct  操作
     */
    @FormUrlEncoded
    @POST("API_PSNL/upload/setnewpsw_logout")
    Observable<TopBean> requestSetNewPsw(@Field(value = "user_mobile") String phone,
                                         @Field(value = "password") String passwd,
                                         @Field(value = "doAction") String doAct);

    /**
     * 重新设置支付密码
     *
     * @param psw 支付密码
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/setpaypsw")
    Observable<TopBean> requestResetPay(@Field(value = "psw") String psw);

    /**
     * 校验短信验证码
     *
     * @param phone    手机号
     * @param verificationCode 验证码
     * @param action   步骤
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/check_phone_code")
    Observable<TopBean> requestCheckPhoneCode(@Field(value = "user_mobile") String phone,
                                              @Field(value = "user_mobile_code") String verificationCode,
                                              @Field(value = "doAction") String action);

    /**
     * 检测信用卡合法性
     *
     * @param card 银行卡号
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/checkcard")
    Observable<TopBean> requestCheckCard(@Field(value = "bankcard_num") String card);

    /**
     * 添加信用卡
     *
     * @param card 卡号
     * @param name 银行名字
     * @param cardholder 持卡人
     * @param phone 手机号
     * @param billDate 账单日
     * @param repayDate 还款日
     * @param cvv 安全码
     * @param valid 有效期
     * @param bindCode 绑定码
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/addcard")
    Observable<TopBean> requestInsertCard(@Field(value = "bankcard_num") String card,
                                          @Field(value = "bankcard_name") String name,
                                          @Field(value = "cardholder") String cardholder,
                                          @Field(value = "bankcard_tel") String phone,
                                          @Field(value = "bill_day") String billDate,
                                          @Field(value = "repay_day_date") String repayDate,
                                          @Field(value = "cvv2") String cvv,
                                          @Field(value = "expiry_date") String valid,
                                          @Field(value = "bind_code") String bindCode);


    /**
     * 编辑信用卡
     *
     * @param card 卡号
     * @param cvv 安全码
     * @param billDay 账单日
     * @param repayDate 还款日
     * @param validDate 有效期
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/editcard")
    Observable<TopBean> requestEditCard(@Field(value = "bankcard_num") String card,
                                        @Field(value = "cvv2") String cvv,
                                        @Field(value = "bill_day") String billDay,
                                        @Field(value = "repay_day_date") String repayDate,
                                        @Field(value = "expiry_date") String validDate);

    /**
     * This overload of requestDesign is told apart by its seven fields. The other requestDesign
     * takes its path as an argument, but this one always posts to the fixed relative path
     * api/get_planning. That path has no leading slash, so it resolves against the base URL of the
     * Retrofit instance. Every value is sent as a form string. Retrofit leaves out any field whose
     * value is null, so optional filters can be passed as null instead of empty strings.
     */
    @FormUrlEncoded
    @POST("api/get_planning")
    Observable<TopBean> requestDesign(@Field(value = "user_id") String id,
                                      @Field(value = "start_time") String startTime,
                                      @Field(value = "end_time") String endTime,
                                      @Field(value = "card_tag") String cardTag,
                                      @Field(value = "custom") String custom,
                                      @Field(value = "card_num") String cardNum,
                                      @Field(value = "store_name") String stores);

    /**
     * 信用卡还款规划
     *
     * @param card 卡id
     * @param date 还款日期
     * @param money 还款总金额
     * @param count 还款总笔数
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/generate_planning")
    Observable<TopBean> requestDesigning(@Field(value = "bankcard_id") String card,
                                         @Field(value = "repay_dates") String date,
                                         @Field(value = "repay_total_money") String money,
                                         @Field(value = "repay_total_count") String count);

    /**
     * 确认规划
     *
     * @param card 卡id
     * @param planning 规划数据
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/confirm_planning")
    Observable<TopBean> requestDesignSubmit(@Field(value = "bankcard_id") String card,
                                            @Field(value = "planning_datas") String planning);

    /**
     * 确认充值规划
     *
     * @param card 卡id
     * @param data 规划数据
     * @param requestNo 请求no
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/confirm_recharge_planning")
    Observable<TopBean> requestConfirmPlanning(@Field(value = "bankcard_id") String card,
                                               @Field(value = "planning_datas") String data,
                                               @Field(value = "request_no") String requestNo);

    /**
     * 订单支付
     *
     * @param card 支付码
     * @param tradeType 支付方式
     * @param amount  订单金额
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/create_order")
    Observable<TopBean> requestCreateOrder(@Field(value = "payment_code") String card,
                                           @Field(value = "trade_type") String tradeType,
                                           @Field(value = "amount") String amount);


    /**
     * 用户业绩
     *
     * @param memberType 用户类型
     * @param pageSize 页数量
     * @param page 页码
     */
    @FormUrlEncoded
    @POST("API_PSNL/share/get_member_list")
    Observable<TopBean> requestMemberData(@Field(value = "member_type") String memberType,
                                          @Field(value = "pageSize") String pageSize,
                                          @Field(value = "page") String page);


    /**
     * 获取还款计划
     *
     * @param begin 开始时间
     * @param end 结束时间
     * @param check_type 查询类型
     * @param page 页码
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/pd_log_list")
    Observable<TopBean> requestPDList(@Field(value = "begin_time") String begin,
                                      @Field(value = "end_time") String end,
                                      @Field(value = "check_type") String check_type,
                                      @Field(value = "page") String page);

    /**
     * 添加单笔记录
     *
     * @param bankcard_id 卡id
     * @param planning_timestamp 时间戳
     * @param planning_type 数据类型
     * @param planning_money 钱
     * @param request_no 请求no
     * @param remarks 备注
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/create_single_planning")
    Observable<TopBean> requestInserBill(@Field(value = "bankcard_id") String bankcard_id,
                                         @Field(value = "planning_timestamp") String planning_timestamp,
                                         @Field(value = "planning_type") String planning_type,
                                         @Field(value = "planning_money") String planning_money,
                                         @Field(value = "request_no") String request_no,
                                         @Field(value = "remarks") String remarks);

    /**
     * 绑定支付宝
     *
     * @param account 账户
     * @param realName 姓名
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/bind_user_alipay")
    Observable<TopBean> requestBindAlipay(@Field(value = "account") String account,
                                          @Field(value = "realName") String realName);


    /**
     * 标记已还款
     *
     * @param id 银行卡id
     * @param repayed 是否已还
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/mark_repayed")
    Observable<TopBean> requestMarkRepayed(@Field(value = "bankcard_id") String id,
                                           @Field(value = "is_repayed") String repayed);

    /**
     * 绑定信息
     *
     * @param card 卡
     * @param phone 电话
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/bindcard_msg")
    Observable<TopBean> requestBindCardMsg(@Field(value = "bankcard_num") String card,
                                           @Field(value = "bankcard_tel") String phone);

    /**
     * 绑定储蓄卡
     *
     * @param card 卡
     * @param cardName 银行名字
     * @param phone 电话
     * @param bindCode 绑定码
     */
    @FormUrlEncoded
    @POST("API_PSNL/userbankcard/bind_deposit_card")
    Observable<TopBean> requestInsertCreditCard(@Field(value = "bankcard_num") String card,
                                                @Field(value = "bankcard_name") String cardName,
                                                @Field(value = "bankcard_tel") String phone,
                                                @Field(value = "bind_code") String bindCode);


    /**
     * 线上支付回调
     *
     * @param trade_no 交易订单
     * @param out_trade_no 商户订单
     * @param trade_amount 交易金额
     * @param pay_status 支付状态
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/order_notify")
    Observable<TopBean> requestOrderNotify(@Field(value = "trade_no") String trade_no,
                                           @Field(value = "out_trade_no") String out_trade_no,
                                           @Field(value = "trade_amount") String trade_amount,
                                           @Field(value = "pay_status") String pay_status);


    /**
     * 激活码升级
     *
     * @param code 激活码
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/active_code_to_vip")
    Observable<TopBean> requestUpgradeWithCode(@Field(value = "activation_code") String code);

    /**
     * 提现申请
     *
     * @param bankcard_id 卡id
     * @param withdrawAmount 提现金额
     * @param isQueryPoundage 是否查询手续费
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/hlb_withdraw")
    Observable<TopBean> requestHLBWithDraw(@Field(value = "bankcard_id") String bankcard_id,
                                           @Field(value = "withdrawAmount") String withdrawAmount,
                                           @Field(value = "isQueryPoundage") String isQueryPoundage);


    /**
     * 分润提现申请
     *
     * @param bankcard_id 卡id
     * @param withdrawType 提现类型
     * @param withdrawAmount 提现金额
     * @param isQueryPoundage 是否查询手续费
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/hlb_withdraw_merchant")
    Observable<TopBean> requestWithdrawMerchant(@Field(value = "bankcard_id") String bankcard_id,
                                           @Field(value = "withdrawType") String withdrawType,
                                           @Field(value = "withdrawAmount") String withdrawAmount,
                                           @Field(value = "isQueryPoundage") String isQueryPoundage);

    /**
     * 充值申请
     *
     * @param bankcard_id 卡id
     * @param rechargeAmount 充值金额
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/hlb_recharge")
    Observable<TopBean> requestHLBRecharge(@Field(value = "bankcard_id") String bankcard_id,
                                           @Field(value = "rechargeAmount") String rechargeAmount);

    /**
     * 上传身份证照片
     *
     * @param params 上传的文件体和身份验证
     */
    @Multipart
    @POST("API_PSNL/upload/upload_identify")
    Call<TopBean> requestUploadIDCard(@PartMap Map<String, RequestBody> params);

    /**
     * 上传头像
     *
     * @param params 上传图片
     */
    @Multipart
    @POST("API_PSNL/upload/upload_avatar")
    Call<TopBean> requestUploadAvatar(@PartMap Map<String, RequestBody> params);

    /**
     * 以url和参数表请求
     *
     * @param url 请求url
     */
    @FormUrlEncoded
    @POST("{owner}")
    Observable<TopBean> requestCommon(@Path(value = "owner") String url,
                                      @FieldMap Map<String, String> map);

    /**
     * 以url上传文件与参数
     *
     * @param url 请求url
     */
    @Multipart
    @POST("{owner}")
    Call<TopBean> requestApplyMess(@Path(value = "owner") String url,
                                   @PartMap Map<String, RequestBody> params);

    /**
     * 资金记录，带每页条数
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/pd_log_list")
    Observable<TopBean> requestPDList(@Field(value = "begin_time") String begin,
                                      @Field(value = "end_time") String end,
                                      @Field(value = "check_type") String check_type,
                                      @Field(value = "page") String page,
                                      @Field(value = "pageSize") String pageSize);

    /**
     * 提现记录
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/withdraw_list")
    Observable<TopBean> requestWithDrawList(@Field(value = "begin_time") String begin,
                                            @Field(value = "end_time") String end,
                                            @Field(value = "check_type") String checkType,
                                            @Field(value = "page") String page);

    /**
     * 登录时忘记密码发送短信验证码
     */
    @FormUrlEncoded
    @POST("API_PSNL/user/getmobliecode")
    Observable<TopBean> requestNewPswMsg(@Field(value = "user_mobile") String mobile,
                                         @Field(value = "doAction") String doAction);

    /**
     * 开通自动规划
     */
    @FormUrlEncoded
    @POST("API_PSNL/planning/open_auto_planning")
    Observable<TopBean> submitOpenAutoPlan(@FieldMap Map<String, String> map);

    /**
     * 查询测评订单结果
     */
    @FormUrlEncoded
    @POST("API_PSNL/payment/check_report_order")
    Observable<TopBean> checkTestResultOrder(@FieldMap Map<String, String> map);

    /**
     * 升级代理申请
     */
    @FormUrlEncoded
    @POST("API_PSNL/share/upgrade_apply")
    Observable<TopBean> requestUpgradeApply(@FieldMap Map<String, String> map);

    /**
     * 交易记录
     */
    @FormUrlEncoded
    @POST("API_PSNL/trade/trading_records")
    Observable<TopBean> requestTradingRecords(@FieldMap Map<String, String> map);

    /**
     * 全部交易记录
     */
    @FormUrlEncoded
    @POST("API_PSNL/trade/trading_records_all")
    Observable<TopBean> requestTradingRecordsAll(@FieldMap Map<String, String> map);

    /**
     * 资讯
     */
    @FormUrlEncoded
    @POST("API_PSNL/news/information")
    Observable<TopBean> requestInformation(@FieldMap Map<String, String> map);

    /**
     * 首页轮播图
     */
    @FormUrlEncoded
    @POST("API_PSNL/news/banner")
    Observable<TopBean> requestBanner(@FieldMap Map<String, String> map);
}
