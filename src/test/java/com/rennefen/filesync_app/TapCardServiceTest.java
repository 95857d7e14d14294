package com.rennefen.filesync_app;

import static com.rennefen.filesync_app.DartSide.dart;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BinaryMessenger;

/** The card service answers a reader's APDUs; an offer reaches the tap screen's Dart side. */
@RunWith(RobolectricTestRunner.class)
public class TapCardServiceTest {
    @Test
    public void selectOfferAndOtherCommands() {
        TapShareActivity screen = Robolectric.buildActivity(TapShareActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        BinaryMessenger dart = screen.getFlutterEngine().dartExecutor.binaryMessenger;
        List<String> got = new ArrayList<>();
        dart.setDartHandler("filesync/tap", (call, result) -> got.add(call.method + " " + call.arguments));
        dart(screen, "filesync/tap", "initial", null);
        dart(screen, "filesync/tap", "setName", "Bob");

        TapCardService card = Robolectric.setupService(TapCardService.class);
        HexFormat hex = HexFormat.of();
        // SELECT of the AID (a trailing Le byte allowed) answers FS1 + 9000.
        assertEquals("4653319000", hex.formatHex(card.processCommandApdu(hex.parseHex("00a4040009f04653594e4354415000"), null)));
        // 80 10 with the offer answers the stored name; the offer reaches Dart.
        assertEquals("426f629000", hex.formatHex(card.processCommandApdu(hex.parseHex("8010000003616263"), null)));
        assertEquals(List.of("offer abc"), got);
        // A body shorter than Lc: 6A82; anything else, a SELECT of another AID included: 6D00.
        assertEquals("6a82", hex.formatHex(card.processCommandApdu(hex.parseHex("801000000561"), null)));
        assertEquals("6d00", hex.formatHex(card.processCommandApdu(hex.parseHex("00a40400020102"), null)));
    }
}
