/*
 * Unity player activity with static helpers that read device and memory figures. init stores the
 * context and ActivityManager and resolves this app's pid; the memory helpers read those statics,
 * so init has to run first. GetMemoryInfo builds "totalMem;availMem;threshold;pssBytes", and
 * sendMemoryInfo builds the same string and pushes it to Unity with UnitySendMessage. The other
 * helpers read Build fields and files under /proc and /sys for the CPU core count, the maximum
 * frequency and memory totals.
 */
package com.zenbevio.androidmemory;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
 public class MainActivity extends UnityPlayerActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Cached in bytes by getTotalMemory; keeps its previous value, 0 at first, when /proc/meminfo
	 * cannot be read.
	 */
	private static long totalMemory;
	private static ActivityManager mActivityManager = null;
	private static Context mContext = null;
	/**
	 * A one-element array because getProcessMemoryInfo takes an array of pids; it holds -1 when no
	 * pid was found.
	 */
	private static int[] m_nPid = new int[1];
	
	/**
	 * Sets the statics shared by all memory helpers; call it before any of them.
	 */
	public static void init(Context con, ActivityManager am)
	{
		mContext = con;
		mActivityManager = am;
		
		// by pkg name
		m_nPid = getPidByPackageName(con.getPackageName());
	}

	public static void sendMemoryInfo() {
		String strMemeryInfo = geActivitytMemoryInfo();
		strMemeryInfo += getCurrentProcessMemory();
		
		// Sent to the Unity object "mainCameraTest", method "JavaMessage", with the same string
		// GetMemoryInfo returns.
		UnityPlayer.UnitySendMessage("mainCameraTest", "JavaMessage", strMemeryInfo);
	}
	
	public static String GetMemoryInfo()
	{
		String strMemeryInfo = geActivitytMemoryInfo();
		strMemeryInfo += getCurrentProcessMemory();
		
		return strMemeryInfo;
	}
	
	/**
	 * Returns "total;avail;threshold" in bytes, e.g. "3975168000;1200000000;200000000", or "" when
	 * init has not supplied an ActivityManager.
	 */
	public static String geActivitytMemoryInfo()
	{
		String strMemeryInfo = "";
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		
		if (memInfo != null) {
			if (mActivityManager != null) {
				mActivityManager.getMemoryInfo(memInfo);

				if (memInfo != null) {
					strMemeryInfo += memInfo.totalMem;
					strMemeryInfo += ";";
					strMemeryInfo += memInfo.availMem;
					strMemeryInfo += ";";
					strMemeryInfo += memInfo.threshold;
				}
			}
		}
		
		return strMemeryInfo;
	}
	
	
	/* 
	 * 获取进程名称
	 */
	private static String getProcessNameByPackageName(String pkgName)
	{
		// Needs mContext from init; any lookup failure yields null.
		PackageManager pm = mContext.getPackageManager();
		try
		{
			return pm.getApplicationInfo(pkgName, 0).processName;
		}
		catch (Exception e)
		{
			
		}
		
		return null;
	}
	
	/* 
	 * 根据游戏的包名来查期进程pid
	 */
	private static int[] getPidByPackageName(String packName) 
	{  
		// Searches running app processes first, then up to 500 running services, matching on the
		// app's process name; -1 remains when nothing matches or a call throws.
		int[] pid = { -1 };  
		
		try
		{
			String processName = getProcessNameByPackageName(packName);
			List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = mActivityManager.getRunningAppProcesses();  
			
			for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfo) 
			{  
				// 根据进程名称找到的应用  
			    if (appProcess.processName.equals(processName)) 
			    {  
			    	pid[0] = appProcess.pid;  
			        break;  
			    }  
			}
			
			// 找不到进程，则从服务里找
			if (pid[0] == -1)
			{
				List<ActivityManager.RunningServiceInfo> runingInfo = mActivityManager.getRunningServices(500);
				for(ActivityManager.RunningServiceInfo service:runingInfo)
				{
					if (service.process.equals(processName)) 
			    	{  
			    		pid[0] = service.pid;  
			    		break;  
			    	}
				}
			}
			
		}
		catch (Exception e)
		{
			
		}

		return pid;  
	} 
	 	
	/* 
	 * 根据进程id 取进程内存
	 */
    private static String getCurrentProcessMemory() {
		
    	String strProcessMemeryInfo = "";

        // Only the first entry is used, since m_nPid holds a single pid.
        Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(m_nPid);

        if (memoryInfo != null)
        {
            strProcessMemeryInfo += ";";
            // getTotalPss is in kB; the long factor turns it into bytes without int overflow, e.g.
            // 51200 kB gives 52428800.
            strProcessMemeryInfo += 1024L*memoryInfo[0].getTotalPss();
        }

        return strProcessMemeryInfo;
    }
    
    /* 
     * 取格式化的文件容量大小
     */    
    private static String formatFileSize(long filesize) {
        // Formatter gives a human-readable size, with units chosen by the magnitude and the
        // context's locale.
        return Formatter.formatFileSize(mContext, filesize);
    }
    
    private static String getTotalAndAvailMemory()
    {
    	// Joins two formatted sizes, total then available, with "-".
    	String meminfo = getTotalMemory();
    	meminfo += "-";
    	meminfo += getAvailMemory();
    	return meminfo;
    }

    /**
     * 获取可用内存
     */
    private static String getAvailMemory()
    {
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    mActivityManager.getMemoryInfo(mi);
	    return formatFileSize(mi.availMem);
    }
    
    /**
     * 获取总内存大小
     */
    private static String getTotalMemory() 
    {
    	String memInfoPath = "/proc/meminfo";
    	String firstLine;
    	try {
	    	FileReader fileReader = new FileReader(memInfoPath);
	    	BufferedReader reader = new BufferedReader(fileReader, 8192);
	    	firstLine = reader.readLine();
	    	// The first line of /proc/meminfo reads like "MemTotal: 3882000 kB"; splitting on
	    	// whitespace puts the kB figure at index 1, and 3882000 × 1024 gives 3975168000 bytes.
	    	String[] fields = firstLine.split("\\s+");
	    	totalMemory = Integer.valueOf(fields[1]).intValue() * 1024L;
	    	reader.close();
    	} catch (IOException e) {}

    	return formatFileSize(totalMemory);
    } 
		
    public static String GetPhoneModel() 
    {
    	return android.os.Build.MODEL; 
    }
    
    public static String GetPhoneSysVersion() 
    {
    	return android.os.Build.VERSION.RELEASE; 
    }
    
    public static int GetPhoneSdkVersion() 
    {
    	return android.os.Build.VERSION.SDK_INT; 
    }
    
    /** 
     * Accepts only the per-core entries ("cpu" followed by digits) under "/sys/devices/system/cpu". 
     */ 
    private static final FileFilter CPU_FILTER = new FileFilter() { 
		
    	@Override 
    	public boolean accept(File pathname) 
    	{ 
    		String path = pathname.getName(); 
    		if(path.startsWith("cpu")){ 
    			// Starts at index 3 to skip the "cpu" prefix, so "cpu0" passes and "cpufreq"
    			// fails.
    			for(int i=3;i<path.length();i++) 
    			{ 
    				if(path.charAt(i)<'0' || path.charAt(i)>'9'){ 
    					return false; 
    				} 
    			} 
    			return true; 
    		} 
    		return false; 
    	} 
    	
    }; 
    
    /** 
     * @return The number of cores, or 1 if failed to get result 
     */ 
    public static int GetPhoneCpuCoresNum() 
    {
    	// On older SDKs, or when listing the directory throws, the result falls back to 1.
    	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) 
    	{ 
			try
			{ 
				//Get directory containing CPU info 
				File dir = new File("/sys/devices/system/cpu/"); 
				//Filter to only list the devices we care about 
				File[] files = dir.listFiles(CPU_FILTER); 
			
				//Return the number of cores (virtual CPU devices) 
				return files.length; 
			} 
			catch(Exception e) 
			{ 
				
			
			} 
		} 
		
		return 1; 
	}
    
	public static int GetPhoneCpuMaxFreqHz() 
    {
		int MaxFreq = 0;
		String strFilename="/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		try
		{
			File kFile = new File(strFilename);
		
			if(kFile.exists())
			{
				FileInputStream kInputStream=null;
				byte[] bytes=new byte[128];
				try
				{
					kInputStream = new FileInputStream(kFile);
					kInputStream.read(bytes);
					int i=0;
					// Collects the leading ASCII digits, e.g. "1804800\n" gives 1804800, returned
					// as written in the file (cpufreq files use kHz).
					while(bytes[i]>='0'&&bytes[i]<='9'&&i<bytes.length)
					{
						i++;
					}
					String str=new String(bytes,0,i);
					MaxFreq= Integer.parseInt(str);		
				}
				catch(Exception e)
				{	
					// A parse failure, such as no leading digits giving an empty string, returns
					// 0.
					return 0;
				}
				finally
				{
					if(kInputStream!=null)
					{
						kInputStream.close();
					}
				}
			}
		}
	    catch(Exception e)
	    {	  
	    }
    	
		return MaxFreq;
     }

	public static String GetPhoneTotalMemory()
    {
		String strMemeryInfo = "";
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		
		if (memInfo != null) {
			if (mActivityManager != null) {
				mActivityManager.getMemoryInfo(memInfo);

				if (memInfo != null) {
					// Integer division gives whole MiB, e.g. 3975168000 bytes gives 3791.
					strMemeryInfo += memInfo.totalMem/(1024*1024);
				}
			}
		} 
		
		return strMemeryInfo;
    }
}
