/*
 * Plain response holder for one page of company search results, with paging info and the keyword
 * to highlight.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class BusinessListResponse {

		public int page;//当前页
		public String total_page;//总页数
		public String title;
		public String name;//搜索的关键字，高亮显示

		public List<BusinessList> data;
		/**
		 * Non-static inner class, so each entry belongs to an enclosing response instance.
		 */
		public class BusinessList{
			public String company_name;//公司名
			public String company_id;//公司id
			public String company_logo;//公司logo
			public String company_mobile;//公司手机号
		}
	
}
