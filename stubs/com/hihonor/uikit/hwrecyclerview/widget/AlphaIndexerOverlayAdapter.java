/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.AlphaIndexerOverlayAdapter (not served by
   any registry): lists the family names of the current section in the index overlay, one text row each; tapping a
   row scrolls the main list to that name's first item and restarts the overlay's dismiss delay. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

import java.util.ArrayList;

public class AlphaIndexerOverlayAdapter extends RecyclerView.Adapter<AlphaIndexerOverlayAdapter.FamilyNameHolder> {
    private final Context context;

    private ArrayList<FamilyNameInfo> familyNames = new ArrayList<>();

    private HwAlphaIndexerRecyclerView mainListView;

    private HwAlphaSectionIndexer alphaSectionIndexer;

    private HwRecyclerView familyRecyclerView;

    public AlphaIndexerOverlayAdapter(Context context) {
        this.context = context;
    }

    static class FamilyNameInfo {
        final String name;

        final int position;

        FamilyNameInfo(String name, int position) {
            this.name = name;
            this.position = position;
        }
    }

    static class FamilyNameHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FamilyNameHolder(TextView nameView) {
            super(nameView);
            this.nameView = nameView;
        }
    }

    public void setArrayList(ArrayList<FamilyNameInfo> list) {
        familyNames = list != null ? list : new ArrayList<FamilyNameInfo>();
    }

    public void setFamilyNameClickListener(HwAlphaIndexerRecyclerView listView) {
        mainListView = listView;
    }

    public void setAlphaSectionIndexer(HwAlphaSectionIndexer indexer) {
        alphaSectionIndexer = indexer;
    }

    public void setFamilyRecyclerView(HwRecyclerView recyclerView) {
        familyRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return familyNames.size();
    }

    @Override
    public FamilyNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            context.getResources().getDimensionPixelOffset(R.dimen.alphaScroller_overlay_height)));
        return new FamilyNameHolder(nameView);
    }

    @Override
    public void onBindViewHolder(FamilyNameHolder holder, int position) {
        final FamilyNameInfo info = familyNames.get(position);
        holder.nameView.setText(info.name);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainListView == null) {
                    return;
                }
                RecyclerView.LayoutManager manager = mainListView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) manager).scrollToPositionWithOffset(info.position, 0);
                } else {
                    mainListView.scrollToPosition(info.position);
                }
                mainListView.refreshDismissOverlay();
            }
        });
    }
}
