/*
 * Holds search tag and type options. Tag and Types are non-static, so each needs an enclosing
 * SearchParamResponse.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class SearchParamResponse {

    public List<Tag> tag;
    public List<Types> types;


    public class Tag {
        public int val;
        public String name;
    }

    public class Types {
        public String id;
        public String name;
    }
}
