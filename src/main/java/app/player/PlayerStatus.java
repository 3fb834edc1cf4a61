/*
 * Player states: none, error, and starting, playing, paused or buffering, each split by stream,
 * file or preview source.
 */
package app.player;

/**
 * The player status.
 */
public enum PlayerStatus {
	NoPlayer, PlayerStartingStream, PlayerStartingFile, PlayerStartingPreview, PlayerPlayingStream, PlayerPlayingFile, PlayerPlayingPreview, PlayerPausedStream, PlayerPausedFile, PlayerPausedPreview, PlayerBufferingStream, PlayerBufferingFile, PlayerBufferingPreview, PlayerError
}
