/*
 * Connects the question screen's view to the network model and a local question pack. attach asks
 * for the pack version, and the reply, arriving through the IQusetionHandler callbacks, decides
 * whether the cached pack is replaced before category 0 is loaded. Questions are read from a
 * category folder into questionBeans and shown one at a time, with a picture or voice clip
 * downloaded from base URLs given in that reply. Blackboard requests also go through the model,
 * with progress shown until a callback arrives. File work runs on the io scheduler and view
 * updates on the main thread.
 */
package com.obdevex.kids.ui.iknowledge;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obdevex.kids.network.response.AiZhiShiVersionResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;
import com.obdevex.kids.utils.AppDefault;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Random;

public class QusetionPresenter implements IQusetionHandler {
    IChildQuestionView view;
    IChildQUestionModel model;
    QuestionManage questionManage;

    List<QuestionBean> questionBeans;

    /**
     * Set from the "_" suffix of the unpacked pack's folder name. Its starting value "1.0" is what
     * getQuestion checks before it reads from disk.
     */
    private String localVersion = "1.0";

    /**
     * 当前选中的问题分类位置
     */
    private int currentPosition = -1;

    /**
     * Base URLs from the version reply, to which a question's media name is appended. Both stay
     * null until that reply arrives, and until then no picture or clip is fetched.
     */
    private String zippictureurl;
    private String zipvoiceurl;

    private final String userkey, userid, terminalid;

    QuestionBean questionBean;

    Context context;

    QuestionMediaPlayManage playManage;

    private String voicePath;

    private Disposable disposable_voice, disposable_image, disposable_zip;

    /**
     * The user id and key are read once here and sent, with the terminal id, in every model
     * request.
     */
    public QusetionPresenter(Context context, String terminalid) {
        model = new QusetionModel();
        questionManage = new QuestionManage(context);
        playManage = new QuestionMediaPlayManage(this);
        this.terminalid = terminalid;
        this.context = context;
        AppDefault appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
    }

    public void attach(IChildQuestionView view) {
        this.view = view;
        // Starts the whole load: the version reply leads to checkVersionSuccess, which may replace
        // the pack and then shows a first question.
        model.getQuestionVersion(userid, userkey, this);
    }

    /**
     * Once context is null, switchQuestionCategory does nothing.
     */
    public void detach() {
        if (disposable_voice!=null && !disposable_voice.isDisposed()){
            disposable_voice.dispose();
        }

        if (disposable_image!=null && disposable_image.isDisposed()){
            disposable_image.dispose();
        }

        if (disposable_zip!=null && !disposable_zip.isDisposed()){
            disposable_zip.dispose();
        }

        view = null;
        context = null;
        playManage.release();
    }

