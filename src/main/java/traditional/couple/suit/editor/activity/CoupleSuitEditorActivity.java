/*
 * Hosts the couple-suit editing screen: a suit image, two user photos that can be dragged and
 * rotated, and a sticker layer that holds picture and text stickers. Each bottom tab swaps the tab
 * icons, then either opens a panel fragment (stickers, backgrounds) or starts another screen for a
 * result (suit choice, text). onActivityResult applies what comes back, reading bitmaps from the
 * shared static holders EditorState and AppState. Picking a photo runs the gallery, then
 * CropPhotoActivity with request 300, and EditorState.pickingWoman decides which photo view gets
 * the result. Next flattens the frame layout into EditorState.background and opens EditActivity;
 * onResume unlocks the sticker layer that this step locked.
 */
package traditional.couple.suit.editor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import app.core.shared.base.editor.AppState;
import app.core.shared.base.editor.EditorCallback;
import n.a.a.a.j.w0.category.CategoryFragment;
import lib.editor.common.core.launcher.ToolLauncher;
import app.effect.EditorState;
import sticker.drawable.DrawableSticker;
import sticker.drawable.TextSticker;
import app.touch.ClickCounter;
import app.touch.TransformTouchListener;
import app.touch.GenderPrefs;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.backgroundapi.Fragment_Background;
import traditional.couple.suit.editor.backgroundapi.Interface_onSetImageBg;
import traditional.couple.suit.editor.couplestickerview.StickerView;

public class CoupleSuitEditorActivity extends AppCompatActivity implements EditorCallback, Interface_onSetImageBg {
    public StickerView mStickerView;
    public CategoryFragment mHorizontalStickerFragment;

    /**
     * Guards each tutorial with its own flag so each one runs once.
     */
    public GenderPrefs tutorialPrefs;
    /**
     * Set to the newest activity in onCreate and never cleared in this class.
     */
    public static CoupleSuitEditorActivity instance;

    public Fragment_Background backgroundFragment;

    @Override
    public void onStickerSelected() {
        // Wraps whatever bitmap AppState.stickerBitmap holds at the moment of the call, so that
        // field must be set before this callback runs.
        DrawableSticker baseSticker = new DrawableSticker(new BitmapDrawable(getResources(), AppState.stickerBitmap));
        mStickerView.addSticker(baseSticker);
    }

    public @Override
    void ongetBGImage() {
        // Displays the bitmap currently in AppState.backgroundBitmap on the backgroundbg view as
        // it is, with no scaling done here.
        Bitmap background = AppState.backgroundBitmap;
        ImageView backgroundView = findViewById(R.id.backgroundbg);
        backgroundView.setImageBitmap(background);

    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couplesuit_editor);
        CoupleSuitEditorActivity.instance = this;
        // Records in shared AppState which editor screen is active; the value is used as it
        // stands.
        AppState.currentEditor = "PQR";


        tutorialPrefs = new GenderPrefs(this);


