/*
 * Holds one process-wide session ID behind a read-write lock, so many threads can read it at once
 * while a write waits for exclusive access; it starts as an empty string, not null.
 */
package com.zennotec.android.commons.utils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SessionUtils {
	private static String sessionId = "";
	
	private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(); 
	private static final Lock rLock = rwLock.readLock(); 
	private static final Lock wLock = rwLock.writeLock(); 
	
	public static String getSessionId() {
		rLock.lock();
		try {
			return sessionId;
		} finally {
			rLock.unlock();
		}
	}

	public static void setSessionId(String sessionId) {
		wLock.lock();
		try {
			SessionUtils.sessionId = sessionId;
		} finally {
			wLock.unlock();
		}
	}
}
