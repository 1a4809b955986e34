/*
 * Downloads a question pack zip into the app's external cache, unpacks it there, and turns the
 * unpacked file names into QuestionBean lists. Files are stored in <externalCache>/question/ under
 * the last segment of their URL, so download returns an existing file without going to the
 * network, and deleteQuestions is how that cache is emptied. downLoadZipFile runs the download and
 * unzip on the io scheduler and delivers a single true or false on the main thread.
 */
package com.obdevex.kids.ui.iknowledge;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class QuestionManage {

    Context context;

    public QuestionManage(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Emits one value: true once download and unzip both return, false if either throws, including
     * when getExternalCacheDir gives null. Nothing is emitted after disposal.
     */
    public Observable<Boolean> downLoadZipFile(final String zipFileUrl, final Context context) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                try {

                    String path = context.getExternalCacheDir().getPath() + "/question/";
                    String filePath = download(context, zipFileUrl);
                    // The zip is unpacked into the folder it was saved in, so the archive and its
                    // contents sit side by side.
                    ZipUtils.unZipFiles(filePath, path);
                    if (!e.isDisposed()){
                        e.onNext(true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (!e.isDisposed()){
                        e.onNext(false);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void deleteQuestions(File file) {
        if (file.isDirectory())
            deleteDirectory(file);
        else if (file.isFile())
            deleteFile(file);
    }


    /**
     * Children are removed first because File.delete only removes a directory once it is empty.
     */
    private void deleteDirectory(File file) {
        File[] listFiles = file.listFiles();
        for (int i = 0; i < listFiles.length; i++) {
            File f = listFiles[i];
            if (f.isDirectory())
                deleteDirectory(f);
            else
                deleteFile(f);
        }
        file.delete();
    }


    private void deleteFile(File file) {
        file.delete();

    }

    /**
     * A URL ending in "/ask_2.0.zip" is saved as <externalCache>/question/ask_2.0.zip. If that
     * file already exists, its path comes back at once, so new content behind the same URL is
     * fetched only after the folder is cleared.
     */
    public String download(Context context, String docUrl) throws Exception {
        String dirName = context.getExternalCacheDir().getPath() + "/question/";

        File f = new File(dirName);
        if (!f.exists()) {
            f.mkdirs();
        }
        String list[] = docUrl.split("/");
        String fileName = list[list.length - 1];
        fileName = dirName + fileName;
        File file = new File(fileName);
        if (!file.exists()) {
            byte[] bs = new byte[1024];
            URL url = new URL(docUrl);
            InputStream is = url.openStream();
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }
                } finally {
                    os.close();
                }
            } catch (IOException e) {
                // A cut-off file is not kept: every later call would take it as complete.
                file.delete();
                throw e;
            } finally {
                is.close();
            }
            return fileName;
        } else {
            return fileName;
        }
    }

    public List<QuestionBean> getQuestion(String questionCategoryPath) {
        return processFileName(questionCategoryPath);
    }

    /**
     * A path that is not a directory gives an empty list, and entries that fail to split or leave
     * a field null are skipped.
     */
    private List<QuestionBean> processFileName(String dir) {
        ArrayList<QuestionBean> questionBeans = new ArrayList<>();
        File directory = new File(dir);
        if (directory.isDirectory()) {
            String[] fileNames = directory.list();
            for (String fileName : fileNames) {
                String[] fileNameArray = null;
                try {
                    fileNameArray = split(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fileNameArray != null && fileNameArray[1] != null && fileNameArray[2] != null && fileNameArray[3] != null) {
                    QuestionBean bean = new QuestionBean();
                    bean.answer = fileNameArray[2];
                    bean.question = fileNameArray[1];
                    bean.uri = fileNameArray[3];
                    // parseInt is outside the try, so a first field that is not a number throws
                    // out of getQuestion.
                    bean.questionNumber = Integer.parseInt(fileNameArray[0]);
                    questionBeans.add(bean);
                }
            }

        }
        return questionBeans;
    }


    /**
     * Expects names such as "[1][q][a][x.png]". The first "]" is at 2, giving "1". The start then
     * moves to 4, past "][", and the following fields are "q", "a" and "x.png". The loop also
     * stops once a "]" lies in the last five characters, which leaves later slots null. With no
     * further "]", indexOf gives -1 and substring throws.
     */
    private String[] split(String originalFileName) {
        int stringLength = originalFileName.length();
        int currentPositon = 0;
        int lastPostion = 1;
        int i = 0;
        String desc[] = new String[4];
        do {
            currentPositon = originalFileName.indexOf("]", currentPositon + 1);
            desc[i] = originalFileName.substring(lastPostion, currentPositon);
            lastPostion = currentPositon + 2;
            i++;
        }
        while (currentPositon < stringLength - 5 && i != 4);
        return desc;
    }


}
