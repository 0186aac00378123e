package util.log

/**
 * The EGL layer's log lines go through the same Logger as the React Native layer's.
 */
typealias DebugLog = util.logging.Logger
