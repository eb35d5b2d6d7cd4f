/*
 * One pager page showing the stickers of a single category. The category name comes from fragment
 * arguments, and DataHelper's first stored row for that name gives the pack name, zip URL and
 * large thumbnail. If the pack folder already exists under the app's files directory, its files
 * are listed into a five-column grid; otherwise the large thumbnail and a download button are
 * shown. A download saves the zip with PRDownloader, extracts it into the pack folder, and lists
 * the files the same way. A tapped image reaches the EditorCallback chosen from
 * AppState.currentEditor.
 */
package n.a.a.a.j.w0.category;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.shared.base.editor.AppState;
import app.core.shared.base.editor.EditorCallback;
import n.a.a.a.j.w0.frame.FrameAdapter;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.CoupleSuitEditorActivity;
import traditional.couple.suit.editor.activity.SetBeardoActivity;
import traditional.couple.suit.editor.new_collage.CollageViewActivity;
import traditional.couple.suit.editor.new_collage.sticker_module.DataHelper;

public class StickerFragment extends Fragment {

    public RecyclerView frameGrid;
    public ProgressBar progressBar;
    public ImageView bigThumb;
    public TextView percentText;
    public RelativeLayout downloadLayout;

    /**
     * Absolute paths of the pack's files, rebuilt by loadFrames and handed to FrameAdapter as this
     * same list.
     */
    public final ArrayList<String> frames = new ArrayList<>();
    public EditorCallback editorListener;
    public String categoryName;
    public TextView emptyView;
    public ImageView downloadButton;

    /**
     * Set by startDownload before the download begins and read when it completes.
     */
    public String zipPath;
    public String extractDir;

    public DataHelper dataHelper;

