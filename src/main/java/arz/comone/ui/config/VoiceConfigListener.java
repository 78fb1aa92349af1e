package arz.comone.ui.config;

/**
 * Callbacks of a VoiceConfiger send. They come on the sending thread, not the main thread.
 */
public interface VoiceConfigListener {

    /**
     * One send has ended, played through or stopped.
     */
    void onVoiceFinish();

    /**
     * PCM bytes played so far out of the send's total; called once with 0 before playing starts
     * and after each chunk.
     *
     * @param progress unused by the sender, which passes 0
     */
    void onVoiceProgress(int curSize, int totalSize, int progress);

    /**
     * The number of sends started has reached the configurer's limit.
     *
     * @param tryTimes sends started so far
     */
    void onVoiceTimesOut(int tryTimes);
}
