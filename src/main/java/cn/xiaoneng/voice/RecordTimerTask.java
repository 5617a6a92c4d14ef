/*
 * Drives the recording UI from a background thread. While the manager is recording, it posts a
 * message to the manager's handler every 100 ms, chosen by elapsed time, and checks the audio file
 * once. After recording stops, it posts the message that closes the dialog.
 */
package cn.xiaoneng.voice;

import cn.xiaoneng.util2.Logger;

class RecordTimerTask implements Runnable {

	final VoiceInputManager manager;

	RecordTimerTask(VoiceInputManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			manager.startTime = System.currentTimeMillis();
			while (manager.state == manager.stateRecording) {
				float elapsed = manager.elapsedSeconds();
				// For example, 12.3 s posts 1 (volume), 55 s posts 2 (countdown), and 60 s or more
				// posts 0 (stop). So does -1, which means startTime is unset.
				if(elapsed < 50) {
					manager.handler.sendEmptyMessage(1);
				} else if(elapsed < 60 && elapsed>=50) {
					manager.handler.sendEmptyMessage(2);
				} else if(elapsed < 0 || elapsed>=60) {
					manager.handler.sendEmptyMessage(0);
				}
				
				manager.tickCount++;
				// On the second tick a missing or empty file posts the error toast (5); otherwise
				// the dialog opens (3).
				if(manager.tickCount == 2) {
					if(!manager.audioFile.exists() || manager.audioFile.length() == 0)
						manager.handler.sendEmptyMessage(5);
					else
						manager.handler.sendEmptyMessage(3);
				}
				
				Thread.sleep(100);
			}
			// Recording has stopped; the dialog closes 350 ms later.
			Thread.sleep(350);
			manager.handler.sendEmptyMessage(4);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}
}
