/*
 * Carries three outcome flags for one processing attempt; each starts false until set.
 */
package com.bralabex.signala.transport;

public class ProcessResult 
{
	public boolean timedOut = false;
	public boolean disconnected = false;
	public boolean processingFailed = false;
}
