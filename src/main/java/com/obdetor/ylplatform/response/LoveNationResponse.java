/*
 * Holds one person's full profile together with a nested UnionUserResponse and order fields, all
 * as public fields with no methods. Several fields differ in type from LoveDetailsResponse: pid,
 * province_id, city_id, district_id and marriage_pid are Strings here, and integral is an int
 * rather than a String. Code copying between these classes must convert each of these fields.
 * Unset ints read 0, while unset Strings and the nested user read null.
 */
package com.obdetor.ylplatform.response;

public class LoveNationResponse {

    public String id;
    public String openid;
    public String username;
    public String password;
    public String salt;
    public String mobile;
    public String money;
    public int level;
    public String email;
    public String freeze_money;
    public String out_money;
    public String nickname;
    public int gender;
    public String avatar;
    public String bio;
    public int score;
    public int successions;
    public int maxsuccessions;
    public String prevtime;
    public String loginip;
    public String logintime;
    public String createtime;
    public String updatetime;
    public String deletetime;
    public String QR_Code;
    public String token;//token
    public String code;//推荐码
    public String invite_code;//邀请码
    public String pid;
    public int group_id;
    public int recommend;
    public int is_conceal;//是否开启隐藏
    public String joinip;
    public String jointime;
    public String birthday;//出生 时间
    public String constellation;//星座
    public String company;//公司名称
    public String education;//学历
    public String stature;//身高
    public String marriage;//婚姻情况
    public String love_goal;//恋爱目标
    public String annual_min;//年薪_最小
    public String annual_max;//年薪_最大
    public String car;//交通工具
    public String house;//房子
    public String about_me;//关于我
    public String hometown;//故乡所在的省市地区,这里的参数应该传地区id
    public String province_id;
    public String city_id;
    public String province_name;
    public String city_name;
    public String city_new_id;
    public String district_id;
    public String district_name;
    public String district_new_id;
    public String imsign;//IM的Sig
    public String province_new_id;
    public String imex;
    public String baseLabel;
    public String binding_huechys;//绑定花椒Id
    public String source;
    public String contact_name;//公司联系人
    public String company_addr;//公司地址

    public String matrimonial_status;//是否开启婚恋
    public String matrimonial_vip;//是否开启婚恋vip
    public String matrimonial_real_status;//是否实名
    public int p_pid;//组织的id
    public String marriage_pid;//婚姻狀況
    public String withdrawal;//是否可以提现
    public String vip_type;

    public int order_num;//订单数


    public int consult_state;
    public int user_consult_id;
    public int integral;
    public int data_completion;
    public String hit;

    /**
     * user stays null unless it is set, so check it for null before reading any of its fields to
     * avoid a NullPointerException.
     */
    public UnionUserResponse user;//第三方绑定的用户信息
    /**
     * love_id is an int, so an unset id reads 0 rather than null.
     */
    public int love_id;

    /**
     * order_price is a String, so totals need parsing first, for example new BigDecimal("19.90").
     */
    public String order_price;  //订单费用

    public String default_addr_id;
    public String default_bank_id;
    public String idcard_front_img;
    public String idcard_back_img;

    public int Soubrette_check;
    public int a_check;
    public String age;
    public String area_id;
    public int augur_check;
    public int city_check;
    public int co_check;
    public String commision;
    public String company_name;
    public String create_time;
    public String display_label;
    public int district_check;
    public String start_time;
    public String end_time;
    public int geomancer_check;
    public int good_percent;
    public int head_consult;
    public String info_me;
    public int is_other;
    public String job;
    public String lid;
    public int loginfailure;
    /**
     * love_cover_image, love_detail_img and love_img are three separate fields, and setting one
     * does not fill the others.
     */
    public String love_cover_image;
    public String love_detail_img;
    public String love_img;
    public int nmosp_check;
    public int nms_check;
    public String permit;
    public int provincial_check;
    public String r_address;
    public String recharge;
    public int roles;
    public String school;
    public int status;
    public int t_check;
}