    /**
     * Reads the local version from the first subdirectory that listFiles returns with an "_" in
     * its path, taking the text after the last one: ".../question/ask_2.0" gives "2.0". The pack
     * is replaced when the server version is the larger float or either value fails to parse, so
     * server "2.1" against local "2.0" downloads, while "1.10" counts as older than "1.9". A
     * missing question folder also leads to a download.
     */
    private void checkQuestionVersion(final String newVersion, final String zipFileUrl) {
        if (context.getExternalCacheDir() == null) {
            view.showMessage(context.getString(com.obdevex.kids.R.string.check_sdcard));
        } else {
            String dirPath = context.getExternalCacheDir().getPath() + "/question";
            boolean isHasUpdate = false;
            File file = new File(dirPath);
            if (file.isDirectory()) {
                for (File fileDir : file.listFiles()) {
                    if (!fileDir.isFile()) {
                        String filePath = fileDir.getPath();
                        int start = filePath.lastIndexOf("_") + 1;
                        if (start != 0) {
                            int end = filePath.length();
                            localVersion = filePath.substring(start, end);
                            break;
                        }
                    }
                }

                try {
                    if (Float.parseFloat(newVersion) > Float.parseFloat(localVersion)) {
                        isHasUpdate = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isHasUpdate = true;
                }

                if (!isHasUpdate) {
                    switchQuestionCategory(0);
                    return;
                }
            }
            view.showProgress();
            // Deleting first also removes the old zip, which download would otherwise return from
            // its cache when the new URL ends in the same file name.
            questionManage.deleteQuestions(file);
            disposable_zip = questionManage.downLoadZipFile(zipFileUrl, context).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean unzipped) throws Exception {
                    view.hideProgress();
                    // A false result only hides the progress, and localVersion keeps its old
                    // value.
                    if (unzipped) {
                        localVersion = newVersion;
                        switchQuestionCategory(0);
                    }
                }
            });
        }
    }

    /**
     * Positions 0 to 7 map to fixed folders of the pack. Choosing the current position again shows
     * another random question from the loaded list instead of rereading the folder. Any other
     * position is stored but loads nothing.
     */
    public void switchQuestionCategory(int position) {
        if (context!=null) {
            if (context.getExternalCacheDir() == null) {
                view.showMessage(context.getString(com.obdevex.kids.R.string.check_sdcard));
            } else {
                if (position == currentPosition) {
                    nextquestion();
                    return;
                } else {
                    currentPosition = position;
                    switch (position) {
                        case 0:
                            getQuestion("/preschool/math");
                            break;

                        case 1:
                            getQuestion("/preschool/common sense");
                            break;
                        case 2:
                            getQuestion("/preschool/Easychinese");
                            break;
                        case 3:
                            getQuestion("/preschool/voice");
                            break;
                        case 4:
                            getQuestion("/afterschool/earth home");
                            break;
                        case 5:
                            getQuestion("/afterschool/society");
                            break;
                        case 6:
                            getQuestion("/afterschool/culture");
                            break;
                        case 7:
                            getQuestion("/afterschool/science");
                            break;
                    }
                }
            }
        }
    }

    private void getQuestion(String questioncategory) {
        // While localVersion is still "1.0" and no questions are loaded, it asks the server again
        // instead of reading disk, and the reply returns through checkVersionSuccess.
        if ("1.0".equals(localVersion) && (questionBeans == null || questionBeans.size() == 0)) {
            model.getQuestionVersion(userid, userkey, this);
        } else {
            // With version "2.0" and category "/preschool/math" this gives
            // <externalCache>/question/ask_2.0/preschool/math.
            String dirPath = new StringBuilder(context.getExternalCacheDir().getPath()).append("/question/ask_")
                    .append(localVersion).append(questioncategory).toString();

            Observable.just(dirPath).map(new Function<String, List<QuestionBean>>() {
                @Override
                public List<QuestionBean> apply(@NonNull String s) throws Exception {
                    return questionManage.getQuestion(s);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<QuestionBean>>() {
                @Override
                public void accept(@NonNull List<QuestionBean> questions) throws Exception {
                    questionBeans = questions;
                    nextquestion();
                }
            });
        }
    }

    private boolean containTheQuestion(int qusetionNum) {
        return false;
    }

    /**
     * Picks a uniform index from 0 to size-1 and stores that bean in questionBean. With no
     * questions it clears questionBean and returns 0, which is also a valid index, so nextquestion
     * checks questionBean instead.
     */
    int getRandomQuestion() {
        int questionNum = 0;

        if (questionBeans == null || questionBeans.size() == 0) {
            questionBean = null;
            return 0;
        }

        do {
            Random random = new Random();
            questionNum = random.nextInt(questionBeans.size());
        } while (containTheQuestion(questionNum));

        questionBean = questionBeans.get(questionNum);

        return questionNum;
    }

    public void nextquestion() {
        playManage.stopPlay();
        getRandomQuestion();

        if (questionBean != null) {
            // Disposing the pending voice download stops a clip for the previous question from
            // starting after this one is shown.
            if (disposable_voice!=null && !disposable_voice.isDisposed()){
                disposable_voice.dispose();
            }
            if (disposable_image!=null && !disposable_image.isDisposed()){
                disposable_image.isDisposed();
            }
            view.showQuestion(questionBean.question,questionBean.questionNumber);
            // The end of the media name decides the media: "png" loads a picture, "mp3" plays a
            // clip and hides the picture, a trailing "0" only hides it, and any other ending
            // leaves the picture view as it was.
            if (questionBean.uri.endsWith("png")) {
                showImage();
            } else if (questionBean.uri.endsWith("mp3")) {
                playVoice();
                view.setImageViewUnvisiable();
            }else if(questionBean.uri.endsWith("0")){
                view.setImageViewUnvisiable();
            }
        } else {
            view.showMessage(context.getString(com.obdevex.kids.R.string.try_again_later));
        }
    }

    /**
     * Steps through questions by questionNumber. A request for size+1 wraps to 1, so with 10
     * questions asking for 11 shows number 1, which assumes the numbers run from 1 to size. With
     * duplicate numbers the last match in the list is used.
     */
    public void nextquestion(int questinNumber) {
        playManage.stopPlay();

        if (questinNumber==questionBeans.size()+1){
            questinNumber=1;
        }

        QuestionBean questionBean = null;

        for (int i=0;i<questionBeans.size();i++){
            if (questionBeans.get(i).questionNumber == questinNumber){
                questionBean = questionBeans.get(i);
            }
        }

        if (questionBean != null) {

            if (disposable_voice!=null && !disposable_voice.isDisposed()){
                disposable_voice.dispose();
            }

            if (disposable_image!=null && !disposable_image.isDisposed()){
                disposable_image.dispose();
            }

            view.showQuestion(questionBean.question,questinNumber);
            if (questionBean.uri.endsWith("png")) {
                showImage();
            } else if (questionBean.uri.endsWith("mp3")) {
                playVoice();
                view.setImageViewUnvisiable();
            }else if(questionBean.uri.endsWith("0")){
                view.setImageViewUnvisiable();
            }
        } else {
            view.showMessage(questinNumber+"号题目编码有问题");
        }
    }

    /**
     * Gives "" when no question has been picked, so callers need no null check.
     */
    public String getAnswer(){
        return questionBean==null?"":questionBean.answer;
    }

    private void showImage() {
        if (zippictureurl != null) {
            String url = zippictureurl + questionBean.uri;
            downLoadImageOrPicture(url);
        }
    }

    private void playVoice() {
        if (zipvoiceurl != null) {
            String url = zipvoiceurl + questionBean.uri;
            if (playManage.isPlaying()){
                playManage.stopPlay();
            }
            downLoadVoice(url);
        }
    }

    /**
     * Goes through QuestionManage.download, so each picture is cached in the question folder by
     * file name and is deleted with it when the pack is replaced.
     */
    private void downLoadImageOrPicture(final String url) {
        Observable.just(url).map(new Function<String, Drawable>() {
            @Override
            public Drawable apply(@NonNull String s) {
                Drawable drawable=null;
                try {
                    String filePath = questionManage.download(context, s);

                    drawable= Drawable.createFromPath(filePath);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return drawable;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Drawable>() {
            @Override
            public void accept(@NonNull Drawable drawable){
                if (drawable!=null){
                    view.showPicture(drawable);
                }
            }
        }, new Consumer<Throwable>() {
            // a failed download yields null, which the stream reports as an error
            @Override
            public void accept(@NonNull Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void downLoadVoice(String url) {
        // Keeping this subscription lets nextquestion and detach dispose a download that has not
        // finished.
        disposable_voice = Observable.just(url).map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String s) throws Exception {
                String filePath = null;
                try {
                    filePath = questionManage.download(context, s);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return filePath;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String filePath){
                if (filePath!=null) {
                    // The path is kept so playVoiceAgain can replay the clip without downloading
                    // it again.
                    playManage.playMedia(filePath, true);
                    voicePath=filePath;
                    view.startVoiceAnimation();
                }
            }
        }, new Consumer<Throwable>() {
            // a failed download yields null, which the stream reports as an error
            @Override
            public void accept(@NonNull Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void checkVersionSuccess(AiZhiShiVersionResult result) {
        // The base URLs are stored before the version check so that questions shown after loading
        // can build their media URLs.
        zippictureurl = result.result.zippictureurl;
        zipvoiceurl = result.result.zipvoiceurl;
        checkQuestionVersion(result.result.askversion, result.result.zipurl);
    }

    @Override
    public void getTerminalDataSuccess(TerminalAskDataResult result) {
        String reward=result.result.reward;
        view.hideProgress();
        view.setBlackboard(result.result.currentnum, reward);
    }

    @Override
    public void setAIZhiShiBlackboardDataSuccess() {
        view.hideProgress();
    }

    /**
     * Every failed model request ends here, hiding the progress and showing a retry message.
     */
    @Override
    public void onNetworkError() {
        view.hideProgress();
        view.showMessage(context.getString(com.obdevex.kids.R.string.try_again_later));
    }

    /**
     * Each blackboard call shows progress first, and the success and failure callbacks hide it
     * again.
     */
    public void getBlackboardData() {
        view.showProgress();
        model.getAskData(userid, userkey, terminalid, 1, this);
    }

    public void setBlackboardData(int currentnum, String reward) {
        view.showProgress();
        model.setAiZhiShiBlackboardData(userid, userkey, terminalid, 1, currentnum, reward, this);
    }

    public void clearBlackboardData(){
        view.showProgress();
        model.clearAiZhiShiBlackboardData(userid,userkey,terminalid,1,this);
    }

    public void onStop(){
        model.onStop();
    }

    /**
     * With no clip played yet, it tells the user and stops the voice animation.
     */
    public void playVoiceAgain(){
        if (voicePath!=null && !voicePath.isEmpty()){
            playManage.playMedia(voicePath,false);
        }else{
            view.showMessage(context.getString(com.obdevex.kids.R.string.radio_con_not_play));
            view.stopVoiceAnimation();
        }
    }

    public void stopFrameAnimation() {
        view.stopVoiceAnimation();
    }

    public boolean isPlayingVoice() {
        return playManage.isPlaying();
    }

    public void stopVoicePlay() {
        if (playManage.isPlaying()) {
            playManage.stopPlay();
        }
    }
}
