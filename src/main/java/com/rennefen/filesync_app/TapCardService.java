/*
 * Answers contactless reader commands while the phone acts as a card. A SELECT for the app's AID
 * gets "FS1". A proprietary 80 10 command carrying an offer string passes the offer to TapBridge
 * and is answered with the locally stored name, which Companion.setName writes and Companion.name
 * reads from shared preferences. Every reply ends in a status word: 9000 on success, 6A82 when the
 * data is shorter than its length byte says, and 6D00 otherwise.
 */
package com.rennefen.filesync_app;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Makes the phone tappable like a contactless card (HCE).
 *
 * Protocol over ISO-DEP:
 *   SELECT our AID       -> answer `FS1`
 *   80 10 <Lc> <bytes>   -> pass the received offer to TapBridge, answer own name
 * Anything else is answered with 6D00.
 */
public final class TapCardService extends HostApduService {

    public static final Companion Companion = new Companion(null);

    /**
     * Application identifier that the reader must select; it is also the tail of SELECT.
     */
    private static final byte[] AID = {
            (byte) 0xF0, 0x46, 0x53, 0x59, 0x4E, 0x43, 0x54, 0x41, 0x50,
    };

    /**
     * SELECT-by-name header: CLA 00, INS A4, P1 04, P2 00, and Lc equal to the AID length,
     * followed by the AID itself.
     */
    private static final byte[] SELECT =
            ArraysKt.plus(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, (byte) AID.length}, AID);

    private static final byte[] OK = {(byte) 0x90, 0x00};

    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};

    private static final byte[] BAD = {0x6D, 0x00};

    @Override
    public void onDeactivated(int reason) {}

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        // Logs the command as two lowercase hex digits per byte, limited to the first 30 bytes.
        Log.d("FileSyncTap", "APDU in: "
                + ArraysKt.joinToString(apdu, "", "", "", 30, "...", value -> hexByte(value)));
        // Only a prefix has to match, so a trailing Le byte after the AID still counts as SELECT.
        if (apdu.length >= SELECT.length) {
            ArraysKt.copyOfRangeToIndexCheck(SELECT.length, apdu.length);
            if (Arrays.equals(Arrays.copyOfRange(apdu, 0, SELECT.length), SELECT)) {
                return ArraysKt.plus("FS1".getBytes(Charsets.UTF_8), OK);
            }
        }
        // In the offer command, byte 4 is Lc and the data starts at byte 5.
        if (apdu.length >= 5 && apdu[0] == (byte) 0x80 && apdu[1] == 0x10) {
            // The mask turns the signed byte into 0..255; for example, 0xC8 gives 200, not -56.
            int lc = apdu[4] & 0xFF;
            // For example, Lc 10 needs 15 bytes, so a 12-byte command is answered with 6A82.
            if (apdu.length < 5 + lc) return NOT_FOUND;
            String offer = new String(apdu, 5, lc, Charsets.UTF_8);
            TapBridge.Companion.offerReceived(getApplicationContext(), offer);
        } else {
            // Everything else, including a SELECT for another AID, gets 6D00.
            return BAD;
        }
        // The reply carries at most 100 characters of the stored name, or nothing if no name is
        // set, followed by 9000.
        String own = StringsKt.take(Companion.name(getApplicationContext()), 100);
        return ArraysKt.plus(own.getBytes(Charsets.UTF_8), OK);
    }

    public final static class Companion {
        public Companion(DefaultConstructorMarker marker) { this(); }

        private Companion() {}

        public final byte[] getAID() {
            return TapCardService.AID;
        }

        public final byte[] getSELECT() {
            return TapCardService.SELECT;
        }

        public final byte[] getOK() {
            return TapCardService.OK;
        }

        /**
         * The result is never null; an unset name gives "".
         */
        public final String name(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("filesync_tap", Context.MODE_PRIVATE);
            String stored = prefs.getString("name", "");
            return stored == null ? "" : stored;
        }

        public final void setName(Context context, String name) {
            context.getSharedPreferences("filesync_tap", Context.MODE_PRIVATE)
                    .edit().putString("name", name).apply();
        }
    }

    private static CharSequence hexByte(byte value) {
        return String.format("%02x", value);
    }
}
