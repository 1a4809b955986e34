/*
 * Callbacks a question presenter uses to drive the question screen: progress, messages, the
 * current question with its picture or voice animation, and the blackboard's star count and
 * reward.
 */
package com.obdevex.kids.ui.iknowledge;

import android.graphics.drawable.Drawable;

public interface IChildQuestionView {
    void showMessage(String message);

    void showProgress();

    void hideProgress();

    void showQuestion(String question, int questionNumber);

    void setImageViewUnvisiable();

    void showPicture(Drawable drawable);

    void startVoiceAnimation();

    void stopVoiceAnimation();

    void setBlackboard(int currentnum, String reward);
}
