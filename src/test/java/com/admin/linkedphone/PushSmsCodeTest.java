package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMSBReceiver as the system runs it: the texted code fills AccessCode's field. */
@RunWith(RobolectricTestRunner.class)
public class PushSmsCodeTest {

    private final Application app = (Application) AppHost.context();
    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(app);
    }

    /** A GSM SMS-DELIVER PDU from this number with this UCS-2 text, as the radio hands it over. */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replaceAll("[^0-9]", "");
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        String d = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < d.length(); i += 2) {
            out.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[] {0x62, 0x21, 0x41, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private void texted(String from, String body) {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu(from, body)}));
    }

    @Test
    public void theCodeTextedByTheExpectedSenderFillsAccessCode() {
        Activity code = AppHost.codeScreen("4155550101");
        EditText field = code.findViewById(R.id.accesscode);
        String sent = AppHost.sentCode("4155550101");
        texted("+" + session.GetGreetingType("codesendernumber"), "Your CallerPop Verification code is :" + sent);
        assertTrue(AppHost.runUntil(() -> field.getText().toString().equals(sent)));
        assertEquals("", session.GetGreetingType("codesendernumber"));
    }

    @Test
    public void aCodeFromAnotherSenderOrAfterAMinuteIsIgnored() {
        Activity code = AppHost.codeScreen("4155550101");
        EditText field = code.findViewById(R.id.accesscode);
        String sender = "+" + session.GetGreetingType("codesendernumber");
        texted("+14155550000", "Your CallerPop Verification code is :11111");
        session.setgreetingtype("senttime", "" + (System.currentTimeMillis() - 61000));
        texted(sender, "Your CallerPop Verification code is :22222");
        AppHost.run(3500);
        assertEquals("", field.getText().toString());
        assertEquals("", session.GetGreetingType("smscode"));
    }
}
