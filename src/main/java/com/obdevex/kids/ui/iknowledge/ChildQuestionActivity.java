/*
 * Question game screen for one watch: it shows one question at a time from a chosen category, with
 * its answer, picture or voice, and edits the watch's praise blackboard of stars and reward. The
 * activity is only the view. Every button hands off to a QusetionPresenter made in afterViews,
 * which calls back through IChildQuestionView to show questions, pictures, progress and the
 * blackboard. The terminal extra must be set before afterViews, since its name fills the title and
 * its terminalid goes to the presenter. currentnum mirrors the star count last shown, and the
 * presenter is stopped and detached in onDestroy.
 */
package com.obdevex.kids.ui.iknowledge;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Questions for the child by category, with picture and voice, and the praise blackboard of the
 * watch (stars and the reward promised for them).
 */
@EActivity(R.layout.activity_child_question)
public class ChildQuestionActivity extends ThemedActivity implements IChildQuestionView {
    /**
     * afterViews reads it at once for the title and the presenter, so a missing extra fails there.
     */
    @Extra("terminal")
    Terminal terminal;
    @ViewById
    Title title;
    @ViewById
    RecyclerView category_rv;
    @ViewById
    TextView question_tv, answer_tv, blackboard_tv;
    @ViewById
    ImageView picture_iv, voice_iv;
    @ViewById
    EditText reward_et;
    @ViewById
    View progress;

    /**
     * Created in afterViews and used by every click handler and by onStop and onDestroy.
     */
    QusetionPresenter presenter;
    private ButtonRecycleViewAdapter adapter;
    /**
     * Star count last shown on the blackboard. Only setBlackboard sets it, and praise_btn reads it
     * to add one.
     */
    private int currentnum;

    @AfterViews
    void afterViews() {
        title.setTitle(getString(R.string.h_question_title, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ButtonRecycleViewAdapter(this, getResources().getStringArray(R.array.h_question_categories));
        // Marks the first category as selected before any click.
        adapter.onItemSelected(0);
        category_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        category_rv.setAdapter(adapter);
        // A click listener is set as each row view attaches, so rows scrolled in or recycled get
        // one too. The position is read at click time, so it stays right after recycling.
        category_rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = category_rv.getChildAdapterPosition(view);
                        adapter.onItemSelected(position);
                        presenter.switchQuestionCategory(position);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // Attached before the first request so that its results have a view to report to.
        presenter = new QusetionPresenter(this, terminal.terminalid);
        presenter.attach(this);
        presenter.getBlackboardData();
    }

    @Click
    void answer_btn() {
        // Shows the answer the presenter holds for the current question; showQuestion clears it
        // again.
        answer_tv.setText(presenter.getAnswer());
    }

    @Click
    void next_btn() {
        presenter.nextquestion();
    }

    @Click
    void voice_iv() {
        // The animation starts here, and QuestionMediaPlayManage stops it through
        // presenter.stopFrameAnimation when the voice ends or is paused.
        startVoiceAnimation();
        presenter.playVoiceAgain();
    }

    @Click
    void praise_btn() {
        // setBlackboard bumps currentnum first, so the presenter is sent the new count. With 2
        // stars shown, both the screen and the request get 3. The reward is read from the field
        // the user typed in.
        setBlackboard(currentnum + 1, reward_et.getText().toString());
        presenter.setBlackboardData(currentnum, reward_et.getText().toString());
    }

    @Click
    void clear_btn() {
        // The screen shows zero stars and an empty reward right away, before the presenter is
        // asked to clear the stored copy.
        setBlackboard(0, "");
        presenter.clearBlackboardData();
    }

    @Override
    public void showMessage(String message) {
        PromptUtil.toast(this, message);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showQuestion(String question, int questionNumber) {
        // For example, number 3 shows as "3. " followed by the text. Each new question clears the
        // answer and the picture and hides the voice icon until the presenter asks for it.
        question_tv.setText(questionNumber + ". " + question);
        answer_tv.setText(null);
        picture_iv.setVisibility(View.VISIBLE);
        picture_iv.setImageDrawable(null);
        voice_iv.setVisibility(View.GONE);
    }

    @Override
    public void setImageViewUnvisiable() {
        picture_iv.setVisibility(View.GONE);
    }

    @Override
    public void showPicture(Drawable drawable) {
        picture_iv.setImageDrawable(drawable);
    }

    @Override
    public void startVoiceAnimation() {
        // The icon is made visible because showQuestion hides it. Its drawable must be an
        // AnimationDrawable, or the cast throws.
        voice_iv.setVisibility(View.VISIBLE);
        ((AnimationDrawable) voice_iv.getDrawable()).start();
    }

    @Override
    public void stopVoiceAnimation() {
        ((AnimationDrawable) voice_iv.getDrawable()).stop();
    }

    @Override
    public void setBlackboard(int currentnum, String reward) {
        // Called both from clicks and from the presenter, so currentnum follows whatever was shown
        // last. reward_et is refilled so that the next praise keeps the same reward unless the
        // user edits it.
        this.currentnum = currentnum;
        blackboard_tv.setText(getString(R.string.h_blackboard, currentnum, reward));
        reward_et.setText(reward);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The voice stops whenever the screen is hidden; the presenter is only torn down in
        // onDestroy.
        presenter.stopVoicePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onStop();
        presenter.detach();
    }
}
