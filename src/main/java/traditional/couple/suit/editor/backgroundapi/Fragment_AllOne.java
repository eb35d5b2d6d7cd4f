/*
 * Shows one category's backgrounds in a three-column grid, loaded page by page from the remote
 * API. init reads the category name from the arguments and, when online, calls getdata, which
 * fetches page 1 and builds the adapter over allImages. If the reply reports more than one page,
 * getdata also adds a scroll listener. That listener calls fetchdata whenever the last item
 * becomes fully visible, and fetchdata has getdata_page append the next page to the same list. The
 * fields page and isLoading are shared by all these steps, and pageFailed rolls them back so a
 * failed page is requested again.
 */
package traditional.couple.suit.editor.backgroundapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.CoupleSuitEditorActivity;
import traditional.couple.suit.editor.new_collage.sticker_module.DataHelper;

public class Fragment_AllOne extends Fragment{
    /**
     * Stores the name under "Name" and the position under "positionIs"; init reads only "Name".
     */
    public static Fragment getInstance(int position, String name) {
        Fragment fragment = new Fragment_AllOne();
        Bundle bundle = new Bundle(  );
        bundle.putString( "Name", name );
        bundle.putInt( "positionIs", position );
        fragment.setArguments( bundle );

        return fragment;
    }
    /**
     * Key into DataHelper: the ids of the first row from getAllcat(category_name) are parsed into
     * the category id. An empty result would throw on get(0), and non-numeric ids would throw on
     * parseInt.
     */
    public String category_name;
    
    public Interface_onSetImageBg imageBgListener;
    
    /**
     * pageImages holds only the latest reply, while allImages keeps every page in order and is the
     * list the adapter draws, so new items must be appended to allImages.
     */
    public ArrayList<Model_BG.page_data.data_img> pageImages;
    public ArrayList<Model_BG.page_data.data_img> allImages;
    public Adapter_OneTime backgroundAdapter;
    public ProgressBar progressBar;
    
    public DataHelper dataHelper;
    /**
     * Starts at 2 because getdata loads page 1, and getdata sets it back to 2 on success.
     * fetchdata raises it after each request and pageFailed lowers it again.
     */
    public int page = 2;
    private RecyclerView gridView;


    private boolean isLoading = false;

    /**
     * Takes the reply's last_page as the limit. With lastPage 3: page 2 is requested and page
     * becomes 3; then page 3 is requested and page becomes 4; after that 4 > 3, so only the
     * progress bar is hidden.
     */
    public void fetchdata(int lastPage) {
        if (page>lastPage){
            progressBar.setVisibility( View.GONE );
        }else{
            progressBar.setVisibility(View.VISIBLE);
        getdata_page(page);
            page++;

        }
    }

    
    /**
     * Needs an attached activity, since requireActivity throws otherwise; returns true only when
     * an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_allone_recyclerview, container, false );
        init(view);

        return view;
    }

    public void getdata() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl( Interface_Categoryapi.BASE_URL1 );
        builder.addConverterFactory( GsonConverterFactory.create() );
        Interface_Categoryapi apiService = builder.build().create( Interface_Categoryapi.class );

        // Always asks for page 1; later pages go through getdata_page.
        Call<Model_BG> call = apiService.getBGmodel(Integer.parseInt(dataHelper.getAllcat(category_name).get(0).getIds()), 1, "YOUR_AUTHORIZATION_KEY");
        call.enqueue( new Callback<Model_BG>() {
            @Override
            public void onResponse(Call<Model_BG> call, Response<Model_BG> response) {

                // Only HTTP 200 with status true fills the grid; any other reply leaves it empty
                // without a message.
                if (response.code() == 200) {
                    if (response.body() != null && response.body().isStatus()) {
                        // Paging is wired only when the category has more than one page.
                        if (response.body().getData().getLast_page()>1) {
                            if (!(page > response.body().getData().getLast_page())) {
                                gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);

                                    }

                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        GridLayoutManager gridLayoutManager = (GridLayoutManager) gridView.getLayoutManager();

                                        if (!isLoading) {

                                            // This fires when the last item is fully visible.
                                            // isLoading blocks repeat requests until getdata_page
                                            // clears it; a page that failed is asked for again on
                                            // the next scroll to the end.
                                            if (gridLayoutManager != null && gridLayoutManager.findLastCompletelyVisibleItemPosition() == allImages.size() - 1) {
                                                fetchdata(response.body().getData().getLast_page());
                                                isLoading = true;

                                            }
                                        }
                                    }
                                });

                            }
                        }
                        pageImages = response.body().getData().getBackGround();
                        allImages.addAll(pageImages);
                        // Resets paging so the first scroll to the end requests page 2.
                        page = 2;


                        // The adapter and layout manager are set only here, after page 1 arrives,
                        // so the grid has no adapter until then.
                        backgroundAdapter = new Adapter_OneTime( getContext(), allImages, imageBgListener ,category_name);

                        gridView.setLayoutManager( new GridLayoutManager( getContext(), 3 ) );
                        gridView.setAdapter( backgroundAdapter );

                    }
                }
            }

            @Override
            public void onFailure(Call<Model_BG> call, Throwable t) {
                // Showing the toast is wrapped so that any exception from it is only printed.
                try {

                    Toast.makeText( getActivity(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT ).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } );

    }


    /**
     * Appends page pageNumber to the shared list. It assumes getdata has already created
     * backgroundAdapter; if it has not, the NullPointerException is caught and only printed.
     */
    public void getdata_page(int pageNumber) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl( Interface_Categoryapi.BASE_URL1 );
        builder.addConverterFactory( GsonConverterFactory.create() );
        Interface_Categoryapi apiService = builder.build().create( Interface_Categoryapi.class );

