/*
 * Maps an android.util.Log priority constant onto the matching SLF4J level of the shared "ST-Main"
 * logger; VERBOSE becomes trace, and any other value, such as ASSERT, is dropped.
 */
package com.galsario.logger;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StLogger2 {
	private static final Logger logger = LoggerFactory.getLogger("ST-Main");
	
	public static void logWrite(int priority, String msg) {
		switch(priority) {
		case Log.DEBUG:
			logger.debug(msg);
			break;
		case Log.INFO:
			logger.info(msg);
			break;
		case Log.VERBOSE:
			logger.trace(msg);
			break;
		case Log.ERROR:
			logger.error(msg);
			break;
		case Log.WARN:
			logger.warn(msg);
			break;
		default :
			break;
		}
	}
	
}
