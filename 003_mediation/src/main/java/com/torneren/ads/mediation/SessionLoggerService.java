/*
 * Tracks how long an app session runs and reports it through the LogService once a long break ends
 * the session. pauseSession stamps the pause moment. resumeSession handles three cases. On the
 * first resume it starts the clock. After a pause of 30 seconds or less it folds the pause out of
 * the session. After a longer pause it sends a session log and starts a new session. In both time
 * fields, -1 means "not set".
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import java.util.Date;

public class SessionLoggerService {

    /**
     * Epoch milliseconds when the current session started, moved forward by short pauses; -1 until
     * the first resume.
     */
    private long resumeTime = -1;
    private long pauseTime = -1;

    @NonNull
    private final LogService logService;

    public SessionLoggerService(@NonNull final LogService logService) {
        this.logService = logService;
    }

    public void resumeSession() {
        checkNeedLogSessionTime();
        // Cleared only after the check, because checkNeedLogSessionTime needs the pause stamp to
        // measure the break.
        pauseTime = -1;
    }

    public void pauseSession() {
        pauseTime = new Date().getTime();
    }

    private long getSessionTimeSec(){
        if (resumeTime == -1){
            return 0;
        }
        if (pauseTime == -1){
            final long currTime = new Date().getTime();
            // Integer division truncates, so 59,999 ms counts as 59 seconds.
            return (currTime - resumeTime) / 1000;
        } else {
            return (pauseTime - resumeTime) / 1000;
        }
    }

    private void checkNeedLogSessionTime() {
        final long currTime = new Date().getTime();
        final boolean sessionStarted = resumeTime != -1;
        final boolean sessionWasPaused = pauseTime != -1;
        // A resume without a preceding pause gives 0 here and falls through every branch, leaving
        // the session unchanged.
        final long timeAfterPause = sessionWasPaused ? currTime - pauseTime : 0;
        if (sessionStarted && sessionWasPaused && timeAfterPause <= 30000) {
            // Shifting the start by the pause length drops the pause from the session: start 0,
            // pause at 60,000, resume at 75,000 moves the start to 15,000.
            resumeTime += timeAfterPause;
        } else if (sessionStarted && sessionWasPaused && timeAfterPause > 30000) {
            // pauseTime is still set at this point, so the logged length runs from session start
            // to the pause: start 0, pause at 120,000 ms logs 120 seconds.
            sendLog(
                new SdkLog.Builder()
                    .format("banner")
                    .waterfallIndex(LogService.WF_SESSION)
                    .errorCode(LogService.ERROR_SDK_SESSION)
                    .sessionTime(getSessionTimeSec())
                    .build()
            );
            resumeTime = new Date().getTime();
        } else if (!sessionStarted) {
            resumeTime = new Date().getTime();
        }
    }

    private void sendLog(
        SdkLog sdkLog
    ) {
        logService.send(sdkLog);
    }
}