        Call<Model_BG> call = apiService.getBGmodel(Integer.parseInt(dataHelper.getAllcat(category_name).get(0).getIds()),pageNumber, "YOUR_AUTHORIZATION_KEY");
        call.enqueue( new Callback<Model_BG>() {
            @Override
            public void onResponse(Call<Model_BG> call, Response<Model_BG> response) {
                try {
                    if (response.body() != null && response.body().isStatus()) {
                        // A reply whose status is false goes to pageFailed, which undoes the page
                        // step taken by fetchdata.
                        pageImages = response.body().getData().getBackGround();
                        // briefly insert and remove a placeholder item before appending the new page
                        allImages.add(null);
                        backgroundAdapter.notifyItemInserted( allImages.size()-1 );
                        allImages.remove(allImages.size()-1);
                        int start_index = allImages.size();
                        backgroundAdapter.notifyItemRemoved( start_index );
                        // For example, 12 existing items and 12 new ones give end_index 24. The
                        // loop then copies pageImages[0..11] into positions 12 to 23.
                        int end_index = start_index + pageImages.size();


                        if (pageImages.size() != 0) {

                            // sourceIndex walks pageImages from 0 while i walks the new positions
                            // in allImages.
                            int sourceIndex = 0;
                                for ( int i = allImages.size(); i < end_index; i++ ) {
                                    progressBar.setVisibility(View.GONE);
                                    allImages.add( pageImages.get( sourceIndex ) );
                                    sourceIndex++;
                                }



                            // Redraws the whole grid rather than only the appended range.
                            backgroundAdapter.notifyDataSetChanged();
                        }

                        // A status-true response moves on to the next page, even an empty one.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    } else {
                        pageFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Model_BG> call, Throwable t) {
                pageFailed();
                // The page may have been left before the failure arrived.
                if (getContext() != null) {
                    Toast.makeText( getContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT ).show();
                }

            }
        } );
    }

    /**
     * Puts back the page a failed request asked for and lets the next scroll to the end ask again.
     */
    private void pageFailed() {
        // For example, fetchdata requests page 3 and moves page to 4; if that request fails, page
        // goes back to 3, so the next scroll asks for page 3 again.
        page--;
        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Needs the arguments set by getInstance; without them getArguments returns null and reading
     * "Name" throws.
     */
    public void init(View view) {
        gridView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);

        // Takes the editor activity's static instance as the listener that getdata hands to each
        // adapter it builds.
        imageBgListener = CoupleSuitEditorActivity.instance;

        pageImages = new ArrayList<>();
        allImages = new ArrayList<>();
        dataHelper = new DataHelper( getActivity() );

        Bundle bundle = getArguments();
        category_name = bundle.getString( "Name" );
        if (isNetworkConnected()) {
            getdata();

        } else {
            Toast.makeText( getActivity(), "Please Check your Internet Connection", Toast.LENGTH_SHORT ).show();

        }
    }
}
