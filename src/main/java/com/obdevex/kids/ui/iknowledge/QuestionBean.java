package com.obdevex.kids.ui.iknowledge;

/**
 * One question of the package, read from a file name "[n][question][answer][uri]" (QuestionManage).
 */
public class QuestionBean {
    public String question;
    public String answer;
    /**
     * A picture (png), a voice (mp3) or "0" for none.
     */
    public String uri;
    public int questionNumber;
}
