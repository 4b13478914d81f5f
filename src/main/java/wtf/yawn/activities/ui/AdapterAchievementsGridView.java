/*
 * Binds each achievement to a grid cell: one inflated item layout per holder, the picture loaded
 * by Glide from pictureUrl, and the name set as text. sortData reorders the same shared list the
 * adapter reads, so positions seen by bind and by callers change together.
 */
package wtf.yawn.activities.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import wtf.yawn.R;
import wtf.yawn.api.retro.Achievement;

/**
 * Grid of achievements, each its picture and name. mAchievements is the very list passed in, so
 * callers that change it or index it by click position see the same list the grid shows.
 */
public class AdapterAchievementsGridView extends RecyclerView.Adapter<AdapterAchievementsGridView.ViewHolder> {

    private final Context mContext;
    public List<Achievement> mAchievements;

    public AdapterAchievementsGridView(Context context, List<Achievement> achievements) {
        mContext = context;
        mAchievements = achievements;
    }

    /**
     * Sorts the list in place by category, then name.
     */
    public void sortData() {
        // A null category or name counts as the empty string, which sorts first: categories null,
        // "b", "a" come out as null, "a", "b". String.compareTo is case-sensitive, so "Zoo" sorts
        // before "ant".
        Collections.sort(mAchievements, (a1, a2) -> {
            int byCategory = nullToEmpty(a1.category).compareTo(nullToEmpty(a2.category));
            return byCategory != 0 ? byCategory : nullToEmpty(a1.name).compareTo(nullToEmpty(a2.name));
        });
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_achievement_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Achievement achievement = mAchievements.get(position);
        Glide.with(mContext).load(achievement.pictureUrl).into(holder.image);
        holder.name.setText(achievement.name);
    }

    @Override
    public int getItemCount() {
        return mAchievements.size();
    }

    /**
     * Looks up both child views once per inflated row, so binding only has to set content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.achievementItemImage);
            name = (TextView) itemView.findViewById(R.id.achievementItemName);
        }
    }
}
