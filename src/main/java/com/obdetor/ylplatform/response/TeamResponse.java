package com.obdetor.ylplatform.response;

import java.io.Serializable;

/**
 * 团队成员: one member of uc_index/team (my team) and uc_index/affiliate (a member's team).
 * Serializable: my team hands the tapped member to his team's screen.
 */
public class TeamResponse implements Serializable {
    public String user_id;
    public String user_name;
    public String user_image;
}
