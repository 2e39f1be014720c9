/*
 * Builds one mail intent from the builder's values and starts it through a chooser. With an
 * attachment the intent is ACTION_SEND of type message/rfc822 carrying a FileProvider content URI.
 * Without one it is ACTION_SENDTO on a bare mailto: URI, which matches apps that handle mailto.
 */
package com.galsario.utils.mail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a mail to the user's mail app through a chooser.
 */
public class MailSender {
    private final Activity activity;
    private final Intent intent;
    private final String title;

    private MailSender(Builder b) {
        activity = b.activity;
        title = b.title;
        // The intent is fixed here, so builder changes made after build do not reach this sender.
        intent = new Intent(b.attachment != null ? Intent.ACTION_SEND : Intent.ACTION_SENDTO);
        if (b.attachment != null) {
            intent.setType("message/rfc822");
            // authority must name a FileProvider declared by the app whose paths cover the file,
            // otherwise getUriForFile throws IllegalArgumentException; the read grant lets the
            // chosen app open the URI.
            final Uri uri = FileProvider.getUriForFile(activity, b.authority, b.attachment);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setData(Uri.parse("mailto:"));
        }
        // The recipient is optional, while subject and body are put in even when null.
        if (b.recipient != null) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{b.recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, b.subject);
        intent.putExtra(Intent.EXTRA_TEXT, b.body);
    }

    /** Throws ActivityNotFoundException when no app takes mail. */
    public void send() {
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static class Builder {
        private final Activity activity;
        private String recipient, body, title, subject, authority;
        private File attachment;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRecipient(String recipient) {
            this.recipient = recipient;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        /** authority: the FileProvider that serves the file. */
        public Builder setAttachment(File attachment, String authority) {
            this.attachment = attachment;
            this.authority = authority;
            return this;
        }

        public MailSender build() {
            return new MailSender(this);
        }
    }
}
