package n.a.a.a.j.w0.category;

import d.e.b_2;

public final class DefaultDownloadListener implements b_2 {
    public static final DefaultDownloadListener INSTANCE = new DefaultDownloadListener();
}
