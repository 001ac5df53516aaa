package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * Numeric values such as people_num, surplus_num and limit_price arrive as Strings and need
 * parsing before arithmetic.
 */
public class EditMovementDetailsResponse {

		public String id	;	//项目id
		public String name	;	//项目名称
		public String cate_id ; //活动类型
		public String begin_time ;//	开始时间
		public String end_time ;//	结束时间
		public String apply_end_time ;//	报名截止日期
		public String longitude ;//	经度
		public String latitude ;//	纬度
		public String people_num ;//	参与人数限制
		public String source_vedio ;//	视频链接
		public List<ImageResponse> image ;
		public String api_address	;	//	项目图片前缀地址
		public String description	;	//	项目介绍
		public String limit_price	;	//	起筹金额
		public String mobile	;	//	联系方式
		public String surplus_num	;	//	剩余名额
		public String free_num	;	//	已参与人数

		
}
