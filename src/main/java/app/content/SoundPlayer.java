/*
 * Plays a short effect sound unless effect sounds are turned off, looking for the file inside the
 * cache resource directory.
 */
package app.content;

import Bluepin.lib.NDKActivity;

import com.tellavex.kidsworld.common.DreamWorld;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;

import java.io.File;

public class SoundPlayer {

	public static void PlaySingleSound(String s_path) {

		// An empty stored setting counts as first use, so it is set to true and the sounds are
		// copied.
		if (KidsWORLDGGHelper.getPreferences("effectsound", "effectsound").length() == 0) {
			KidsWORLDGGHelper.writePreferences("effectsound", "true", "effectsound");
			DreamWorld.copy_sound();
		}

		if (!(KidsWORLDGGHelper.getPreferences("effectsound", "effectsound").equals("false"))) {

			// The literal "default" plays nothing.
			if (!(s_path.equals("default"))) {

				DreamWorld.copy_sound();

				String modPath = s_path;
				if ( !modPath.startsWith("/") ) {
					modPath = "/" + s_path;
				}

				// The path must contain a dot. For "/Data/sound/coin.mp3" the alternate is
				// "/Data/sound/coin_devuser.mp3" and the dummy path is "/Dummy/sound/coin.mp3".
				final String otherFileName = modPath.substring(0, modPath.indexOf(".")) + "_devuser.mp3";

				final String dummyPath = modPath.replace("/Data/", "/Dummy/");

				String playSoundPath = NDKActivity.getOgCacheReasource() + modPath;

				final String zzpath = NDKActivity.getOgCacheReasource() + otherFileName;
				final String d_path = NDKActivity.getOgCacheReasource() + dummyPath;
				File ffile = new File(playSoundPath);

				// 원래 경로, 대체 파일, Dummy 경로 순으로 존재하는 파일을 찾는다
				if ( !ffile.exists()) {

					File zzfile = new File(zzpath);
					if ( zzfile.exists()) {
						playSoundPath = zzpath;
					} else {
						File dfile = new File(d_path);
						if ( dfile.exists()) {

							playSoundPath = d_path;
						} else {
							// When no file is found, an empty path is passed to playSingleSound.
							playSoundPath = "";
						}
					}
				}

				NDKActivity.playSingleSound(playSoundPath);

			}

		}


	}

	public static void playCoinSound() {

		PlaySingleSound( "/Data/sound/coin.mp3");

	}
}
