/*
 * Wraps a Launcher and an optional next LoadListener so each load event first updates the
 * Launcher's loading state and is then passed on to the next listener.
 */
package unnamed;

/**
 * 链式任务监听器包装类
 * 包装 Launcher，在调用原始回调后转发至下一个监听器
 */
final class ChainedTaskListener implements LoadListener {

    private final Launcher primary;
    private final LoadListener next;

    public ChainedTaskListener(Launcher primary, LoadListener next) {
        this.primary = primary;
        this.next = next;
    }

    public final void onLoadEnd() {
        primary.loadingFinished();
        if (next != null) {
            next.onLoadEnd();
        }
    }

    public final void onError(Exception e) {
        primary.loadingFinished();
        if (next != null) {
            next.onError(e);
        } else {
            // With no next listener to receive it, the error goes to the Launcher itself rather
            // than being dropped.
            primary.handleError(e);
        }
    }

    public final void onLoadStart() {
        primary.loadingStarted();
        if (next != null) {
            next.onLoadStart();
        }
    }
}
