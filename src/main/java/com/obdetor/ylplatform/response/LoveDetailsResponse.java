/*
 * Holds one person's detailed profile as public fields with no behaviour. It repeats many
 * LoginResponse fields, but some have different types: gender, city_id and province_id are int and
 * district_id is long here, while LoginResponse keeps all four as String. Copying between the two
 * classes therefore needs conversions in both directions; for example, String.valueOf(42) gives
 * "42" and Integer.parseInt("42") gives 42.
 */
package com.obdetor.ylplatform.response;

public class LoveDetailsResponse {
    public String car;//交通工具
    public int order_num;//订单数
    public String constellation;
    public String birthday;
    public String province_name;
    public int city_id;
    public String city_name;
    public String info_me;
    public int status;
    public String idcard_front_img;
    public String idcard_back_img;
    public int collect;
    public int level;
    public String nickname;

    public String id;
    public String username;
    public String password;
    public String salt;
    public String mobile;
    public String money;
    public String email;
    /**
     * freeze_money is spelled differently from LoginResponse's frezee_money, so name-based field
     * mapping will not carry one into the other.
     */
    public String freeze_money;
    public String out_money;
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
    public String contact_name;//联系人姓名
    public String company_name;
    public String company_addr;//公司地址
    public String school;//毕业院校
    public String marriage;//婚姻情况
    public String love_goal;//恋爱目标
    public String annual_min;//年薪_最小
    public String annual_max;//年薪_最大
    public String code;
    public int is_conceal;//是否开启隐藏
    public int recommend;
    public String age;
    public String phone;
    public String area_id;//地区id
    public int province_id;
    public String province_new_id;
    /**
     * district_id is long while city_id and province_id are int. Casting this field to int wraps
     * around for values above 2147483647.
     */
    public long district_id;
    public String education;//学历
    public String stature;//身高
    public String company;//公司名称
    public String vip_type;
    public String jointime;
    public String imsign;//IM的Sig
    public String openid;
    public String baseLabel;
    public String binding_huechys;//绑定花椒Id
    public int group_id;
    public int roles;
    public int user_consult_id;
    /**
     * create_time is a separate field from createtime, and nothing keeps the two equal.
     */
    public String create_time;
    public String city_new_id;
    public int is_other;
    public int consult_state;
    public int pid;//父节点id
    public int Soubrette_check;
    public String district_name;
    public String district_new_id;
    public int marriage_pid;
    public int nms_check;//新媒体是否审核 社区、新媒体评级
    public int co_check;//资深
    public int a_check;//高级
    public int t_check;//专业
    public int augur_check;//测字师
    public String r_address;
    public int p_pid;//组织的id
    public String send_gift;
    public String receive_gift;
    public String love_img;
    public String display_label;
    /**
     * vip and vip_plus are ints that read 0 when never set, and they sit alongside the separate
     * String vip_type.
     */
    public int vip;
    public int vip_plus;

    public String about_me;//关于我
    public int city_check;
    public String commision;
    public String default_addr_id;
    public String default_bank_id;
    public int district_check;
    public String start_time;
    public String end_time;
    public int geomancer_check;
    public int good_percent;
    public String hit;
    public String hometown;
    public String house;//房子
    public String imex;
    public String integral;
    public String invite_code;
    public String job;
    public String joinip;
    public String lid;
    public int loginfailure;
    public String matrimonial_status;
    public String matrimonial_vip;
    public String matrimonial_real_status;
    public int nmosp_check;
    public String permit;
    public int provincial_check;
    public String recharge;
    public String withdrawal;

}
