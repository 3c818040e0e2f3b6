/*
 * Records crashes to log files in LOG_DIR and prunes old ones. dealWithUncaughtException renders
 * the throwable's stack trace and writes a device header plus that trace to a file. It then
 * appends the tail of the logcat dump from getLog and hands the exception to the default handler
 * captured when the class was loaded. clearUpOutLogs deletes files in the same directory that are
 * older than a day, on a background thread. Calling init triggers class initialization and so
 * fixes which handler gets captured.
 */
package com.c35.eq;

import android.text.format.Time;
import android.util.Log;

import com.c35.eq.utils.DateUtil;
import com.c35.eq.utils.PhoneInfoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * 异常捕获类
 */
public class ExceptionHandler  {
    static final String TAG = ExceptionHandler.class.getSimpleName();

    public final static String LOG_DIR = BaseConfig.LOG_DIR;
    /**
     * Upper bound, in characters, on the logcat text appended to a crash file; older characters
     * beyond it are dropped.
     */
    private final static int MAX_LOG_MESSAGE_LENGTH = 200000;
    /**
     * 24 hours in milliseconds (1000*60*60*24 = 86,400,000); files last modified longer ago than
     * this are deleted by clearUpOutLogs.
     */
    private final static long LOG_OUT_TIME = 1000 * 60 * 60 * 24;//日志保存时间
    /**
     * Read once during class initialization, so it holds whatever default handler was installed at
     * that moment; dealWithUncaughtException forwards every crash to it after writing the log.
     */
    private final static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * 初始化
     */
    public static void init() {

        // Calling any static method here runs the static initializers, so defaultHandler is fixed
        // no later than this call.
        Log.i(TAG, "" + defaultHandler);
    }

    /**
     * 清理过期日志
     */
    public static void clearUpOutLogs() {
        // Runs on a new thread so deleting files does not block the caller; any exception inside
        // is caught and only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "清理异常日志");
                    File dir = new File(LOG_DIR);
                    // Creating the directory first gives listFiles a directory to read; it can
                    // still return null, which is checked below.
                    dir.mkdirs();

                    final long currTime = System.currentTimeMillis();

                    File[] files = dir.listFiles(new FilenameFilter() {

                        public boolean accept(File dir, String filename) {
                            File f = new File(dir.getAbsolutePath() + "/" + filename);
                            long time = f.lastModified();
                            // Accepts strictly older files: one modified 86,400,001 ms before
                            // currTime is deleted, one modified exactly 86,400,000 ms before is
                            // kept.
                            return currTime - time > LOG_OUT_TIME;
                        }
                    });

                    if (files != null) {
                        int succ = 0;
                        int fail = 0;

                        for (File f : files) {
                            if (f.delete()) {
                                succ++;
                            } else {
                                fail++;
                            }
                        }

                        Log.i(TAG, "成功删除过期日志:" + succ);
                        Log.i(TAG, "删除过期日志失败:" + fail);
                    }


                } catch (Exception e) {
                    Log.e(TAG, "" + e.toString());
                }
            }
        }.start();

    }

    public static void dealWithUncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The stack trace is rendered into memory first so it can be written after the header
        // lines.
        e.printStackTrace(printWriter);
        BufferedWriter bos = null;
        try {
            File dir = new File(LOG_DIR);
            // Creates the directory only when nothing exists at that path.
            if (!dir.isDirectory() && !dir.exists()) {
                dir.mkdirs();
            }
            Time tmtxt = new Time();
            tmtxt.setToNow();
            String sTime = tmtxt.format("%Y-%m-%d %H:%M:%S");
            // The file name comes from DateUtil.getCurrentTimeFormat(); FileWriter without an
            // append flag truncates, so an existing file with the same name is overwritten.
            File logFile = new File(LOG_DIR + DateUtil.getCurrentTimeFormat() + ".log");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            bos = new BufferedWriter(new FileWriter(logFile));
            bos.write("\t\n==================LOG=================\t\n\n\n");
            bos.write("APP_VERSION:" + PhoneInfoUtil.getVersionName() + "|" + PhoneInfoUtil.getVersionCode() + "\t\n");
            bos.write("PHONE_MODEL:" + PhoneInfoUtil.getPhoneModel() + "\t\n");
            bos.write("ANDROID_SDK:" + PhoneInfoUtil.getOSVersion() + "\t\n");
            bos.write("\t\n===================================\t\n\n\n\n");
            bos.write(sTime + "\t\n");
            bos.write(result.toString());
            bos.write("\t\n===================================\t\n\n\n\n\n\n");
            bos.flush();

            // getLog runs logcat -d; if that fails it returns an empty builder and only the date
            // prefix is written.
            StringBuilder log = getLog();
            // Keeps the newest text: with 250,000 characters keepOffset is 50,000, and deleting
            // the first 50,000 leaves the last 200,000.
            final int keepOffset = Math.max(log.length() - MAX_LOG_MESSAGE_LENGTH, 0);
            if (keepOffset > 0) {
                log.delete(0, keepOffset);
            }
            bos.write(DateUtil.getCurrentTimeFormat() + log.toString() + "\n");
            bos.flush();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage() + "|" + ex.getCause());
        } finally {
            try {
                result.close();
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage() + "|" + ex.getCause());
            }
            try {
                printWriter.close();
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage() + "|" + ex.getCause());
            }
            try {
                bos.close();
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage() + "|" + ex.getCause());
            }
        }
        // Runs after the finally block, whose close calls each catch their own exceptions, so the
        // previous default handler receives the crash whether or not writing the log succeeded.
        defaultHandler.uncaughtException(t, e);
    }

    /**
     * Collects the current logcat buffer; -d makes logcat dump and exit, so readLine reaches end
     * of stream instead of blocking. Each line gets the platform line separator after it.
     */
    public static StringBuilder getLog() {
        final StringBuilder log = new StringBuilder();
        try {
            final ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            final Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    log.append(line);
                    log.append(System.getProperty("line.separator"));
                }
            } finally {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.i(TAG, "cloase reader exception", e);
                }
            }
        } catch (final IOException e) {
            Log.e("TAG", "getLog failed", e);
        }
        return log;
    }

}
