/*
 * Carries out the voice input's UI steps on messages posted by the timer task. 0 stops recording
 * and sends or drops the clip, 1 updates the volume image, 2 shows the countdown, 3 switches the
 * button and opens the dialog, 4 closes the dialog, and 5 shows an error toast.
 */
package cn.xiaoneng.voice;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.api.UserInfo;

class VoiceInputHandler extends Handler {
	final VoiceInputManager manager;

	VoiceInputHandler(VoiceInputManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Only a live recording is stopped; setting state to idle also ends the timer's loop.
			if (manager.state == manager.stateRecording) {
				manager.state = manager.stateIdle;
				manager.duration = manager.recorder.stopRecording();
				manager.resetTimer();
				
				// A move of more than 100 from downY to upY cancels the clip: nothing is sent, and
				// the timer's message 4 closes the dialog.
				boolean cancelled = manager.downY - manager.upY > 100;
				
				// A clip under one second shows the too-short image and is not sent.
				if (!cancelled && manager.duration < 1) {
					manager.volumeImage.setImageResource(R.drawable.message_short);
					manager.state = manager.stateIdle;
					break;
				} else if (!cancelled && manager.duration >= 1) {
					if(manager.dialog.isShowing()){
						manager.dialog.dismiss();
					}

					if(manager.cancelled || !manager.audioFile.exists() || manager.audioFile.length() == 0) {
						break;
					}
					UserInfo userInfo = new UserInfo();
					userInfo.fileName = manager.fileName;
					// Rounds to the nearest second and caps at 60: 3.4 s gives 3, 3.6 s gives 4,
					// and 60.7 s gives 60.
					int secnod = (int)(manager.duration+0.5f);
					userInfo.duration = secnod>60 ? 60 : secnod;
					MessageSender.getInstance().sendVoiceMessage(manager.target, userInfo);
				}
			}
			manager.button.setText(manager.context.getResources().getString(R.string.xn_sdk_presstalk));
			manager.button.setBackgroundResource(R.drawable.record1);
			break;
			
		case 1://process norml record
			manager.updateVolumeImage();
			break;
			
		case 2://prompt to close record:
			// Maps 50–59 s to images 0–9. For example, 52.7 s gives 10 − (60 − 52) = 2.
			int imageIndex = 10 - (60 - (int)manager.elapsedSeconds());
			if(imageIndex < 0)
				imageIndex = 0;
			if(imageIndex > 9)
				imageIndex = 9;
			
			// Runs every 100 ms but sets the image only when the index changes.
			if(manager.lastImageIndex != imageIndex) {
				manager.lastImageIndex = imageIndex;
				manager.volumeImage.setImageResource(manager.countdownImages[imageIndex]);
			}
			break;
			
		case 3://start dialog
			manager.button.setText(manager.context.getResources().getString(R.string.xn_sdk_loosestop));
			manager.button.setBackgroundResource(R.drawable.record2);
			manager.showDialog();
			break;
		
		case 4://close recorder dialog
			if (manager.dialog.isShowing()) {
				manager.dialog.dismiss();
			}
			break;
			
		case 5://recorder error
			Toast.makeText(manager.context, manager.context.getResources().getString(R.string.xn_toast_authority), Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
