package com.sybase.ua.services.security.tool;

/**
 * Shows a prompt and, on a console, masks the characters typed after it until
 * {@link #stopMasking()} is called.
 */
public class MaskingThread implements Runnable {

	private volatile boolean masking = true;

	private final boolean console = System.console() != null;

	/**
	 * @param prompt the text shown before the input.
	 */
	public MaskingThread(String prompt) {
		System.out.print(prompt);
		System.out.flush();
	}

	/**
	 * Masks the typed characters until stopped.
	 */
	public void run() {
		while (masking) {
			if (console) {
				System.out.print("\010 ");
				System.out.flush();
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Stops the masking.
	 */
	public void stopMasking() {
		masking = false;
	}
}
