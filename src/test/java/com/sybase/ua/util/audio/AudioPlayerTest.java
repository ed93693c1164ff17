package com.sybase.ua.util.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** There is no sound device here: the clips are loaded and kept, and playing is not reached. */
class AudioPlayerTest {

	@Test
	void clipsAreAddedAndCleared(@TempDir File dir) throws Exception {
		AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		byte[] tone = new byte[800];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (byte) (Math.sin(i / 4.0) * 100);
		}
		File wav = new File(dir, "tone.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), format, tone.length), AudioFileFormat.Type.WAVE, wav);

		AudioPlayer player = new AudioPlayer();
		player.addClip(wav);
		player.addClip(wav.toURI().toURL());
		assertEquals(2, player.audioClips.size());
		player.clearClips();
		assertEquals(0, player.audioClips.size());
		player.play();
	}
}
