package cn.xiaoneng.voice;

/**
 * Frees the recorder. Once it has run, the owner's recorder is null.
 */
class RecorderReleaseTask implements Runnable {
	final VoiceRecorder owner;
	RecorderReleaseTask(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.recorder.reset();
		owner.recorder.release();
		owner.recorder = null;
	}
}
