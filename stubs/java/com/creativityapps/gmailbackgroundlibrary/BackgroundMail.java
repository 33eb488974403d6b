/*
 * Stand-in for the GmailBackground mail sender: the library is not served here and there is no mail
 * server, so this small replacement appends each mail (to, subject, body, time; never the password)
 * to the outbox file getFilesDir()/outbox.txt.
 */
package com.creativityapps.gmailbackgroundlibrary;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackgroundMail {

    private final Context context;

    private String mailTo;

    private String subject;

    private String body;

    public BackgroundMail(Context context) {
        this.context = context;
    }

    /** Accepted and not kept: there is no account to sign in to. */
    public void setGmailUserName(String userName) {
    }

    /** Accepted and never kept or written. */
    public void setGmailPassword(String password) {
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public void setFormSubject(String subject) {
        this.subject = subject;
    }

    public void setFormBody(String body) {
        this.body = body;
    }

    /** Appends the mail to the outbox file, on the calling thread. */
    public void send() {
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        String mail = "date: " + time + "\nto: " + mailTo + "\nsubject: " + subject + "\nbody: " + body + "\n\n";
        File outbox = new File(context.getFilesDir(), "outbox.txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
            writer.write(mail);
        } catch (IOException e) {
            Log.e("BackgroundMail", "Cannot write " + outbox, e);
        }
    }
}
