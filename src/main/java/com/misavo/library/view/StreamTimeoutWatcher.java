/*
 * Reports a LinearFileTimeout core error through the given VideoStream when run, unless that
 * stream has already stopped.
 */
package com.misavo.library.view;

import com.misavo.library.config.CoreError;
import com.misavo.library.config.CoreErrorCode;
import com.misavo.library.dev.Debug;

class StreamTimeoutWatcher implements Runnable {
    final VideoStream stream;

    StreamTimeoutWatcher(VideoStream stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        // A missing url or source also suppresses the report, since both values are written into
        // the error message.
        if (!this.stream.stopped && this.stream.url != null && this.stream.source != null) {
            Debug.w("Video stream has timed out");
            this.stream.dispatchCoreError(new CoreError(CoreErrorCode.LinearFileTimeout, "timeout=" + this.stream.config.timeout + "ms " + this.stream.source.toString() + " url=" + this.stream.url));
        }
    }
}
