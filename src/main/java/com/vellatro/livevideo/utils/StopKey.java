/*
 * Blocks key input for a while: stopKey sets the static flag and starts a thread that clears it
 * after the delay. Each new call replaces the current thread, and a thread clears the flag only
 * while it is still the current one.
 */
package com.vellatro.livevideo.utils;

/**
 * 在一段时间内停止接收按键
 */
@SuppressWarnings("ALL")
public class StopKey {
	/**
	 * true  停止接收
	 * false 接收
	 */
	public static volatile boolean stopKeyValue = false;

	public static volatile StopKeyThread stopKeyThread = null;

	/**
	 * 停止接收，stopTime为-1时使用默认的400毫秒
	 */
	public static void stopKey(int stopTime) {
		if (stopKeyThread != null) {
			try {
				stopKeyThread.setFlase();
				stopKeyThread.runnable = false;
				stopKeyThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// -1 becomes 400 ms. Every other value goes to sleep unchanged.
		if (stopTime == -1) {
			stopTime = 400;
		}
		stopKeyValue = true;
		stopKeyThread = new StopKeyThread(stopTime);
		stopKeyThread.start();
	}

	private static class StopKeyThread extends Thread {
		private volatile boolean runnable = false;
		int ms = 0;

		public StopKeyThread(int time) {
			super();
			ms = time;
			setName("StopKeyThread");
		}

		public void setFlase() {
			runnable = false;
		}

		public void run() {
			try {
				stopKeyValue = true;
				runnable = true;
				sleep(ms);

				// This identity check stops an older thread from ending a newer block. For
				// example, stopKey(400) followed 100 ms later by stopKey(1000) keeps keys blocked
				// for the full 1000 ms of the second call.
				if (runnable == true && stopKeyThread == this) {
					stopKeyValue = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
