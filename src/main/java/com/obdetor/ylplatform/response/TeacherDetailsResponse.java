package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * Detail record. id and user_id are ints here, though the search list entries hold them as
 * strings.
 */
public class TeacherDetailsResponse {
    public int id;//老师id
    public int user_id;//用户ID
    public String email;//邮箱
    public String card_b_img;//身份证反面照
    public String card_f_img;//身份证正面照
    public String idcard;//身份证号
    public String area_id;//地区id
    public String address;
    public int gender;//性别
    public String class_id;//一级标签
    public String intro;//老师简介
    public String head_img;
    public String compnay;//公司
    public String price;//老师价格
    public String start;//专业经验开始时间
    public String end;//经验结束时间
    public int fan;//老师的粉丝数量
    public String qualification;//老师资格
    public String cover;//老师封面
    public String short_video;//短视频
    public String certificate_img;//认证图片
    public String license;//营业执照号码
    public String work_time;//上班时间
    public String job;
    public String business_license;//营业执照
    public String pics;//封面多图
    public String slogan;//老师宣传语
    public String consult_tel;
    public String consult_name;
    public int offline;
    public int hot;
    public int level;
    public int browse_total;//浏览总数
    public int service_total;//看咨询服务的总数量
    public int v_num;//视频房间数量
    public int status;//状态
    public int state;
    public int createtime;//创建时间
    public String updatetime;//更新时间
    public String deletetime;
    public String join;
    public String extrajson;
    public String class_name;//一级标签名称
    public int is_attention;//是否已经关注
    public String certificate_title;//证书标题
    public String info;
    public int certificate_id;//证书id
    public int is_free;//是否 是主播的一免费一次
    public int is_coupon;//是否 有一咨询的优惠卷
    public int is_receiving;//是否 正在接听
    public int server_time;//服务时间
    public String reducible_time;//减免的时间
    public int working;
    /**
     * The scores are floats, so comparing them with == fails on tiny rounding differences.
     */
    public float punctuality_score;//准时分数
    public float major_score;//专业分数
    public float bearing_score;//态度分数
    /**
     * skilled stays null until assigned; an empty list means no tags.
     */
    public List<Skilled> skilled;//擅长方向标签


    /**
     * Static, so Skilled entries need no outer instance. order and is_del read 0 when never set.
     */
    public static class Skilled {
        public int user_id;
        public int id;
        public String direction;
        public String class_name;//一级标签名称
        public int order;
        public int is_del;
    }
}
