/*
 * Builds an error report from a Throwable plus app, device, locale and text-to-speech details, and
 * posts it as a form body over HTTP on a background thread. Both public entry points call
 * buildReport and then postReport. Only reportExceptionWithNote waits on the posting thread, and
 * only for uncaught errors. A null report from buildReport still opens a connection but sends
 * nothing.
 */
package com.cylalor.thirtydaylib.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import com.cylalor.thirtydaylib.common.AppState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

public class ErrorReporter {


    /**
     * The report argument is the form-encoded request body; null means the report
     * could not be built.
     */
    private static Thread postReport(final Context ctx, final String report) {
        // The network work runs on a new thread, which is started here and returned so a caller
        // can join it; every Exception and Error inside is caught and printed, so none escapes the
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                OutputStream out = null;
                InputStreamReader in = null;
                try {
                    URL endpoint = new URL("http://reports.example/errorreport_30days.php");
                    conn = (HttpURLConnection) endpoint.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Charset", "utf-8");

                    out = conn.getOutputStream();
                    // Without a report body nothing is sent; the stream and connection are closed
                    // in finally
                    if (report == null) {
                        return;
                    }
                    out.write(report.getBytes());
                    // getResponseCode completes the request and blocks until the status line
                    // arrives; on 200 the response body is read to its end in 1024-char chunks.
                    if (200 == conn.getResponseCode()) {
                        in = new InputStreamReader(conn.getInputStream());
                        char[] buffer = new char[1024];
                        StringBuffer sb = new StringBuffer();
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            sb.append(buffer, 0, len);
                        }
                    } else {
                        in = null;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                } finally {
                    // Cleanup runs on every path, including the early return for a null report:
                    // the output stream is flushed and closed, the reader is closed if it was
                    // opened, and the connection is disconnected.
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Posts without waiting, so the call returns before the request finishes.
     */
    public static void reportException(final Context ctx, Throwable ex, boolean uncatched) {
        String report = buildReport(ctx, ex, uncatched, null);
        postReport(ctx, report);
    }

    public static void reportExceptionWithNote(final Context ctx, Throwable ex, boolean uncatched, String extraMessage) {
        String report = buildReport(ctx, ex, uncatched, extraMessage);
        Thread thread = postReport(ctx, report);
        if (uncatched) {
            // the default handler ends the process next, so the post has to finish first
            try {
                // Waits at most 30000 ms; if the post takes longer, the caller continues and the
                // thread keeps running.
                thread.join(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the form-encoded body, or null when the key cannot be derived or Crypto.encrypt
     * returns null; with version code 5 and encoded data D the body ends "&version=5&data=D".
     */
    @SuppressLint("NewApi")
    private static String buildReport(final Context ctx, Throwable ex, boolean uncatched, String extraMessage) {
        String result = null;
        final String SEPERATOR = ", ";
        // These defaults stay in the report if the package lookup throws NameNotFoundException,
        // giving "App unknown-2".
        String version = "unknown";
        int versionCode = 2;
        try {
            version = "v" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("to=").append(URLEncoder.encode("reports@mail.example"));
        buffer.append("&version=").append(versionCode).append("&data=");
        Md5Hasher md5Hasher = new Md5Hasher();
        // md5 yields 32 lowercase hex characters, and the first 16 are kept; md5 returns an empty
        // string when MD5 is unavailable, and then no report is built.
        String skey = md5Hasher.md5("email=reports@mail.example");
        if (skey != null && !skey.equals("") && skey.length() >= 16) {
            skey = skey.substring(0, 16);
        } else {
            return result;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // A null Throwable leaves the stack-trace part empty, while the header fields are still
        // sent.
        if (ex != null) {
            ex.printStackTrace(pw);
        }

        StringBuffer errorBuffer = new StringBuffer();

        if (uncatched) {
            errorBuffer.append("Exception:uncatched\n");
        } else {
            errorBuffer.append("Exception:catched\n");
        }
        errorBuffer.append("From:" + AppState.getInstance().name + "_" + AppState.getInstance().description + "\n");
        errorBuffer.append("App ").append(version + "-" + versionCode);
        errorBuffer.append(",Model ").append(android.os.Build.MODEL);
        errorBuffer.append(",OS v").append(android.os.Build.VERSION.RELEASE);
        // Fields run together as "App v<name>-<code>,Model M,OS vR,Screen 1080x1920, en_US, "
        // followed by the short time-zone name, with the screen size in pixels.
        errorBuffer.append(",Screen ").append(ctx.getResources().getDisplayMetrics().widthPixels).append("x").append(ctx.getResources().getDisplayMetrics().heightPixels).append(SEPERATOR);
        Locale locale = ctx.getResources().getConfiguration().locale;
        errorBuffer.append("" + locale.getLanguage()).append("_").append(locale.getCountry() + SEPERATOR);
        errorBuffer.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + SEPERATOR);
        String engineStr = " ";
        String languageStr = " ";
        // A temporary TextToSpeech is created without a listener only to read the default engine
        // and language, then shut down; if either call throws, the single-space placeholders
        // remain.
        TextToSpeech tts = new TextToSpeech(ctx, null);
        if (tts != null) {
            try {
                engineStr = tts.getDefaultEngine();

                languageStr = tts.getDefaultLanguage().toString();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            tts.shutdown();
        }
        errorBuffer.append("engine " + engineStr + " / " + languageStr).append(SEPERATOR);
        errorBuffer.append("\n\n");
        errorBuffer.append(sw.getBuffer());

        if (extraMessage != null) {
            errorBuffer.append("\n\n");
            errorBuffer.append(extraMessage);
        }
        // The whole text goes through Crypto.encrypt with the 16-character key; a null result
        // makes the report null, otherwise the Crypto.encode output is appended as the data value.
        byte[] target = Crypto.encrypt(skey, errorBuffer.toString());
        if (target == null) {
            result = null;
        } else {
            buffer.append(Crypto.encode(target));
            result = buffer.toString();
        }
        return result;
    }
}
