/*
 * Holds one account's login and profile data as public fields with no methods, so any code holding
 * an instance can read or overwrite any field. Unassigned int fields read 0 and unassigned String
 * fields read null, so a 0 in an int field cannot be told apart from a value never set. Some
 * values appear twice under different names, such as createtime and create_time, and nothing in
 * the class keeps the two in step.
 */
package com.obdetor.ylplatform.response;

public class LoginResponse {
    public String id;
    public String openid;
    public String email;
    public int pid;
    public String mobile;
    public int level;
    /**
     * money, out_money, frezee_money and commision are all Strings, so arithmetic needs a parse
     * first, for example new BigDecimal("12.50"). That constructor throws NumberFormatException on
     * an empty string and NullPointerException on null.
     */
    public String money;
    public int score;
    public int successions;
    public int maxsuccessions;
    public String prevtime;
    public String createtime;
    public String permit;
    public String token;
    public String logintime;
    public String joinip;
    public String jointime;
    public String status;
    public String bio;
    public String username;
    public String nickname;
    public String password;
    public String salt;
    public String avatar;
    /**
     * age and gender are Strings here, but LoveDetailsResponse stores gender as an int. Copying
     * one into the other needs Integer.parseInt, which throws NumberFormatException on non-numeric
     * text.
     */
    public String age;
    public String gender;
    public String loginip;
    public String updatetime;
    public String birthday;
    public String constellation;
    public int loginfailure;
    public int roles;
    public String imex;
    public String imsign;
    public String code;
    public int group_id;
    public String out_money;//已提现
    public String create_time;
    public String contact_name;
    public String user_name;//	uc_index (活动 / 不花钱 报名)
    public String user_free_num;//	本月剩余的不花钱次数
    public String commision;//佣金收入
    public String invite_code;
    public String withdrawal;
    public int good_percent;
    public String deletetime;//删除时间
    public String frezee_money;//冻结资金
    public String UserSig;
    public String QR_Code;
    public String annual_max;//年薪_最大
    public String annual_min;//年薪_最小
    public String display_label;//显示的标签
    public String hit;
    public String info_me;
    public String education;//学历
    public String stature;//身高
    public int consult_state;
    public String integral;//积分
    public String recharge;
    public int recommend;
    public String school;//毕业院校
    /**
     * company and company_name are independent fields, so setting one leaves the other unchanged.
     */
    public String company;//公司名称
    public String company_name;//公司名称
    public String company_addr;//公司地址
    public String about_me;//关于我
    public String car;//交通工具
    public String house;//房子
    public String love_goal;//恋爱目标
    public String love_img;
    public String marriage;//婚姻情况
    public String city_name;
    public String province_name;
    public String area_id;//地区id
    public String lid;
    public int order_num;//订单数
    public String start_time;
    public String end_time;
    public String recommend_num;

    /**
     * The *_check fields from here through nmosp_check are plain ints with no range enforced, and
     * any that are unset read 0.
     */
    public int nms_check;//新媒体是否审核 社区、新媒体评级
    public int co_check;//资深
    public int a_check;//高级
    public int t_check;//专业
    public int augur_check;//测字师
    public int Soubrette_check;
    public int provincial_check;
    public int city_check;
    public int district_check;
    public int geomancer_check;//风水大师
    public int nmosp_check;
    public String default_addr_id;
    public String default_bank_id;
    public String idcard_front_img;
    public String idcard_back_img;
    public String vip_type;
    public int p_pid;//组织的id
    public String matrimonial_status;
    public String matrimonial_vip;
    public String matrimonial_real_status;
    public int is_conceal;//是否开启隐藏
    public int is_other;
    public String district_id;
    public String district_name;
    public String city_new_id;
    public String district_new_id;
    public String city_id;
    public String province_new_id;
    public String province_id;
    public int user_consult_id;
    public String user_type;//会员等级 (the type of its PaySelectResponse)
    // uc_index/index (个人中心, another version of the backend)
    public String iconUrl;//头像
    public String user_company_image;//商家认证图标, "0" or empty: none
    public String user_type_image;//会员等级图标
    public String user_points;//积分
    /**
     * is_sign, is_wuye and is_company are Strings. Comparing them with "1".equals(field) returns
     * false instead of throwing when the field is null.
     */
    public String is_sign;//今日是否已签到, "0": not yet
    public String is_wuye;//"1": 物业 (shows 同城)
    public String is_company;//"1": 商家, may buy 商家认证
    public String like;//兴趣标签
    public String intro;//个性签名


}
