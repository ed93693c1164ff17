/*
 * Collects audio clips built from files or URLs through the applet audio API and plays every
 * collected clip in the order added; clips stay in the list until clearClips, so play can be
 * called again and again.
 */
package com.sybase.ua.util.audio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioPlayer {
	List audioClips = new ArrayList(2);

	public void addClip(File soundFile) {
		URL url = null;
		try {
			url = soundFile.toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		addClip(url);
	}
	
	public void addClip(URL clipURL) {
		AudioClip audioClip = Applet.newAudioClip(clipURL);
		this.audioClips.add(audioClip);
	}

	public void clearClips() {
		this.audioClips.clear();
	}

	public void play() {
		Iterator it = audioClips.iterator();
		while (it.hasNext()) {
			AudioClip clip = (AudioClip) it.next();
			clip.play();
		}
	}
	
}
