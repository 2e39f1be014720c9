/*
 * Builds a diagnostic support email and hands it to MailSender. sendEmail settles the subject,
 * then either puts the report from buildReportBody in front of the caller's text or sends the
 * report alone when there is no text. It then sets the recipient, the title and an optional
 * attachment. buildReportBody reads the account from AppContext's config, the app version from
 * PackageManager, and the device and locale details from Build and the current Locale. Any
 * exception during sending is logged and shown to the user as a toast, not thrown.
 */
package com.galsario.remote;

import static com.galsario.remote.R.string.email_send_failed;
import static com.galsario.remote.R.string.email_subject;
import static com.galsario.remote.R.string.email_title;
import static com.galsario.remote.R.string.report_account;
import static com.galsario.remote.R.string.report_app_version;
import static com.galsario.remote.R.string.report_country;
import static com.galsario.remote.R.string.report_description;
import static com.galsario.remote.R.string.report_device;
import static com.galsario.remote.R.string.report_instructions;
import static com.galsario.remote.R.string.report_intro;
import static com.galsario.remote.R.string.report_language;
import static com.galsario.remote.R.string.report_notice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.galsario.utils.mail.MailSender;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailReportHelper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * When subject is empty it comes from the email_subject template formatted with the server
     * URL. Content has three outcomes: if it is non-empty and includeHeadInfo is set, it becomes
     * the report, a blank line, then the original text; if it is non-empty and includeHeadInfo is
     * not set, it stays as given; if it is null or empty, the report alone is sent whatever
     * includeHeadInfo says.
     */
    public static void sendEmail(Activity activity, String content, boolean includeHeadInfo, String subject, File attachment) {
        try {
            String url = ((AppContext) activity.getApplicationContext()).getServerUrl();
            if (TextUtils.isEmpty(subject)) {
                subject = String.format(activity.getResources().getString(email_subject), url);
            }
            if (!TextUtils.isEmpty(content) && includeHeadInfo) {
                String report = buildReportBody(activity);
                report = report + "\n\n";
                content = report + content;
            } else if (TextUtils.isEmpty(content)) {
                content = "";
            }

            if (TextUtils.isEmpty(content)) {
                content = buildReportBody(activity);
            }

            MailSender.Builder builder = new MailSender.Builder(activity)
                    .setRecipient(((AppContext) activity.getApplicationContext()).getBaseUrl())
                    .setBody(content)
                    .setTitle(activity.getString(email_title))
                    .setSubject(subject);
            // The attachment is added only when it names an existing regular file, so a directory
            // or a missing path is sent without an attachment. The second argument is the package
            // name with ".provider" appended: package a.b gives "a.b.provider".
            if (attachment != null && attachment.exists() && attachment.isFile()) {
                builder.setAttachment(attachment, activity.getApplicationInfo().packageName + ".provider");
            }
            builder.build().send();
        } catch (Exception e) {
            LOG.error("send email Exception\n", e);
            Toast.makeText(activity, email_send_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the intro, instructions and notice text, then five lines (account, app version,
     * device, language, country), each made by String.format on a resource template. A dashed
     * separator line sits before and after these five lines.
     */
    private static String buildReportBody(Context activity) {
        final String breakLine = "\n";
        final String space = " ";
        String report = "";
        report += activity.getString(report_intro) + breakLine +
                activity.getString(report_instructions) + breakLine +
                activity.getString(report_notice) +
                breakLine + breakLine + breakLine +
                activity.getString(report_description) +
                breakLine + breakLine + breakLine +
                "----------------------------------------------" +
                breakLine;

        AccountItem ai = ((AppContext) activity.getApplicationContext()).getAppConfig();
        String username = "";
        // The try also covers a null config, where reading accountId throws; in both that case and
        // a null accountId the account line gets "".
        try {
            username = ai.accountId != null ? ai.accountId : "";
        } catch (Exception ignored) {
        }
        report += String.format(activity.getString(report_account), username) +
                breakLine;
        // Used as the version text when the package lookup throws NameNotFoundException.
        String packageVersion = "*e.g. ExampleApp  v*.*.*.*";
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
            String appName = ((AppContext) activity.getApplicationContext()).getServerUrl();
            // The server URL stands in for the app name: versionName "2.1" and versionCode 45 give
            // "<url> v2.1 r45".
            packageVersion = String.format("%1$s v%2$s r%3$s", appName,
                    pi.versionName, pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        report += String.format(activity.getString(report_app_version), packageVersion) +
                breakLine;
        // Example: manufacturer M, model X1, release 13, product p, device d, hardware h gives "M
        // X1/13 p (d - h)".
        String deviceInfo = Build.MANUFACTURER + space + "" + Build.MODEL + "/" + Build.VERSION.RELEASE + space + "" + Build.PRODUCT + " (" + Build.DEVICE + " - " + Build.HARDWARE + ")";
        report += String.format(activity.getString(report_device), deviceInfo) +
                breakLine;
        // The language code of the default locale, such as "en".
        String language = Locale.getDefault().getLanguage();
        report += String.format(activity.getString(report_language), language) +
                breakLine;
        // The country comes from the resource configuration's locale, while its display name is
        // given in the default locale's language.
        String displayCountry = activity.getResources().getConfiguration().locale.getDisplayCountry();
        report += String.format(activity.getString(report_country), displayCountry) +
                breakLine +
                "----------------------------------------------" +
                breakLine;
        return report;
    }
}
