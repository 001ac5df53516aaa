package com.obdetor.ylplatform.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the member pay list: its name, image and the packages of that level.
 */
public class EPaySelectResponse {
    public String name;
    public String image;
    public List<PaySelectResponse> list = new ArrayList<>();
}
