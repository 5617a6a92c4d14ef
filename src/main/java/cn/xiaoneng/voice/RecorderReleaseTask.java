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
		// A stop that fails after an earlier stop (the recorder stopped or already freed) posts a
		// second release, which finds nothing left to free.
		if (owner.recorder == null) {
			return;
		}
		owner.recorder.reset();
		owner.recorder.release();
		owner.recorder = null;
	}
}
