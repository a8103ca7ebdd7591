/*
 * Wraps TextToSpeech: it sets the language once the engine reports ready and speaks one prompt at
 * a time. The static flags hold app-wide announcement state that this class never reads.
 */
package org.calvolia.helpers;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Speaks prompts in the chosen language. */
public class TTS implements TextToSpeech.OnInitListener {
	/** 1: English, anything else: Chinese. */
	public static int languageFlag = 1;
	/** The link has been announced. */
	public static boolean connectFlag = false;
	/** The last mode number announced, -1 for none. */
	public static int item_no = -1;
	/** The drone is disarmed (locked). */
	public static boolean lockFlag0 = true;

	private final TextToSpeech tts;

	public TTS(Context context) {
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		// languageFlag is read only here, so a later change takes effect only for a TTS built
		// afterwards.
		if (status == TextToSpeech.SUCCESS)
			tts.setLanguage(languageFlag == 1 ? Locale.ENGLISH : Locale.CHINESE);
	}

	public void speak(String text) {
		// QUEUE_FLUSH drops any prompt still queued or speaking. The text also serves as the
		// utterance id.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
	}
}
