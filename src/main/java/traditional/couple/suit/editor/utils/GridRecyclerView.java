package traditional.couple.suit.editor.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that accepts only a GridLayoutManager, failing fast on any other layout manager at
 * the moment it is set.
 */
public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(@NonNull Context context) {
        super(context);
    }

    public GridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layoutManager) {
        // A null argument also fails this instanceof test, so the manager cannot be cleared
        // through this method; subclasses of GridLayoutManager pass.
        if (!(layoutManager instanceof GridLayoutManager))
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");


        super.setLayoutManager(layoutManager);
    }
}
