/*
 * Collects timing marks and optional heap readings in one static buffer shared by every caller,
 * and prints that buffer to standard output. setStartTime must run first: until it has, the buffer
 * is null and every mark skips its message. Each mark reports time since the start, since the
 * previous mark, or both, and moves the previous-mark time forward. printNow prints the buffer and
 * starts a new one. printTimeResult appends the total and prints without clearing.
 */
package com.bralador.lib.library;

import java.text.DecimalFormat;

public class TimeCheckLib
{
	private static long 			s_lStart 		= 0; 
	private static long 			s_lCurrent 		= 0;

	private static StringBuffer 	s_objMessageBuf	= null;		
	private static boolean			s_bPrintNano 	= true;
	private static boolean			s_bPrintMili 	= false;
	private static DecimalFormat	s_objFormat 	= null;

	private static boolean			s_bCheckMemory 	= false;	
	private static long 			s_lPrevFree 	= 0;
	private static Runtime			s_objRuntime	= null;
	
	public static void setStartTime()
	{
		s_lCurrent 	= s_lStart = System.nanoTime();		
		s_objMessageBuf	= new StringBuffer(10000);
		s_objMessageBuf.append("\nStart Time : " + s_lStart + "\n");
	}

	/**
	 * The flags persist into later calls to the no-argument setStartTime, and the millisecond
	 * formatter is created once and then reused.
	 */
	public static void setStartTime(boolean bPrintNano, boolean bPrintMili, boolean bCheckMemory)
	{
		setStartTime();

		s_bPrintNano = bPrintNano;
		s_bPrintMili = bPrintMili;
		if(s_bPrintMili && s_objFormat == null)
			s_objFormat 	= new DecimalFormat("##0.0#####");
		
		s_bCheckMemory = bCheckMemory;
		if(s_bCheckMemory)
		{
			s_objRuntime	= Runtime.getRuntime();
			s_objMessageBuf.append("Max Memory Size: " + s_objRuntime.maxMemory() + "\n");			
			// On the first run s_lPrevFree is 0, so the first FreeDef shows the negative of the
			// free size.
			setMemoryCheck();
		}	
	}
	
	public static void setFromTime(String strMessage)
	{
		s_lCurrent = System.nanoTime();
		long lFrom = s_lCurrent - s_lStart;
		
		if(s_objMessageBuf != null)
		{
			s_objMessageBuf.append(strMessage);
			if(s_bPrintNano)
				s_objMessageBuf.append(" : " + lFrom);
			
			if(s_bPrintMili && s_objFormat != null)
			{
				// Dividing nanoseconds by 1,000,000 gives milliseconds. The pattern keeps one to
				// six decimals, so 1,500,000 ns prints as 1.5.
				double dFrom = lFrom / 1000000.0;
				s_objMessageBuf.append(" (" + s_objFormat.format(dFrom) + ")");
			}
			s_objMessageBuf.append("\n");
		}
	}
	
	public static void setBetweenTime(String strMessage)
	{
		long lCurrent 	= System.nanoTime(); 
		long lBetween 	= lCurrent - s_lCurrent;
		// The previous-mark time moves forward even without a buffer, so the next interval is
		// measured from here.
		s_lCurrent 		= lCurrent;
	
		if(s_objMessageBuf != null)
		{
			s_objMessageBuf.append(strMessage);
			if(s_bPrintNano)
				s_objMessageBuf.append(" : " + lBetween);
			
			if(s_bPrintMili && s_objFormat != null)
			{
				double dBetween = lBetween / 1000000.0;
				s_objMessageBuf.append(" (" + s_objFormat.format(dBetween) + ")");
			}
			s_objMessageBuf.append("\n");
		}
	}
	
	public static void setBothTime(String strMessage)
	{
		long lCurrent 	= System.nanoTime(); 
		long lBetween 	= lCurrent - s_lCurrent;
		long lFrom 		= lCurrent - s_lStart;
		s_lCurrent 		= lCurrent;

		if(s_objMessageBuf != null)
		{
			s_objMessageBuf.append(strMessage);
			if(s_bPrintNano)
				s_objMessageBuf.append(" : " + lFrom + " , " + lBetween);
			
			if(s_bPrintMili && s_objFormat != null)
			{
				double dFrom 	= lFrom / 1000000.0;
				double dBetween = lBetween / 1000000.0;
				s_objMessageBuf.append(" (" + s_objFormat.format(dFrom) + ", " + s_objFormat.format(dBetween) + ")");
			}
			s_objMessageBuf.append("\n");
		}

	}

	public static void setMemoryCheck()
	{
		if(s_bCheckMemory)
		{
			long lTotal 	= s_objRuntime.totalMemory();
			long lFree  	= s_objRuntime.freeMemory();
			long lUsed 		= lTotal - lFree;
			
			if(s_objMessageBuf != null)
				s_objMessageBuf.append("[Memory Usage] Total:" + lTotal + "  Free:" + lFree + "  Used:" + lUsed + " FreeDef:" + (s_lPrevFree - lFree) + "\n");
			s_lPrevFree = lFree;
		}
	}
	
	public static void doGC()
	{
		Runtime.getRuntime().gc();
	}
	
	public static void printNow()
	{
		if(s_objMessageBuf != null)
		{
			System.out.println(s_objMessageBuf.toString());
			// Later output covers only marks made after this flush, and the start time is kept.
			s_objMessageBuf	= new StringBuffer(1000);
		}
	}

	public static void printTimeResult()
	{
		long lTotal = System.nanoTime() - s_lStart;
		if(s_objMessageBuf != null)
		{
			s_objMessageBuf.append("Total Time : " + lTotal);
			// s_bPrintMili can become true only through the three-argument setStartTime, which
			// also creates s_objFormat.
			if(s_bPrintMili)
			{
				double dTotal = lTotal / 1000000.0;
				s_objMessageBuf.append(" (" + s_objFormat.format(dTotal) + ")");
			}
			System.out.println(s_objMessageBuf.toString());
		}		
	}


}
