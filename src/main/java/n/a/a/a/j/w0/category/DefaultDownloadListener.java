/*
 * Cancel listener that does nothing, shared as one instance so downloads need not create their
 * own.
 */
package n.a.a.a.j.w0.category;

import com.downloader.OnCancelListener;

public final class DefaultDownloadListener implements OnCancelListener {
    public static final DefaultDownloadListener INSTANCE = new DefaultDownloadListener();

    @Override
    public void onCancel() {
    }
}