    /**
     * Factory the pager adapter uses; the category name travels in the arguments so init can read
     * it even after the fragment is recreated.
     */
    public static Fragment getInstance(int position, final String categoryName) {
        Fragment fragment = new StickerFragment();
        Bundle arguments = new Bundle();

        arguments.putString("categoryName", categoryName);
        arguments.putInt("positionIs", position);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Static accessors that the download callback uses to read this fragment's paths.
     */
    public static String getZipPath(StickerFragment fragment) {
        return fragment.zipPath;
    }

    public static String getExtractDir(StickerFragment fragment) {
        return fragment.extractDir;
    }

    /**
     * Runs when the download starts or resumes: hides the button and thumbnail and shows the
     * progress views.
     */
    private void showDownloadLayout() {
        downloadButton.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        bigThumb.setVisibility(View.GONE);
    }

    /**
     * Turns bytes done into a percentage, truncated to a whole number: 512 of 2048 bytes gives
     * 25.0, shown as 25%.
     */
    private void updateProgress(Progress progress) {
        double percentage = (double) progress.currentBytes
                / (double) progress.totalBytes * 100;

        progressBar.setProgress((int) percentage);
        percentText.setText(((int) percentage) + "%");
    }

    /**
     * Downloads only when a network is connected; otherwise a toast asks the user to check the
     * connection.
     */
    private void onDownloadClick(View view) {
        ClickCounter.count++;

        if(isNetworkConnected())
            startDownload();
        else
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Precondition: DataHelper must hold at least one row for categoryName, since every path below
     * reads the first one.
     */
    public void startDownload() {
        File moduleFolder = new File(requireActivity().getFilesDir().getAbsolutePath()+"/Sticker Module");

        // mkdirs creates the shared Sticker Module folder and any missing parents, because the zip
        // is saved there.
        if (!moduleFolder.exists()){
            moduleFolder.mkdirs();
        }

        // For a pack name P, the zip goes to Sticker Module/P.zip and its files go to Sticker
        // Module/P/ inside the app's files directory.
        zipPath = requireActivity().getFilesDir().getAbsolutePath()+"/Sticker Module/"+dataHelper.getStickerRows(categoryName).get(0).getName()+".zip";
        extractDir =requireActivity().getFilesDir().getAbsolutePath()+"/Sticker Module/"+dataHelper.getStickerRows(categoryName).get(0).getName()+"/";

        File extractFolder=new File(extractDir);

        if (!extractFolder.exists()){
            extractFolder.exists();
        }

        // Downloads the row's zip URL into the module folder under the same P.zip name that
        // zipPath holds.
        DownloadRequest downloadRequest = PRDownloader.download(dataHelper.getStickerRows(categoryName).get(0).getZipUrl(),
                        requireActivity().getFilesDir().getAbsolutePath()+"/Sticker Module/",
                        dataHelper.getStickerRows(categoryName).get(0).getName()+".zip")
                .build();

        // Start and progress events drive the download views; pause does nothing, and cancel uses
        // the shared no-op listener.
        downloadRequest.setOnStartOrResumeListener(this::showDownloadLayout);
        downloadRequest.setOnPauseListener(() -> {});
        downloadRequest.setOnCancelListener(DefaultDownloadListener.INSTANCE);
        downloadRequest.setOnProgressListener(this::updateProgress);
        downloadRequest.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // An exception during these steps is only printed.
                try {
                    File dir=new File( getExtractDir(StickerFragment.this));

                    // Extraction is skipped when the pack folder already exists, so any files
                    // already there are listed as they are.
                    if (!dir.exists()){
                        unzip(getZipPath(StickerFragment.this), getExtractDir(StickerFragment.this));
                    }
                    downloadLayout.setVisibility(View.GONE);
                    // Fills the grid from the freshly extracted folder.
                    loadFrames(dataHelper.getStickerRows(categoryName).get(0).getName());
                }catch (Exception e){
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Error error) {
                // Back to the download button, so the pack can be asked for again.
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                bigThumb.setVisibility(View.VISIBLE);
                Toast.makeText(downloadLayout.getContext(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Extracts a zip file into location and drops each entry's first path segment: pack/a.png
     * becomes location/a.png. Entries that would resolve outside location are skipped. Any
     * IOException ends extraction silently and keeps the files already written; this includes the
     * FileNotFoundException thrown when a folder cannot be made.
     */
    public static void unzip(String zipFile, String location) {
        int size;
        final int BUFFER_SIZE = 8 * 1024;
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            // Canonical form of the target folder, compared below against each entry's canonical
            // path.
            String basePath = new File(location).getCanonicalPath();

            while ((entry = zin.getNextEntry()) != null) {
                String entryName = entry.getName();
                // indexOf returns -1 when there is no slash, so substring(0) keeps a name such as
                // a.png whole.
                entryName = entryName.substring(entryName.indexOf("/") + 1);

                File file = new File(location, entryName);
                String targetPath = file.getCanonicalPath();
                // Accepts the folder itself or anything under it. pack/ becomes an empty name that
                // resolves to location and is accepted, while pack/../x becomes ../x, which
                // resolves outside and is skipped.
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    continue;
                }
                // A directory entry needs itself created; a file entry needs its parent folder.
                File parentFile = entry.isDirectory() ? file : file.getParentFile();

                if (parentFile != null) {
                    if (!(parentFile.isDirectory() || parentFile.mkdirs())) {
                        throw new FileNotFoundException("Invalid path: " + parentFile.getAbsolutePath());
                    }
                }

                // Once its folder exists, a directory entry has no data to copy.
                if (entry.isDirectory()) {
                    continue;
                }

                // Copies the current entry 8 KiB at a time until read returns -1 at the entry's
                // end; try-with-resources closes each output file even when a write fails.
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    while ((size = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }
                }
            }

        } catch (IOException ignore) {
        } finally {
            // Closing in finally releases the zip file on both success and failure.
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Takes a pack name and lists the folder of that name under Sticker Module. frames is cleared
     * first; when the folder is not a directory, nothing else changes.
     */
    public void loadFrames(String categoryName) {
        frames.clear();
        File packFolder = new File(requireActivity().getFilesDir().getAbsolutePath(), "Sticker Module/" + categoryName);
        if (packFolder.isDirectory()) {
            // listFiles returns null on an I/O error and guarantees no order, so the grid order
            // follows the file system.
            File[] files = packFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    frames.add(file.getAbsolutePath());
                }
            }

            // An empty folder shows the empty view, and the grid still receives an empty adapter.
            if(frames.size()==0)
                emptyView.setVisibility(View.VISIBLE);

            // Five grid columns per row.
            FrameAdapter frameAdapter = new FrameAdapter( getActivity(), editorListener, frames);
            GridLayoutManager layoutManager =
                    new GridLayoutManager(getActivity(), 5);
            frameGrid.setAdapter(frameAdapter);
            frameGrid.setLayoutManager(layoutManager);
        }
    }

    /**
     * Reads the arguments, binds the views and picks the editor callback, then shows either the
     * stored pack or its download prompt.
     */
    public void init(View view) {

        if (getArguments() != null) {
            categoryName = getArguments().getString("categoryName");
        }

        dataHelper = new DataHelper(getActivity());

        frameGrid = view.findViewById(R.id.Frame_Grid);
        emptyView = view.findViewById(R.id.rvvis);

        downloadButton = view.findViewById(R.id.btnad);
        bigThumb = view.findViewById(R.id.bigthumb);
        progressBar = view.findViewById(R.id.progressBar);
        percentText = view.findViewById(R.id.tvPercentage);
        downloadLayout = view.findViewById(R.id.rlDownload);

        // Percent scale that matches updateProgress.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Picks by AppState.currentEditor which editor receives taps; any other value leaves
        // editorListener unset.
        if ("XYZ".equals(AppState.currentEditor))
            editorListener = CollageViewActivity.activeInstance;
        else if ("PQR".equals(AppState.currentEditor))
            editorListener = CoupleSuitEditorActivity.instance;
        else if ("ABC".equals(AppState.currentEditor))
            editorListener = SetBeardoActivity.instance;

        // The same pack folder that startDownload extracts into; whether it exists decides which
        // views show.
        File packFolder = new File(requireActivity().getFilesDir().getAbsolutePath(), "Sticker Module/"+dataHelper.getStickerRows(categoryName).get(0).getName());

        if (packFolder.exists()) {
            loadFrames(dataHelper.getStickerRows(categoryName).get(0).getName());
            downloadButton.setVisibility(View.GONE);
            bigThumb.setVisibility(View.GONE);

        } else {
            // Loads the large thumbnail from the row's URL as a preview until the pack is
            // downloaded.
            bigThumb.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(dataHelper.getStickerRows(categoryName).get(0).getBigThumb())
                    .into(bigThumb);
        }

        downloadButton.setOnClickListener(this::onDownloadClick);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewItem = inflater.inflate(R.layout.sticker_fragment, container, false);

        init(viewItem);

        return viewItem;
    }
}
