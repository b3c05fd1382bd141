package com.quanomex.Quanomex.main;

import static com.quanomex.Quanomex.main.MainScreenTest.mainScreen;
import static com.quanomex.Quanomex.main.MainScreenTest.text;
import static com.quanomex.Quanomex.main.VoiceCallTest.grantMicrophone;
import static com.quanomex.Quanomex.main.VoiceCallTest.user;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.chat.ChatVoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Calls;
import backend.Store;

/** A second call while the app is on one: taken from PopupInviteVoice, through the server's signalling. */
@RunWith(AppRunner.class)
public class SecondCallTest {

    /** A second caller taken during a call: the first call ends, the second is answered on the same screen. */
    @Test
    public void takeASecondCallDuringOne() throws Exception {
        Store.User first = user(), second = user();
        try (VoiceCallTest.Peer one = new VoiceCallTest.Peer(first); VoiceCallTest.Peer two = new VoiceCallTest.Peer(second)) {
            Activity main = mainScreen(user());
            grantMicrophone();
            one.send(Calls.ASK, "{\"dnHostUserId\":" + first.id + ",\"dnDirUserId\":" + AppConfig.userBean.dnUserId + "}");
            Activity voice = Screens.next(main);
            Screens.await(() -> ((ChatVoiceActivity) voice).chatToUser != null);
            voice.findViewById(R.id.iv_jieting).performClick();
            one.await(Calls.ANSWER);
            Screens.await(() -> "挂断".equals(text(voice, R.id.tv_guaduan)));

            two.send(Calls.ASK, "{\"dnHostUserId\":" + second.id + ",\"dnDirUserId\":" + AppConfig.userBean.dnUserId + "}");
            Screens.await(() -> MyApplication.popupInviteVoice != null && MyApplication.popupInviteVoice.isPopup());
            MyApplication.popupInviteVoice.findViewById(R.id.tv_Receive).performClick();
            one.await(Calls.END);
            long channel = two.await(Calls.ANSWER).getLongValue("dnAudioChatId");
            VoiceCallTest.Agora agora = new VoiceCallTest.Agora(channel);
            Screens.await(() -> agora.heard.contains("joined") && ((ChatVoiceActivity) voice).chatTo.withWho == second.id);
            assertEquals(second.id, MyApplication.sMediaObject.firstLine.getDnHostUserId());
            two.send(Calls.END, "{\"dnAudioChatId\":" + channel + "}");
            Screens.await(() -> agora.heard.contains("left") && MyApplication.sMediaObject.firstLine == null);
            agora.engine.leaveChannel();
        }
    }

    /** A second caller taken while the first call still rings: the first caller is refused, the second answered. */
    @Test
    public void takeASecondCallWhileTheFirstRings() throws Exception {
        Store.User first = user(), second = user();
        try (VoiceCallTest.Peer one = new VoiceCallTest.Peer(first); VoiceCallTest.Peer two = new VoiceCallTest.Peer(second)) {
            Activity main = mainScreen(user());
            grantMicrophone();
            one.send(Calls.ASK, "{\"dnHostUserId\":" + first.id + ",\"dnDirUserId\":" + AppConfig.userBean.dnUserId + "}");
            Activity voice = Screens.next(main);
            Screens.await(() -> ((ChatVoiceActivity) voice).chatToUser != null);

            two.send(Calls.ASK, "{\"dnHostUserId\":" + second.id + ",\"dnDirUserId\":" + AppConfig.userBean.dnUserId + "}");
            Screens.await(() -> MyApplication.popupInviteVoice != null && MyApplication.popupInviteVoice.isPopup());
            MyApplication.popupInviteVoice.findViewById(R.id.tv_Receive).performClick();
            assertEquals(0, one.await(Calls.ANSWER).getLongValue("dnAudioChatId"));
            long channel = two.await(Calls.ANSWER).getLongValue("dnAudioChatId");
            VoiceCallTest.Agora agora = new VoiceCallTest.Agora(channel);
            Screens.await(() -> agora.heard.contains("joined") && ((ChatVoiceActivity) voice).chatTo.withWho == second.id);
            two.send(Calls.END, "{\"dnAudioChatId\":" + channel + "}");
            Screens.await(() -> agora.heard.contains("left") && MyApplication.sMediaObject.firstLine == null);
            agora.engine.leaveChannel();
        }
    }
}
