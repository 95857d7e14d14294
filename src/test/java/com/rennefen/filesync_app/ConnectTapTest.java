package com.rennefen.filesync_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Connect links and tap-to-share on MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectTapTest.Radio.class)
public class ConnectTapTest {
    private static final String CONNECT = "filesync/connect", TAP = "filesync/tap";

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("filesync://connect/" + path));
    }

    @Test
    public void connectLinksReachDart() {
        DartSide d = new DartSide(link("pc1?code=42")).listen(CONNECT);
        assertEquals(Map.of("link", "filesync://connect/pc1?code=42", "caller", "referrer"), d.call(CONNECT, "initial", null));
        d.controller.newIntent(link("pc2"));
        assertEquals(List.of(CONNECT + " link {link=filesync://connect/pc2, caller=referrer}"), d.heard);
    }

    @Test
    public void connectSkipsHandledAndHistoryIntents() {
        Intent first = link("pc1");
        DartSide d = new DartSide(first).listen(CONNECT);
        assertEquals("filesync://connect/pc1", ((Map<?, ?>) d.call(CONNECT, "initial", null)).get("link"));
        d.controller.newIntent(first);
        d.controller.newIntent(link("pc2").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        d.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("filesync://other/pc3")));
        assertEquals(List.of(), d.heard);
    }

    /** The radio between this phone's reader and a tapped phone's card: each command goes to the card service. */
    @Implements(IsoDep.class)
    public static class Radio extends ShadowIsoDep {
        static TapCardService card;

        @Implementation
        protected byte[] transceive(byte[] command) {
            return card.processCommandApdu(command, null);
        }
    }

    @Test
    public void tapSendsTheOfferAndHearsTheName() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        DartSide d = new DartSide().listen(TAP);
        assertNull(d.call(TAP, "initial", null));
        d.call(TAP, "setName", "Kim's phone");
        d.call(TAP, "setOffer", "offer-1");
        // The tapped card is this phone's own card service: it hands the offer to Dart and answers the stored name.
        Radio.card = Robolectric.setupService(TapCardService.class);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(d.activity);
        assertTrue(shadowOf(nfc).isInReaderMode());
        shadowOf(nfc).dispatchTagDiscovered(Tag.createMockTag(new byte[] {1}, new int[] {TagTechnology.ISO_DEP},
                new Bundle[] {new Bundle()}, 0));
        DartSide.idle();
        assertEquals(List.of(TAP + " offer offer-1", TAP + " peerName Kim's phone"), d.heard);
    }

    @Test
    public void tapOfferWithNoBridgeReachesDartAfterStart() {
        new DartSide().controller.pause().stop().destroy();
        TapCardService card = Robolectric.setupService(TapCardService.class);
        card.processCommandApdu(new byte[] {(byte) 0x80, 0x10, 0, 0, 7, 'o', 'f', 'f', 'e', 'r', '-', '2'}, null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        DartSide d = new DartSide(start).listen(TAP);
        assertEquals("offer-2", d.call(TAP, "initial", null));
        assertEquals(List.of(), d.heard);
    }
}
