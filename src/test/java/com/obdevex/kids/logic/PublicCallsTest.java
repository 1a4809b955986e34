/*
 * Calls four app entry points directly: the share dialog and share method, the
 * speech-understanding wrapper, the PCM-to-AMR converter and the HTTP watch-list loader. Share
 * outcomes are read from static fields that ShareAction and UMShareAPI expose to the test. Speech
 * results are scripted with SpeechUnderstander.setNextResult. The AMR encoder is a codec
 * registered in Robolectric's codec list. The watch list comes from the service behind
 * TestSupport's seeded account.
 */
package com.obdevex.kids.logic;

import android.app.Activity;
import android.media.MediaFormat;

import com.iflytek.cloud.SpeechUnderstander;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Pcm2Amr;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The given calls nothing in the app joins yet, called as the code defines them.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void aShareReachesTheChosenPlatformAndAMissingAppIsNamed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ShareService service = new ShareService();
        service.showCustomDialog(activity, new UMWeb("http://app.kids.example/invite?code=1"), true);
        // Tapping the circle button shares the given web link to WEIXIN_CIRCLE. ShareAction
        // records both the platform and the URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_circle_btn).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastPlatform);
        assertEquals("http://app.kids.example/invite?code=1", ShareAction.lastUrl);

        // QQ is marked not installed only for this call. The finally block restores it, so a
        // failure here cannot leak into later shares.
        UMShareAPI.setInstalled(SHARE_MEDIA.QQ, false);
        try {
            service.share(activity, SHARE_MEDIA.QQ, new UMWeb("http://app.kids.example/other"));
        } finally {
            UMShareAPI.setInstalled(SHARE_MEDIA.QQ, true);
        }
        // The toast names the missing app. The recorded URL is still the earlier one, so nothing
        // was shared.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertEquals("http://app.kids.example/invite?code=1", ShareAction.lastUrl);
    }

    @Test
    public void anUnderstoodSentenceGivesDateTimeAndContentAndAFailureNothing() {
        SpeechUnderstanderService service = new SpeechUnderstanderService(MyApplication.getInstance());
        // Subscribing before either start ensures both results are captured in order.
        TestObserver<String[]> results = service.onUnderstanderResult().test();
        SpeechUnderstander.setNextResult("{\"rc\":0,\"service\":\"schedule\",\"text\":\"明天早上八点提醒我去上学\","
                + "\"semantic\":{\"slots\":{\"datetime\":{\"date\":\"2024-09-02\",\"time\":\"08:00:00\",\"type\":\"DT_BASIC\"},"
                + "\"content\":\"去上学。\"}}}");
        // Each start and stop pair takes the next scripted result.
        service.start();
        service.stop();
        SpeechUnderstander.setNextResult("{\"rc\":4,\"text\":\"嗯\"}");
        service.start();
        service.stop();
        // Results are delivered on the main looper, so it is run before the observer's values are
        // read.
        ShadowLooper.idleMainLooper();
        // The schedule result becomes date, time and content, with the trailing full-width stop
        // removed from the content.
        assertArrayEquals(new String[]{"2024-09-02", "08:00:00", "去上学"}, results.values().get(0));
        // A non-zero rc yields an empty array rather than an error, so the stream stays open.
        assertEquals(0, results.values().get(1).length);
    }

    /**
     * Robolectric has no AMR encoder: its MediaCodec passes the samples through, so the file is
     * the AMR header followed by the PCM bytes (on a device, AMR-NB frames).
     */
    @Test
    public void pcmIsWrittenAsAnAmrFile() throws Exception {
        MediaFormat amr = new MediaFormat();
        amr.setString(MediaFormat.KEY_MIME, "audio/3gpp");
        // Without an encoder claiming audio/3gpp, Pcm2Amr would find no codec to use.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb-encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr).build()).build());
        // 1600 bytes, each set to its index modulo 256, so any reordering shows in the comparison.
        byte[] pcm = new byte[320 * 5];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        File file = new File(MyApplication.getInstance().getCacheDir(), "note.pcm");
        Files.write(file.toPath(), pcm);

        byte[] written = Files.readAllBytes(new File(Pcm2Amr.convert(file.getPath())).toPath());
        // The expected file is the 6-byte header followed by all 1600 input bytes: 1606 in total.
        byte[] expected = new byte[6 + pcm.length];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, expected, 0, 6);
        System.arraycopy(pcm, 0, expected, 6, pcm.length);
        assertArrayEquals(expected, written);
        // A missing input file yields null and no output path.
        assertNull(Pcm2Amr.convert(new File(file.getParent(), "missing.pcm").getPath()));
    }

    @Test
    public void theHttpWatchListGivesTheSeededWatchesAndTheCachedOnesWhenRefused() {
        TestSupport.login();
        // LoadTerminalList2 is used as the Observable's source, and its first emission is the
        // list.
        List<Terminal> terminals = Observable.create(new LoadTerminalList2()).blockingFirst();
        assertEquals(2, terminals.size());
        assertEquals("小明", terminals.get(0).name);
        assertEquals(1, terminals.get(0).q_a);
        assertEquals(128, terminals.get(0).height);
        assertEquals("小红", terminals.get(1).name);

        // An invalid user key makes the service refuse the request. The loader then emits the list
        // it cached on the first call, so the second entry is unchanged.
        new AppDefault().setUserkey("expired");
        terminals = Observable.create(new LoadTerminalList2()).blockingFirst();
        assertEquals("小红", terminals.get(1).name);
    }
}
