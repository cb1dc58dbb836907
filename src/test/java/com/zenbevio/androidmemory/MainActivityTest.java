/*
 * Checks the memory and phone helpers of MainActivity once the launcher activity has started. A
 * shadow ActivityManager answers per-process memory queries, and setUp fixes the system memory
 * figures before launching. The first test checks the memory string and that it reaches the engine
 * unchanged, and the second test checks the phone queries against Build and the fixed total
 * memory.
 */
package com.zenbevio.androidmemory;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import tw.com.minovia.yld.ApolloTest;

/** The memory and phone helpers, initialised by the launcher activity as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceActivityManager.class)
public class MainActivityTest {
    /** Plays the device: this process has a PSS of 2048 kB, any other pid has none. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Returns one MemoryInfo per pid, in the same order, with dalvikPss set only for this
         * process.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pids[i] == Process.myPid() ? 2048 : 0;
            }
            return infos;
        }
    }

    private ActivityManager activityManager;

    @Before
    public void setUp() {
        activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Total 3 GiB, available 1 GiB, threshold 128 MiB.
        mi.totalMem = 3L << 30;
        mi.availMem = 1L << 30;
        mi.threshold = 1L << 27;
        org.robolectric.Shadows.shadowOf(activityManager).setMemoryInfo(mi);
        // The launch happens after the memory info is set, so the helpers it initialises see these
        // figures.
        Robolectric.buildActivity(ApolloTest.class).setup();
    }

    @Test
    public void memoryInfoEndsWithThisProcessPssAndReachesTheEngine() {
        String info = MainActivity.GetMemoryInfo();
        // The string is "total;avail;threshold;pss" in bytes, where the pss of 2048 kB becomes
        // 2048 * 1024 = 2097152.
        assertEquals((3L << 30) + ";" + (1L << 30) + ";" + (1L << 27) + ";" + 2048 * 1024, info);

        UnityPlayer.messages.clear();
        MainActivity.sendMemoryInfo();
        // The first message sent to the engine targets mainCameraTest with method JavaMessage and
        // carries the same string.
        String[] sent = UnityPlayer.messages.get(0);
        assertEquals("mainCameraTest", sent[0]);
        assertEquals("JavaMessage", sent[1]);
        assertEquals(info, sent[2]);
    }

    @Test
    public void phoneInfo() {
        assertEquals(Build.MODEL, MainActivity.GetPhoneModel());
        assertEquals(Build.VERSION.RELEASE, MainActivity.GetPhoneSysVersion());
        assertEquals(Build.VERSION.SDK_INT, MainActivity.GetPhoneSdkVersion());
        // 3 GiB of total memory is reported as "3072", that is, in megabytes.
        assertEquals(String.valueOf(3 * 1024), MainActivity.GetPhoneTotalMemory());
    }
}
