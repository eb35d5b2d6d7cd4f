/*
 * Hosts the background picker. It fetches the category list, refills the DataHelper category table
 * that Fragment_AllOne later looks up by name, adds one tab per category, and binds the ViewPager
 * to an Adapter_BGpager sized by the tab count. onCreateView runs init before click, because click
 * sets up btn_s_done and getdata writes to tabHost and dataHelper. The done button hides this
 * fragment rather than removing it.
 */
package traditional.couple.suit.editor.backgroundapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.new_collage.sticker_module.DataHelper;
import traditional.couple.suit.editor.new_collage.sticker_module.ViewAnimation;

public class Fragment_Background extends Fragment {
    /**
     * Static, so it is shared by every instance: init replaces it with an empty list and each
     * successful reply replaces it again.
     */
    public static ArrayList<Model_Category.Datass> data;

    public LinearLayout lyt_progress;
    public TextView txtinternet;


    public ViewPager viewPager;
    public TabLayout tabHost;

    public DataHelper dataHelper;

    public Adapter_BGpager pagerAdapter;
    /**
     * Set through setBgSelectListener; goBack calls it directly, so it must be set before goBack
     * is used.
     */
    public BGSelectListener bgSelectListener;
    public ImageView btn_s_done;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_catego, container, false );
        init( view );
        click();
        return view;
    }

    private void click() {
        btn_s_done.setOnClickListener( this::onDoneClicked );
        if (isNetworkConnected()) {
            getdata();
        } else {
            txtinternet.setText( "Please Check Internet Connection" );
        }
    }

    /**
     * Hiding keeps the view and the tabs already loaded, so showing the fragment again needs no
     * new fetch. ClickCounter.count rises by one on each click.
     */
    private void onDoneClicked(View view) {
        ClickCounter.count++;
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide( Fragment_Background.this );
        fragmentTransaction.commit();
    }

    public void goBack() {
        bgSelectListener.onBGSelectFragmentCancel();
    }

    public void setBgSelectListener(BGSelectListener listener) {
        bgSelectListener = listener;
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public void init(View view) {
        viewPager = view.findViewById( R.id.view_pager );
        tabHost = view.findViewById( R.id.tabHost );
        lyt_progress = view.findViewById( R.id.lyt_progress );
        txtinternet = view.findViewById( R.id.txtinternet );
        btn_s_done = view.findViewById( R.id.btn_s_done );
        data = new ArrayList<>();
        dataHelper = new DataHelper( getContext() );
    }

    public void getdata() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl( Interface_Categoryapi.BASE_URL1 );
        builder.addConverterFactory( GsonConverterFactory.create() );
        Interface_Categoryapi apiService = builder.build().create( Interface_Categoryapi.class );

        Call<Model_Category> call = apiService.getCatmodel("YOUR_AUTHORIZATION_KEY");
        call.enqueue( new Callback<Model_Category>() {
            @Override
            public void onResponse(Call<Model_Category> call, Response<Model_Category> response) {

                if (response.code() == 200) {
                    if (response.body() != null && response.body().isStatus()) {
                        // The database is cleared before inserting, so a repeated load does not
                        // add the same categories twice.
                        if (data != null) {
                            data.clear();
                            dataHelper.clearDatabase();
                        }
                        data = response.body().getCategory();

                        for (int i = 0; i < data.size(); i++) {
                            dataHelper.insertcat( data.get( i ).getId(), data.get( i ).getCategory_name() );
                            tabHost.addTab( tabHost.newTab().setText( data.get( i ).getCategory_name() ) );
                        }
                        if (data.size()>0){
                            // The progress layout fades out after 200 ms only if at least one
                            // category came back; with none it stays visible.
                            new Handler().postDelayed(() -> hideProgress(),200);
                        }
                        // A panel removed before the reply came has no pager left to fill.
                        if (!isAdded()) {
                            return;
                        }
                        // The tabs added in the loop fix getTabCount, which sizes the adapter;
                        // setupWithViewPager then refills the tab strip from that adapter.
                        pagerAdapter = new Adapter_BGpager( getChildFragmentManager(), tabHost.getTabCount() );
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setAdapter( pagerAdapter );
                        // Keeps up to three pages on each side alive, so nearby categories keep
                        // their loaded grids while swiping.
                        viewPager.setOffscreenPageLimit( 3 );
                        tabHost.setupWithViewPager( viewPager );
                    }
                }
            }

            private void hideProgress() {
                ViewAnimation.fadeOut(lyt_progress);
            }

            @Override
            public void onFailure(Call<Model_Category> call, Throwable t) {
                try {
                    Toast.makeText( getContext(), "Please Check Your Internet", Toast.LENGTH_SHORT ).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } );

    }

    public interface BGSelectListener {
        void onBGSelectFragmentCancel();
    }
}
