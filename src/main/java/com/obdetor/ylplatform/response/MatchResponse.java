/*
 * Holds match filter bounds as Strings, such as age_min and age_max, so numeric range checks need
 * parsing first. It is Serializable and has only String fields.
 */
package com.obdetor.ylplatform.response;

import java.io.Serializable;

public class MatchResponse implements Serializable {
    public String age_min;
    public String age_max;
    public String location;
    public String stature_min;
    public String stature_max;
    public String education;
    public String car;
    public String house;
}
