package vallelin.sdk.flow;

/**
 * Follows a whole ad: its audio through AudioPlayer.Listener and the recognizer's progress while
 * it listens.
 */
interface PlaybackTracker extends ProgressListener {
}