        // Each gallery button plays the zoom_in animation once when the screen opens.
        findViewById(R.id.mangallry).startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        findViewById(R.id.womengallry).startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));


        ((ImageView) findViewById(R.id.mainsuitimg)).setImageResource(R.drawable.suit_main);


        // Must be assigned here, because onResume reads it right after this first onCreate.
        mStickerView = findViewById(R.id.stickerviews);


        findViewById(R.id.sticker).setOnClickListener(v -> selectStickerTab(v));


        findViewById(R.id.mangallry).setOnClickListener(v -> opentheManGallery(v));
        findViewById(R.id.womengallry).setOnClickListener(v -> opentheWomanGallery(v));


        findViewById(R.id.CoupleSuit).setOnClickListener(v -> selectsuittab(v));

        findViewById(R.id.Background).setOnClickListener(v -> selectBackgroundTab(v));

        findViewById(R.id.zoom).setOnClickListener(v -> selectzoomtab(v));

        findViewById(R.id.textad).setOnClickListener(v -> selectTextTab(v));

        findViewById(R.id.hidesuit).setOnClickListener(v -> HideShowSuit(v));

        findViewById(R.id.nextbtn).setOnClickListener(v -> opentheEditor(v));

        findViewById(R.id.backbutton).setOnClickListener(v -> gotoBack(v));


        // one touch handler is shared by both photos
        TransformTouchListener imageHandler = new TransformTouchListener();

        findViewById(R.id.womenimg).setOnTouchListener(imageHandler);

        // setRotatable changes the one shared handler, so it applies to both photos. A view keeps
        // a single touch listener, so the repeated registration only sets the same handler again.
        imageHandler.setRotatable(true);

        findViewById(R.id.womenimg).setOnTouchListener(imageHandler);


        findViewById(R.id.manimg).setOnTouchListener(imageHandler);

        imageHandler.setRotatable(true);

        findViewById(R.id.manimg).setOnTouchListener(imageHandler);


        // Runs only if the man flag in tutorialPrefs is unset; dismissing or tapping it leads to
        // the woman tutorial.
        showManTutorial();


       ((SeekBar)findViewById(R.id.sb)).setMax(320);
       ((SeekBar)findViewById(R.id.sb)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
           @Override
           public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // With max 320 the suit scales from 1.0 at progress 0 to 1.32 at progress 320;
               // progress 160 gives 160 / 1000 + 1 = 1.16. The float cast stops integer division,
               // which would give 0 for every progress below 1000.
               float scale = ((float) progress / 1000) + 1;

               // The same factor on both axes keeps the suit's proportions.
               findViewById(R.id.mainsuitimg).setScaleX(scale);
               findViewById(R.id.mainsuitimg).setScaleY(scale);


           }

           @Override
           public void onStartTrackingTouch(SeekBar seekBar) {

           }

           @Override
           public void onStopTrackingTouch(SeekBar seekBar) {

           }
       });


    }


    private void gotoBack(View v) {
        // Every button handler in this activity bumps the shared static ClickCounter.count before
        // it acts.
        ClickCounter.count++;
        onBackPressed();
    }

    private void opentheEditor(View v) {
        ClickCounter.count++;

        // Forces the suit visible so the snapshot includes it even when hidden;
        // EditorState.suitHidden is left unchanged.
        findViewById(R.id.mainsuitimg).setVisibility(View.VISIBLE);
        // Stays locked while the snapshot is taken and the editor is open; onResume unlocks it on
        // return.
        mStickerView.setLocked(true);
        // getDrawingCache needs the cache enabled, and createBitmap runs before the cache is
        // turned off again, so the bitmap passed on comes from this capture.
        findViewById(R.id.framelayout).setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(findViewById(R.id.framelayout).getDrawingCache());
        findViewById(R.id.framelayout).setDrawingCacheEnabled(false);
        // The snapshot travels through the static EditorState.background, not the intent;
        // CropPhotoActivity writes the same field.
        EditorState.background = bmp;
        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        startActivity(intent);


    }

    private void HideShowSuit(View v) {
        ClickCounter.count++;

        // The icon shows the action the next tap takes: hide while the suit is shown, unhide while
        // it is gone.
        if (EditorState.suitHidden) {
            EditorState.suitHidden=false;
            ((TextView) findViewById(R.id.hidesuit)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hide, 0, 0);
            findViewById(R.id.mainsuitimg).setVisibility(View.VISIBLE);
        } else {
            EditorState.suitHidden=true;
            findViewById(R.id.mainsuitimg).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.hidesuit)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unhide, 0, 0);
        }
    }


    private void selectzoomtab(View v) {
        ClickCounter.count++;

        ((TextView) findViewById(R.id.zoom)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_press, 0, 0);
        ((TextView) findViewById(R.id.CoupleSuit)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.suit_unpress, 0, 0);
        ((TextView) findViewById(R.id.Background)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_unpress, 0, 0);
        ((TextView) findViewById(R.id.sticker)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sticker_unpress, 0, 0);
        ((TextView) findViewById(R.id.textad)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text, 0, 0);
        // The sb slider and the texttttt view are shown only on the zoom, suit and text tabs; the
        // sticker and background tabs hide them.
        findViewById(R.id.sb).setVisibility(View.VISIBLE);
        findViewById(R.id.texttttt).setVisibility(View.VISIBLE);

    }

    /**
     * The pickingWoman flag records which photo the picked image is meant for; it is read when the crop
     * result comes back. Mode 7 sends the crop screen on to the eraser.
     */
    private void opentheWomanGallery(View v) {
        ClickCounter.count++;
        EditorState.pickingWoman=true;

        ClickCounter.mode = 7;
        ToolLauncher.Builder builder = ToolLauncher.newBuilder();
        // One photo, no camera, no preview or GIF; the 233 branch of onActivityResult reads the
        // pick as a SELECTED_PHOTOS path.
        builder.setMaxCount(1);
        builder.setShowCamera(false);
        builder.setPreviewAndGifEnabled(false);
        builder.start(CoupleSuitEditorActivity.this);
    }

    private void opentheManGallery(View v) {
        ClickCounter.count++;
        // Same flow as the woman picker; false sends the finished photo to manimg instead of
        // womenimg.
        EditorState.pickingWoman=false;

        ClickCounter.mode = 7;
        ToolLauncher.Builder builder = ToolLauncher.newBuilder();
        builder.setMaxCount(1);
        builder.setShowCamera(false);
        builder.setPreviewAndGifEnabled(false);
        builder.start(CoupleSuitEditorActivity.this);
    }

    /**
     * Like the other tab handlers, it sets its own icon to pressed and the other four to unpressed
     * (textad uses the plain text drawable as its unpressed icon), then opens the sticker panel.
     */
    private void selectStickerTab(View v) {
        ClickCounter.count++;

        ((TextView) findViewById(R.id.sticker)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sticker_press, 0, 0);
        ((TextView) findViewById(R.id.Background)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_unpress, 0, 0);
        ((TextView) findViewById(R.id.CoupleSuit)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.suit_unpress, 0, 0);
        ((TextView) findViewById(R.id.textad)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text, 0, 0);
        ((TextView) findViewById(R.id.zoom)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
        findViewById(R.id.sb).setVisibility(View.GONE);
        findViewById(R.id.texttttt).setVisibility(View.GONE);

        showStickerFragment();
    }

    private void selectBackgroundTab(View v) {
        ClickCounter.count++;

        ((TextView) findViewById(R.id.Background)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_press, 0, 0);
        ((TextView) findViewById(R.id.CoupleSuit)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.suit_unpress, 0, 0);
        ((TextView) findViewById(R.id.sticker)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sticker_unpress, 0, 0);
        ((TextView) findViewById(R.id.zoom)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
        ((TextView) findViewById(R.id.textad)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text, 0, 0);
        findViewById(R.id.sb).setVisibility(View.GONE);
        findViewById(R.id.texttttt).setVisibility(View.GONE);

        showBackgroundFragment();

    }

    private void selectsuittab(View v) {
        ClickCounter.count++;

        ((TextView) findViewById(R.id.CoupleSuit)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.suit_press, 0, 0);
        ((TextView) findViewById(R.id.Background)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_unpress, 0, 0);
        ((TextView) findViewById(R.id.sticker)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sticker_unpress, 0, 0);
        ((TextView) findViewById(R.id.zoom)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
        ((TextView) findViewById(R.id.textad)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text, 0, 0);
        findViewById(R.id.sb).setVisibility(View.VISIBLE);
        findViewById(R.id.texttttt).setVisibility(View.VISIBLE);

        // The chosen suit comes back through EditorState.selectedSuit and is applied in the 555
        // branch of onActivityResult.
        Intent intent = new Intent(this, SelectionCoupleSuitActivity.class);
        startActivityForResult(intent, 555);
    }

    private void selectTextTab(View v) {
        ClickCounter.count++;

        ((TextView) findViewById(R.id.textad)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text_presed, 0, 0);
        ((TextView) findViewById(R.id.zoom)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
        ((TextView) findViewById(R.id.CoupleSuit)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.suit_unpress, 0, 0);
        ((TextView) findViewById(R.id.Background)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_unpress, 0, 0);
        ((TextView) findViewById(R.id.sticker)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sticker_unpress, 0, 0);
        findViewById(R.id.sb).setVisibility(View.VISIBLE);
        findViewById(R.id.texttttt).setVisibility(View.VISIBLE);

        Intent intent = new Intent(this, AddTextActivity.class);
        // Request 100 routes the result to the text-sticker branch, which reads the text, color
        // and font extras.
        startActivityForResult(intent, 100);
    }


    /**
     * Built lazily by getBackgroundListener, then reused.
     */
    public Fragment_Background.BGSelectListener backgroundListener;


    /**
     * Acts on the backgroundFragment field, so it hides whichever panel showBackgroundFragment
     * last stored.
     */
    private void hideBackgroundFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(backgroundFragment);
        transaction.commit();
    }

    /**
     * Builds one listener on first use and returns that same one afterwards; its callback hides
     * the background panel. Both show branches pass it, so new and reused panels get the same
     * callback.
     */
    public Fragment_Background.BGSelectListener getBackgroundListener() {
        if (this.backgroundListener == null) {
            this.backgroundListener = () -> {
                hideBackgroundFragment();
            };
        }
        return this.backgroundListener;
    }

    public void showBackgroundFragment(){
        FragmentManager fm = getSupportFragmentManager();

        // The add below gives this tag, so a later open finds the panel and shows it again. One that
        // the sticker panel's replace took out of the container is not reused; a new one is added.
        backgroundFragment = ( Fragment_Background )fm.findFragmentByTag("myStickerFragmentTag");

        if(backgroundFragment == null || !backgroundFragment.isAdded()){

            // create
            backgroundFragment = new Fragment_Background();
            Bundle bundle = new Bundle();
            // Arguments go in as strings, tabposition "0" and hex "no"; the sticker panel gets the
            // same pair.
            bundle.putString("tabposition", "0");

            bundle.putString("hex", "no");


            backgroundFragment.setArguments(bundle);

            FragmentTransaction ftBaseBackground = fm.beginTransaction();
            // Uses add rather than replace, so a sticker panel already in the container stays
            // beneath it, and no back stack entry is made.
            ftBaseBackground.add(R.id.sticker_grid_fragment_container, backgroundFragment, "myStickerFragmentTag");
            ftBaseBackground.commit();


            // Set after commit. Commit is asynchronous, so the instance receives the listener
            // before the transaction attaches it.
            backgroundFragment.setBgSelectListener(getBackgroundListener());

        }
        else{

            backgroundFragment.setBgSelectListener( getBackgroundListener());
            // show the existing one
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Showing this panel does not hide the sticker panel; the sticker panel's own show
            // branch hides this one instead.
            ft.show( backgroundFragment );
            ft.commit();
        }


    }


    public CategoryFragment.StickerSelectListener mHorizontalStickerFragmentListener;

    /**
     * Acts on the mHorizontalStickerFragment field; the listener from
     * getHorizontalStickerFragmentListener calls it.
     */
    private void hideStickerFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mHorizontalStickerFragment);
        transaction.commit();
    }

    /**
     * Built on first use and reused; its callback hides the sticker panel.
     */
    public CategoryFragment.StickerSelectListener getHorizontalStickerFragmentListener() {
        if (this.mHorizontalStickerFragmentListener == null) {
            this.mHorizontalStickerFragmentListener = () -> {
                hideStickerFragment();
            };
        }
        return this.mHorizontalStickerFragmentListener;
    }


    public void showStickerFragment(){


        FragmentManager fm = getSupportFragmentManager();

        // The replace below gives this tag, so a later open finds the panel and shows it again.
        mHorizontalStickerFragment = ( CategoryFragment )fm.findFragmentByTag("mytag");

        if(mHorizontalStickerFragment == null){

            // create
            mHorizontalStickerFragment = new CategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tabposition", "0");

            bundle.putString("hex", "no");


            mHorizontalStickerFragment.setArguments(bundle);

            FragmentTransaction ftStickers = fm.beginTransaction();
            // replace removes every fragment in the container, including a background panel added
            // there, and addToBackStack(null) records the transaction with no name.
            ftStickers.replace(R.id.sticker_grid_fragment_container, mHorizontalStickerFragment, "mytag");
            ftStickers.addToBackStack(null);
            ftStickers.commit();


            mHorizontalStickerFragment.setListener(getHorizontalStickerFragmentListener());

        }
        else{

            mHorizontalStickerFragment.setListener(getHorizontalStickerFragmentListener());
            // show the existing one, hiding a background panel added over it meanwhile
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (backgroundFragment != null) {
                ft.hide(backgroundFragment);
            }
            ft.show( mHorizontalStickerFragment );
            ft.commit();
        }

    }


    /**
     * The flag is written before the target is shown, so leaving during the tutorial still counts
     * as seen.
     */
    public final void showManTutorial() {
        if (!tutorialPrefs.isManTapped()) {
            tutorialPrefs.setManTapped();
            TapTarget target = TapTarget
                    .forView(findViewById(R.id.mangallry), "Man",
                            "Select Man Photo after AutoCut It and Set in Man Traditional");
            // These TapTarget setters take color resource ids, not color values.
            target.outerCircleColor(R.color.statusbar);
            target.outerCircleAlpha(0.96f);
            target.targetCircleColor(R.color.white);
            target.titleTextSize(22);
            target.titleTextColor(R.color.white);
            target.descriptionTextSize(16);
            target.descriptionTextColor(R.color.white);
            target.textColor(R.color.white);
            target.textTypeface(Typeface.SANS_SERIF);

            target.dimColor(R.color.Footer_Color);
            target.drawShadow(true);
            target.cancelable(true);
            target.tintTarget(false);
            target.transparentTarget(true);
            target.targetRadius(40);
            TapTargetView.showFor(this, target, new TapTargetView.Listener() {
                @Override
                public void onTargetCancel(TapTargetView view) {
                    super.onTargetCancel(view);

                    // Dismissing the man target moves straight on to the woman target.
                    runWomanTutorial(CoupleSuitEditorActivity.this);

                }

                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);

                    // A tap also presses the man gallery button, which opens the picker, and then
                    // starts the woman tutorial.
                    findViewById(R.id.mangallry).performClick();
                    runWomanTutorial(CoupleSuitEditorActivity.this);
                }


            });

        }


    }


    /**
     * Last step of the chain: it has its own flag, opens the woman picker on tap and starts
     * nothing when dismissed.
     */
    public final void showWomanTutorial() {
        if (!tutorialPrefs.isWomanTapped()) {
            tutorialPrefs.setWomanTapped();
            TapTarget target = TapTarget
                    .forView(findViewById(R.id.womengallry), "Woman",
                            "Select Woman Photo after AutoCut It and Set in Woman Traditional");
            target.outerCircleColor(R.color.statusbar);
            target.outerCircleAlpha(0.96f);
            target.targetCircleColor(R.color.white);
            target.titleTextSize(22);

            target.titleTextColor(R.color.white);
            target.descriptionTextSize(16);
            target.descriptionTextColor(R.color.white);

            target.textColor(R.color.white);
            target.textTypeface(Typeface.SANS_SERIF);
            target.dimColor(R.color.Footer_Color);
            target.drawShadow(true);
            target.cancelable(true);

            target.tintTarget(false);
            target.transparentTarget(true);
            target.targetRadius(40);
            TapTargetView.showFor(this, target, new TapTargetView.Listener() {
                @Override
                public void onTargetCancel(TapTargetView view) {
                    super.onTargetCancel(view);


                }

                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);


                    findViewById(R.id.womengallry).performClick();
                }


            });

        }


    }


    /**
     * Calls showWomanTutorial on the given activity; both man tutorial listeners pass this
     * activity.
     */
    public static void runWomanTutorial(CoupleSuitEditorActivity instance ) {

        instance.showWomanTutorial();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK && requestCode == 555) {

            Bitmap suit = EditorState.selectedSuit;
            ImageView suitView = findViewById(R.id.mainsuitimg);
            suitView.setImageDrawable(new BitmapDrawable(getResources(), suit));

        }

        // Adds the bitmap in EditorState.selectedSticker as a picture sticker whenever a result
        // with request 888 arrives.
        if (resultCode == RESULT_OK && requestCode == 888) {

            DrawableSticker baseSticker = new DrawableSticker(new BitmapDrawable(getResources(), EditorState.selectedSticker));
            mStickerView.addSticker(baseSticker);
        }


        // The intent is read without a null check, and the font extra is
        // expected to be present; an empty string means keep the default typeface.
        if (RESULT_OK == resultCode && requestCode == 100) {
            TextSticker textSticker = new TextSticker(this);
            textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background));
            textSticker.setText(data.getStringExtra("NAME_BACK"));
            textSticker.setTextColor(data.getIntExtra("TEXT_COLOR", Color.BLACK));
            if (!data.getStringExtra("TEXT_FONT").equalsIgnoreCase("")) {
                textSticker.setTypeface(Typeface.createFromAsset(getAssets(), data.getStringExtra("TEXT_FONT")));
            }
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            // Runs after text, color, font and alignment are set, so the sizing uses the final
            // text.
            textSticker.resizeText();
            mStickerView.addTextSticker(textSticker);
        }


        // a photo was picked: crop it next
        if (requestCode == 233 && resultCode == RESULT_OK) {
            // The picked path is passed on under the same SELECTED_PHOTOS key that
            // CropPhotoActivity reads in initViews.
            Intent intent = new Intent(getApplicationContext(), CropPhotoActivity.class);
            intent.putExtra("SELECTED_PHOTOS", data.getStringExtra("SELECTED_PHOTOS"));
            startActivityForResult(intent, 300);
        }

        // the cropped photo is ready for the chosen side
        if (requestCode == 300 && resultCode == RESULT_OK) {
            // CropPhotoActivity returns OK here only after its eraser step returns OK at 235. The
            // photo is then read from EditorState, which this activity never writes.
            if (EditorState.pickingWoman) {
                ((ImageView) findViewById(R.id.womenimg)).setImageBitmap(EditorState.womanPhoto);
            }else {
                ((ImageView) findViewById(R.id.manimg)).setImageBitmap(EditorState.manPhoto);
            }
        }
    }


    public void onResume() {
        super.onResume();

        // Undoes the lock set by opentheEditor on return from EditActivity; if the layer is not
        // locked, nothing changes.
        if (mStickerView.isLocked()) {

            mStickerView.setLocked(false);
        }
    }


    @Override
    public void onBackPressed() {
        // Order matters. A visible background panel takes the back press first, then a visible
        // sticker panel, and the screen finishes only when neither is visible. isVisible is false
        // for a hidden panel, so a panel closed by its listener is skipped.
        if(backgroundFragment != null && backgroundFragment.isVisible() ){
            backgroundFragment.goBack();
        }
        else  if (mHorizontalStickerFragment != null && mHorizontalStickerFragment.isVisible()) {
            mHorizontalStickerFragment.goBack();


        }
        else{
            finish();
        }
    }
}
