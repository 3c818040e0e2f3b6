/*
 * Runs named jobs on whichever thread calls checkAndRunJobs, which must be called repeatedly for
 * anything to run. Jobs live in a map keyed by name. On each check, every job compares its
 * interval with the time since it last ran or was added. Adding, removing, clearing and checking
 * share the executor's lock, so jobs run while that lock is held.
 */
package com.c35.eq.utils;

import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

/**
 * 周期作业运行器
 * 将多个编程的定时器简化在一个线程上运行，类似闹铃的功能。
 * <p>
 * 一个基础线程定时检查所有作业的执行时间，如果某个作业到达可执行时间，就运行该作业。
 * 原理很简单，但是能减少很多线程开销。
 * <p>
 * 注意：作业里如果有需要调UI的行为，由具体作业自己调用Activity.runOnUiThread
 *
 */
public class PeriodicJobExecutor {
    private final static String TAG = PeriodicJobExecutor.class.getSimpleName();

    public void addJob(String jobName, Runnable command) {
        // With interval 0, the job runs on each check made at least one millisecond after its
        // previous run.
        addJob(jobName, command, 0);
    }

    HashMap<String, JobItem> jobs = new HashMap<String, JobItem>();
    /**
     * 添加一个定时执行的作业，到达运行间隔后执行，然后按时重复执行。作业名重复时不添加。
     */
    public synchronized void addJob(String jobName, Runnable command, long intervalMilliSecs) {
        // A duplicate name is logged and ignored, so the first job stays.
        if (jobs.containsKey(jobName)) {
            Log.e(TAG, "程序逻辑错误，作业名不能重复:" + jobName);
        } else {
            jobs.put(jobName, new JobItem(jobName, command, intervalMilliSecs));
        }
    }
    
    public synchronized void removeJob(String jobName) {
        if (!jobs.containsKey(jobName)) {
            Log.e(TAG, "程序逻辑错误，找不到要删除的作业:" + jobName);
        } else {
            jobs.remove(jobName);
        }
    }
    
    public synchronized void clear() {
    	jobs.clear();
    }

    public synchronized void checkAndRunJobs() {
        Collection<JobItem> list = jobs.values();
    	for(JobItem item : list) {
    		item.checkAndRunJob();
    	}
    }

    
    static class JobItem {
        final String jobName;
        final Runnable command;
        final long intervalMilliSecs; //运行间隔。0表示每次都运行。
        long lastExecuteTm;

        JobItem(String jobName, Runnable command, long intervalMilliSecs) {
            this.jobName = jobName;
            this.command = command;
            this.intervalMilliSecs = intervalMilliSecs;
            this.lastExecuteTm = System.currentTimeMillis();
        }

        void checkAndRunJob() {
            long now = System.currentTimeMillis();
            // The test is strictly less-than: with interval 1000 and a last run at t, the job runs
            // only on a check later than t+1000.
            if ((lastExecuteTm + intervalMilliSecs) < now) {
                    Log.d(TAG, "开始运行作业: " + jobName);
                    try {
                        command.run();
                    } catch (Exception ex) {
                        Log.e(TAG, "运行作业失败", ex);
                    }
                    // Set even when the job threw, so a failing job also waits a full interval.
                    lastExecuteTm = now;
                    Log.d(TAG, "结束运行作业: " + jobName);
            }
        }
    }
}
