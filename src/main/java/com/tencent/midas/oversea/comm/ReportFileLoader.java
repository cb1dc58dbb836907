/*
 * Runnable that reads cached report lines from the APDataReportCache file and hands them to the
 * cache's dataThreadReport for upload.
 */
package com.tencent.midas.oversea.comm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * 进行report文件的上报
 *
 */
class ReportFileLoader implements Runnable
{

	final APDataReportCache cache ;
	
	ReportFileLoader( APDataReportCache cache )
	{
		this.cache = cache ;
	}
	@Override
	public void run()
	{
		int lineCont = 0 ;
		ArrayList<String> list = new ArrayList<String>() ;
		// File.length() is 0 for an empty or missing file, so in that case nothing is read or
		// reported.
		if (cache.reportFile.length() > 0)
		{
			try
			{
				FileReader fReader = new FileReader(cache.reportFile);
				BufferedReader bufferedReader = new BufferedReader(fReader);

				// 最多读取501行
				String line = null ;
				while(true)
				{
					line = bufferedReader.readLine() ;
					if( line != null )
					{
						lineCont ++ ;
						list.add(line) ;
					}
					else
					{
						break ;
					}
					
					// The check runs after the add, so at most 501 lines are kept; a 1000-line
					// file yields 501.
					if( lineCont > 500 )
					{
						break ;
					}
				}
				
				bufferedReader.close();
				fReader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Also runs after a read error, passing on whatever lines were read before it.
			cache.dataThreadReport( list ) ;
		}
	}
}
